package su.nornetia.meeting.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for files picked through URIs.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * @return true unless the url is an http(s) one
     */
    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    /**
     * Resolves a file: URI, or a content: URI whose provider exposes the "_data" column, to a
     * filesystem path.
     *
     * @return the path, or null if the URI has none
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (RuntimeException e) {
                // Providers without the column, or without read access, give no path.
                Debug.log(FileUtils.class, "No path for " + uri + ": " + e);
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the content behind the URI into a new file in the external cache directory (which the
     * app's FileProvider serves). The caller deletes the file when done.
     */
    public static File cacheFile(Context context, Uri uri) throws IOException {
        final InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        final File file;
        try {
            file = File.createTempFile("cached", null, context.getExternalCacheDir());
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            in.close();
        }
        return file;
    }

    /**
     * Closes the stream, if any, ignoring a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
