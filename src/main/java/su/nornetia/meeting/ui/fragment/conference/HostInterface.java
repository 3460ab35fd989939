/*
 * Callback contract for a host that tracks horizontally scrolling views as they appear and
 * disappear and lists its resumed fragments.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;

public interface HostInterface {
    public void notifyHorizontalScrollingViewShown(View... scrollingViews);

    public void notifyHorizontalScrollingViewHidden(View... scrollingViews);

    public ArrayList<Fragment> getResumedFragments();
}
