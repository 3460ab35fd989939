/*
 * Uploads a document from a stream the caller supplies and hands that stream unchanged to the base
 * upload flow. That flow reads the stream to the end and closes it, so each instance can be sent
 * once.
 */
package su.nornetia.meeting.controller.upload;

import android.content.Context;

import java.io.InputStream;

import su.nornetia.meeting.R;

public class DocumentUploadTask extends VcsResourceUploadTask {

    private final InputStream inputStream;

    public DocumentUploadTask(UploadController controller, String name, String mime, InputStream inputStream, long size, String folderId) {
        super(controller, name, mime, size, folderId);
        this.inputStream = inputStream;
    }

    @Override
    protected InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public String getProcessDescription(Context context) {
        return context.getString(R.string.documentUploadText);
    }
}
