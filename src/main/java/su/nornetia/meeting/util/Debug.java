/*
 * Sends log and error text, tagged with the caller's simple class name, and exceptions to
 * CrashlyticsService, and keeps a weakly held set of LogListener instances.
 */
package su.nornetia.meeting.util;

import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class Debug {

    private final static EventDispatcher<LogListener> DISPATCHER = new EventDispatcher<>();

    public static void log(Class caller, String text)
    {
        CrashlyticsService.log(caller.getSimpleName(), text);
    }

    public static void error(Class caller, String text)
    {
        // Uses the same log call as log, so errors are not marked apart from ordinary messages.
        CrashlyticsService.log(caller.getSimpleName(), text);
    }

    public static void log(Throwable e) {
        CrashlyticsService.logException(e);
    }

    public static void addLogListener(LogListener listener) {
        synchronized (DISPATCHER) {
            // Held weakly, so the caller must keep its own reference or the listener vanishes
            // after garbage collection.
            DISPATCHER.addWeakListener(listener);
        }
    }

    public static void removeLogListener(LogListener listener) {
        synchronized (DISPATCHER) {
            DISPATCHER.removeListener(listener);
        }
    }

    public interface LogListener {
        void onLog(Class logOwner, String text);
    }

    /////////////////////////////////////////////////////////////////////
    //
    //  Helpers
    //
    /////////////////////////////////////////////////////////////////////

    private static String getThreadName()
    {
        return Thread.currentThread().getName();
    }

    private static String[] explodeLongString(String str)
    {
        int maxLength = 900;

        // Example: a 1000-character string gives two pieces of 900 and 100 characters.
        String resultArray[] = new String[str.length() / maxLength + 1];

        for (int i = 0; i < str.length(); i += maxLength) {
            resultArray[i / maxLength] = str.substring(i, Math.min(str.length(), i + maxLength));
        }

        return resultArray;
    }

}
