/*
 * Base class for uploads run on the controller's pool. run posts UPLOAD_START, calls the
 * subclass's upload, then posts UPLOAD_SUCCESS or an abort event. The worker thread publishes
 * progress, and other threads read it through getProgress.
 */
package su.nornetia.meeting.controller.upload;

import android.content.Context;

public abstract class UploadTask implements Runnable {

    private final UploadController controller;
    private final String name;

    private volatile float progress = 0;

    protected UploadTask(UploadController controller, String name) {
        this.controller = controller;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Posts progress between 0 and 1
     */
    protected synchronized void publishProgress(float progress) {
        // The value is stored as given, with no clamping.
        this.progress = progress;
    }

    @Override
    public final void run() {
        try {
            controller.postEvent(UploadController.Event.UPLOAD_START, this);
            upload();
            controller.postEvent(UploadController.Event.UPLOAD_SUCCESS, this);
        }
        catch (InterruptedException ex) {
            // An interruption maps to UPLOAD_ABORTED_BY_ERROR, while an UploadException picks its
            // own event, such as UPLOAD_ABORTED_NOT_FOUND.
            controller.postEvent(UploadController.Event.UPLOAD_ABORTED_BY_ERROR, this);
        }
        catch (UploadController.UploadException e) {
            controller.postEvent(e.getEvent(), this);
        }
    }

    public abstract void upload() throws InterruptedException, UploadController.UploadException;

    public UploadController getController() {
        return controller;
    }

    public abstract String getProcessDescription(Context context);

    public boolean isProgressPublishAvailable() {
        // Subclasses may override this to return false; the base class always reports progress as
        // available.
        return true;
    }

    /**
     * Returns unreliable progress value between 0 and 1
     */
    public synchronized float getProgress() {
        return progress;
    }

}
