/*
 * Draws a label through the ILabel given to setLm at a point just left of the view's centre,
 * recomputed whenever the size changes. Nothing is drawn until setLm supplies a label.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;

public class LabelTestView  extends View{

	private ILabel lm;
	private PointF labelPoint;
	private PartsDataInLabel partsDataInLabel;
	
	public LabelTestView(Context context) {
        super(context);
    }

    public LabelTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	float[] in =  new float[2];
    	// The point sits at the vertical centre, 20dp left of the horizontal centre; a 300 px
    	// width at density 2 gives x = 150 - 40 = 110.
    	int offcet = (int)(20 * getResources().getDisplayMetrics().density);
    	in[0] = getWidth() / 2 - offcet;
    	in[1] = getHeight() / 2;
    	labelPoint = new PointF(in[0], in[1]);
    }

    @Override
   	protected void onDraw(Canvas canvas) {
    	if (lm != null) {
    		lm.draw(canvas, labelPoint, partsDataInLabel);
    	}
   		super.onDraw(canvas);
   	}

   	public void setLm(ILabel lm, PartsDataInLabel partsDataInLabel) {
   		this.partsDataInLabel = partsDataInLabel;
   		this.lm = lm;
   		// Requests a redraw so onDraw uses the new label and parts data.
   		invalidate();
   	}
}
