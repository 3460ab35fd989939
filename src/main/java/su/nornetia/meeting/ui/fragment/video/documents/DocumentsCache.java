/*
 * Keeps full-size document page images as PNG files in the app's cache directory, one file per
 * resource id, named after that id.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DocumentsCache {
    private Context context;

    public DocumentsCache(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(String resourceId) {
        File cachedFile = getCachedFile(resourceId);
        // A missing file gives null, and decodeFile also returns null for a file it cannot decode.
        if (!cachedFile.exists())
            return null;
        else
            return BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
    }

    public void storeBitmap(String resourceId, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            File cachedFile = getCachedFile(resourceId);
            // Opened without append, so an earlier image for the same id is overwritten.
            fileOutputStream = new FileOutputStream(cachedFile, false);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException exception) {
            // Write failures are printed and swallowed, so the caller is not told that the image
            // was not cached.
            exception.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException exception) {
            }
        }
    }

    private File getCachedFile(String resourceId) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, createFileName(resourceId));
    }

    private String createFileName(String resourceId) {
        return resourceId + ".png";
    }
}
