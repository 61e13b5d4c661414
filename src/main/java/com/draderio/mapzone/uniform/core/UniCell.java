/*
 * Holds the state shared by every cell of a form grid: its grid position and span, a format and a
 * feature set filled from a jxl spreadsheet cell, an optional view and background drawable,
 * yes/no, calculation and error states, and the container it reads data through. The class is
 * abstract, so concrete cell types extend it. A cell's content starts out equal to its name and
 * can later be replaced through setContent; the name itself is fixed at construction.
 */
package com.draderio.mapzone.uniform.core;

import android.graphics.drawable.Drawable;
import android.view.View;

import jxl.CellFeatures;
import jxl.format.CellFormat;

public abstract class UniCell {
    public UniCellFormat cellFormat = new UniCellFormat();
    public UniCellFeatures cellFeatures = new UniCellFeatures();
    public int column;
    public int row;
    public int columnSpan;
    public int rowSpan;
    /**
     * Stays false until setIsNullCell is called.
     */
    protected boolean isNullCell;
    protected String name;
    public View view;
    public Drawable BackgroundDrawable;
    public UniCellYNState cellYNState = UniCellYNState.CellYNStateA;
    public UniCellCalcState cellCalcState = UniCellCalcState.CellCalcN;
    public UniCellErrorState cellErrorState = UniCellErrorState.CellErrorN;
    protected IUniViewContainer viewContainer;
    protected Object tag;

    private String content;

    /**
     * Both constructors copy the name into content, so getContent returns the name until
     * setContent is called.
     */
    public UniCell(IUniViewContainer viewContainer, String name) {
        this.viewContainer = viewContainer;
        this.name = name;
        this.content = name;
    }

    /**
     * The form is stored as the container, so the cell reads and writes values through the form
     * itself.
     */
    public UniCell(UniForm uniForm, String name) {
        this.viewContainer = uniForm;
        this.name = name;
        this.content = name;
    }

    public void cellFormatFromExcelCell(CellFormat cellFormat, float scaleX, float scaleY) {
        this.cellFormat.fromExcelCell(cellFormat, scaleX, scaleY);
    }

    public void cellFeaturesFromExcelCell(CellFeatures cellFeatures) {

    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the three-argument overload, this one also passes the jxl features on to
     * cellFeatures.
     */
    public void cellFormatFromExcelCell(CellFormat excelCellFormat, CellFeatures excelCellFeatures, float scaleX, float scaleY) {
        this.cellFormat.fromExcelCell(excelCellFormat, scaleX, scaleY);
        this.cellFeatures.fromExcelCell(excelCellFeatures);
    }

    public boolean isNullCell() {
        return isNullCell;
    }

    /**
     * The flag can only be raised; nothing shown here sets it back to false.
     */
    public void setIsNullCell() {
        isNullCell = true;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    public enum UniCellYNState {
        CellYNStateA,
        CellYNStateY,
        CellYNStateN,
        CellYNStateR,
        CellYNStateAC,
        CellYNStateYC,
        CellYNStateNC,
        CellYNStateRC
    }

    public enum UniCellCalcState {
        CellCalcY,
        CellCalcN
    }

    public enum UniCellErrorState {
        CellErrorY,
        CellErrorN
    }
}
