/*
 * An empty placeholder cell whose format width is set to zero.
 */
package com.draderio.mapzone.uniform.core;

// 空占位单元格
public class UniNullCell extends UniCell {
    public UniNullCell(UniForm form, String name) {
        super(form, name);
        cellFormat.setWidth(0.0F);
    }
}
