/*
 * Filter view for the action bar: it overrides getLayout to return the action-bar filter layout,
 * and each constructor passes its arguments straight to FilterView.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import su.nornetia.meeting.R;

public class ActionbarFilterView extends FilterView {

    public ActionbarFilterView(Context context) {
        super(context);
    }

    public ActionbarFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_filter_actionbar;
    }
}
