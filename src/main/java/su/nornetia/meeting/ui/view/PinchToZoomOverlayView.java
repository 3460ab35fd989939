/*
 * Wraps child views and turns two-finger pinches into one zoom-in or zoom-out callback per
 * gesture, while still delivering single-finger taps as clicks. onTouchEvent runs a small state
 * machine (IDLE, TAP, PINCH) and passes every event to a ScaleGestureDetector. onScaleBegin
 * records the starting finger span and onScaleEnd compares it with the final span to choose the
 * callback. A tap becomes performClick only if the finger lifts within the system touch slop of
 * where it went down.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wrapper view for other views. It captures pinch to zoom gestures and allows
 * to track them outside wrapped views
 */
public class PinchToZoomOverlayView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {

	public interface Listener {
		void onZoomIn();

		void onZoomOut();
	}

	/**
	 * TAP means one finger is down and may still become a click; PINCH means two fingers are down;
	 * IDLE waits for the next ACTION_DOWN.
	 */
	private enum Mode {IDLE, TAP, PINCH }

	private Mode mode = Mode.IDLE;
	private int tapPointerIndex;
	private float downCoordX;
	private float downCoordY;

	private boolean intercept = true;
	private Listener listener;
	private ScaleGestureDetector detector;
	private float startSpanX;
	private float startSpanY;

	public PinchToZoomOverlayView(Context context) {
		super(context);
		init(context);
	}

	public PinchToZoomOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinchToZoomOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// The starting spans are kept until onScaleEnd compares them with the final spans;
		// returning true lets the detector go on with the gesture.
		startSpanX = detector.getCurrentSpanX();
		startSpanY = detector.getCurrentSpanY();

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		intercept = true;

		// Squared lengths are compared, so no square root is needed. Example: start 100,0 and end
		// 60,80 both give 10000, which is not greater, so equal spans count as zoom in.
		float endSpanX = detector.getCurrentSpanX();
		float endSpanY = detector.getCurrentSpanY();

		// compare squared span lengths at start and end of the gesture
		if (startSpanX * startSpanX + startSpanY * startSpanY > endSpanX * endSpanX + endSpanY * endSpanY) {
			if (listener != null) {
				listener.onZoomOut();
			}
		} else {
			if (listener != null) {
				listener.onZoomIn();
			}
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (mode) {
			case IDLE:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only the down coordinates of a single-finger start are kept; emitOnClick
					// measures the lift point against them.
					if (event.getPointerCount() == 1) {
						mode = Mode.TAP;
						downCoordX = event.getX();
						downCoordY = event.getY();
					} else if (event.getPointerCount() == 2) {
						mode = Mode.PINCH;
					}
				}
				break;

			case TAP:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mode = Mode.PINCH;
				} else {
					// A second finger arrives with action bits other than ACTION_DOWN, so the
					// pointer count is what moves a tap into PINCH.
					if (event.getPointerCount() > 1) {
						mode = Mode.PINCH;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mode = Mode.IDLE;
						// The mode returns to IDLE before the click check, so a click handler that
						// dispatches touches sees a fresh state.
						emitOnClick(event);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						mode = Mode.IDLE;
					} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						mode = Mode.IDLE;
					}
					else if (event.getAction() < MotionEvent.ACTION_UP) {
						mode = Mode.IDLE;
					}
				}
				break;

			case PINCH:
				// Once fewer or more than two pointers are down, the pinch ends for this state
				// machine; the detector still tracks its own gesture.
				if (event.getPointerCount() != 2) {
					mode = Mode.IDLE;
				}
				break;
		}

		// Every event reaches the detector in every mode, so scale callbacks do not depend on this
		// state machine. Returning true claims the whole touch stream.
		detector.onTouchEvent(event);
		return true;
	}

	private void emitOnClick(MotionEvent event) {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		int touchSlop = configuration.getScaledTouchSlop();
		float deltaX = downCoordX - event.getX();
		float deltaY = downCoordY - event.getY();
		// Straight-line drift between down and up. Example: a move of 3 by 4 pixels gives 5, so it
		// clicks when the scaled slop is 5 or more.
		double touchDelta = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		if (touchDelta <= touchSlop) {
			performClick();
		}
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
