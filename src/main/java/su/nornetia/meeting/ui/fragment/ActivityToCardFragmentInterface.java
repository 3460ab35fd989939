package su.nornetia.meeting.ui.fragment;

import android.support.v4.app.Fragment;

import su.nornetia.meeting.ui.CardActivity;

/**
 * The interface that allows a fragment to talk with its activity.
 */
public interface ActivityToCardFragmentInterface
{
    /**
     * @param fragment
     *            the fragment to be shown
     */
    void showFragment(Fragment fragment);

    /**
     * @param fragment
     *            the fragment to be shown
     */
    void showFragmentWithoutHistory(Fragment fragment);

    /**
     * Go to the initial fragment, clear 'fragment' back stack.
     */
    void goBackToInitialFragment();

    /**
     * Go to the previous fragment.
     */
    void goBack();

    /**
     * Sets the title in the activity action bar.
     * 
     * @param titleId
     *            id of the string resource to be displayed
     */
    void setTitle(int titleId);

    /**
     * Sets the title in the activity action bar.
     * 
     * @param title
     *            string to be displayed
     */
    void setTitle(String title);

    /**
     * For details see CardActivity.getPositiveButton
     */
    CardActivity.ButtonInterface getPositiveButton();

    /**
     * For details see CardActivity.getNegativeButton
     */
    CardActivity.ButtonInterface getNegativeButton();

    /**
     * For details see CardActivity.getNeutralButton
     */
    CardActivity.ButtonInterface getNeutralButton();
}
