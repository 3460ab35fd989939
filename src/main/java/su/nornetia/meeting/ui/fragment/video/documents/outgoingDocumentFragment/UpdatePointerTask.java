/*
 * Sends the pointer's position and visibility to the documents service in the background. It
 * copies the Point's x and y into the cursor view state as left and top. There is no result and no
 * callback to the viewer, and failures are only logged.
 */
package su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment;

import android.graphics.Point;
import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.dto.UpdateCursorViewState;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

class UpdatePointerTask extends AsyncTask<Void, Void, Void> {
    private final Point point;
    private boolean isPointerShown;

    /**
     * The Point is kept by reference and read only in doInBackground. A change to it before the
     * task runs changes what is sent.
     */
    public UpdatePointerTask(Point point, boolean isPointerShown) {
        this.point = point;
        this.isPointerShown = isPointerShown;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            UpdateCursorViewState cursorViewState = new UpdateCursorViewState();
            cursorViewState.mLeft = point.x;
            cursorViewState.mTop = point.y;
            cursorViewState.mVisible = isPointerShown;

            Locator.locate(Api.class).getDocumentsService().updateCursorViewState(cursorViewState);
        } catch (ApiException | InterruptedException e) {
            Debug.log(e);
        }
        return null;
    }
}
