/*
 * Lets the user drag the first child around inside this FrameLayout, keeping it within bounds and
 * reporting each new position to a Listener. A drag begins when a down event lands on the child,
 * follows move events measured from where it started, and ends on up or cancel; setPan, getPanX
 * and getPanY place and read the child directly.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PanView extends FrameLayout {

    private boolean isDragging = false;
    /**
     * Pointer and child positions captured on the down event that began the drag; moves are
     * measured from these.
     */
    private PointF dragStartPointer = new PointF();
    private PointF dragStartView = new PointF();

    private Listener listener;

    private Rect tempRect = new Rect();

    public interface Listener {

        void onPanChanged(float x, float y);
    }

    public PanView(Context context) {
        super(context);
    }

    public PanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getChildAt(0);
        if (child == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down during a drag is refused, leaving the current drag running.
                if (isDragging) {
                    return false;
                }
                // getHitRect gives the child's bounds in this view's coordinates, the same space
                // as the event's x and y.
                child.getHitRect(tempRect);
                if (tempRect.contains((int) event.getX(), (int) event.getY())) {
                    isDragging = true;
                    dragStartPointer.x = event.getX();
                    dragStartPointer.y = event.getY();
                    dragStartView.x = child.getX();
                    dragStartView.y = child.getY();
                    // Returning true claims the gesture so the following moves are delivered here.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Offsets are taken from the start, not the previous event, so rounding does
                    // not accumulate: pointer 100,50 to 130,40 with the child starting at 20,10
                    // gives 50,0.
                    float deltaX = event.getX() - dragStartPointer.x;
                    float deltaY = event.getY() - dragStartPointer.y;
                    float x = dragStartView.x + deltaX;
                    float y = dragStartView.y + deltaY;
                    // Clamped so x runs from 0 to width minus child width; for a child wider than
                    // this view the right-edge check runs last and wins, giving a negative x.
                    if (x < 0) {
                        x = 0;
                    }
                    if (child.getWidth() + x > getWidth()) {
                        x = getWidth() - child.getWidth();
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (child.getHeight() + y > getHeight()) {
                        y = getHeight() - child.getHeight();
                    }
                    child.setX(x);
                    child.setY(y);
                    if (listener != null) {
                        listener.onPanChanged(x, y);
                    }
                }
                // Moves are consumed even when no drag is active.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                return false;
        }
        return super.onTouchEvent(event);
    }

    public float getPanX() {
        return getChildCount() > 0 ? getChildAt(0).getX() : 0;
    }

    public float getPanY() {
        return getChildCount() > 0 ? getChildAt(0).getY() : 0;
    }

    /**
     * Places the child without clamping and without calling the listener.
     */
    public void setPan(float x, float y) {
        if (getChildCount() > 0) {
            getChildAt(0).setX(x);
            getChildAt(0).setY(y);
        }
    }
}
