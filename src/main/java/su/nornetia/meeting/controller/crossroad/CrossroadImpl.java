/*
 * Builds an explicit Intent step by step and starts the target Activity with it. from hands out a
 * new IntentRoute that serves as both the Departure and the Route, so every chained call returns
 * the same object and writes into the same Intent. go or goForResult ends the chain by starting
 * it.
 */
package su.nornetia.meeting.controller.crossroad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Stateless; each {@link #from(Context)} builds its own Intent.
 */
public class CrossroadImpl implements Crossroad {

    @Override
    public Departure from(Context context) {
        return new IntentRoute(context);
    }

    private static class IntentRoute implements Departure, Route {

        private final Context context;
        private final Intent intent = new Intent();

        private IntentRoute(Context context) {
            this.context = context;
        }

        @Override
        public Route toActivity(Class<? extends Activity> activityClass) {
            intent.setClass(context, activityClass);
            return this;
        }

        /**
         * The null test comes first so that the cast selects the String overload of putExtra.
         * Boolean, Integer and Long are all Serializable, so they are tested before the
         * Serializable branch to be stored as primitives. An object that is both Parcelable and
         * Serializable is stored as Parcelable, and a String[] is not a Parcelable[], so it goes
         * in as Serializable.
         */
        @Override
        public Route withExtra(String key, Object value) {
            if (value == null || value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Parcelable[]) {
                intent.putExtra(key, (Parcelable[]) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Unsupported extra type: " + value.getClass());
            }
            return this;
        }

        @Override
        public Route withData(Uri data) {
            intent.setData(data);
            return this;
        }

        @Override
        public Route withNewTask() {
            // CLEAR_TASK only takes effect together with NEW_TASK, hence both flags at once.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return this;
        }

        @Override
        public void go() {
            // Outside an Activity a start needs its own task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * A context that is not an Activity makes the cast throw ClassCastException.
         */
        @Override
        public void goForResult(int requestCode) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

}
