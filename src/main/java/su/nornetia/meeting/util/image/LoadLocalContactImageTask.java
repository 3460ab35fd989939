/*
 * Loads a phone contact's photo off the main thread and shows it, wrapped in an AvatarDrawable, in
 * an ImageView or ImageSwitcher. doInBackground reads the photo only when READ_CONTACTS is granted
 * and otherwise yields null. onPostExecute sets an image only for a non-null bitmap, so without
 * permission or a photo the view keeps whatever it showed before.
 */
package su.nornetia.meeting.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import su.nornetia.meeting.ui.drawable.AvatarDrawable;
import su.nornetia.meeting.util.LocalContactsHelper;

public class LoadLocalContactImageTask<T extends View> extends AsyncTask<Void, Void, Bitmap> {

    /**
     * The context is held weakly, while the view is held strongly for the task's lifetime.
     */
    private final WeakReference<Context> contextWeakReference;
    private final T view;
    private final String localContactId;

    public LoadLocalContactImageTask(T view, @NonNull String localContactId, @NonNull Context context) {
        this.view = view;
        this.localContactId = localContactId;
        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected Bitmap doInBackground(Void... nothing) {

        ContentResolver contentResolver = contextWeakReference.get().getContentResolver();
        Bitmap photo = null;
        if(ActivityCompat.checkSelfPermission(contextWeakReference.get(), android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            photo = LocalContactsHelper.getPhoto(localContactId, contentResolver);
        }
        return photo;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && view != null) {
            Context context = view.getContext();
            // Overlay id 0, and the view's width at delivery time as edge size; a view not yet
            // laid out reports width 0.
            AvatarDrawable drawable = new AvatarDrawable(context, 0, view.getWidth(), bitmap);
            // ImageSwitcher is not an ImageView, so each gets its own branch; any other view type
            // is left unchanged.
            if(view instanceof ImageView) {
                ((ImageView)view).setImageDrawable(drawable);
            } else if (view instanceof ImageSwitcher) {
                ((ImageSwitcher) view).setImageDrawable(drawable);
            }
        }
    }
}
