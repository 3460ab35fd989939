/*
 * Stores and finds drawables by an arbitrary key object.
 */
package su.nornetia.meeting.util.image;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

    Drawable findDrawable(Object token);
    void putDrawable(Object token, Drawable drawable);

}
