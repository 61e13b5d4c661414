package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that always counts as focused, so a long text scrolls as a marquee.
 */
public class ForcedTextView extends TextView {

    public ForcedTextView(Context context) {
        super(context);
    }

    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
