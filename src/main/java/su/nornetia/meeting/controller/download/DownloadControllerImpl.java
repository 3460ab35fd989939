/*
 * Runs file downloads on a pool of three low-priority threads and tracks each one in a list whose
 * index is its token. postDownload creates or reuses a Download record, bumps its attempt counter
 * and queues it. Download.run then moves the record from QUEUED to DOWNLOADING to DOWNLOADED or
 * ERROR through changeState, which refuses any move whose attempt number or starting state no
 * longer matches; that check is what silences runs after an abort or a re-post. Record state
 * changes under the controller's lock, and listeners are called after it is released.
 */
package su.nornetia.meeting.controller.download;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;

/**
 * Keeps every download for the controller's lifetime; the list index is the token. Each file goes
 * to cacheDir/downloads/&lt;token&gt;/&lt;task name&gt;.
 */
public class DownloadControllerImpl implements DownloadController {

    private final EventDispatcher<Listener> eventDispatcher = new EventDispatcher<Listener>();
    private final File downloadDir;
    /**
     * Not final because abortAllDownloadTasks swaps in a new pool; every read and write of it
     * happens under the controller's lock.
     */
    private ExecutorService service = createExecutorService();

    /**
     * Guarded by this
     */
    private final List<Download> downloads = new ArrayList<Download>();

    public DownloadControllerImpl(File cacheDir) {
        this.downloadDir = new File(cacheDir, "downloads");
    }

    @Override
    public int postDownload(DownloadTask task) {
        final Download download;
        synchronized (this) {
            // findDownload takes the same lock again, which Java monitors allow. A new record gets
            // the current list size as its token, so the token stays equal to its index: the first
            // task gets 0, the second 1.
            int token = findDownload(task);
            if (token == -1) {
                token = downloads.size();
                downloads.add(new Download(token, task));
            } else {
                // Queued, running or finished downloads return their token without notifying
                // anyone. ERROR, ABORTED and the NONE of a brand-new record fall through and are
                // queued; a task that failed on attempt 1, for example, is re-posted as attempt 2
                // under the same token.
                switch (downloads.get(token).state) {
                    case QUEUED:
                    case DOWNLOADING:
                    case DOWNLOADED:
                        return token;
                }
            }
            download = downloads.get(token);
            download.attempt++;
            download.state = DownloadState.QUEUED;
            // Submitting inside the lock keeps abortAllDownloadTasks from replacing the pool
            // between the state change and the submit.
            service.execute(download);
        }
        notifyStateChanged(download.token);
        return download.token;
    }

    @Override
    public synchronized int findDownload(DownloadTask task) {
        for (Download download : downloads) {
            if (download.task.equals(task)) return download.token;
        }
        return -1;
    }

    @Override
    public synchronized DownloadState getDownloadState(int downloadToken) {
        // Any out-of-range value, -1 included, reports NONE.
        if (downloadToken < 0 || downloadToken >= downloads.size()) return DownloadState.NONE;
        return downloads.get(downloadToken).state;
    }

    @Override
    public Uri getDownloadUri(int downloadToken, Context context) {
        final Download download;
        synchronized (this) {
            if (downloadToken < 0 || downloadToken >= downloads.size()) return null;
            download = downloads.get(downloadToken);
        }
        // The URI is built from the file path whatever the download's state; FileProvider throws
        // IllegalArgumentException if that path lies outside the paths configured for the
        // authority.
        return FileProvider.getUriForFile(context, context.getString(R.string.files_authority), download.getFile());
    }

    @Override
    public void addListener(Listener listener) {
        eventDispatcher.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        eventDispatcher.removeListener(listener);
    }

    @Override
    public void abortAllDownloadTasks() {
        final List<Integer> aborted = new ArrayList<Integer>();
        synchronized (this) {
            // shutdownNow interrupts running downloads; a fresh pool keeps postDownload working.
            service.shutdownNow();
            service = createExecutorService();
            // Only queued and running records become ABORTED, while DOWNLOADED and ERROR keep
            // their state. The attempt is not bumped here, so it is the state check in changeState
            // that stops a run already under way.
            for (Download download : downloads) {
                if (download.state == DownloadState.QUEUED || download.state == DownloadState.DOWNLOADING) {
                    download.state = DownloadState.ABORTED;
                    aborted.add(download.token);
                }
            }
        }
        for (int token : aborted) notifyStateChanged(token);
    }

    private void notifyStateChanged(int downloadToken) {
        // Runs on whichever thread made the change: the caller for posts and aborts, a download
        // thread for the moves made in run.
        for (Listener listener : eventDispatcher.getListeners()) {
            listener.onDownloadStateChanged(downloadToken);
        }
    }

    /**
     * Moves the download from one state to another; false if it has left the expected state
     * (aborted meanwhile) or has been posted again since the given attempt.
     */
    private boolean changeState(Download download, int attempt, DownloadState expected, DownloadState state) {
        synchronized (this) {
            if (download.attempt != attempt || download.state != expected) return false;
            download.state = state;
        }
        notifyStateChanged(download.token);
        return true;
    }

    private synchronized boolean isCurrentAttempt(Download download, int attempt) {
        return download.attempt == attempt;
    }

    private class Download implements Runnable {

        private final int token;
        private final DownloadTask task;

        /**
         * Guarded by the controller
         */
        private DownloadState state = DownloadState.NONE;

        /**
         * Guarded by the controller
         */
        private int attempt;

        private Download(int token, DownloadTask task) {
            this.token = token;
            this.task = task;
        }

        private File getFile() {
            // One subdirectory per token keeps tasks with the same name apart; token 2 named
            // report.pdf lands in cacheDir/downloads/2/report.pdf.
            return new File(new File(downloadDir, String.valueOf(token)), task.getName());
        }

        @Override
        public void run() {
            final int attempt;
            synchronized (DownloadControllerImpl.this) {
                // attempt is written by postDownload on another thread, so it is read under the
                // controller's lock.
                attempt = this.attempt;
            }
            // Fails when the download was aborted or re-posted while it waited in the queue.
            if (!changeState(this, attempt, DownloadState.QUEUED, DownloadState.DOWNLOADING)) return;
            try {
                final File file = getFile();
                file.getParentFile().mkdirs();
                final InputStream in = task.openStream();
                try {
                    final OutputStream out = new FileOutputStream(file);
                    try {
                        final byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            // Checked once per chunk: an interrupt from shutdownNow or a newer
                            // attempt ends the copy through the IOException path.
                            if (Thread.interrupted() || !isCurrentAttempt(this, attempt)) throw new IOException("Download interrupted");
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                changeState(this, attempt, DownloadState.DOWNLOADING, DownloadState.DOWNLOADED);
            } catch (IOException e) {
                Debug.log(e);
                // If the download was aborted or re-posted meanwhile, this move is refused, so the
                // record keeps ABORTED or its newer state instead of showing ERROR.
                changeState(this, attempt, DownloadState.DOWNLOADING, DownloadState.ERROR);
            }
        }
    }

    private static ExecutorService createExecutorService() {
        // At most 3 downloads run at once; the rest wait in the pool's queue.
        return Executors.newFixedThreadPool(3, new DownloadThreadFactory());
    }

    private static class DownloadThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Download thread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

}
