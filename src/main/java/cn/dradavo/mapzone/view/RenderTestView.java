/*
 * An image button that draws an optional symbol's legend under its normal image content.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;

public class RenderTestView extends ImageButton {
    private ISymbol iSymbol;

    public RenderTestView(Context context) {
        super(context);
    }

    public RenderTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderTestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The legend is drawn first, so the button's own drawing goes on top of it; with no symbol
        // only the button is drawn.
        if(iSymbol != null){
            iSymbol.drawLegend(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * The view is not invalidated here, so the legend appears at the next redraw.
     */
    public void setiSymbol(ISymbol iSymbol) {
        this.iSymbol = iSymbol;
    }
}
