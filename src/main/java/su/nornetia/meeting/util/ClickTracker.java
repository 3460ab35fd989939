/*
 * Process-wide debounce: a click is allowed only when more than 500 ms have passed since the
 * previous check.
 */
package su.nornetia.meeting.util;

public class ClickTracker {

    private static long mLastClickTime;

    private static final long MILLIS_TILL_NEXT_CLICK_ALLOWED = 500;

    public static boolean isClickAllowed() {
        boolean isFrequent = (System.currentTimeMillis() - mLastClickTime) > MILLIS_TILL_NEXT_CLICK_ALLOWED;
        // Every call moves the timestamp, whether or not it was allowed, so taps every 300 ms stay
        // blocked.
        mLastClickTime = System.currentTimeMillis();

        return isFrequent;
    }
}
