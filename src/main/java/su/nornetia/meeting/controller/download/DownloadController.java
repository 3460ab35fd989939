package su.nornetia.meeting.controller.download;

import android.content.Context;
import android.net.Uri;

/**
 * Downloads files into the app cache. Each download is known by an int token that stays valid for
 * the controller's lifetime; -1 is never a token.
 * {@link Listener#onDownloadStateChanged(int)} may be called on a download thread.
 */
public interface DownloadController {

    enum DownloadState {

        /**
         * Token unknown to this controller
         */
        NONE,

        /**
         * Waiting for a free download thread
         */
        QUEUED,

        DOWNLOADING,

        DOWNLOADED,

        /**
         * Download failed (NetworkError for example)
         */
        ERROR,

        /**
         * Aborted by abortAllDownloadTasks
         */
        ABORTED
    }

    interface Listener {
        void onDownloadStateChanged(int downloadToken);
    }

    /**
     * Starts the download unless an equal task is queued, running or done; a failed or aborted
     * one starts again under its old token.
     *
     * @return the download token
     */
    int postDownload(DownloadTask task);

    /**
     * @return the token of the download of an equal task, or -1
     */
    int findDownload(DownloadTask task);

    DownloadState getDownloadState(int downloadToken);

    /**
     * content:// URI of the downloaded file, shareable with other apps through the FileProvider
     * of R.string.files_authority; null if the token is unknown.
     */
    Uri getDownloadUri(int downloadToken, Context context);

    void addListener(Listener listener);
    void removeListener(Listener listener);

    void abortAllDownloadTasks();

}
