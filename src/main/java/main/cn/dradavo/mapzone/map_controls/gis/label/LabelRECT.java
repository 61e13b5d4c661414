package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.PointF;

/**
 * A label box in screen pixels: left x, top y, width w and height h.
 */
public class LabelRECT {
    public float x;
    public float y;
    public float w;
    public float h;

    public LabelRECT(float x, float y, float w, float h) {
        setRect(x, y, w, h);
    }

    public void setRect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public PointF getCenter() {
        return new PointF(x + w / 2, y + h / 2);
    }
}
