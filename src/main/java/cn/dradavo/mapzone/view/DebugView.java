/*
 * The memory figures are read once per initDebugView call. Nothing refreshes them, so the text
 * stays until the method is called again.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line of memory figures over the map, shown only in a debuggable build.
 */
public class DebugView extends TextView {

    public DebugView(Context context) {
        super(context);
    }

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDebugView() {
        boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debuggable) {
            setVisibility(GONE);
            return;
        }
        Runtime runtime = Runtime.getRuntime();
        // Shifting right by 20 divides by 1,048,576, giving whole mebibytes rounded down;
        // 3,000,000 bytes show as 2M.
        long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
        setText("内存 " + used + "M / " + (runtime.maxMemory() >> 20) + "M");
        setVisibility(VISIBLE);
    }
}
