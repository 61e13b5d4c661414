/*
 * Declares an empty public class with no fields or methods.
 */
package main.java.com.mz_map_adjunct;

public class Annotation {
}
