/*
 * Background task that starts a conference at once through the given FastStartInterface and passes
 * the returned identifier to the fragment. Before it runs, it disables the fragment's positive
 * button and shows progress. On success it opens video with the identifier; on failure it
 * re-enables the button and hides progress.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.AsyncTask;

import su.nornetia.meeting.api.ApiException;

class FastStartConferenceTask extends AsyncTask<ConferenceModel.FastStartInterface, Void, String> {

    private ConferenceCreateOrEditFragment fragment;

    FastStartConferenceTask(ConferenceCreateOrEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.getPositiveButton().setEnabled(false);
        fragment.setProgress(true);
    }

    @Override
    protected String doInBackground(ConferenceModel.FastStartInterface... created) {
        try {
            // Only the first argument is used, so execute must be given at least one.
            return created[0].startImmediately();
        } catch (InterruptedException | ApiException e) {
            // Both failure kinds become a null identifier, which onPostExecute treats as failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String identifier) {
        if(identifier == null) {
            // The button and progress are restored only while the fragment is still attached.
            if(!fragment.isDetached()) {
                fragment.getPositiveButton().setEnabled(true);
                fragment.setProgress(false);
            }
        } else {
            fragment.goToVideo(identifier);
        }
    }

}
