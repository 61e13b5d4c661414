/*
 * Holds one changed row: its GUID, a modification type and a tag.
 */
package com.tornelor;

public class DiffRow {
    public String GUID;
    public int modifyType;
    public String strTag;
}
