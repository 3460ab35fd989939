/*
 * Loads images for ImageView and ImageSwitcher targets on a three-thread pool and posts the
 * resulting drawables back to the main thread. Each request becomes a LoadingTask keyed by its
 * target view, so a newer request for the same view aborts the older one. While paused, new
 * requests are parked in a second map and submitted only once loading resumes. A task either
 * downloads the given resource id directly or first resolves a profile id to its avatar resource
 * through the user SOAP service, then decodes and downscales the bitmap before deliverResult hands
 * it over.
 */
package su.nornetia.meeting.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.dto.GetPublicProfile;
import su.nornetia.meeting.soap.user.dto.GetPublicProfileResponse;
import su.nornetia.meeting.soap.user.dto.ProfileId;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;

/**
 * Loads bitmaps from URLs asynchronously.
 *
 */


//TODO: отмена загрузки? Посмотреть как уже сделано у andoridannotations или как они рекомендуют
public class SoapImageLoader implements ImageLoader<String> {
	private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());// will deliver result to main thread
	/**
	 * Tasks submitted to the executor and not yet delivered, keyed by the deliverer token (the
	 * view instance); every access is made under the loader's monitor.
	 */
	private final Map<Object, LoadingTask> taskMap = new HashMap<>();
	/**
	 * Requests made while paused, keyed the same way, so a later request for the same view
	 * replaces the earlier entry and only the last one per view reaches resumeLoading.
	 */
	private final Map<Object, LoadingTask> delayedTaskMap = new HashMap<>();
	private final Executor executor = Executors.newFixedThreadPool(3);
	/**
	 * Cleared by pauseLoading and set by resumeLoading; requestLoad checks it to choose between
	 * executing and delaying a task.
	 */
	private boolean isRunning = true;
	private final Context context;
	private final int requestWidth;
	private String serverUrl;//resource server url (without /services)
	/**
	 * Read by each task when it starts running, not when it is requested, so changing it also
	 * affects tasks still queued.
	 */
	private boolean loadByProfileId = false;

	/**
	 * When true, the strings passed to requestLoad are treated as profile ids and resolved to
	 * avatar resource ids before download.
	 */
	public void loadByProfileId(boolean loadByProfileId) {
		this.loadByProfileId = loadByProfileId;
	}

	/**
	 * Constructs the loader.
	 *
	 * @param requestWidth the width requested for bitmaps. Actual width can be somewhere less,
	 *                     because it will not require upscale.
	 */
	public SoapImageLoader(Context context, int requestWidth) {
		this.requestWidth = requestWidth;
		this.context = context;
		// If the Api lookup or its credentials throw, serverUrl stays null and every later load
		// delivers the default drawable without a network call; otherwise load only checks it for
		// null and opens a relative path through the Api.
		try {
			Api api = Locator.locate(Api.class);
			serverUrl = "http://" + api.getCredentials().getServer() + "/";
		} catch (ApiException e) {
			serverUrl = null;
		}

	}

	/**
	 * Non-blocking. Starts new asynchronous loading operation.
	 */
	@Override
	public synchronized void requestLoad(ImageView imageView, String url, Listener listener) {
		requestLoad(new ImageViewDeliverer(imageView), url, listener);
	}

	/**
	 * Reached only from the synchronized public overloads and from pauseLoading and resumeLoading,
	 * so it always runs holding the loader's lock.
	 */
	private void requestLoad(Deliverer deliverer, String resourceId, Listener listener) {
		final LoadingTask task = new LoadingTask(resourceId, deliverer, listener);
		Object token = deliverer.getToken();
		if (isRunning) {
			// Aborting the previous task for this view keeps its late result from overwriting the
			// newer image; the old task may still finish downloading, but its success post is
			// dropped.
			if (taskMap.containsKey(token)) {
				LoadingTask oldTask = taskMap.get(token);
				//TODO: if (task.resourceId == old.resourceId) skip
				oldTask.abort();
			}

			taskMap.put(token, task);
			Debug.log(SoapImageLoader.class, task + "created and posted for execute");

			executor.execute(task);
		} else {
			Debug.log(SoapImageLoader.class, task + "created and delayed");
			delayedTaskMap.put(token, task);
		}
	}

	/**
	 * See {@link #requestLoad(android.widget.ImageView, String, su.nornetia.meeting.util.image.ImageLoader.Listener)}
	 */
	@Override
	public synchronized void requestLoad(ImageSwitcher imageSwitcher, String url, Listener listener) {

		requestLoad(new ImageSwitcherDeliverer(imageSwitcher), url, listener);
	}


	/**
	 * Wraps imageView to restore its drawable in UI thread.
	 */
	private static class ImageViewDeliverer implements Deliverer {

		private final ImageView imageView;

		private ImageViewDeliverer(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void deliverResult(Drawable drawable) {
			this.imageView.setImageDrawable(drawable);
		}

		@Override
		public Object getToken() {
			// View keeps Object's equals and hashCode, so map keys compare by widget instance.
			return imageView;
		}

		@Override
		public String toString() {
			return "ImageView@" + System.identityHashCode(imageView);
		}
	}

	private static class ImageSwitcherDeliverer implements Deliverer {

		private final ImageSwitcher imageSwitcher;

		private ImageSwitcherDeliverer(ImageSwitcher imageSwitcher) {
			this.imageSwitcher = imageSwitcher;
		}

		@Override
		public void deliverResult(Drawable drawable) {
			this.imageSwitcher.setImageDrawable(drawable);
		}

		@Override
		public Object getToken() {
			return imageSwitcher;
		}

		@Override
		public String toString() {
			return "ImageSwitcher@" + System.identityHashCode(imageSwitcher);
		}
	}

	/**
	 * Wraps up the loading operation data.
	 */
	class LoadingTask implements Runnable {
		private final String resourceId;
		private final Deliverer deliverer;
		private final Listener listener;
		/**
		 * Writes and reads also go through the loader's lock, so an abort on the UI thread is seen
		 * by the worker and by runnables already posted.
		 */
		private volatile boolean isAborted = false;

		private LoadingTask(String resourceId, Deliverer deliverer, Listener listener) {
			this.resourceId = resourceId;
			this.deliverer = deliverer;
			this.listener = listener;
		}

		/**
		 * Called from UI thread. Task can be in progress at that point.
		 */
		private void abort() {
			Debug.log(SoapImageLoader.class, this + " aborted");
			synchronized (SoapImageLoader.this) {
				isAborted = true;
			}
		}

		private boolean isAborted() {
			synchronized (SoapImageLoader.this) {
				return isAborted;
			}
		}

		/**
		 * Loading operation.
		 */
		public void run() {
			if (!SoapImageLoader.this.loadByProfileId) {
				load(resourceId);
			} else {
				try {
					Api api = Locator.locate(Api.class);

					ProfileId profileId = new ProfileId();
					profileId.mId = resourceId;
					UserWebServiceSoapBinding service = api.getUserService();
					service.suppressErrors(4);
					GetPublicProfileResponse response = service.getPublicProfile(new GetPublicProfile(profileId));
					// Any missing link in the response chain counts as no avatar and falls back to
					// load(null), which delivers the default drawable.
					if (response != null && response.mReturn != null && response.mReturn.mAvatarResource != null) {
						load(response.mReturn.mAvatarResource.mId);
					} else {
						load(null);
					}

				} catch (ApiException | InterruptedException e) {
					// Interruption or an API failure also ends in the default drawable instead of
					// escaping the pool thread.
					load(null);
				}
			}
		}

		private void load(String resourceId) {
			if (serverUrl == null || resourceId == null) {
				Debug.log(SoapImageLoader.class, this + " serverUrl == null || resourceId == null. Delivering default drawable");
				deliverResult(this, createDefaultDrawable(getContext()), false);
				return;
			}

			String fileUrl = null;
			try {
				// Example: requestWidth 100 requests width=300; the local scaling below then
				// brings the bitmap back to requestWidth. Locale.US keeps the %d digits ASCII on
				// any device locale.
				fileUrl = String.format(Locale.US, "/services/resource?resourceId=%s&width=%d", resourceId, 3 * requestWidth);
				InputStream stream = Locator.locate(Api.class).openStream(fileUrl);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(stream);
				} finally {
					// The stream is closed even when decoding throws.
					FileUtils.closeQuietly(stream);
				}

				if (bitmap == null) {
					Debug.log(SoapImageLoader.class, this + " Factory cannot decode bitmap. Delivering default drawable.");
					deliverResult(this, createDefaultDrawable(context), false);
					return;
				}

				// Bitmaps not wider than requestWidth are delivered as decoded, so nothing is
				// upscaled.
				if (bitmap.getWidth() > requestWidth) {
					double ratio;
					// Landscape: height becomes requestWidth and width keeps the aspect ratio,
					// e.g. 800x400 with requestWidth 200 gives ratio 2.0 and a 400x200 bitmap.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						ratio = bitmap.getWidth() / (double) bitmap.getHeight();
						bitmap = Bitmap.createScaledBitmap(
								bitmap,
								(int) (requestWidth * ratio),
								requestWidth,
								true);
					} else if (bitmap.getWidth() >= bitmap.getHeight()) {// квадрат ===
						// Reached only when width equals height, since the first branch already
						// took width greater than height.
						bitmap = Bitmap.createScaledBitmap(
								bitmap,
								requestWidth,
								requestWidth,
								true);
					} else {//портрет | shape
						// Portrait: width becomes requestWidth and height follows the ratio, e.g.
						// 300x600 with requestWidth 200 gives 200x400.
						ratio = bitmap.getHeight() / (double) bitmap.getWidth();
						bitmap = Bitmap.createScaledBitmap(
								bitmap,
								requestWidth,
								(int) (requestWidth * ratio),
								true);
					}
				}

				deliverResult(this, createDrawableForBitmap(context, bitmap), true);
			} catch (ApiException e) {
				// Only ApiException is caught here; a stream that decodes to null was handled
				// above.
				Debug.log(SoapImageLoader.class, this + " ApiException during loading bitmap. Delivering default drawable.");
				deliverResult(this, createDefaultDrawable(context), false);
			}
		}

		public String getResourceId() {
			return resourceId;
		}

		@Override
		public String toString() {
			return "Request@ " + System.identityHashCode(this) + " [src: " + this.resourceId + ", dst:" + this.deliverer + "]";
		}
	}

	/**
	 * Non-blocking. Allows new task to be added ("double buffering").
	 */
	@Override
	public synchronized void pauseLoading() {
		isRunning = false;

		// Each live task is aborted and re-requested; with isRunning already false, requestLoad
		// files the copy in delayedTaskMap, so it restarts on resume. Already aborted tasks are
		// skipped so cancelled requests are not revived.
		for (LoadingTask task : taskMap.values()) {
			if (task != null && !task.isAborted()) {
				task.abort();
				Debug.log(SoapImageLoader.class, task + " aborted and re-requested during pause");
				requestLoad(task.deliverer, task.resourceId, task.listener);//возврат
			}
		}
		// Cleared after the loop, because requestLoad inside it writes only to delayedTaskMap and
		// leaves taskMap untouched during iteration.
		taskMap.clear();
	}

	/**
	 * Non-blocking. Re-requests the tasks delayed during pause.
	 */
	@Override
	public synchronized void resumeLoading() {
		// Set before the loop so requestLoad submits to the executor and fills taskMap rather than
		// delayedTaskMap, which is being iterated.
		isRunning = true;

		for (LoadingTask task : delayedTaskMap.values()) {
			if (task != null && !task.isAborted()) {
				Debug.log(SoapImageLoader.class, task + " re-requested during resume");
				requestLoad(task.deliverer, task.resourceId, task.listener);
			}
		}
		delayedTaskMap.clear();
	}

	/**
	 * Non-blocking
	 */
	@Override
	public synchronized void abortLoading() {
		// Delayed tasks are dropped without abort because they never started.
		for (LoadingTask task : taskMap.values()) {
			if (task != null) {
				task.abort();
			}
		}
		taskMap.clear();
		delayedTaskMap.clear();
	}

	@Override
	public synchronized void abortLoading(Object aDeliverer) {
		// The argument is a token such as the view itself, matching the keys requestLoad stores.
		if (taskMap.containsKey(aDeliverer)) {
			LoadingTask old = taskMap.get(aDeliverer);
			old.abort();
			taskMap.remove(aDeliverer);
		}

		if (delayedTaskMap.containsKey(aDeliverer)) {
			LoadingTask old = delayedTaskMap.get(aDeliverer);
			old.abort();
			delayedTaskMap.remove(aDeliverer);
		}
	}

	/**
	 * Delivers drawable in UI thread via Handler.
	 *
	 * @param drawable    Can be {@code null} if loading failed.
	 */
	protected synchronized void deliverResult(final LoadingTask loadingTask, final Drawable drawable, boolean isSuccess) {
		// Removes the entry only if it still maps to this task, so a newer task registered for the
		// same view stays tracked.
		if (taskMap.get(loadingTask.deliverer.getToken()) == loadingTask) {
			taskMap.remove(loadingTask.deliverer.getToken());// this task already was executed. Allow new tasks for the same view.
		}

		if (drawable != null) {// success
			// The abort flag is checked again on the UI thread because the view may be
			// re-requested between this post and its execution.
			uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!loadingTask.isAborted()) {
						if (loadingTask.listener != null) {
							loadingTask.listener.onResultDelivered(drawable);
						}

						loadingTask.deliverer.deliverResult(drawable);
						Debug.log(SoapImageLoader.class, loadingTask + " loaded and delivered to " + loadingTask.deliverer);
					} else {
						Debug.log(SoapImageLoader.class, loadingTask + " loaded but not delivered due to abortion");
					}
				}
			});
		} else {// error
			// On error only the listener is told; the view keeps its current drawable and the
			// abort flag is not consulted.
			if (loadingTask.listener != null) {
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						Debug.log(SoapImageLoader.class, loadingTask + " not loaded due to error");
						loadingTask.listener.onError();
					}
				});
			}
		}
	}

	/**
	 * Is called in SUCCESS case only.
	 */
	protected Drawable createDrawableForBitmap(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	int getRequestWidth() {
		return requestWidth;
	}

	protected Resources getResources() {
		return context.getResources();
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Is called in NON-success case only.
	 */
	protected Drawable createDefaultDrawable(Context context) {
		// Returns null here, so every non-success path takes the error branch of deliverResult; a
		// subclass returning a placeholder gets it delivered to the view like a success.
		return null;
	}

	/**
	 * Wraps target, which drawable is to be set.
	 */
	private interface Deliverer {
		void deliverResult(Drawable drawable);

		Object getToken();
	}
}
