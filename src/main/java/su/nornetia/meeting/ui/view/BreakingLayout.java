/*
 * Flow layout that places children left to right, wraps to a new row when the next child would
 * pass the width, and aligns each row left or right. onMeasure records each row's starting x in
 * mLines, and onLayout repeats the same wrapping and reads those offsets. So onLayout needs a
 * prior measure pass with the same width. Children with a baseline are shifted down so they line
 * up within a row.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;

public class BreakingLayout extends ViewGroup {
    private int mGravity = Gravity.LEFT;
    /**
     * Holds one left offset per row, filled by onMeasure in row order and indexed by row in
     * onLayout.
     */
    private List<Integer> mLines = new ArrayList<>();

    public BreakingLayout(Context context) {
        this(context, null);
    }

    public BreakingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreakingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public BreakingLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.BreakingLayout);
        try {
            // 0 - выравнивание по левому краю, иначе по правому
            mGravity = TypedArray.getInt(0, 0) ==
                    0 ? Gravity.LEFT : Gravity.RIGHT;
        } finally {
            TypedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int mode = MeasureSpec.getMode(heightMeasureSpec);
        final int count = getChildCount();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0, lineWidth = 0;

        mLines.clear();
        if (count == 0) {
            setMeasuredDimension(maxWidth, y);
            return;
        }

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            measureChild(v,
                         MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                         MeasureSpec.makeMeasureSpec(maxHeight, mode));
            lineHeight = Math.max(lineHeight, v.getMeasuredHeight());
            if (x + v.getMeasuredWidth() > maxWidth) {
                x = getPaddingLeft();
                y += lineHeight;
                // Closes the previous row. For right gravity with maxWidth 300 and widths 120, 120
                // and 100, the third child wraps and row 0 gets 300 - 240 = 60.
                mLines.add(mGravity == Gravity.LEFT ? getPaddingLeft() :
                           maxWidth - lineWidth);
                lineHeight = v.getMeasuredHeight();
                lineWidth = 0;
            }
            lineWidth += v.getMeasuredWidth();
            x += v.getMeasuredWidth();
        }
        // The loop never closes the last row, so its offset is added here. In the same example row
        // 1 gets 300 - 100 = 200.
        mLines.add(mGravity == Gravity.LEFT ? getPaddingLeft() :
                   maxWidth - lineWidth);

        setMeasuredDimension(maxWidth, y + lineHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0, baseline = 0;
        int line = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            lineHeight = Math.max(h, lineHeight);
            baseline = Math.max(baseline, v.getBaseline());
            if (x + w > width) {
                x = getPaddingLeft();
                y += lineHeight;
                line++;
                lineHeight = h;
                baseline = v.getBaseline();
            }
            // getBaseline returns -1 for views that have no baseline, so those views get no shift.
            // Other views move down by the gap between the largest baseline so far in the row and
            // their own.
            int dBaseline = v.getBaseline() > 0 ? baseline - v.getBaseline() : 0;
            // For left gravity the row offset equals the left padding, so left is just x. For
            // right gravity, x is rebased to zero and shifted by the row offset.
            int left = x - getPaddingLeft() + mLines.get(line);
            v.layout(left, y + dBaseline,
                     left + w, y + h + dBaseline);
            x += w;
        }
    }
}
