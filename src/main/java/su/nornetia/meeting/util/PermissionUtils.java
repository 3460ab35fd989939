/*
 * Checks Android runtime permissions, either by asking the context for each permission or by
 * inspecting a grant-results array.
 */
package su.nornetia.meeting.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    public static boolean checkPermissions(Context context, String[] permissions) {
        // A null or empty list counts as granted.
        if (permissions == null || permissions.length == 0)
            return true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Returns true only if every entry is PERMISSION_GRANTED; an empty array yields true.
     */
    public static boolean checkGrantResults(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
