/*
 * Tells LabelMultiple whether to stack its two labels or set them side by side.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

/**
 * 描述：多项标注的排布方式
 */

public enum LabelLayout {
    LabelLayoutVertical,//纵向排列
    LabelLayoutHorizontal//横向
}
