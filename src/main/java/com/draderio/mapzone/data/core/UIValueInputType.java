/*
 * Enumerates six input kinds: null, text, integer, double, domain, date.
 */
package com.draderio.mapzone.data.core;

public enum UIValueInputType {
    UIValueInputNull,

    UIValueInputText,

    UIValueInputInteger,

    UIValueInputDouble,

    UIValueInputDomain,

    UIValueInputDate
}
