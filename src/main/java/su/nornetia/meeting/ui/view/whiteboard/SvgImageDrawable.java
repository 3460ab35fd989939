/*
 * Draws an SVG image element as a bitmap scaled to its density-scaled rect. The bitmap is looked
 * up by href in a static LRU cache of four entries. On a miss, a shared cached thread pool opens
 * the href through the located Api, decodes and scales it, stores it in the cache and invalidates
 * the drawable. Until then, draw paints nothing.
 */
package su.nornetia.meeting.ui.view.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;

import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;

public class SvgImageDrawable extends SvgDrawable {
    /**
     * Volatile because the loader thread writes it and draw reads it on the drawing thread.
     */
    private volatile Bitmap mBitmap;
    private RectF mViewRect;
    private static LruCache<String, Bitmap> mBitmapCache;
    /**
     * Cached thread pool: threads are made as needed and reused, so many misses at once each get a
     * thread.
     */
    static private Executor mBitmapLoader =  Executors.newCachedThreadPool();
    static {
        mBitmapCache = new LruCache<>(4);
    }

    public SvgImageDrawable(Context context, final SVG.Image svgImage) {
        super(context);
        float density = getPixelsInDp();
        mViewRect = new RectF(svgImage.x.floatValue() * density, svgImage.y.floatValue() * density,
                (svgImage.x.floatValue() + svgImage.width.floatValue()) * density,
                (svgImage.y.floatValue() + svgImage.height.floatValue()) * density);
        // A hit reuses the bitmap scaled for whichever drawable loaded it. Concurrent misses for
        // one href each load, and the later put replaces the earlier one.
        mBitmap =  mBitmapCache.get(svgImage.href);
        if (mBitmap == null) {
            mBitmapLoader.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream stream = Locator.locate(Api.class).openStream(svgImage.href);
                                try {
                                    Bitmap decoded = BitmapFactory.decodeStream(stream);
                                    int width = (int) mViewRect.width();
                                    int height = (int) mViewRect.height();
                                    // A failed decode or a zero-sized rect leaves the bitmap null
                                    // and caches nothing.
                                    if (decoded != null && width > 0 && height > 0) {
                                        // Filtering is off, so scaling picks the nearest pixels.
                                        mBitmap = Bitmap.createScaledBitmap(decoded, width, height, false);
                                        mBitmapCache.put(svgImage.href, mBitmap);
                                        invalidateSelf();
                                    }
                                } finally {
                                    // Closed in finally so the stream is released even when
                                    // decoding throws.
                                    FileUtils.closeQuietly(stream);
                                }
                            } catch (ApiException e) {
                                Debug.log(e);
                            }
                        }
                    });
        }
    }


    @Override
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public int getMinimumWidth() {
        return (int) mViewRect.width();
    }

    @Override
    public int getMinimumHeight() {
        return (int) mViewRect.height();
    }

    @Override
    public Rect getPageViewRect() {
        return new Rect((int) mViewRect.left, (int) mViewRect.top, (int) mViewRect.right, (int) mViewRect.bottom);
    }
}
