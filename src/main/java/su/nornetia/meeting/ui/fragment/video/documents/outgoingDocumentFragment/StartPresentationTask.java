/*
 * Starts presenting a document. In the background it reads the fragment's patched document state
 * and sends it with the document id to the documents service as the demonstration document. On the
 * UI thread it hands the resulting mode back to the fragment. The fragment thus ends in
 * PRESENTATION when the request succeeds and falls back to VIEW when it fails.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.dto.DocumentStateDTO;
import su.nornetia.meeting.soap.documents.dto.ResourceIdElement;
import su.nornetia.meeting.soap.documents.dto.SetDemonstrationDocument;
import su.nornetia.meeting.util.Locator;

class StartPresentationTask extends AsyncTask<Void, Void, DocumentViewerFragmentMode> {
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;
    private final ResourceIdElement documentId;

    StartPresentationTask(DocumentViewerFragmentManagementInterface documentViewerFragment, ResourceIdElement documentId) {
        this.documentViewerFragment = documentViewerFragment;
        this.documentId = documentId;
    }

    @Override
    protected DocumentViewerFragmentMode doInBackground(Void... voids) {
        try {
            // This runs on the worker thread, as getPatchedDocumentState requires.
            DocumentStateDTO stateDTO = documentViewerFragment.getPatchedDocumentState();
            Locator.locate(Api.class).getDocumentsService().setDemonstrationDocument(new SetDemonstrationDocument(documentId, stateDTO));
            return DocumentViewerFragmentMode.PRESENTATION;
        } catch (InterruptedException | ApiException e) {
            return DocumentViewerFragmentMode.VIEW;
        }
    }

    @Override
    protected void onPostExecute(DocumentViewerFragmentMode documentViewerFragmentMode) {
        super.onPostExecute(documentViewerFragmentMode);
        // onPostExecute runs on the main thread, which meets the changeMode contract that modes
        // are changed from an AsyncTask on the main thread.
        documentViewerFragment.changeMode(documentViewerFragmentMode);
    }
}
