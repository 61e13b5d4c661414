/*
 * Declares an empty, package-private annotation type with no members.
 */
package main.java.com.mz_map_adjunct;

@interface AdjunctTypeLimite {

}
