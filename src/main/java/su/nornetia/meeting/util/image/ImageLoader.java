package su.nornetia.meeting.util.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * Base interface for any image loaders at all.
 */
public interface ImageLoader<T> {

    /**
     * Requests to load image to given {@link ImageView}.
     *
     * @param imageView   view to set image to.
     * @param resourceId  resource to load.
     * @param imageLoadListener listener that fires when image is delivered.
     */
    void requestLoad(ImageView imageView, T resourceId, ImageLoader.Listener imageLoadListener);

    /**
     * Requests to load image to given {@link ImageSwitcher}.
     *
     * @param imageSwitcher view to set image to.
     * @param resourceId    resource to load.
     * @param imageLoadListener   listener that fires when image is delivered.
     */
    void requestLoad(ImageSwitcher imageSwitcher, T resourceId, ImageLoader.Listener imageLoadListener);

    /**
     * Notifies watcher that image load is no longer necessary.
     *
     * @param view view to abort loading to.
     */
    void abortLoading(Object view);

    /**
     * Notifies worker to pause drawable loading.
     */
    void pauseLoading();

    /**
     * Notifies worker to resume drawable loading.
     */
    void resumeLoading();

    /**
     * Cancels all loading operations.
     */
    void abortLoading();

    /**
     * Callbacks for one request. In AvatarImageLoader, a cache hit calls onResultDelivered
     * directly from requestLoad, before the view is updated.
     */
    interface Listener {
        /**
         * Triggers on image load end.
         *
         * @param drawable decoded drawable
         */
        void onResultDelivered(Drawable drawable);

        /**
         * Triggers on image load error.
         */
        void onError();
    }

}
