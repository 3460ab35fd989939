/*
 * Builds AlertDialog builders, falling back to the application context when given null and
 * applying the app dialog theme on API levels above 21.
 */
package su.nornetia.meeting.ui.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import su.nornetia.meeting.IVCSApplication;
import su.nornetia.meeting.R;

public class AlertDialogsHelper {
    public static AlertDialog.Builder createBuilder(Context context) {
        if (context == null) {
            context = IVCSApplication.getContext();
        }
        if (Build.VERSION.SDK_INT > 21) {
            return new AlertDialog.Builder(context, R.style.IVCS_Theme_Base_Dialog_Alert);
        }
        return new AlertDialog.Builder(context);
    }

}
