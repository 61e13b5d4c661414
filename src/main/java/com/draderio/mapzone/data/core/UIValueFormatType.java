/*
 * Enumerates three display format kinds: null, date and number.
 */
package com.draderio.mapzone.data.core;

public enum UIValueFormatType {

    UIValueFormatNull,

    UIValueFormatDate,

    UIValueFormatNumber,

}
