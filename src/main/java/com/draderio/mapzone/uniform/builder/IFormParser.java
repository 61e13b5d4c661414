/*
 * Contract for building a UniForm from one source string, or from a table name plus a source
 * string.
 */
package com.draderio.mapzone.uniform.builder;

import com.draderio.mapzone.uniform.core.UniForm;

public interface IFormParser {
    UniForm ParserFrom(String src);
    UniForm ParserForm(String tableName, String src);
}
