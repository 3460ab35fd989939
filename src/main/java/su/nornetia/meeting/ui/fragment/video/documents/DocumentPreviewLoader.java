/*
 * Downloads document preview bitmaps on a shared pool of three threads and hands them to an
 * ImageView or ImageSwitcher on the main thread. Each request is wrapped in a LoadingTask and
 * keyed by its target view, so taskMap holds at most one live task per view, and a newer request
 * aborts the older one. Pausing moves live requests into delayedTaskMap, and resuming starts them
 * again. Aborting only flags a task: its download still runs, but the result is dropped on the
 * main thread.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import su.nornetia.meeting.model.documents.DocumentEntry;
import su.nornetia.meeting.util.image.ImageLoader;

public class DocumentPreviewLoader implements ImageLoader<DocumentEntry.PreviewDownloader> {
	/**
	 * Static, so every loader instance shares the same three worker threads.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(3);
	private final int requestWidth;
	private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
	private final Map<Object, LoadingTask> taskMap = new HashMap<>();
	private final Map<Object, LoadingTask> delayedTaskMap = new HashMap<>();
	private final Context context;
    private boolean isRunning = true;

	public DocumentPreviewLoader(Context context, int requestWidth) {
		this.requestWidth = requestWidth;
		this.context = context;
	}

    /**
     * Not synchronized itself; every caller is a synchronized method, which keeps both maps
     * guarded by this loader's lock.
     */
    private void requestLoad(Deliverer deliverer, DocumentEntry.PreviewDownloader downloader, ImageLoader.Listener listener) {
        LoadingTask task = new LoadingTask(downloader, deliverer, listener);
        Object token = deliverer.getToken();
        // While paused, the task is only parked, replacing any parked request for the same view,
        // and is not run.
        if (isRunning) {
            // a newer request for the same view replaces the pending one
            if (taskMap.containsKey(token)) {
                taskMap.get(token).abort();
            }
            taskMap.put(token, task);
            executor.execute(task);
        } else
            delayedTaskMap.put(token, task);
    }

	@Override
	public synchronized void requestLoad(ImageView view, DocumentEntry.PreviewDownloader downloader, ImageLoader.Listener listener) {
        requestLoad(new ImageViewDeliverer(view), downloader, listener);
	}

    @Override
    public synchronized void requestLoad(ImageSwitcher view, DocumentEntry.PreviewDownloader downloader, ImageLoader.Listener listener) {
        requestLoad(new ImageSwitcherDeliverer(view), downloader, listener);
    }

    @Override
    public synchronized void pauseLoading() {
        // The flag is cleared before the loop, so the requestLoad calls inside it only add to
        // delayedTaskMap and never modify taskMap while it is being iterated.
        isRunning = false;
        for (LoadingTask task : taskMap.values()) {
            if (task != null && !task.isAborted()) {
                task.abort();
                // A fresh task with the same downloader, target and listener is parked, since the
                // aborted one can no longer deliver.
                requestLoad(task.deliverer, task.downloader, task.listener);
            }
        }
        taskMap.clear();
    }

    @Override
    public synchronized void resumeLoading() {
        isRunning = true;
        for (LoadingTask task : delayedTaskMap.values()) {
            if (task != null && !task.isAborted()) {
                // With isRunning now true, this creates a new task, registers it in taskMap and
                // submits it to the pool.
                requestLoad(task.deliverer, task.downloader, task.listener);
            }
        }
        delayedTaskMap.clear();
    }

	@Override
	public synchronized void abortLoading() {
		for (LoadingTask task : taskMap.values()) {
			if (task != null)
				task.abort();
		}
		taskMap.clear();
        delayedTaskMap.clear();
	}

	@Override
	public synchronized void abortLoading(Object token) {
		if (taskMap.containsKey(token)) {
            taskMap.get(token).abort();
            taskMap.remove(token);
        }
        if (delayedTaskMap.containsKey(token)) {
            delayedTaskMap.get(token).abort();
            delayedTaskMap.remove(token);
        }
	}

    protected synchronized void deliverResult(final LoadingTask task, final Drawable drawable) {
        // The entry is removed only if it is still this task; a newer request for the same view
        // may have replaced it and must stay tracked.
        if (taskMap.get(task.deliverer.getToken()) == task)
            taskMap.remove(task.deliverer.getToken());
        if (drawable != null) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the task may be aborted between
                    // the download finishing and this runnable executing.
                    if (!task.isAborted()) {
                        if (task.listener != null)
                            task.listener.onResultDelivered(drawable);
                        task.deliverer.deliverResult(drawable);
                    }
                }
            });
        } else if (task.listener != null) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!task.isAborted())
                        task.listener.onError();
                }
            });
        }
	}

	protected Drawable createDrawableForBitmap(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

    /**
     * Returning null means a failed download takes the onError path instead of showing a
     * placeholder, unless a subclass overrides this.
     */
    protected Drawable createDefaultDrawable(Context context) {
        return null;
    }

	protected Resources getResources() {
		return context.getResources();
	}

	protected Context getContext() {
		return context;
	}

	protected class LoadingTask implements Runnable{
		private final DocumentEntry.PreviewDownloader downloader;
		private final Deliverer deliverer;
		private volatile boolean isAborted = false;
        private final Listener listener;

		private LoadingTask(DocumentEntry.PreviewDownloader downloader, Deliverer deliverer, Listener listener) {
			this.downloader = downloader;
			this.deliverer = deliverer;
            this.listener = listener;
		}

		private void abort() {
			// The flag is volatile and also set under the loader's lock, so aborts are ordered
			// with the map updates made under that lock.
			synchronized (DocumentPreviewLoader.this) {
				isAborted = true;
			}
		}

		private boolean isAborted() {
			synchronized (DocumentPreviewLoader.this) {
				return isAborted;
			}
		}

		@Override
		public void run() {
			// Width and height are both requested as requestWidth; a null bitmap goes through
			// createDefaultDrawable.
			Bitmap result = downloader.downloadPreview(requestWidth, requestWidth);
			if (result != null)
				deliverResult(this, createDrawableForBitmap(context, result));
            else
                deliverResult(this, createDefaultDrawable(context));
		}
	}

	private static interface Deliverer {
		void deliverResult(Drawable result);
		Object getToken();
	}

	private class ImageViewDeliverer implements Deliverer {
		private final ImageView imageView;

		private ImageViewDeliverer(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void deliverResult(Drawable result) {
			imageView.setImageDrawable(result);
		}

		@Override
		public Object getToken() {
			// The view itself is the token, so requests and aborts are matched per view instance.
			return imageView;
		}
	}

	private class ImageSwitcherDeliverer implements Deliverer {
		private final ImageSwitcher imageSwitcher;

		private ImageSwitcherDeliverer(ImageSwitcher imageSwitcher) {
			this.imageSwitcher = imageSwitcher;
		}

		@Override
		public void deliverResult(Drawable result) {
			imageSwitcher.setImageDrawable(result);
		}

		@Override
		public Object getToken() {
			return imageSwitcher;
		}
	}

}
