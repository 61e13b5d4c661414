package cn.dradavo.mapzone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * A button that, held down after a long press, repeats its action every interval until released.
 */
public class LongClickButton extends Button {

    public interface LongClickRepeatListener {
        void repeatAction();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LongClickRepeatListener repeatListener;
    private long intervalTime;
    private boolean repeating;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (repeating && repeatListener != null) {
                repeatListener.repeatAction();
                handler.postDelayed(this, intervalTime);
            }
        }
    };

    public LongClickButton(Context context) {
        this(context, null);
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                repeating = true;
                handler.post(repeatTask);
                return true;
            }
        });
    }

    public void setLongClickRepeatListener(LongClickRepeatListener listener, long intervalTime) {
        this.repeatListener = listener;
        this.intervalTime = intervalTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            repeating = false;
            handler.removeCallbacks(repeatTask);
        }
        return super.onTouchEvent(event);
    }
}
