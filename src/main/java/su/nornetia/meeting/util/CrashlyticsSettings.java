/*
 * Key and value constants for tagging crash reports with the user type.
 */
package su.nornetia.meeting.util;

public class CrashlyticsSettings {

    public static final String KEY_USER_TYPE = "USER_TYPE";
    public static final String KEY_GUEST = "GUEST";
    public static final String KEY_HOST = "HOST";
}
