/*
 * Sends app diagnostics to Crashlytics: custom keys for build, locale, display, user and API
 * versions, breadcrumb log lines, exception summaries and user-written reports. A static
 * initializer reads an on/off flag from the application's manifest meta-data once, when the class
 * loads. Every Crashlytics call here is skipped while that flag is false, though log and
 * logException still write to Logcat or standard error first. Callers need no instance and no call
 * order; each register method simply overwrites its keys with the latest values.
 */
package su.nornetia.meeting.util.crashlytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.IVCSApplication;
import su.nornetia.meeting.R;
import su.nornetia.meeting.util.VersionNew;

public class CrashlyticsService {

    /**
     * Set once in the static block below; when false, none of the Crashlytics calls in this class
     * run.
     */
    private static boolean isTurnOn;

    static {
        try {
            Context context = IVCSApplication.getContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            isTurnOn = (Boolean) bundle.get("firebase_crashlytics_collection_enabled");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package entry turns reporting off instead of failing class loading.
            isTurnOn = false;
        }
    }

    private static String BUILD_TYPE_KEY = "BUILD_TYPE";
    private static String BUILD_FLAVOR_KEY = "BUILD_FLAVOR";
    private static String BUILD_IS_DEBUG_KEY = "BUILD_IS_DEBUG";
    private static String LOCALE_KEY = "LOCALE";
    private static String USER_NAME_KEY = "USER_NAME";
    private static String SERVER_KEY = "SERVER";
    private static String SERVER_API_KEY = "SERVER_API";
    private static String CLIENT_API_KEY = "CLIENT_API";
    private static String DISPLAY_SIZE_PIXELS_KEY = "DISPLAY_SIZE_PIXELS";
    private static String DISPLAY_SIZE_DP_KEY = "DISPLAY_SIZE_DP";

    public static void registerCommonAppInfo() {
        if (!isTurnOn) return;

        // Build type, flavor and debug flag are fixed literals here, not read from the build.
        Crashlytics.setString(BUILD_TYPE_KEY, "release");
        Crashlytics.setString(BUILD_FLAVOR_KEY, "market");
        Crashlytics.setBool(BUILD_IS_DEBUG_KEY, false);
        Crashlytics.setString(LOCALE_KEY, IVCSApplication.getContext().getString(R.string.locName));
    }

    public static void registerDisplayInfo() {
        if (!isTurnOn) return;

        DisplayMetrics metrics = IVCSApplication.getContext().getResources().getDisplayMetrics();
        int heightPix = metrics.heightPixels;
        int widthPix = metrics.widthPixels;
        Crashlytics.setString(DISPLAY_SIZE_PIXELS_KEY, widthPix + " x " + heightPix + " [pix]");
        // Pixels divided by density and truncated: 1080 pixels at density 3.0 gives 360 dp.
        int widthDp = (int)(widthPix / metrics.density);
        int heightDp = (int)(heightPix / metrics.density);
        Crashlytics.setString(DISPLAY_SIZE_DP_KEY, widthDp + " x " + heightDp + " [dp]");
    }

    public static void registerUser(String login, String server) {
        if (!isTurnOn) return;

        Crashlytics.setUserIdentifier(login);
        Crashlytics.setString(USER_NAME_KEY, login);
        Crashlytics.setString(SERVER_KEY, server);
    }

    public static void registerClientApiVersion(VersionNew clientVersion) {
        if (!isTurnOn) return;

        Crashlytics.setString(CLIENT_API_KEY, clientVersion.toString());
    }

    public static void registerServerApiVersion(VersionNew serverVersion) {
        if (!isTurnOn) return;

        Crashlytics.setString(SERVER_API_KEY, serverVersion.toString());
    }

    public static void log(String tag, String message) {
        // Logcat output happens whatever the flag; only the Crashlytics copy is gated.
        Log.d(tag, message);
        if (!isTurnOn) return;

        Crashlytics.log(0, tag, message);
    }

    public static void log(String message) {
        log("", message);
    }

    public static void logException(String tag, Throwable ex) {
        // The stack trace is printed to standard error whatever the flag.
        ex.printStackTrace();
        if (!isTurnOn) return;

        String type = ex.getClass().getSimpleName();
        StackTraceElement[] stackTrace = ex.getStackTrace();
        String whereErrorFromInfo = "no stack trace data";
        // A throwable with an empty stack trace keeps the placeholder text.
        if (stackTrace.length > 0) {
            StackTraceElement topStackTrace = stackTrace[0];
            whereErrorFromInfo = topStackTrace.getClassName();
            // Keeps only the simple class name: for a.b.Foo, lastIndexOf gives 3 and substring(4)
            // yields Foo, so the text becomes e.g. Foo::run at 42; with no dot, -1 + 1 keeps the
            // whole name.
            int lastPointIndex = whereErrorFromInfo.lastIndexOf(".");
            whereErrorFromInfo = whereErrorFromInfo.substring(lastPointIndex + 1);
            whereErrorFromInfo += "::" + topStackTrace.getMethodName()
                + " at " + topStackTrace.getLineNumber();
        }

        Crashlytics.log(0, tag,"Type: " + type +
                ", message: " + ex.getMessage() +
                " [" + whereErrorFromInfo + "]");
    }

    public static void logException(Throwable ex) {
        logException("", ex);
    }

    /**
     * Logs the message under the USER_REPORT tag first, so it is already in the session log when
     * the wrapping CrashlyticsReportException is recorded.
     */
    public static void sendReport(String message) {
        if (!isTurnOn) return;

        Crashlytics.log(0, "USER_REPORT", message);
        Crashlytics.logException(new CrashlyticsReportException(message));
    }

}
