/*
 * A LinearLayout with no added behaviour; the shorter constructors chain to the three-argument
 * one, passing null attributes and default style 0.
 */
package cn.dradavo.mapzone.query.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UniListView extends LinearLayout {

    public UniListView(Context context) {
        this(context, null);
    }

    public UniListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
