/*
 * Loads user avatars through the parent loader and wraps each decoded bitmap as an AvatarDrawable
 * of fixed edge size with a theme-supplied overlay. requestLoad first looks for an existing
 * drawable. A null id gets the shared no-avatar placeholder, and any other id is looked up in a
 * shared DrawableCache keyed by id, stroke color and size. Only on a miss does the parent's load
 * begin; when it finishes, deliverResult hands the drawable to the parent and then caches it if
 * allowed. Both request paths and delivery lock the loader instance.
 */
package su.nornetia.meeting.util.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.util.StateSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.drawable.AvatarDrawable;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Class for loading and wrapping user avatars.
 */
@SuppressWarnings({"CheckStyle", "unused", "UnnecessaryThis"})
public class AvatarImageLoader extends SoapImageLoader {

    // Builds a state list whose activated state shows the activated overlay and every other state
    // the non-pressed one, each from its own static factory.
    @SuppressWarnings("RefusedBequest")
    private static class ActivableDrawableFactory implements DrawableFactory {
        private final StaticDrawableFactory nonPressedDrawableFactory;
        private final StaticDrawableFactory activatedDrawableFactory;

        public ActivableDrawableFactory(Context context, int widthHeight, int nonPressedOverlayResourceId, int activatedOverlayResourceId) {
            this.nonPressedDrawableFactory = new StaticDrawableFactory(context, widthHeight, nonPressedOverlayResourceId);
            this.activatedDrawableFactory = new StaticDrawableFactory(context, widthHeight, activatedOverlayResourceId);
        }

        @Override
        public Drawable createDrawable(Context context, Bitmap bitmap) {
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so the WILD_CARD entry has to come
            // last or it would shadow the specific state.
            drawable.addState(new int[]{android.R.attr.state_activated}, activatedDrawableFactory.createDrawable(context, bitmap));
            drawable.addState(StateSet.WILD_CARD, nonPressedDrawableFactory.createDrawable(context, bitmap));
            return drawable;
        }
    }

    // Same shape as the activatable factory but keyed on the pressed state.
    @SuppressWarnings("RefusedBequest")
    private static class PressableDrawableFactory implements DrawableFactory {
        private final StaticDrawableFactory nonPressedDrawableFactory;
        private final StaticDrawableFactory pressedDrawableFactory;

        public PressableDrawableFactory(Context context, int widthHeight, int nonPressedOverlayResourceId, int pressedOverlayResourceId) {
            this.nonPressedDrawableFactory = new StaticDrawableFactory(context, widthHeight, nonPressedOverlayResourceId);
            this.pressedDrawableFactory = new StaticDrawableFactory(context, widthHeight, pressedOverlayResourceId);
        }

        @Override
        public Drawable createDrawable(Context context, Bitmap bitmap) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableFactory.createDrawable(context, bitmap));
            drawable.addState(StateSet.WILD_CARD, nonPressedDrawableFactory.createDrawable(context, bitmap));
            return drawable;
        }
    }

    // Turns an optional bitmap into the drawable shown for an avatar; a null bitmap means there is
    // no picture.
    private interface DrawableFactory {
        Drawable createDrawable(Context context, Bitmap bitmap);
    }

    // Produces a single-look AvatarDrawable of a fixed edge size with one overlay resource.
    private static class StaticDrawableFactory implements DrawableFactory {
        private final int edgeSize;
        private final int overlayResourceId;
        /**
         * Built once per factory and returned for every null bitmap, so all no-avatar results from
         * one factory share this same Drawable instance.
         */
        private final Drawable cachedPlaceholder;

        private StaticDrawableFactory(Context context, int edgeSize, int overlayResourceId) {
            this.edgeSize = edgeSize;
            this.overlayResourceId = overlayResourceId;
            this.cachedPlaceholder = new AvatarDrawable(context, overlayResourceId, edgeSize);
        }

        @SuppressWarnings("RefusedBequest")
        @Override
        public Drawable createDrawable(Context context, Bitmap bitmap) {
            if (bitmap == null) {
                return cachedPlaceholder;
            }
            return new AvatarDrawable(context, overlayResourceId, edgeSize, bitmap);
        }
    }

    // Theme attribute read in the constructor to pick the overlay for the default factory.
    private static final int[] ATTRS = new int[]{R.attr.avatarOverlayBorder};

    private final DrawableFactory factory;
    // Resolved color value rather than a resource id; in this class it only takes part in the
    // cache key.
    private final int strokeColor;
    // When false, deliverResult never stores and getFromCache always misses, so every non-null id
    // goes through the parent loader.
    private final boolean isEnableAvatarCaching;

    public AvatarImageLoader(Context context, @DimenRes int edgeSizeDimensionRes, @ColorRes int strokeColorRes) {
        // Caching is on unless the four-argument constructor turns it off.
        this(context, edgeSizeDimensionRes, strokeColorRes, true);
    }

    public AvatarImageLoader(Context context, @DimenRes int edgeSizeDimensionRes, @ColorRes int strokeColorRes, boolean isEnableAvatarCaching) {
        // The dimension resource is converted to whole pixels and passed to the parent as the
        // requested size.
        super(context, context.getResources().getDimensionPixelSize(edgeSizeDimensionRes));
        this.strokeColor = ContextCompat.getColor(context, strokeColorRes);
        this.isEnableAvatarCaching = isEnableAvatarCaching;

        // Reads the overlay resource from the context's theme; an unset attribute gives 0. The
        // TypedArray has to be recycled after reading.
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        int noAvatarDrawableResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        // The field is assigned only here, with the static factory sized by the parent's request
        // width.
        factory = new StaticDrawableFactory(context, getRequestWidth(), noAvatarDrawableResource);
    }

    // The shared cache comes from Locator; this initializer runs right after the parent
    // constructor, before the constructor body.
    private final DrawableCache cache = Locator.locate(DrawableCache.class);

    private Drawable createNoAvatarDrawable() {
        return factory.createDrawable(getContext(), null);
    }

    // Called by the parent loader with a decoded bitmap; a null bitmap still yields the
    // placeholder.
    @WorkerThread
    @Override
    protected Drawable createDrawableForBitmap(Context context, Bitmap bitmap) {
        return factory.createDrawable(context, bitmap);
    }

    @MainThread
    @Override
    protected Drawable createDefaultDrawable(Context context) {
        return createNoAvatarDrawable();
    }

    // The parent delivers first; the drawable is then cached under its resource id only if it is
    // non-null and both the caller's allowCaching and this loader's flag permit it.
    @MainThread
    @Override
    protected void deliverResult(LoadingTask resourceId, Drawable drawable, boolean allowCaching) {
        // Same lock as both requestLoad overloads, so a cache write and a lookup on this loader
        // never interleave.
        synchronized (this) {
            super.deliverResult(resourceId, drawable, allowCaching);
            if (drawable == null) {
                Debug.log(AvatarImageLoader.class, resourceId + " not cached because of null drawable");
                return;
            }
            if (!allowCaching || !isEnableAvatarCaching) {
                Debug.log(AvatarImageLoader.class, resourceId + " not cached because caller denied caching");
                return;
            }
            Debug.log(AvatarImageLoader.class, resourceId + " cached");
            // The key combines id, stroke color and request width, so one id cached at two sizes
            // takes two entries.
            putToCache(resourceId.getResourceId(), drawable);
        }
    }

    // Serves a cached or no-avatar drawable at once; only a miss on a non-null id falls back to
    // the parent's load.
    @MainThread
    @Override
    public void requestLoad(ImageView view, @Nullable String resourceId, ImageLoader.Listener listener) {
        synchronized (this) {
            int hashCode = System.identityHashCode(view);
            Debug.log(AvatarImageLoader.class, "Avatar requested from " + resourceId + " to ImageView@" + hashCode);
            Drawable drawable = tryToGetExistingDrawable(resourceId);
            if (drawable == null) {
                super.requestLoad(view, resourceId, listener);
            } else {
                Debug.log(AvatarImageLoader.class, "Request for " + resourceId + " delivered from cache");
                // Cancels any earlier load still bound to this view so its late result cannot
                // replace the drawable set below.
                abortLoading(view);
                if (listener != null) {
                    // The listener learns of the drawable before the view shows it.
                    listener.onResultDelivered(drawable);
                }
                view.setImageDrawable(drawable);
            }
        }
    }

    // Mirror of the ImageView overload for an ImageSwitcher target.
    @MainThread
    @Override
    public void requestLoad(ImageSwitcher view, @Nullable String resourceId, ImageLoader.Listener listener) {
        synchronized (this) {
            int hashCode = System.identityHashCode(view);
            Debug.log(AvatarImageLoader.class, "Avatar requested from " + resourceId + " to ImageSwitcher@" + hashCode);
            Drawable drawable = tryToGetExistingDrawable(resourceId);
            if (drawable == null) {
                super.requestLoad(view, resourceId, listener);
            } else {
                Debug.log(AvatarImageLoader.class, "Request for " + resourceId + " delivered from cache");
                abortLoading(view);
                if (listener != null) {
                    listener.onResultDelivered(drawable);
                }
                view.setImageDrawable(drawable);
            }
        }
    }

    // A null id never reaches the cache or the parent loader: it resolves straight to the
    // placeholder, which is never null, so requestLoad serves it directly.
    private Drawable tryToGetExistingDrawable(@Nullable String identifier) {
        if (identifier == null) {
            return getNoAvatarDrawable();
        }
        return getFromCache(identifier);
    }

    private Drawable getFromCache(String identifier) {
        // With caching off this always misses, forcing a full load.
        if (!isEnableAvatarCaching) {
            return null;
        }
        return cache.findDrawable(new DrawableCacheToken(identifier, strokeColor, getRequestWidth()));
    }

    private void putToCache(String identifier, Drawable drawable) {
        cache.putDrawable(new DrawableCacheToken(identifier, strokeColor, getRequestWidth()), drawable);
    }

    public Drawable getNoAvatarDrawable() {
        return createNoAvatarDrawable();
    }

    // Cache key; a new token is built for each lookup and store, so equality has to compare fields
    // rather than identity.
    @SuppressWarnings("RefusedBequest")
    private static class DrawableCacheToken {
        String resourceId;
        int edgeSize;
        int color;

        private DrawableCacheToken(String resourceId, int color, int edgeSize) {
            this.resourceId = resourceId;
            this.edgeSize = edgeSize;
            this.color = color;
        }

        @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DrawableCacheToken that = (DrawableCacheToken) o;

            if (color != that.color) {
                return false;
            }
            if (edgeSize != that.edgeSize) {
                return false;
            }
            // Null-safe id comparison: two null ids match, a null and a non-null id do not.
            if (resourceId != null ? !resourceId.equals(that.resourceId) : that.resourceId != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier mix, with a null id counting as 0: id hash 5, edge 48 and
            // color 0 give (5*31+48)*31+0 = 6293.
            int result = resourceId != null ? resourceId.hashCode() : 0;
            result = 31 * result + edgeSize;
            result = 31 * result + color;
            return result;
        }
    }
}
