// Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics: crash reporting is an
// outside service, so the log lines, keys and exceptions that the app reports go to android.util.Log
// instead of being uploaded.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /**
     * Adds a line to the crash log.
     */
    public static void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    /**
     * Adds a line to the crash log and writes it to logcat with the given priority and tag.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, "" + tag, "" + msg);
    }

    /**
     * Records a non-fatal exception.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    /**
     * Sets a custom key that goes with later reports. A null value clears it.
     */
    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier = " + identifier);
    }
}
