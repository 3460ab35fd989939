/*
 * Gives each child radio button a left, centre or right background so the group looks like one
 * segmented control. The backgrounds are set again whenever a child is added or removed and on
 * every layout pass, so a visibility change takes effect at the next layout. The ends are the
 * first and last visible children.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import su.nornetia.meeting.R;

public class SegmentedRadioGroup extends RadioGroup {

    private int leftBg;
    private int rightBg;
    private int centerBg;

    public SegmentedRadioGroup(Context context) {
        this(context, null);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes all three backgrounds keep resource id 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedRadioGroup);
            leftBg = a.getResourceId(1, 0);
            rightBg = a.getResourceId(2, 0);
            centerBg = a.getResourceId(0, 0);
            a.recycle();
        }

        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                updateBackgrounds();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                updateBackgrounds();
            }
        });

        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateBackgrounds();
            }
        });
    }

    private void updateBackgrounds() {
        int childCount = getChildCount();
        int firstIndex = getFirstVisibleChildIndex();
        int lastIndex = getLastVisibleChildIndex();

        // Nothing is set when no child is visible, since there are then no end segments.
        if (childCount == 0 || firstIndex < 0 || lastIndex < 0) {
            return;
        }

        // Each child is handled, not only visible ones. For example, with four children where
        // child 0 is gone, child 1 gets the left background, child 3 the right one, and children 0
        // and 2 the centre one.
        for (int i = 0; i < childCount; i++) {
            int background = centerBg;

            // With one visible child the first and last index match and the left branch wins, so
            // it gets the left background.
            if (i == firstIndex) {
                background = leftBg;
            } else if (i == lastIndex) {
                background = rightBg;
            }

            getChildAt(i).setBackgroundResource(background);
        }
    }

    private int getFirstVisibleChildIndex() {
        int s = getChildCount();
        for (int i = 0; i < s; i++) {
            View view = getChildAt(i);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    private int getLastVisibleChildIndex() {
        int s = getChildCount();
        for (int i = s - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }
}
