/*
 * A long press posts a runnable that runs the action and reposts itself after intervalTime for as
 * long as the button stays pressed. Releasing the button ends the loop at its next run.
 * setLongClickRepeatListener must be called for either a click or a hold to act.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that repeats its action at an interval while it is held down.
 */
public class LongClickButton extends Button {

    public interface LongClickRepeatListener {
        void repeatAction();
    }

    private LongClickRepeatListener repeatListener;
    private long intervalTime;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // The pressed check is what ends the loop; a null listener ends it too.
            if (isPressed() && repeatListener != null) {
                repeatListener.repeatAction();
                postDelayed(this, intervalTime);
            }
        }
    };

    public LongClickButton(Context context) {
        super(context);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                post(repeat);
                // Returning true consumes the long press, so the click listener does not also fire
                // on release.
                return true;
            }
        });
    }

    /**
     * The action runs once a click, and every intervalTime milliseconds while held.
     */
    public void setLongClickRepeatListener(final LongClickRepeatListener listener, long intervalTime) {
        this.repeatListener = listener;
        this.intervalTime = intervalTime;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.repeatAction();
            }
        });
    }
}
