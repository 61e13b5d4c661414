/*
 * Contract for loading a list of dictionaries from a source named by a string.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.data.dictionary.Dictionary;

import java.util.ArrayList;

public interface IDictionaryParser {
    ArrayList<Dictionary> ParserDictionarys(String src);
}
