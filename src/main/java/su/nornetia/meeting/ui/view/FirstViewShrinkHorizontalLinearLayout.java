/*
 * Measures a horizontal row so that every child after the first keeps its natural width and the
 * first child gives up space to fit. The normal LinearLayout pass runs first. Then each later
 * child is measured again with an unspecified width, and its width and horizontal margins are
 * added up. If the first child is wider than what is left, it is measured again at exactly the
 * leftover width. Vertical orientation or an unspecified width spec keeps the normal result.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FirstViewShrinkHorizontalLinearLayout extends LinearLayout {
    public FirstViewShrinkHorizontalLinearLayout(Context context) {
        super(context);
    }

    public FirstViewShrinkHorizontalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstViewShrinkHorizontalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FirstViewShrinkHorizontalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass sets this layout's own measured size, which the steps below never
        // change; they only replace children's measurements.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getOrientation() == HORIZONTAL) {
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (modeWidth != MeasureSpec.UNSPECIFIED) {
                int remainingWidth = 0;
                // Starting at 1 skips child 0, the only child allowed to shrink.
                for (int i = 1, count = getChildCount(); i < count; i++) {
                    View child = getChildAt(i);
                    // An UNSPECIFIED width lets each child report its full natural width, however
                    // little room the parent has.
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    child.measure(widthSpec, heightMeasureSpec);
                    remainingWidth += child.getMeasuredWidth();
                    if (child.getLayoutParams() instanceof MarginLayoutParams) {
                        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                        remainingWidth += params.leftMargin;
                        remainingWidth += params.rightMargin;
                    }
                }
                View shrinkableView = getChildAt(0);
                int shrinkWidth = shrinkableView.getMeasuredWidth();
                // For example, with no padding and no margins on child 0, a width of 300 minus 132
                // leaves 168, so a child 0 measured at 200 is measured again at exactly 168.
                int remains = width - remainingWidth - getPaddingLeft() - getPaddingRight();
                if (shrinkableView.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams params = (MarginLayoutParams) shrinkableView.getLayoutParams();
                    remains -= params.leftMargin + params.rightMargin;
                }
                // Clamping stops the spec from going negative when the later children alone exceed
                // the width; child 0 is then measured at 0.
                remains = Math.max(0, remains);
                // A child 0 that already fits keeps the measurement from the normal pass.
                if (shrinkWidth > remains) {
                    shrinkableView.measure(MeasureSpec.makeMeasureSpec(remains, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
        }
    }
}
