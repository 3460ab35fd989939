/*
 * Captures a RectF and a viewer so that updateDocumentState can be run later as a Runnable. The
 * same RectF instance is passed on, so any change made to it before run() is seen by the viewer.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.graphics.RectF;

class UpdateDocumentStateRunnable implements Runnable {
    private final RectF rect;
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;

    public UpdateDocumentStateRunnable(RectF rect, DocumentViewerFragmentManagementInterface documentViewerFragment) {
        this.rect = rect;
        this.documentViewerFragment = documentViewerFragment;
    }

    @Override
    public void run() {
        documentViewerFragment.updateDocumentState(rect);
    }
}
