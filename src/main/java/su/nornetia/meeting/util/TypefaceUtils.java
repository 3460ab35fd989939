/*
 * Loads a font from the app's assets once and keeps it in a static field for reuse by later calls.
 */
package su.nornetia.meeting.util;

import android.content.Context;
import android.graphics.Typeface;

public final class TypefaceUtils {

    private static final String CUSTOM_FONT = "PFDinDisplayPro-Reg.ttf";

    private static Typeface mCustomTypeface;

    public static Typeface getCustomTypeface(final Context context) {
        if (mCustomTypeface == null) {
            try {
                mCustomTypeface = Typeface.createFromAsset(context.getAssets(), CUSTOM_FONT);
            } catch (final RuntimeException e) {
                // The field stays null here, so the next call tries the load again.
                return null;
            }
        }
        return mCustomTypeface;
    }
}
