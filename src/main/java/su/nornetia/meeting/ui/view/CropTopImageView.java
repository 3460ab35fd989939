/*
 * Image view that scales its drawable uniformly to cover the whole content area with no offset, so
 * the image stays anchored at the top left. Any overflow is cut off at the right or bottom edge.
 * The scale is recomputed whenever the frame or layout changes.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropTopImageView extends ImageView {
    public CropTopImageView(Context context) {
        super(context);
        init();
    }

    public CropTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * This call still sees the previous size, since the new frame has not been applied yet.
     * onLayout recomputes with the new size.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    private void recomputeImgMatrix() {
        if (getDrawable() == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = getDrawable().getIntrinsicWidth();
        final int drawableHeight = getDrawable().getIntrinsicHeight();
        // The two aspect ratios are compared by cross-multiplying. For a 100x200 view and a
        // 400x400 image, 80000 > 40000, so the scale is 200/400 = 0.5; the 200x200 result is cut
        // off on the right. For a 200x100 view, the scale is also 0.5, and the image is cut off at
        // the bottom.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }
        // Scale only, with no translation, so the top-left corner of the image stays at the top
        // left of the content area.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
