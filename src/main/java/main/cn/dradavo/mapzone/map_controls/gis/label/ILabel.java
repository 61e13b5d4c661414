/*
 * Abstract base for map labels: subclasses evaluate their expressions, measure and place a box,
 * and draw at an offset from a centre point. divide and union wrap this label and another in a
 * LabelMultiple, so labels can form a tree that is built and drawn as one.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.draderio.mapzone.data.core.DataRow;

/**
 * 描述：标注基类
 */

public abstract class ILabel {
    static String[] legendLabel = {
            "示例文字", "示例文字", "示例文字",
    };
    protected PartsInLabel partsInLabel;

    //计算表达式
    protected abstract void getExpressions(PartsInLabel data);

    //计算边框
    public abstract LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel);

    //生成表达式对应的字符串
    public abstract String getFields(boolean flag);

    //设置边框
    protected abstract void setBoxRECT(PartsDataInLabel partsDataInLabel, float x, float y, float w, float h);

    //获取边框
    public abstract LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel);

    //绘制标注
    public abstract void draw(Canvas canvas, PointF center, PartsDataInLabel partsDataInLabel);

    /**
     * 垂直组合（分割）标注
     */
    public LabelMultiple divide(ILabel label) {
        // this becomes labA, placed above the argument.
        LabelMultiple lm = new LabelMultiple(LabelLayout.LabelLayoutVertical);
        lm.setLabA(this);
        lm.setLabB(label);
        return lm;
    }

    /**
     * 水平组合（合并）标注
     */
    public LabelMultiple union(ILabel label) {
        LabelMultiple lm = new LabelMultiple(LabelLayout.LabelLayoutHorizontal);
        lm.setLabA(this);
        lm.setLabB(label);
        return lm;
    }

    //计算表达式数据并计算边框
    public void buildLabel(PartsInLabel data, PartsDataInLabel partsDataInLabel, DataRow dataRow) {

        // Expressions are gathered only while the shared PartsInLabel is still empty, so later
        // rows reuse them; each row is evaluated before the box is measured.
        if (data.getExpressionCount() == 0)
            getExpressions(data);
        partsDataInLabel.calcExpressions(dataRow);
        calcBoxRECT(partsDataInLabel);
    }

    //绘制图例
    public void drawLegend(Canvas cavas, PointF topLeft) {

    }
}
