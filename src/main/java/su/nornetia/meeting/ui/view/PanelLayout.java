/*
 * Sizes three children by their natural sizes and splits the width between them: onMeasure and
 * onLayout both re-measure each child unconstrained, give both side panels the larger side width,
 * and hand the center what remains, up to maxCenterWidth. Layout then measures each child exactly
 * to its slot, so children see their final sizes only there. Children beyond the third are neither
 * measured nor placed, and missing ones count as zero size.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.R;

/**
 * A three panel layout that contains: a left panel,
 * a center panel and a right panel.
 *
 * Lets you specify maximum width of the central panel, and outside panels will get
 * equal width with minimal width of central panel and the rest of the space
 */
public class PanelLayout extends ViewGroup {

    private static final int CHILD_LEFT = 0;
    private static final int CHILD_CENTER = 1;
    private static final int CHILD_RIGHT = 2;

    /**
     * Shared result for an absent child; callers only read it.
     */
    private static final Size NULL_SIZE = new Size(0, 0);

    private final Rect tempRect = new Rect();

    private int maxCenterWidth;

    public PanelLayout(Context context) {
        this(context, null);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelLayout);
        // Without the attribute the cap is Integer.MAX_VALUE, so the center takes all the space
        // the side panels leave.
        maxCenterWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Size left = measureChildMinimum(CHILD_LEFT);
        Size center = measureChildMinimum(CHILD_CENTER);
        Size right = measureChildMinimum(CHILD_RIGHT);

        int containerWidth;
        // Both sides use the wider of the two natural widths so they stay equal.
        int sidePanelWidth = Math.max(left.x, right.x);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // Unbounded: just wide enough for the center and both sides, e.g. 300 + 2 * 150 = 600.
            containerWidth = center.x + 2 * sidePanelWidth;
        } else {
            // Otherwise the given size, raised if needed so both side panels fit; an AT_MOST limit
            // is taken in full, not treated as a maximum.
            containerWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), 2 * sidePanelWidth);
        }
        // Height is the tallest natural height; the height spec is ignored.
        int containerHeight = Math.max(Math.max(left.y, right.y), center.y);

        setMeasuredDimension(containerWidth, containerHeight);
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        Size left = measureChildMinimum(CHILD_LEFT);
        Size right = measureChildMinimum(CHILD_RIGHT);

        tempRect.set(l, t, r, b);

        int sidePanelWidth = Math.max(left.x, right.x);
        // Example: width 1000, side 150 and cap 600 give a center of min(700, 600) = 600 and
        // panels of (1000 - 600) / 2 = 200; without a cap the center gets 700 and the panels 150.
        int centerWidth = Math.min(tempRect.width() - 2 * sidePanelWidth, maxCenterWidth);
        // With an odd remainder the division rounds down, and the right panel, which ends at the
        // full width, gets the extra pixel.
        int desiredPanelWidth = (tempRect.width() - centerWidth) / 2;

        if (getChildCount() > CHILD_LEFT) {
            getChildAt(CHILD_LEFT).measure(makeExact(desiredPanelWidth),  makeExact(tempRect.height()));
            // Coordinates are local to this layout, so children start at 0 rather than l and t;
            // tempRect only supplies width and height.
            getChildAt(CHILD_LEFT).layout(0, 0, desiredPanelWidth, tempRect.height());
        }

        if (getChildCount() > CHILD_CENTER) {
            getChildAt(CHILD_CENTER).measure(makeExact(centerWidth), makeExact(tempRect.height()));
            getChildAt(CHILD_CENTER).layout(desiredPanelWidth, 0, desiredPanelWidth + centerWidth, tempRect.height());
        }

        if (getChildCount() > CHILD_RIGHT) {
            getChildAt(CHILD_RIGHT).measure(makeExact(desiredPanelWidth),  makeExact(tempRect.height()));
            getChildAt(CHILD_RIGHT).layout(desiredPanelWidth + centerWidth, 0, tempRect.width(), tempRect.height());
        }
    }

    private int makeExact(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private Size measureChildMinimum(int i) {
        // An unspecified zero spec lets each child report its natural size.
        int zeroSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (getChildCount() > i) {
            View child = getChildAt(i);
            measureChild(child, zeroSpec, zeroSpec);
            return new Size(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        return NULL_SIZE;
    }

    private static class Size extends Point {

        private Size(int x, int y) {
            super(x, y);
        }
    }
}
