/*
 * Computes the horizontal pixel shift caused by the navigation bar. This shift applies only on
 * phones above API 24 rotated to ROTATION_270, and in every other case the result is 0.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import su.nornetia.meeting.R;

public class PositioningHelper {

    public static int getXNavigationBarCorrection(Context context) {
        if (Build.VERSION.SDK_INT > 24 && context.getResources().getBoolean(R.bool.isPhone)) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_270) {
                Point size = new Point();
                display.getSize(size);
                Point realSize = new Point();
                display.getRealSize(realSize);

                // This is the real display width minus the usable width. For example, a real width
                // of 2340 with a usable width of 2214 gives 126.
                return realSize.x - size.x;
            }
        }

        return 0;
    }
}
