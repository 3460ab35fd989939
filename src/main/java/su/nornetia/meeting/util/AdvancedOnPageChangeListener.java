/*
 * Base pager listener that records whether the current scroll began with a user drag, so
 * subclasses can tell swipes from page changes made by code.
 */
package su.nornetia.meeting.util;

import android.support.v4.view.ViewPager;

public abstract class AdvancedOnPageChangeListener implements ViewPager.OnPageChangeListener {


    private boolean isScrolledByUser = false;

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: {
                isScrolledByUser = false;
                break;
            }

            case ViewPager.SCROLL_STATE_DRAGGING: {
                isScrolledByUser = true;
                break;
            }

            // SETTLING leaves the flag alone: after a drag it stays true through the fling, and a
            // scroll that settles with no drag leaves it false.
            case ViewPager.SCROLL_STATE_SETTLING: {
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    protected boolean isScrolledByUser() {
        return isScrolledByUser;
    }
}
