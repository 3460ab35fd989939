/*
 * Pans and pinch-zooms a shared transformation matrix from touch input and reports every change to
 * one optional listener. Each touch event goes to a scale detector and to a standard gesture
 * detector, in that order. Scrolls add translation only while no scale gesture is active, and each
 * change is copied back to the scale detector so both paths keep working on one matrix.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import su.nornetia.meeting.util.MatrixScaleGestureDetector;

public class ScaleGestureView extends View implements MatrixScaleGestureDetector.MatrixScaleGestureListener, GestureDetector.OnGestureListener {

    public interface Listener {
        void onTransformationMatrixChanged(Matrix matrix);
        void onScaleBegin();
        void onScaleEnd();
    }

    private MatrixScaleGestureDetector scaleGestureDetector;
    private GestureDetector translateGestureDetector;
    private Matrix matrix = new Matrix();
    private Listener listener;
    /**
     * Set false from scale begin to scale end so a two-finger gesture is not also applied as a
     * pan.
     */
    private boolean listenForTranslate = true;

    public ScaleGestureView(Context context) {
        super(context);
        init(context);
    }

    public ScaleGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScaleGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleGestureDetector = new MatrixScaleGestureDetector(context, this);
        translateGestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is fed first, so a scale that begins on this event has already turned
        // off panning before the gesture detector can report a scroll for the same event.
        boolean scaleResult = scaleGestureDetector.feedWithMotionEvent(event);
        boolean translateResult = translateGestureDetector.onTouchEvent(event);
        // Either detector claiming the event keeps the rest of the touch stream coming to this
        // view.
        return scaleResult || translateResult;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets the gesture detector go on to report the scrolls and taps of
        // that touch.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listenForTranslate) {
            // The distances are the previous position minus the current one, so they are negated
            // to move the content with the finger: a drag 30 px right gives distanceX -30 and a
            // translation of +30.
            matrix.postTranslate(-distanceX, -distanceY);
            // Hands the panned matrix to the scale detector so the next pinch starts from the
            // current position rather than an older one.
            scaleGestureDetector.setTransformMatrix(matrix);
            notifyTransformationMatrixChanged();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onScaleBegin(MatrixScaleGestureDetector detector) {
        listenForTranslate = false;
        notifyScaleBegin();
        return true;
    }

    @Override
    public boolean onScale(MatrixScaleGestureDetector detector) {
        // The detector holds the scaled matrix, and copying it into the field keeps the one
        // instance that getMatrix and the listener see.
        detector.copyTransformMatrixTo(matrix);
        notifyTransformationMatrixChanged();
        return true;
    }

    @Override
    public void onScaleEnd(MatrixScaleGestureDetector detector) {
        listenForTranslate = true;
        notifyScaleEnd();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        scaleGestureDetector.setTransformMatrix(matrix);
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyTransformationMatrixChanged() {
        if (listener != null) {
            listener.onTransformationMatrixChanged(matrix);
        }
    }

    private void notifyScaleBegin() {
        if (listener != null) {
            listener.onScaleBegin();
        }
    }

    private void notifyScaleEnd() {
        if (listener != null) {
            listener.onScaleEnd();
        }
    }
}
