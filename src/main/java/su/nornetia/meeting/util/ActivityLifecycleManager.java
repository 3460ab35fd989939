/*
 * Keeps the CometService running while any activity is visible and for ten minutes after the last
 * one stops. A shared counter goes up on each start and down on each stop. When it reaches zero, a
 * wake-up alarm is set to send the stop action after the timeout. The next start from zero cancels
 * that alarm and, if the Api reports LOGGED_IN, sends the start action. The count stays right only
 * if every start is matched by a stop.
 */
package su.nornetia.meeting.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.CometService;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final long COMET_SERVICE_SLEEP_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(10);
    private final Context mContext;
    /**
     * Number of activities started but not yet stopped; zero means none is visible.
     */
    private int mForeActivities = 0;
    /**
     * Non-null from the moment the count falls to zero until the next start from zero.
     */
    private PendingIntent mStopCometIntent;

    public ActivityLifecycleManager(Context context) {
        mContext = context;
    }

    public boolean isAppInBackground() {
        return mForeActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only a start from zero with a pending stop restarts comet. If the alarm has already
        // fired, cancelling it does nothing and the start intent still brings the service back.
        if (mForeActivities == 0 && mStopCometIntent != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(mStopCometIntent);
            mStopCometIntent.cancel();
            mStopCometIntent = null;
            if (Locator.locate(Api.class).getState() == Api.StateType.LOGGED_IN) {
                mContext.startService(new Intent("su.nornetia.meeting.action.START_COMETTING", null, mContext, CometService.class));
            }
        }

        mForeActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mForeActivities--;

        if (mForeActivities == 0) {
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so only the newest
            // one stays valid.
            mStopCometIntent = PendingIntent.getService(
                    mContext,
                    0,
                    new Intent("su.nornetia.meeting.action.STOP_COMETTING", null, mContext, CometService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT
            );

            AlarmManager alarmManager = ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + COMET_SERVICE_SLEEP_TIMEOUT_MS, mStopCometIntent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
