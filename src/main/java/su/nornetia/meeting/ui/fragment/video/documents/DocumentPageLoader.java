/*
 * Produces one document page as a bitmap no larger than maxSize on either side, on a background
 * thread. It first tries the disk cache. On a miss it decodes the page from the service stream and
 * stores the full-size image in the cache. In both cases the image is scaled down if needed. The
 * result wraps the scaled bitmap with the size of the full image, so callers can map between the
 * two.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.InputStream;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.ui.fragment.video.documents.outgoingDocumentFragment.DocumentViewerFragment;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

public class DocumentPageLoader extends NewThreadLoader<DocumentPageLoader.ScaledBitmapWrapper> {

    public static class ScaledBitmapWrapper {
        private final Bitmap bitmap;
        private final Point originalDimensions;

        private ScaledBitmapWrapper(Bitmap bitmap, Point originalDimensions) {
            this.bitmap = bitmap;
            // The point is copied here and in the getter, so the stored size cannot be changed
            // from outside.
            this.originalDimensions = new Point(originalDimensions);
        }

        /**
         * Width of the returned bitmap over the full image width; for example, 1000 wide from a
         * 2000-wide page gives 0.5.
         */
        public float getActualToOriginalRatio() {
            return ((float)bitmap.getWidth()) / originalDimensions.x;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Point getOriginalDimensions() {
            return new Point(originalDimensions);
        }
    }

    private final int maxSize;
    private final String resourceId;
    private final DocumentsCache cache = new DocumentsCache(Locator.locate(Application.class));

    public DocumentPageLoader(Context context, String resourceId, int maxSize) {
        super(context);
        this.resourceId = resourceId;
        this.maxSize = maxSize;
    }

    @Override
    protected ScaledBitmapWrapper loadInBackground(int genID) throws InterruptedException {
        Point originalDimensions = new Point();
        Bitmap bitmap = cache.loadBitmap(resourceId);
        if (bitmap != null) {
            Debug.log(DocumentViewerFragment.class, "Bitmap loaded from cache: " + resourceId);
            originalDimensions.set(bitmap.getWidth(), bitmap.getHeight());
            Bitmap localCopy = scaleBitmap(bitmap);
            // The loaded bitmap is recycled only when a separate scaled copy was made; otherwise
            // it is the very bitmap being returned.
            if (localCopy != bitmap)
                bitmap.recycle();
            return new ScaledBitmapWrapper(localCopy, originalDimensions);
        }
        InputStream inputStream = null;
        try {
            String servicePath = String.format("/services/resource?resourceId=%s", resourceId);
            inputStream = Locator.locate(Api.class).openStream(servicePath);
            Bitmap serverBitmap = BitmapFactory.decodeStream(inputStream);
            // An undecodable stream gives a null result, and nothing is cached.
            if (serverBitmap == null)
                return null;
            originalDimensions.set(serverBitmap.getWidth(), serverBitmap.getHeight());
            Bitmap localCopy = scaleBitmap(serverBitmap);
            // the full-size original is cached, the scaled copy is returned
            cache.storeBitmap(resourceId, serverBitmap);
            // Storing must come before recycling, because a recycled bitmap can no longer be
            // compressed to the file.
            if (serverBitmap != localCopy)
                serverBitmap.recycle();
            Debug.log(DocumentViewerFragment.class, "Bitmap loaded from server: " + resourceId);
            return new ScaledBitmapWrapper(localCopy, originalDimensions);
        } catch (ApiException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
    }

    private Bitmap scaleBitmap(Bitmap serverBitmap) {
        // Images already within the limit come back as the same object, which is how callers tell
        // whether a copy was made.
        if (serverBitmap.getWidth() <= maxSize && serverBitmap.getHeight() <= maxSize)
            return serverBitmap;
        int actualWidth;
        int actualHeight;
        // The longer side becomes maxSize and the other side is scaled in proportion. For example,
        // 2000x1000 with maxSize 1000 gives 1000x500, while a square 1500x1500 falls to the else
        // branch and gives 1000x1000.
        if (serverBitmap.getWidth() > serverBitmap.getHeight()) {
            actualWidth = maxSize;
            actualHeight = (int)Math.min(actualWidth, Math.round(actualWidth*((double)serverBitmap.getHeight())/serverBitmap.getWidth()));
        } else {
            actualHeight = maxSize;
            actualWidth = (int)Math.min(actualHeight, Math.round(actualHeight*((double)serverBitmap.getWidth())/serverBitmap.getHeight()));
        }
        Bitmap localCopy = Bitmap.createScaledBitmap(serverBitmap, actualWidth, actualHeight, true);
        Debug.log(DocumentPageLoader.class, String.format("Bitmap %dx%d scaled down to %dx%d",
                serverBitmap.getWidth(),
                serverBitmap.getHeight(),
                actualWidth,
                actualHeight
        ));
        return localCopy;
    }
}
