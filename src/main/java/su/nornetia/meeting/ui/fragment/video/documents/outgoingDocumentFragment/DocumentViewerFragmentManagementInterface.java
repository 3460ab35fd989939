package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.graphics.RectF;

import su.nornetia.meeting.soap.documents.dto.DocumentStateDTO;

/**
 * Implemented by the document viewer. The tasks and runnables below call back into it to read or
 * change presentation state.
 */
public interface DocumentViewerFragmentManagementInterface {
    DocumentViewerFragmentMode getMode();

    // must be changed via AsyncTask in main thread
    void changeMode(DocumentViewerFragmentMode newMode);

    boolean isPointerShown();

    void enablePointer(boolean enabled, boolean view);

    void updatePointerState(float x, float y);

    void updateDocumentState(RectF newPosition);

    /**
     * use only in background thread for changing states
     */
    DocumentStateDTO getPatchedDocumentState();
}
