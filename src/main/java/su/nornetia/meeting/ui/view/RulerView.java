package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import su.nornetia.meeting.util.Ruler;

/**
 * Base class for all custom views which use ruler to compute its internal geometries
 */
abstract public class RulerView extends View {

	public RulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RulerView(Context context) {
		super(context);
		init();
	}

	// custom fields
	private Ruler ruler; // note, null is ok
	private int rulerScale; // note, zero is ok

	// flag allows to send message to subclasses should to onDrawDivision method for top padding
	private boolean drawDivisionInTopPadding = true;
	// same for bottom padding
	private boolean drawDivisionInBottomPadding = true;

	public void setRuler(Ruler ruler) {
		if (this.ruler != ruler) {
			this.ruler = ruler;
			requestLayout();
		}
	}

	public void setRulerScale(int rulerScale) {
		if (this.rulerScale != rulerScale) {
			this.rulerScale = rulerScale;
			requestLayout();
		}
	}

	public void setDrawDivisionInBottomPadding(boolean drawDivisionInBottomPadding) {
		this.drawDivisionInBottomPadding = drawDivisionInBottomPadding;
	}

	public void setDrawDivisionInTopPadding(boolean drawDivisionInTopPadding) {
		this.drawDivisionInTopPadding = drawDivisionInTopPadding;
	}

	/**
	 * Height follows the spec when EXACTLY, is capped content height when AT_MOST, and is content
	 * height when UNSPECIFIED. Width is the spec size unless UNSPECIFIED, which uses the minimum
	 * width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int sizeMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);

		int wmode = MeasureSpec.getMode(widthMeasureSpec);
		int hmode = MeasureSpec.getMode(heightMeasureSpec);

		int width, height;
		switch (hmode) {
			case MeasureSpec.EXACTLY:
				height = sizeMeasureHeight;
				break;
			case MeasureSpec.AT_MOST:
				height = Math.min(measureHeight(), sizeMeasureHeight);
				break;
			case MeasureSpec.UNSPECIFIED:
				height = measureHeight();
				break;
			default:
				height = 0;
		}

		switch (wmode) {
			case MeasureSpec.EXACTLY:
				width = sizeMeasureWidth;
				break;
			case MeasureSpec.AT_MOST:
				width = sizeMeasureWidth;
				break;
			case MeasureSpec.UNSPECIFIED:
				width = getMinimumWidth();
				break;
			default:
				width = 0;
		}

		setMeasuredDimension(width, height);

	}

	private int measureHeight() {
		// Content height is truncated. For example, length 7.25 and scale 10 give 72 plus padding.
		return getPaddingTop() + getPaddingBottom() + (int) (ruler != null ? ruler.getDistortedLength() * rulerScale : 0);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ruler == null) {
			return;
		}


		// A scale of zero or less draws nothing. onDraw is final, so subclasses draw only through
		// the hooks.
		if (rulerScale > 0) {

			canvas.save();

			canvas.translate(getPaddingLeft(), 0);
			// Only the left padding is translated. Each division applies its own vertical offset,
			// including paddingTop.
			canvas.clipRect(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight());

			// Runs inside the outer save, so anything it changes is undone at restore.
			onPrepareCanvas(canvas);

			// Segment count is the rounded undistorted length, so 7.5 gives 8 segments. Segment i
			// covers ruler positions i to i + 1.
			int count = (int)Math.round(ruler.getLength());
			int i = 0; // start count form top of canvas as well as content will start to draw.

			if (getPaddingTop() > 0 && drawDivisionInTopPadding) {
				requestDrawDivision(canvas, -1, 0, getPaddingTop());
			}


			for (; i < count; i++) {
				double projection = ruler.getDistortedCoordinate(i);
				double nextProjection = ruler.getDistortedCoordinate(i + 1);

				double start = rulerScale * projection + getPaddingTop();
				double end = rulerScale * nextProjection;

				// Height is scale * (next - projection). For example, projection 1.0, next 1.5,
				// scale 20 and paddingTop 5 give y 25 and height 10.
				requestDrawDivision(canvas, i, (int)Math.round(start), (int)Math.round(end - projection * rulerScale));
			}

			if (getPaddingBottom() > 0 && drawDivisionInBottomPadding) {
				// The bottom padding segment gets index count and starts right after the scaled
				// distorted length.
				requestDrawDivision(canvas, count, (int)Math.round(ruler.getDistortedLength() * rulerScale + getPaddingTop()), getPaddingBottom());
			}

			canvas.restore();
		}
	}

	/**
	 * Each division gets its own save. restoreToCount also undoes any saves the hook leaves
	 * unbalanced, so translate and clip never leak into the next division.
	 */
	private void requestDrawDivision(Canvas canvas, int index, int yOffset, int height) {
		int save = canvas.save();

		canvas.translate(0, yOffset);
		canvas.clipRect(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), height);
		onDrawDivision(canvas, index);

		canvas.restoreToCount(save);
	}

	/**
	 * Hook to adjust the canvas before divisions are drawn; the left padding is already applied.
	 *
	 * @param canvas canvas to prepare
	 */
	protected void onPrepareCanvas(Canvas canvas) {

	}

	/**
	 * You may draw some stuff to view content.
	 *
	 * @param canvas Canvas to draw in it. Canvas origin is bound to top of segment. So, y value of zero defines top point of segment, clip height defines length of segment.
	 * @param start  index of the segment; -1 for the top padding, rounded ruler length for the bottom padding
	 */
	abstract protected void onDrawDivision(Canvas canvas, int start);

	private void init() {

	}
}
