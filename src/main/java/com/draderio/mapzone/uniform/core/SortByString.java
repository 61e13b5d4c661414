package com.draderio.mapzone.uniform.core;

import java.util.Comparator;

/**
 * Orders field names as strings, so equal names stand next to each other.
 */
public class SortByString implements Comparator<String> {
	@Override
	public int compare(String s1, String s2) {
		return s1.compareTo(s2);
	}
}
