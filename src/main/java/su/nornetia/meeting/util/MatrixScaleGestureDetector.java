/*
 * Turns pinch gestures into an accumulated Matrix by wrapping the platform ScaleGestureDetector.
 * Callers pass touch events through feedWithMotionEvent, and each scale step multiplies the matrix
 * by a transform that maps the previous focus point to the current one, scaled by the ratio of the
 * current span to the previous one, so zoom and two-finger pan combine. The focus and span are
 * stored at gesture begin, refreshed after each step and cleared at the end. The listener receives
 * this wrapper and can read the result with copyTransformMatrixTo; setTransformMatrix seeds the
 * starting transform.
 */
package su.nornetia.meeting.util;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MatrixScaleGestureDetector {

    public interface MatrixScaleGestureListener {
        boolean onScale(MatrixScaleGestureDetector detector);
        boolean onScaleBegin(MatrixScaleGestureDetector detector);
        void onScaleEnd(MatrixScaleGestureDetector detector);
    }

    /**
     * A non-static inner class, because its callbacks write the outer detector's previous-state
     * fields.
     */
    private class MyOnScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private final MatrixScaleGestureListener wrappedListener;

        public MyOnScaleListener(MatrixScaleGestureListener wrappedListener) {
            this.wrappedListener = wrappedListener;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The matrix is updated before the listener runs, so the listener already sees the new
            // transform.
            applyTransformToMatrix();
            return wrappedListener.onScale(MatrixScaleGestureDetector.this);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Seeds the reference focus and span so that the first onScale has a baseline.
            isPreviousStateStored = true;
            prevFocusX = detector.getFocusX();
            prevFocusY = detector.getFocusY();
            prevSpanLength = detector.getCurrentSpan();
            return wrappedListener.onScaleBegin(MatrixScaleGestureDetector.this);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            forgetPreviousState();
            wrappedListener.onScaleEnd(MatrixScaleGestureDetector.this);
        }
    }

    private final ScaleGestureDetector detector;
    private final Matrix matrix = new Matrix();
    private float prevFocusX;
    private float prevFocusY;
    private float prevSpanLength;
    private boolean isPreviousStateStored;

    public MatrixScaleGestureDetector(Context context, MatrixScaleGestureListener listener) {
        detector = new ScaleGestureDetector(context, new MyOnScaleListener(listener));
    }

    public void setTransformMatrix(Matrix matrix) {
        // Matrix.set copies the values, so later changes to the caller's matrix do not affect this
        // one.
        this.matrix.set(matrix);
    }

    public void copyTransformMatrixTo(Matrix matrix) {
        matrix.set(this.matrix);
    }

    private void applyTransformToMatrix() {
        if (isPreviousStateStored) {
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            // Example: a previous span of 200 and a current span of 300 give scale 1.5; with a
            // previous focus of (100,100) and a current focus of (110,100), the point (200,100)
            // maps to (100,0)*1.5+(110,100)=(260,100).
            float scale = detector.getCurrentSpan()/prevSpanLength;
            // Move the previous focus to the origin, apply scale, then move to the current focus position
            matrix.postTranslate(-prevFocusX, -prevFocusY);
            matrix.postScale(scale, scale);
            matrix.postTranslate(focusX, focusY);
        }
        // The current values become the baseline, so each step applies only the change since the
        // last event.
        storePreviousState();
    }

    private void storePreviousState() {
        // Once the gesture is no longer in progress the old values are kept untouched.
        if (!detector.isInProgress())
            return;
        isPreviousStateStored = true;
        prevFocusX = detector.getFocusX();
        prevFocusY = detector.getFocusY();
        prevSpanLength = detector.getCurrentSpan();
    }

    private void forgetPreviousState() {
        isPreviousStateStored = false;
    }

    public boolean feedWithMotionEvent(MotionEvent event) {
        // Returns the platform detector's result for the event.
        return detector.onTouchEvent(event);
    }
}
