/*
 * Pushes the viewer's current document state to the documents service as a page-show request while
 * a presentation is running. The state is read through getPatchedDocumentState on the worker
 * thread and sent once. Nothing is returned to the viewer, whatever the outcome.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.dto.DocumentStateDTO;
import su.nornetia.meeting.soap.documents.dto.ShowDocumentPage;
import su.nornetia.meeting.util.Locator;

class UpdatePresentationTask extends AsyncTask<Void, Void, Void> {
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;

    UpdatePresentationTask(DocumentViewerFragmentManagementInterface documentViewerFragment) {
        this.documentViewerFragment = documentViewerFragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The state is read on the worker thread, as getPatchedDocumentState requires.
            DocumentStateDTO stateDTO = documentViewerFragment.getPatchedDocumentState();
            Locator.locate(Api.class).getDocumentsService().showDocumentPage(new ShowDocumentPage(stateDTO));
        } catch (InterruptedException | ApiException e) {
            // failures are ignored
        }
        return null;
    }
}
