/*
 * Holds per-cell features taken from a jxl cell; copy returns a new instance.
 */
package com.draderio.mapzone.uniform.core;

import jxl.CellFeatures;

public class UniCellFeatures {
    public void fromExcelCell(CellFeatures excelCellFeatures) {

    }

    public UniCellFeatures copy() {
        UniCellFeatures uf = new UniCellFeatures();

        return uf;
    }
}
