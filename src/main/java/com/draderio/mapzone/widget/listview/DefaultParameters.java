/*
 * Mutable static layout defaults; MZListview falls back to columnWidth when not auto-fitting.
 */
package com.draderio.mapzone.widget.listview;

public class DefaultParameters {
    //列表控件，默认列宽
    public static float columnWidth = 160 ;
    //列表默认控件宽度
    public static float linearLayoutWidth= 500;
}
