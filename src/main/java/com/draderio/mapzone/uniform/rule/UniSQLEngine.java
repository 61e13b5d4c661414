/*
 * Declares an empty public class with no fields or methods.
 */
package com.draderio.mapzone.uniform.rule;

public class UniSQLEngine {
}
