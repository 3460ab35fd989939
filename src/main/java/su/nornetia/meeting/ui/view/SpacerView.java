/*
 * Makes a frame that is never visible. A boolean styled attribute chooses between INVISIBLE, which
 * keeps its layout space, and GONE, which takes no space; GONE is the default.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import su.nornetia.meeting.R;

public class SpacerView extends FrameLayout {

    public SpacerView(Context context) {
        super(context);
        init(context, null);
    }

    public SpacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpacerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With the one-argument constructor the attributes are null, so the attribute keeps its
        // default of false and the view becomes GONE.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpacerView);

        boolean isInvisible = a.getBoolean(0, false);

        a.recycle();

        setVisibility(isInvisible ? INVISIBLE : GONE);
    }
}
