/*
 * Captures pointer coordinates and a viewer so that updatePointerState can be run later as a
 * Runnable. The coordinates are copied at construction, so later changes by the caller do not
 * affect the values that are delivered.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

class UpdatePointerStateRunnable implements Runnable {
    private final float x;
    private final float y;
    private final DocumentViewerFragmentManagementInterface documentViewerFragment;

    public UpdatePointerStateRunnable(float x, float y, DocumentViewerFragmentManagementInterface documentViewerFragment) {
        this.x = x;
        this.y = y;
        this.documentViewerFragment = documentViewerFragment;
    }

    @Override
    public void run() {
        documentViewerFragment.updatePointerState(x, y);
    }
}
