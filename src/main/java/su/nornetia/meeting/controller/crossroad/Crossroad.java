package su.nornetia.meeting.controller.crossroad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Starts the app's screens: {@code from(context).toActivity(Target.class).withExtra(...).go()}.
 */
public interface Crossroad {

    /**
     * Returns a fresh route on every call.
     *
     * @param context an Activity, or any other Context (the target then starts in a new task)
     */
    Departure from(Context context);

    interface Departure {
        Route toActivity(Class<? extends Activity> activityClass);
    }

    interface Route {

        /**
         * One method for all value types, picked by the runtime type: String, Boolean, Integer,
         * Long, Parcelable, Parcelable[] or Serializable. A null value is stored as a
         * null String.
         */
        Route withExtra(String key, Object value);

        Route withData(Uri data);

        /**
         * The target starts in a new task that replaces the current one.
         */
        Route withNewTask();

        void go();

        /**
         * Needs an Activity in {@link Crossroad#from(Context)}.
         */
        void goForResult(int requestCode);
    }

}
