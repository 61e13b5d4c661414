/*
 * A runtime-retained marker annotation with no members that may be placed only on fields, so
 * reflection can find the tagged fields.
 */
package com.draderio.mapzone.utils.treeadapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TreeNodeId {
}
