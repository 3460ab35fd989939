/*
 * Shows an upload task as a documents-list entry, taking its name, id and progress from the task
 * and offering no extension or preview. update swaps the task and notifies listeners.
 */
package su.nornetia.meeting.model.documents;

import android.content.Context;

import su.nornetia.meeting.controller.upload.UploadTask;

public class VcsUploadEntry extends DocumentEntry
{
    private UploadTask uploadTask;

    public VcsUploadEntry(UploadTask uploadTask)
    {
        // No listener can be registered during construction, so this notification reaches none.
        update(uploadTask);
    }

    public void update(UploadTask uploadTask)
    {
        this.uploadTask = uploadTask;
        notifyProgressChanged();
    }

    public UploadTask getUploadTask()
    {
        return uploadTask;
    }

    @Override
    public String getName()
    {
        return uploadTask.getName();
    }

    @Override
    public ProgressDescriptor getProgressDescriptor()
    {
        // Returns a new descriptor on each call. It reads the task field when queried, so it
        // reflects later update calls.
        return new UploadProgressDescriptor();
    }

    @Override
    public int getId()
    {
        return uploadTask.hashCode();
    }
    
    @Override
    public Type getType()
    {
        return Type.FILE;
    }
    
    @Override
    public String getExtension()
    {
        return null;
    }
    
    @Override
    public PreviewDownloader getPreviewDownloader()
    {
        return null;
    }

    private class UploadProgressDescriptor implements ProgressDescriptor
    {
		@Override
        public String getName(Context context)
        {
            return uploadTask.getProcessDescription(context);
        }

        @Override
        public float getProgress()
        {
            return uploadTask.getProgress();
        }

        @Override
        public boolean isProgressAvailable()
        {
            return uploadTask.isProgressPublishAvailable();
        }

		@Override
		public int getPriority()
		{
			// Priority 1 puts uploads with non-negative progress ahead of every file entry in
			// compareTo.
			return 1;
		}
    }
}
