/*
 * Describes how a form cell is drawn: background, text color, size, weight and gravity, border
 * color, size and line counts. The two static factories give default label and value formats.
 * fromExcelCell overwrites most fields from a jxl CellFormat, with sizes scaled by factors from
 * the caller. copy duplicates all mutable fields. Near-white backgrounds and near-black text from
 * the sheet are shown with the module's default colors instead of their own.
 */
package com.draderio.mapzone.uniform.core;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.view.Gravity;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.CellFormat;
import jxl.format.Colour;

public class UniCellFormat {
    public static final int CELL_STORKE_COLOR_NORMAL = 0xFFCCCCCC; //边框颜色为灰
    public static final int CELL_FILL_COLOR_NORMAL = 0xFFFFFFFF;//background颜色为白色
    public static final int CELL_TEXT_DEFAULTE_COLOR = 0XFF555555; //字体颜色为灰
    public static final int CELL_SINGLE_TEXT_DEFAULTE_COLOR = 0XFF3C763D; //字体颜色为绿

    public static final int CELL_FILL_COLOR_RN = 0xFFF4F5F9;
    public static final int CELL_STORKE_COLOR_RN = 0xFFD9D9D9;//边框为灰
    public static final int CELL_FILL_COLOR_ERROR = 0xFFFFFFFF;//background颜色为白色
    public static final int CELL_STORKE_COLOR_ERROR = 0xFFDC0000; //边框颜色为红

    /**
     * A background whose red, green and blue are all at least 242 is treated as white; for example
     * 242,242,242 becomes CELL_FILL_COLOR_NORMAL, while 241,255,255 keeps its own color.
     */
    private final int BK_COLOR_FILTER_VAULE = 242;
    /**
     * Text whose three channels are all at most 8 is treated as black and gets
     * CELL_TEXT_DEFAULTE_COLOR; for example 8,8,8 is replaced, while 9,0,0 is kept.
     */
    private final int TEXT_COLOR_FILTER_VAULE = 8;

    /**
     * Divisor used only for height in fromExcelCell; a scaleY equal to this value gives a height
     * of exactly 15.
     */
    private static final double cellHeightUnitToWidthUnit = 122.47826086956522;
    /**
     * Multiplier for both sizes in fromExcelCell.
     */
    private static final int cellUnitScale = 15;
    private int lineCount = 1;
    /**
     * Neither the factories nor fromExcelCell set this, so it stays 0 unless setShowRowSpan is
     * called; copy carries it over.
     */
    private int showRowSpan;//多行段时，重复显示几行

    @ColorInt
    private int bkColor = CELL_FILL_COLOR_NORMAL;

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    private boolean isBold = false;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @ColorInt
    private int textColor = CELL_TEXT_DEFAULTE_COLOR;
    private float textSize = 16.0f;
    private int textGravity = Gravity.CENTER;
    private float height = 25;
    private float width = 100;
    private int borderColor = CELL_STORKE_COLOR_NORMAL;

    /**
     * Equal to the field initializers except for gravity, which is right aligned and vertically
     * centered; lineCount keeps its initial value of 1.
     */
    public static UniCellFormat createDefaultLabelCellFormat() {
        UniCellFormat cellFormat = new UniCellFormat();
        cellFormat.bkColor = CELL_FILL_COLOR_NORMAL; //内部填充背景色为白色
        cellFormat.isBold = false; //非粗体
        cellFormat.textColor = CELL_TEXT_DEFAULTE_COLOR; //字体颜色为深灰
        cellFormat.textSize = 16.0f; // 字体大小为16sp
        cellFormat.textGravity = Gravity.CENTER_VERTICAL | Gravity.END; //居右居中
        cellFormat.height = 25; // 默认高度为25
        cellFormat.width = 100; // 默认宽度为100
        cellFormat.borderColor = CELL_STORKE_COLOR_NORMAL; // 边框颜色为中灰
        return cellFormat;
    }

    /**
     * Equal to the field initializers with lineCount set to 1, so it differs from the label format
     * only in its centered gravity.
     */
    public static UniCellFormat createDefaultValueCellFormat() {
        UniCellFormat cellFormat = new UniCellFormat();
        cellFormat.bkColor = CELL_FILL_COLOR_NORMAL; //内部填充背景色为白色
        cellFormat.isBold = false; //非粗体
        cellFormat.textColor = CELL_TEXT_DEFAULTE_COLOR; //字体颜色为深灰
        cellFormat.textSize = 16.0f; // 字体大小为16sp
        cellFormat.textGravity = Gravity.CENTER; //居中
        cellFormat.height = 25; // 默认高度为25
        cellFormat.width = 100; // 默认宽度为100
        cellFormat.borderColor = CELL_STORKE_COLOR_NORMAL; // 边框颜色为中灰
        cellFormat.setSetLineCount(1);
        return cellFormat;
    }

    /**
     * A null format leaves every current value as it is; lineCount and showRowSpan are never
     * touched here.
     */
    public void fromExcelCell(CellFormat excelCellFormat, float scaleX, float scaleY) {
        if (excelCellFormat != null) {
            Colour clr;
            clr = excelCellFormat.getBackgroundColour();
            int cellBkColor = formatBKColor(clr);
            setBkColor(cellBkColor);
            setBold(excelCellFormat.getFont().getBoldWeight() >= 700);
            clr = excelCellFormat.getFont().getColour();
            int cellTextColor = formatTextColor(clr);

            setTextColor(cellTextColor);
            // The font point size is scaled by 1.5, so a 10-point font gives a textSize of 15.
            float pointSize = Float.valueOf(excelCellFormat.getFont().getPointSize() * 1.5f).floatValue();
            setTextSize(pointSize);
            int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            Alignment alm = excelCellFormat.getAlignment();
            // Only values 0, 2 and 3 are matched; any other alignment value keeps the left,
            // vertically centered gravity set above.
            switch (alm.getValue()) {
                case 0: //Alignment.left
                    textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;
                case 2: //Alignment.center
                    textGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    break;
                case 3: //Alignment.right
                    textGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
                default:
                    break;
            }
            setTextGravity(textGravity);
            // Width is 15 * scaleX, so scaleX 8 gives 120; getWidth later truncates it to an int.
            setWidth(cellUnitScale * scaleX);
            // Height is scaleY / cellHeightUnitToWidthUnit * 15, so doubling scaleY doubles the
            // height.
            setHeight((float) (scaleY / cellHeightUnitToWidthUnit * cellUnitScale));
            // Only the left border's color is read, and it becomes the single borderColor for the
            // cell.
            clr = excelCellFormat.getBorderColour(Border.LEFT);
            // Color.rgb gives a fully opaque color.
            int borderColor = Color.rgb(clr.getDefaultRed(), clr.getDefaultGreen(), clr.getDefaultBlue());
            setBorderColor(borderColor);
        }
    }

    @ColorInt
    private int formatBKColor(Colour clr) {
        if (clr.getDefaultRed() >= BK_COLOR_FILTER_VAULE && clr.getDefaultGreen() >= BK_COLOR_FILTER_VAULE && clr.getDefaultBlue() >= BK_COLOR_FILTER_VAULE) {
            return CELL_FILL_COLOR_NORMAL;
        } else {
            return Color.rgb(clr.getDefaultRed(), clr.getDefaultGreen(), clr.getDefaultBlue());
        }
    }

    @ColorInt
    private int formatTextColor(Colour clr) {
        if (clr.getDefaultRed() <= TEXT_COLOR_FILTER_VAULE && clr.getDefaultGreen() <= TEXT_COLOR_FILTER_VAULE && clr.getDefaultBlue() <= TEXT_COLOR_FILTER_VAULE) {
            return CELL_TEXT_DEFAULTE_COLOR;
        } else {
            return Color.rgb(clr.getDefaultRed(), clr.getDefaultGreen(), clr.getDefaultBlue());
        }
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setSetLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setBorderColor(int clr) {
        borderColor = clr;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getTextGravity() {
        return textGravity;
    }

    public int getBkColor() {
        return bkColor;
    }

    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
    }

    public void setTextSize(float pointSize) {
        textSize = pointSize;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * borderColor is copied along with the other values.
     */
    public UniCellFormat copy() {
        // The returned object is independent: setters called on it later do not change this
        // format.
        UniCellFormat uf = new UniCellFormat();
        uf.bkColor = this.bkColor;
        uf.isBold = this.isBold;
        uf.textColor = this.textColor;
        uf.textSize = this.textSize;
        uf.textGravity = this.textGravity;
        uf.height = this.height;
        uf.width = this.width;
        uf.lineCount = this.lineCount;
        uf.showRowSpan = this.showRowSpan;
        uf.borderColor = this.borderColor;
        return uf;
    }

    public int getShowRowSpan() {
        return showRowSpan;
    }

    public void setShowRowSpan(int showRowSpan) {
        this.showRowSpan = showRowSpan;
    }

    /**
     * Casting truncates toward zero, so a width of 99.9 is reported as 99.
     */
    public int getWidth(){
        return (int) this.width;
    }

    /**
     * Truncated like getWidth, so a height of 24.7 is reported as 24.
     */
    public int getHeight(){
        return (int) this.height;
    }
}
