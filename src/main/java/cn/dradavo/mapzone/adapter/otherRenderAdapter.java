/*
 * Declares a public class with no fields or methods.
 */
package cn.dradavo.mapzone.adapter;

public class otherRenderAdapter {

}
