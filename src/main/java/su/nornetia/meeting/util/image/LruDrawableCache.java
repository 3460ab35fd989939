/*
 * Keeps at most 20 drawables in memory, evicting the least recently used entry.
 */
package su.nornetia.meeting.util.image;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class LruDrawableCache implements DrawableCache {

    private final LruCache<Object, Drawable> cache = new LruCache<>(20);

    @SuppressWarnings("RefusedBequest")
    @Override
    public synchronized Drawable findDrawable(Object key) {
        return cache.get(key);
    }

    @Override
    public synchronized void putDrawable(Object key, Drawable drawable) {
        cache.put(key, drawable);
    }
}
