/*
 * Stops presenting a document. It sends a demonstration-document request with no document id,
 * together with the state captured when the task was built, then reports the resulting mode to the
 * fragment on the UI thread. The mode goes to VIEW when the request succeeds. When it fails the
 * mode goes back to PRESENTATION, so the fragment keeps presenting.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.dto.DocumentStateDTO;
import su.nornetia.meeting.soap.documents.dto.SetDemonstrationDocument;
import su.nornetia.meeting.util.Locator;

class StopPresentationTask extends AsyncTask<Void, Void, DocumentViewerFragmentMode> {
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;
    private final DocumentStateDTO documentState;

    StopPresentationTask(DocumentViewerFragmentManagementInterface documentViewerFragment, DocumentStateDTO documentState) {
        this.documentViewerFragment = documentViewerFragment;
        this.documentState = documentState;
    }

    @Override
    protected DocumentViewerFragmentMode doInBackground(Void... voids) {
        try {
            // The null resource id is what distinguishes this stop request from the start request
            // in StartPresentationTask.
            Locator.locate(Api.class).getDocumentsService().setDemonstrationDocument(new SetDemonstrationDocument(null, documentState));
            return DocumentViewerFragmentMode.VIEW;
        } catch (InterruptedException | ApiException e) {
            // Failure is mapped to PRESENTATION, the mode that was active before stopping began.
            return DocumentViewerFragmentMode.PRESENTATION;
        }
    }

    @Override
    protected void onPostExecute(DocumentViewerFragmentMode documentViewerFragmentMode) {
        super.onPostExecute(documentViewerFragmentMode);
        documentViewerFragment.changeMode(documentViewerFragmentMode);
    }
}
