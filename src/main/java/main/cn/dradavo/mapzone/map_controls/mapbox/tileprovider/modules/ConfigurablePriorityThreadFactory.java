/*
 * Gives every thread it makes the same Java priority and, when a name is set, that one name,
 * unlike MzThreadFactory, which numbers its threads.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads of one Java priority, named after the given group name.
 */
public class ConfigurablePriorityThreadFactory implements ThreadFactory {

    private final int mPriority;
    private final String mName;

    public ConfigurablePriorityThreadFactory(final int pPriority, final String pName) {
        mPriority = pPriority;
        mName = pName;
    }

    @Override
    public Thread newThread(final Runnable pRunnable) {
        final Thread thread = new Thread(pRunnable);
        // Thread.setPriority throws IllegalArgumentException outside 1 to 10, the Java scale, not
        // the Android -20 to 19 scale.
        thread.setPriority(mPriority);
        if (mName != null) {
            thread.setName(mName);
        }
        return thread;
    }
}
