package su.nornetia.meeting.ui.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * The interface that allows a fragment to talk with its activity.
 */
public interface ActivityToFragmentInterface
{
    /**
     * @param fragment
     *            the fragment that attaches to this activity
     */
    void onFragmentAttached(Fragment fragment);

    /**
     * @param fragment
     *            the fragment that detaches from this activity
     */
    void onFragmentDetached(Fragment fragment);

    /**
     * @param fragment
     *            the fragment that resides in the activity
     */
    void onFragmentResumed(Fragment fragment);

    /**
     * @param fragment
     *            the fragment that resides in the activity
     */
    void onFragmentPaused(Fragment fragment);

    /**
     * Sets the title in the activity action bar.
     * 
     * @param titleId
     *            id of the string resource to be displayed
     */
    void setTitle(int titleId);

    /**
     * Shows a dialog fragment.
     *
     * @param tag
     *            tag for the fragment
     * @param fragment
     *            the fragment to show
     */
    void showDialogFragment(String tag, DialogFragment fragment);
}
