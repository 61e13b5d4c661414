/*
 * Combines two labels, labA and labB, into one, stacked vertically or placed side by side by its
 * LabelLayout, with a gap sized in millimetres between them. calcBoxRECT measures both children's
 * natural boxes and returns the combined bounds, setBoxRECT shares out a given box in proportion
 * to those natural sizes, and draw paints labA, a divider and then labB. Children may themselves
 * be LabelMultiple, so a tree built by divide and union resolves recursively. Both children must
 * be set before these calls.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

/**
 * 描述：多项标注
 */

public class LabelMultiple extends ILabel {
    //两个标注间分割的像素值
    private static float VER_DIV = 0F;//纵向
    private static float HOR_DIV = 0F;//横向
    private static final float VER_DIV_MM = 1.5F;//纵向
    private static final float HOR_DIV_MM = 2F;//横向
    //横向分割线两端留白
    private static final float HOR_DIVIDER_DIV_MM = 1.5F;
    private static float HOR_DIVIDER_DIV = 0F;

    private ILabel labA;
    private ILabel labB;
    private LabelLayout labelLayout = LabelLayout.LabelLayoutVertical;

    /**
     * Created on the first divider drawn and then reused by every instance; paintStroke is wider
     * and white, paint is black.
     */
    private static Paint paint, paintStroke;

    public LabelMultiple(LabelLayout labelLayout) {
        this.labelLayout = labelLayout;
        // The gaps are static and shared by all instances, and 0 marks them as not yet converted,
        // so only the first construction turns the millimetre sizes into pixels.
        if (0 == VER_DIV) {
            //根据毫米计算实际值
            VER_DIV = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, VER_DIV_MM);
            HOR_DIV = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, HOR_DIV_MM);
            HOR_DIVIDER_DIV = SymbolUtils.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, HOR_DIVIDER_DIV_MM);
        }
    }


    public LabelLayout getLabelLayout() {
        return labelLayout;
    }

    @Override
    public void getExpressions(PartsInLabel data) {
        // Storing data and forwarding it to both children lets a nested tree gather every
        // expression into the one PartsInLabel.
        partsInLabel = data;
        labA.getExpressions(data);
        labB.getExpressions(data);
    }

    @Override
    public LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel) {
        LabelRECT rectA = labA.calcBoxRECT(partsDataInLabel);
        LabelRECT rectB = labB.calcBoxRECT(partsDataInLabel);

        LabelRECT rect;
        // Vertical: both children get the wider width and the leftmost x, and the total height is
        // A.h + VER_DIV + B.h; e.g. A (0, 0, 40, 10), B (5, 0, 30, 8) and VER_DIV 6 give (0, 0,
        // 40, 24).
        if (labelLayout == LabelLayout.LabelLayoutVertical) {
            //纵向布置
            //计算边界
            float left = Math.min(rectA.x, rectB.x),
                    width = Math.max(rectA.w, rectB.w);
            //设置各Label相应边界
            labA.setBoxRECT(partsDataInLabel, left, rectA.y, width, rectA.h);
            labB.setBoxRECT(partsDataInLabel, left, rectA.y + rectA.h + rectB.x + VER_DIV, width, rectB.h);
            //返回组合边界
            rect = new LabelRECT(left, rectA.y, width, rectA.h + VER_DIV + rectB.h);
        } else {
            //横向布置
            //计算边界
            float top = Math.min(rectA.y, rectB.y);
            // Horizontal mirrors this: both children take the taller height and the topmost y, and
            // their widths add up with HOR_DIV between them.
            float height = Math.max(rectA.h, rectB.h);
            //设置各Label相应边界
            labA.setBoxRECT(partsDataInLabel, rectA.x, top, rectA.w, height);
            labB.setBoxRECT(partsDataInLabel, rectA.x + rectA.w + rectB.x + HOR_DIV, top, rectB.w, height);
            //返回组合边界
            rect = new LabelRECT(rectA.x, top, rectA.w + HOR_DIV + rectB.w, height);
        }
        return rect;
    }

    //设置本身边界
    public void setBoxRECT(PartsDataInLabel partsDataInLabel,float x, float y, float w, float h) {
        // The natural boxes are measured again so the given box can be shared in proportion to
        // them.
        LabelRECT rectA = labA.calcBoxRECT(partsDataInLabel),
                rectB = labB.calcBoxRECT(partsDataInLabel),
                rect = new LabelRECT(x, y, w, h);
        if (labelLayout == LabelLayout.LabelLayoutVertical) {
            //纵向布置
            //扣除间隔VER_DIV后分配
            float FULL_HEIGHT = rect.h - VER_DIV;
            // The height left after the gap is split by the children's natural heights; e.g. h 36,
            // VER_DIV 6, A.h 10 and B.h 20 give A 10 and B 20, with B starting 16 below y.
            float rectAHeight = rectA.h * FULL_HEIGHT * 1f / (rectA.h + rectB.h);
            float rectBHeight = rectB.h * FULL_HEIGHT * 1f / (rectA.h + rectB.h);
            labA.setBoxRECT(partsDataInLabel, rect.x, rect.y, rect.w, rectAHeight);
            labB.setBoxRECT(partsDataInLabel, rect.x, rect.y + rectAHeight + VER_DIV, rect.w, rectBHeight);
        } else {
            //横向布置
            float FULL_WIDTH = rect.w - HOR_DIV;
            // Widths are shared the same way once HOR_DIV is removed.
            float rectAWidth = rectA.w * FULL_WIDTH * 1f / (rectA.w + rectB.w);
            float rectBWidth = rectB.w * FULL_WIDTH * 1f / (rectA.w + rectB.w);
            labA.setBoxRECT(partsDataInLabel, rect.x, rect.y, rectAWidth, rect.h);
            labB.setBoxRECT(partsDataInLabel,rect.x + rectAWidth + HOR_DIV, rect.y, rectBWidth, rect.h);
        }
    }

    /**
     * Rebuilds the combined bounds from the boxes last set on the children, taking the origin and
     * the cross-axis size from labA.
     */
    @Override
    public LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel) {
        LabelRECT rectA = labA.getBoxRECT(partsDataInLabel),
                rectB = labB.getBoxRECT(partsDataInLabel),
                rect;
        if (labelLayout == LabelLayout.LabelLayoutVertical)
            rect = new LabelRECT(rectA.x, rectA.y, rectA.w, rectA.h + VER_DIV + rectB.h);
        else
            rect = new LabelRECT(rectA.x, rectA.y, rectA.w + HOR_DIV + rectB.w, rectA.h);
        return rect;
    }

    @Override
    public void draw(Canvas canvas, PointF center,  PartsDataInLabel partsDataInLabel) {
        labA.draw(canvas, center,partsDataInLabel);
        //画分割线
        LabelRECT rect = getBoxRECT(partsDataInLabel);
        if (labelLayout == LabelLayout.LabelLayoutVertical) {
            //纵向布置
            LabelRECT rectA = labA.getBoxRECT(partsDataInLabel);
            // The divider sits halfway through the gap under labA.
            float divY = rect.y + rectA.h + VER_DIV / 2f;
            if (null == paint) {
                paintStroke = new Paint();
                paintStroke.setStyle(Paint.Style.STROKE);
                paintStroke.setStrokeWidth(SymbolUtils.getLabelDivideWidth() + SymbolUtils.getStrokeBorderWidth());
                paintStroke.setColor(Color.WHITE);

                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(SymbolUtils.getLabelDivideWidth());
                paint.setColor(Color.BLACK);
            }
            // The wide white stroke goes first and the thin black line over it, leaving a white
            // edge around the divider; box coordinates are offsets from center.
            canvas.drawLine(center.x + rect.x, center.y + divY, center.x + rect.x + rect.w, center.y + divY, paintStroke);
            canvas.drawLine(center.x + rect.x, center.y + divY, center.x + rect.x + rect.w, center.y + divY, paint);
        } else {
            //横向布置
            LabelRECT rectA = labA.getBoxRECT(partsDataInLabel);
            LabelRECT rectB = labB.getBoxRECT(partsDataInLabel);
            // No divider is drawn when either child has zero width.
            if(rectB.w != 0 && rectA.w != 0) {
                float divX = - rectA.h+ rect.y+ rect.h /2f;
                if (null == paint) {
                    paintStroke = new Paint();
                    paintStroke.setStyle(Paint.Style.STROKE);
                    paintStroke.setStrokeWidth(SymbolUtils.getLabelDivideWidth() + SymbolUtils.getStrokeBorderWidth());
                    paintStroke.setColor(Color.WHITE);

                    paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(SymbolUtils.getLabelDivideWidth());
                    paint.setColor(Color.BLACK);
                }
                // The line runs from labA's right edge to labB's left edge, pulled in by
                // HOR_DIVIDER_DIV at each end.
                canvas.drawLine(center.x + rectA.x + rectA.w + HOR_DIVIDER_DIV,
                        center.y + divX, center.x + rectB.x - HOR_DIVIDER_DIV,
                        center.y + divX, paintStroke);
                canvas.drawLine(center.x + rectA.x + rectA.w + HOR_DIVIDER_DIV,
                        center.y + divX, center.x + rectB.x - HOR_DIVIDER_DIV,
                        center.y + divX, paint);
            }
        }

        labB.draw(canvas, center, partsDataInLabel);
    }


    public ILabel getLabA() {
        return labA;
    }

    public void setLabA(ILabel labA) {
        this.labA = labA;
    }

    public ILabel getLabB() {
        return labB;
    }

    public void setLabB(ILabel labB) {
        this.labB = labB;
    }

    @Override
    public String getFields(boolean flag) {

        // The children's field strings are joined with no separator, labA first.
        return labA.getFields(flag) + labB.getFields(flag);
    }
}
