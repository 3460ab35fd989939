/*
 * A TextView that, when its height is bounded, caps its line count to what fits rather than being
 * cut off, and lifts the cap when the height is unbounded.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class LineShrinkingTextView extends TextView {

    public LineShrinkingTextView(Context context) {
        super(context);
    }

    public LineShrinkingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineShrinkingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {    
            // The cap is the lines that fit less one, never below one: a 200 px limit with 40 px
            // lines gives 200 / 40 - 1 = 4 lines, and a 30 px limit gives 0 - 1, which is raised
            // to 1.
            setMaxLines(Math.max(1, MeasureSpec.getSize(heightMeasureSpec) / getLineHeight() - 1));
            // The height is then measured unconstrained, so the view takes the natural height of
            // the capped lines rather than the parent's size.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            setMaxLines(Integer.MAX_VALUE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
