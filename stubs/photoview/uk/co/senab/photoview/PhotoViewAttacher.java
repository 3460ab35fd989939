// Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher: fits the ImageView's drawable
// into the view, and turns taps, double taps, drags and pinches into zoom and pan of its matrix,
// telling the listeners about taps and matrix changes.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Gets the display rectangle of the drawable, in view coordinates, each time the matrix changes.
     */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /**
     * Gets every single tap on the view, with its view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    /**
     * The fit of the drawable into the view.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDragDetector;

    private OnMatrixChangedListener mMatrixChangeListener;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            // A double tap sets the next zoom level at once in this stub, while PhotoView animates
            // the change of scale to that level.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Steps through the zoom levels: min -> mid -> max -> min.
                float scale = getScale();
                if (scale < MID_SCALE) {
                    setScale(MID_SCALE, e.getX(), e.getY());
                } else if (scale < MAX_SCALE) {
                    setScale(MAX_SCALE, e.getX(), e.getY());
                } else {
                    setScale(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            // Only the drag itself moves the image here, since no fling is handled: the image
            // stops when the finger lifts, unlike PhotoView, whose attacher keeps scrolling it
            // with the fling's speed.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }
        });

        mScaleDragDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                // The scale stays within min..max.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });

        update();
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * A copy of the matrix the drawable is drawn with.
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(getDrawMatrix());
    }

    /**
     * Fits a new drawable (or the same one into a new view size) and drops the user's zoom.
     */
    public void update() {
        updateBaseMatrix(mImageView.getDrawable());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a down event this stub does not ask the parent view to stop intercepting touches, as
        // PhotoView's attacher does, so a scrolling parent can take over a drag of the zoomed
        // image.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        boolean handled = mScaleDragDetector.onTouchEvent(event);
        if (!mScaleDragDetector.isInProgress()) {
            handled |= mGestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    private void setScale(float scale, float focalX, float focalY) {
        float current = getScale();
        mSuppMatrix.postScale(scale / current, scale / current, focalX, focalY);
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Fits the drawable into the view, centred and keeping its aspect ratio (FIT_CENTER).
     */
    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (drawable != null) {
            final float viewWidth = getImageViewWidth();
            final float viewHeight = getImageViewHeight();
            final int drawableWidth = drawable.getIntrinsicWidth();
            final int drawableHeight = drawable.getIntrinsicHeight();
            if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
                RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        checkAndDisplayMatrix();
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        Matrix matrix = getDrawMatrix();
        mImageView.setImageMatrix(matrix);
        if (mMatrixChangeListener != null) {
            RectF displayRect = getDisplayRect(matrix);
            if (displayRect != null) {
                mMatrixChangeListener.onMatrixChanged(displayRect);
            }
        }
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges.
     */
    private void checkMatrixBounds() {
        final RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        final float height = rect.height();
        final float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        final int viewHeight = getImageViewHeight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        final int viewWidth = getImageViewWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }

        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return new RectF(mDisplayRect);
    }
}
