/*
 * Wraps a file-system node DTO as a documents-list entry. For document resources, update stores
 * the node, derives a progress descriptor and a preview downloader from the conversion state, and
 * notifies listeners; for other nodes both fields stay as they were. Completed documents get a
 * downloader for the preview image chosen by extractPreviewResourceId. Unsupported, failed and
 * in-progress conversions get a descriptor with a message and a progress value instead.
 */
package su.nornetia.meeting.model.documents;

import android.content.Context;
import android.graphics.Bitmap;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.documents.dto.DocumentFormat;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.FileDto;
import su.nornetia.meeting.soap.documents.dto.FsNodeDTO;
import su.nornetia.meeting.util.Locator;

public class FsNodeFileEntry extends DocumentEntry
{
    private FsNodeDTO entry;
    private ProgressDescriptor progressDescriptor;
    private PreviewDownloader previewDownloader;

    public FsNodeFileEntry(FsNodeDTO entry)
    {
        update(entry);
    }

    @Override
    public String getName()
    {
        return entry.mName;
    }

    public FsNodeDTO getEntry()
    {
        return entry;
    }

    @Override
    public String getExtension()
    {
        // Only FileDto nodes with a defined format have an extension, given as the upper-cased
        // enum name, such as PNG.
        if (entry instanceof FileDto)
        {
            DocumentFormat format = ((FileDto) entry).mFormat;
            if (format != null)
            {
                return format.mValue == DocumentFormat.Value.UNDEFINED ? null : format.mValue.name() == null ? null : format.mValue.name().toUpperCase();
            }

        }

        return null;
    }

    @Override
    public ProgressDescriptor getProgressDescriptor()
    {
        return progressDescriptor;
    }

    @Override
    public PreviewDownloader getPreviewDownloader()
    {
        return previewDownloader;
    }

    @Override
    public int getId()
    {
        // Hash of the node's string id, so nodes with equal ids report equal values.
        return entry.mId.mId.hashCode();
    }
    
    @Override
    public Type getType()
    {
        return Type.FILE;
    }

    public void update(FsNodeDTO entry)
    {
        this.entry = entry;
        if (entry instanceof DocumentResourceDto)
        {
            DocumentResourceDto document = (DocumentResourceDto) entry;
            // Each listed conversion state sets both fields; any other value leaves them as they
            // were but still notifies listeners.
            switch (document.mConversionState.mValue)
            {
            case NOT_SUPPORTED:
                // Progress -1 makes compareTo treat this entry as priority -1, the same as an
                // entry with no descriptor.
                progressDescriptor = new ConvertingProcessDescriptor(R.string.unsupportedFormat, -1.f, 0);
                previewDownloader = null;
                break;
            case COMPLETED:
                String previewResourceId = extractPreviewResourceId(this.entry);
                previewDownloader = previewResourceId != null ? new PagePreviewDownloader(previewResourceId) : null;
                progressDescriptor = null;
                break;
            case IN_PROGRESS:
                previewDownloader = null;
                // Converts a percentage to a fraction, so 45 becomes 0.45. With progress at 0 or
                // above, priority 0 sorts these after uploads at 1 but before entries at -1.
                progressDescriptor = new ConvertingProcessDescriptor(R.string.fileConversionInProgress, document.mConvertingProgress.intValue() / 100.f, 0);
                break;
            case FAILED:
                previewDownloader = null;
                progressDescriptor = new ConvertingProcessDescriptor(R.string.documentConvertionFailed, -1.f, 0);
                break;
            }
            // Runs after both fields are set, so listeners read the new descriptor.
            notifyProgressChanged();
        }
    }

    public static String extractPreviewResourceId(FsNodeDTO fsNode)
    {
        if (fsNode instanceof DocumentResourceDto)
        {
            DocumentResourceDto document = (DocumentResourceDto) fsNode;
            // PNG and JPEG resources serve as their own preview; other formats use the first
            // converted page, or null when there are none.
            switch (document.mFormat.mValue)
            {
            case PNG:
            case JPEG:
                return document.mResource.mId.mId;
            default:
                return document.mConvertedPages != null && document.mConvertedPages.size() > 0 ? document.mConvertedPages.get(0).mId : null;
            }
        }
        return null;
    }

    private class ConvertingProcessDescriptor implements ProgressDescriptor
    {
        private final int nameStringResId;
        private final float progress;
		private final int priority;

        private ConvertingProcessDescriptor(int nameStringResId, float progress, int priority)
        {
            this.nameStringResId = nameStringResId;
            this.progress = progress;
			this.priority = priority;
        }

		@Override
		public int getPriority()
		{
			return priority;
		}

        @Override
        public String getName(Context context)
        {
            return context.getString(nameStringResId);
        }

        @Override
        public float getProgress()
        {
            return progress;
        }

        @Override
        public boolean isProgressAvailable()
        {
            // Always false, even for conversions in progress.
            return false;
        }
    }

    private class PagePreviewDownloader implements PreviewDownloader
    {
        private final String resourceId;

        private PagePreviewDownloader(String resourceId)
        {
            this.resourceId = resourceId;
        }

        @Override
        public String getToken()
        {
            return resourceId;
        }

        @Override
        public Bitmap downloadPreview(int previewWidth, int previewHeight)
        {
            // Only the width is passed to Utils.loadBitmap, together with the Api instance taken
            // from Locator on each call.
            return Utils.loadBitmap(Locator.locate(Api.class), resourceId, previewWidth);
        }
    }
}
