/*
 * Contract for text symbols, adding angle, colour, typeface, two forms of size, text, horizontal
 * and vertical alignment, a right-to-left flag and text bounds to the ISymbol members.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol;

import android.graphics.Rect;
import android.graphics.Typeface;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextHorizontalAlignment;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextVerticalAlignment;

public interface ITextSymbol extends ISymbol {
     float getAngle();

     void setAngle();

     int getColor();

     void setColor(int color);

     Typeface getFont();

     void setFont(Typeface font);

     float getSize();

     /**
      * Two size setters exist: setTextSize returns nothing and setSize returns a float.
      */
     void setTextSize(float Size);

     float setSize(float Size);

     float getTextSize();

     /**
      * In SimpleTextSymbol this is the unconverted value last passed to setTextSize.
      */
     float getTextSizeToMM();

     String getText();

     void setText(String text);

     TextHorizontalAlignment getHorizontalAlignment();

     void setHorizontalAlignment(TextHorizontalAlignment horizontalAlignment);

     boolean getRightToLeft();

     void setRightToLeft(boolean rightToLeft);

     TextVerticalAlignment getVerticalAlignment();

     void setVerticalAlignment(TextVerticalAlignment verticalAlignment);

     Rect getTextBounds(String text);
}
