// Stand-in for Chris Banes' PhotoView (uk.co.senab.photoview.PhotoView), the patched copy the app was
// built with (1.2.4 plus getMaxTextureSize()): an ImageView that shows its drawable fitted to the
// view and lets the user zoom and pan it; PhotoViewAttacher does the matrix work.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * The texture size every device supports, used until a hardware canvas tells the real one.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    private PhotoViewAttacher mAttacher;
    private int mMaxTextureSize = DEFAULT_MAX_TEXTURE_SIZE;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
    }

    /**
     * The matrix that maps the drawable into the view: the fit plus the user's zoom and pan. A
     * copy, so changing it changes nothing on screen.
     */
    public Matrix getDisplayMatrix() {
        return mAttacher.getDisplayMatrix();
    }

    /**
     * The largest bitmap side that this view can draw, so callers can size the bitmaps they load.
     */
    public int getMaxTextureSize() {
        return mMaxTextureSize;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.isHardwareAccelerated()) {
            mMaxTextureSize = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        }
        super.onDraw(canvas);
    }
}
