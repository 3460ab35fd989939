package su.nornetia.meeting.controller.upload;

import java.io.IOException;
import java.util.List;

/**
 * {@link Listener#onUploadEvent(Event, UploadController, UploadTask)} is called into single thread.
 * If {@link Event#UPLOAD_START} is not dispatched, upload task have canceled before start and
 * will never run.
 */
public interface UploadController {

    public enum Event {

        /**
         * New upload added
         */
        UPLOAD_ADD,

        /**
         * Upload task start running
         */
        UPLOAD_START,

        /**
         * Upload task have aborted
         */
        UPLOAD_ABORTED,

        /**
         * Upload task aborted because error occurs (NetworkError for example)
         */
        UPLOAD_ABORTED_BY_ERROR,

        /**
         * Upload aborted because resource not found
         */
        UPLOAD_ABORTED_NOT_FOUND,

        /**
         * Upload task completed
         */
        UPLOAD_SUCCESS

    }

    interface Listener {
        /**
         * Called for each event posted through postEvent, including events from upload threads.
         */
        void onUploadEvent(Event event, UploadController controller, UploadTask task);
    }

    public void startUploadTask(UploadTask uploadTask);
    public void abortAllUploadTasks();

    /**
     * Asynchronous; upload threads use it to report task state to listeners.
     */
    public void postEvent(Event event, UploadTask task);

    public List<UploadTask> getUploads();

    public void addListener(Listener listener);
    public void removeListener(Listener listener);

    /**
     * Thrown from upload() to end a task with a chosen event instead of UPLOAD_ABORTED_BY_ERROR.
     */
    static class UploadException extends IOException {

        private final Event event;

        public UploadException(Event event) {
            this.event = event;
        }

        public Event getEvent() {
            return event;
        }

    }

}
