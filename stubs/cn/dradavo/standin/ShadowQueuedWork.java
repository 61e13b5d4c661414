// The host's QueuedWork, the queue of SharedPreferences disk writes. Robolectric's reset at the end of
// each test drops the writes still queued there (ShadowQueuedWork.reset and the reset of each looper's
// messages), while a thread that waits for one may outlive the test: a commit() made while another
// write of the same file is in flight queues its write and waits for it, for ever once it is dropped.
// The X5 SDK's TbsHandlerThread, made once per test JVM, commits so while it holds TbsDownloadConfig,
// which the next test's MZApplication.onCreate then waits for. Here each write runs at once on the
// thread that asks for it, as a commit with no other write in flight does, so none is left to drop.
package cn.dradavo.standin;

import android.app.QueuedWork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QueuedWork.class)
public class ShadowQueuedWork {

    @Implementation
    protected static void queue(Runnable work, boolean shouldDelay) {
        work.run();
    }
}
