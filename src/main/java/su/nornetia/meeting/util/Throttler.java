/*
 * Debounces: each run cancels everything this Handler has queued and reposts the runnable after
 * throttlePeriod, so only the last call in a burst runs.
 */
package su.nornetia.meeting.util;

import android.os.Handler;

public class Throttler {
    private final Handler handler = new Handler();
    private final long throttlePeriod;

    public Throttler(long throttlePeriod) {
        this.throttlePeriod = throttlePeriod;
    }

    public void run(Runnable runnable) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, throttlePeriod);
    }
}
