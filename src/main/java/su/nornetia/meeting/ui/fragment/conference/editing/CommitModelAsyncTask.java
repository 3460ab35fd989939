/*
 * Commits a conference model off the main thread. onPreExecute disables the positive button and
 * shows progress, doInBackground runs the commit, and onPostExecute either restores the UI after a
 * failure or posts a commit event and leaves the screen.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.AsyncTask;
import android.util.Log;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.util.Locator;

class CommitModelAsyncTask extends AsyncTask<ConferenceModel, Void, Object> {

    private ConferenceCreateOrEditFragment fragment;
    private final ConferenceModel model;

    CommitModelAsyncTask(ConferenceCreateOrEditFragment fragment, ConferenceModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragment.getPositiveButton() != null) {
            fragment.getPositiveButton().setEnabled(false);
        }
        fragment.setProgress(true);
    }

    @Override
    protected Object doInBackground(ConferenceModel... params) {
        try {
            model.commit();
            // Any non-null return marks success, even an empty params array; null is the only
            // failure signal.
            return params;
        } catch (InterruptedException | ApiException e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            Log.e("CommitModelAsyncTask", "Conference commit failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null) {
            fragment.setProgress(false);
            if (fragment.getPositiveButton() != null) {
                fragment.getPositiveButton().setEnabled(true);
            }
        } else {
            final Api api = Locator.locate(Api.class);
            // Broadcasts a "conferenceSessionCommit" comet through Api so other listeners learn
            // that the commit finished.
            api.notifyCometArrived(new Comet("conferenceSessionCommit"));

            fragment.goBack();
        }
    }
}
