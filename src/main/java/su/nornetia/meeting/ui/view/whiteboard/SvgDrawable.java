/*
 * Base for whiteboard shape drawables. It stores the pixels-per-dp factor at construction so
 * subclasses can scale SVG units, ignores alpha and colour filters, and has each subclass report
 * its rect on the page.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import su.nornetia.meeting.util.AndroidUtils;

public abstract class SvgDrawable  extends Drawable {
    private float mPixelsInDp;

    public SvgDrawable(Context context) {
            mPixelsInDp = AndroidUtils.getPixelsInDip(context);
        }

    protected final float getPixelsInDp() {
        return mPixelsInDp;
    }

    @Override
    public void setAlpha(int i) {
        // ignore
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // ignore
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public abstract Rect getPageViewRect();
}
