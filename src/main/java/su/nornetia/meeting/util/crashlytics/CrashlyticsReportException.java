/*
 * Unchecked exception that carries a user report message to Crashlytics.
 */
package su.nornetia.meeting.util.crashlytics;

public class CrashlyticsReportException extends RuntimeException {
    CrashlyticsReportException(String message) {
        super(message);
    }
}
