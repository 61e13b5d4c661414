/*
 * Builds the threads of a pool: each one wraps its task so that the Android priority is applied
 * from inside the new thread, gets a name numbered from one, and is a daemon.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes named worker threads that run at the given Android thread priority
 * (android.os.Process, -20 highest to 19 lowest).
 */
public class MzThreadFactory implements ThreadFactory {

    private final String name;
    private final int priority;
    /**
     * Shared by all calls, so names run "name-1", "name-2" and so on; it is atomic so that
     * concurrent newThread calls get distinct numbers.
     */
    private final AtomicInteger count = new AtomicInteger(0);

    public MzThreadFactory(String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public MzThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        // Process.setThreadPriority with one argument changes the calling thread, so it has to run
        // inside the new thread and not in newThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                r.run();
            }
        }, name + "-" + count.incrementAndGet());
        // Daemon threads do not keep the process's JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }
}
