package su.nornetia.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.view.WindowManager;

/**
 * Screen metrics and dp/px conversions.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * @return pixels in one dp (display density)
     */
    public static float getPixelsInDip(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return pixels in one sp (scaled density, follows the user's font size)
     */
    public static float getPixelsInSp(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * @return display size in pixels
     */
    public static Point getScreenSize(Context context) {
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * @return width in pixels of the window area not covered by system bars
     */
    public static int getAvailableViewWidth(Activity activity) {
        return getAvailableViewRect(activity).width();
    }

    /**
     * @return height in pixels of the window area not covered by system bars
     */
    public static int getAvailableViewHeight(Activity activity) {
        return getAvailableViewRect(activity).height();
    }

    private static Rect getAvailableViewRect(Activity activity) {
        final Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getPixelsInDip(context));
    }

    /**
     * @return the dimension resource in dp, rounded
     */
    public static int getDimension(Context context, @DimenRes int dimenResId) {
        return Math.round(getDimensionExactly(context, dimenResId));
    }

    /**
     * @return the dimension resource in dp
     */
    public static float getDimensionExactly(Context context, @DimenRes int dimenResId) {
        return context.getResources().getDimension(dimenResId) / getPixelsInDip(context);
    }
}
