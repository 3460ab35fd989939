/*
 * A horizontal row of page indicator dots: setItemsCount rebuilds one ImageView per page, and
 * selectItem marks the current one activated so the selector drawable shows it.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import su.nornetia.meeting.R;

public class PagerProgressView extends LinearLayout {

    public PagerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItemsCount(int count) {
        // Clearing first lets repeated calls replace the dots rather than add to them.
        removeAllViews();
        int indicatorSpacing = getResources().getDimensionPixelSize(R.dimen.demoImageIndicatorPadding);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(R.drawable.selector_pager_indicator);
            indicator.setPadding(indicatorSpacing, 0, indicatorSpacing, 0);
            addView(indicator);
        }
    }

    /**
     * Any position outside 0 to count - 1 leaves every dot deactivated.
     */
    public void selectItem(int position) {
        for(int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setActivated(i == position);
        }
    }
}
