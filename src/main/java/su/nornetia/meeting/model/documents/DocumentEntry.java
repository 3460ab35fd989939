/*
 * Base type for entries in a documents list, implemented here by stored file nodes and by running
 * uploads. Subclasses supply the name, id, progress descriptor and preview downloader. Entries
 * sort by progress priority and then by name, and subclasses call notifyProgressChanged to pass
 * new progress to registered listeners.
 */
package su.nornetia.meeting.model.documents;

import android.content.Context;
import android.graphics.Bitmap;

import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Strings;

public abstract class DocumentEntry implements Comparable<DocumentEntry>
{
    private EventDispatcher<Listener> dispatcher = new EventDispatcher<Listener>();

    public enum Type
    {
        FILE, DIRECTORY;
    }

    public abstract String getName();

    public abstract String getExtension();

    public abstract ProgressDescriptor getProgressDescriptor();

    public abstract PreviewDownloader getPreviewDownloader();

    public abstract int getId();
    
    public abstract Type getType();

    public void addListener(Listener listener)
    {
        dispatcher.addWeakListener(listener);
    }

    public void removeListener(Listener listener)
    {
        dispatcher.removeListener(listener);
    }

    @Override
    public int compareTo(DocumentEntry another)
    {
        ProgressDescriptor myProgress = getProgressDescriptor();
        ProgressDescriptor anotherProgress = another.getProgressDescriptor();
        // An entry with no descriptor or with negative progress counts as priority -1.
        int myPriority = myProgress != null && myProgress.getProgress() >= 0 ? myProgress.getPriority() : -1;
        int anotherPriority = anotherProgress != null && anotherProgress.getProgress() >= 0 ? anotherProgress
                .getPriority() : -1;
        if (myPriority != anotherPriority)
        {
            // Higher priority sorts first: an upload at 1 against an entry at -1 gives -1 - 1 =
            // -2, which places the upload earlier.
            return anotherPriority - myPriority;
        }
        // Ties are ordered by lower-cased name, after Strings.indemnify is applied to each name.
        return Strings.indemnify(getName()).toLowerCase().compareTo(Strings.indemnify(another.getName()).toLowerCase());
    }

    protected void notifyProgressChanged()
    {
        // The descriptor is fetched once, and the same instance is handed to every listener.
        ProgressDescriptor progress = getProgressDescriptor();
        for (Listener listener : dispatcher)
        {
            listener.onProgressChanged(this, progress);
        }
    }

    public static interface Listener
    {
        void onProgressChanged(DocumentEntry entry, ProgressDescriptor progress);
    }

    public static interface ProgressDescriptor
    {
        String getName(Context context);

        boolean isProgressAvailable();

        float getProgress();

        int getPriority();
    }

    public static interface PreviewDownloader
    {
        String getToken();

        Bitmap downloadPreview(int previewWidth, int previewHeight);
    }
}
