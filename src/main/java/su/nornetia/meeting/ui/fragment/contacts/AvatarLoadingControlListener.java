/*
 * Pauses the avatar loader while a list is being flung and resumes it in every other scroll state,
 * so avatar images are not fetched for rows that only flash past.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.widget.AbsListView;

import su.nornetia.meeting.util.image.AvatarImageLoader;

class AvatarLoadingControlListener implements AbsListView.OnScrollListener {

    private final AvatarImageLoader loader;

    AvatarLoadingControlListener(AvatarImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch scrolling both fall into the resume branch.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            loader.resumeLoading();
        } else {
            loader.pauseLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { /* nothing here */ }

}
