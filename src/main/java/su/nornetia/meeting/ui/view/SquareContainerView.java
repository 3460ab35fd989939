/*
 * Centres its first child in the largest square that fits. Measurement sets the square's side to
 * the smaller of the two offered sizes, while the container takes the full offered size. Layout
 * then places the first child that size at the centre.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareContainerView extends FrameLayout {

    /**
     * Side of the square, set in onMeasure and read in onLayout, so measuring must happen before
     * layout.
     */
    private int mChildWidth;

    public SquareContainerView(Context context) {
        super(context);
    }

    public SquareContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        mChildWidth = Math.min(measuredWidth, measuredHeight);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);

        // The same exact spec is used for both dimensions, which makes every child exactly square.
        measureChildren(widthMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        View child = getChildAt(0);
        // Splits the leftover space evenly. At 1080 by 1920 the side is 1080, so offsetX is 0 and
        // offsetY is (1920 - 1080) / 2 = 420.
        int offsetX = (int)((width - mChildWidth) * 1f / 2f);
        int offsetY = (int)((height - mChildWidth) * 1f / 2f);

        // child coordinates are relative to this view, not to its parent
        child.layout(offsetX, offsetY, offsetX + mChildWidth, offsetY + mChildWidth);
    }
}
