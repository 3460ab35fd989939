/*
 * Lays out children in vertical bands whose positions come from a Ruler. Each child's LayoutParams
 * hold start and end in ruler coordinates. getDistortedCoordinate maps them and rulerScale turns
 * the result into pixels. onMeasure sets this view's height from the ruler's distorted length and
 * gives each child an exact size. onLayout places each child at its mapped start and end, across
 * the full width. Without a ruler, children are neither measured nor laid out.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.util.Ruler;

/**
 * Special layout which measure children in according to particular {@link su.nornetia.meeting.util.Ruler}
 */
public class RulerLayout extends ViewGroup {
	public RulerLayout(Context context) {
		super(context);
	}

	public RulerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RulerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
	}

	private final Rect tmpRect = new Rect();

	private Ruler ruler;

	public void setRuler(Ruler ruler) {
		this.ruler = ruler;
		requestLayout();
		invalidate();
	}

	public Ruler getRuler() {
		return ruler;
	}

	private int rulerScale;

	public void setRulerScale(int scale) {
		this.rulerScale = scale;
		requestLayout();
		invalidate();
	}

	public int getRulerScale() {
		return rulerScale;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default params span ruler positions 0 to 0.
		return new LayoutParams(0f, 0f);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams();
	}

	/**
	 * Width and height are always MATCH_PARENT; only start and end carry layout data, and both are
	 * fixed once the params are built.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
			this.start = 0;
			this.end = 0;
		}

		public LayoutParams(float start, float end) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.start = start;
			this.end = end;
		}

		private final float start;
		private final float end;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = computeOwnSize(widthMeasureSpec);

		measureChildren(width);
	}

	private int computeOwnSize(int widthMeasureSpec) {
		int width = 0;
		switch (MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
				// UNSPECIFIED width leaves the measured width at 0.
				width = MeasureSpec.getSize(widthMeasureSpec);
		}

		int heightExtraSpace = getPaddingTop() + getPaddingBottom();
		// Example: a distorted length of 3.5, a scale of 40 and padding 4 plus 4 give 148. The
		// product is truncated, not rounded.
		int height = heightExtraSpace + (ruler != null ? (int) (ruler.getDistortedLength() * rulerScale) : 0);

		setMeasuredDimension(width, height);
		return width;
	}

	private void measureChildren(int width) {
		if (ruler != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// some child view may start and end at the fractions of point
				// to handle this correctly, child view size must be: |end - start| * k - k_1,
				// where k is position projection ratio, k_1 - height of divider which is subtracted as fractionPart.

				double start = ruler.getDistortedCoordinate(lp.start);
				double end = ruler.getDistortedCoordinate(lp.end);

				int fractionPart = 1;
				double delta = rulerScale * Math.abs(start - end);
				// One pixel is taken off as the divider. Example: mapped start 1.0, end 2.5, scale
				// 40 and no padding give round(60) - 1 = 59.
				int height = (int) Math.round(delta) - fractionPart + getPaddingTop() + getPaddingBottom();

				int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				int hspec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

				measureChild(child, wspec, hspec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (ruler != null) {
			tmpRect.set(l, t, r, b);
			int cl = 0;
			// Children use local coordinates from 0 to this view's width, so l and r only supply
			// that width.
			int cr = tmpRect.width();

			int paddingTop = getPaddingTop();

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// With the same example, the top is round(40 - 1) = 39 and the bottom is round(100
				// - 1) = 99.
				double start = ruler.getDistortedCoordinate(lp.start) * rulerScale + paddingTop - 1;
				double end = ruler.getDistortedCoordinate(lp.end) * rulerScale + paddingTop - 1;

				child.layout(cl, (int) Math.round(start), cr, (int) Math.round(end));

			}

		}
	}
}
