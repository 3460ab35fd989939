/*
 * Uploads a file to the conference document store in three steps. It creates a remote resource
 * through the SOAP documents service, POSTs the raw bytes over HTTPS to /services/resource under
 * that resource id, then creates a document for the resource in folderId. Subclasses supply only
 * the byte stream and the description. Progress comes from a wrapper that counts bytes as they are
 * copied, and the created document is kept for getDocumentDto once the last step succeeds.
 */
package su.nornetia.meeting.controller.upload;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.DocumentsWebServiceSoapBinding;
import su.nornetia.meeting.soap.documents.dto.CreateDocumentInConference;
import su.nornetia.meeting.soap.documents.dto.CreateResource;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.ResourceDTO;
import su.nornetia.meeting.soap.documents.dto.ResourceId;
import su.nornetia.meeting.soap.documents.dto.ResourceIdElement;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public abstract class VcsResourceUploadTask extends UploadTask {

    protected final String mime;
    protected final long size;
    protected final String folderId;

    /**
     * Null until createDocument returns. It is volatile because it is written on an upload thread
     * and read by getDocumentDto from other threads.
     */
    private volatile DocumentResourceDto document;

    public VcsResourceUploadTask(UploadController controller, String name, String mime, long size, String folderId) {
        super(controller, name);
        this.mime = mime;
        this.size = size;
        this.folderId = folderId;
    }

    @Override
    public void upload() throws InterruptedException, UploadController.UploadException {

        try {

            Api api = Locator.locate(Api.class);

            ResourceId resourceId = createRemoteResource(api, getName());
            uploadFile(api, resourceId);
            document = createDocument(api, resourceId);

        }  catch (UploadController.UploadException e) {

            // UploadException passes through unchanged, so its own event reaches the listeners.
            throw e;

        } catch (Throwable e) {

            // Every other failure, including ApiException, IOException and runtime errors, is
            // logged and turned into InterruptedException, which run reports as
            // UPLOAD_ABORTED_BY_ERROR.
            Debug.log(e);
            throw new InterruptedException(e.getMessage());

        }

    }

    private ResourceId createRemoteResource(Api api, String name) throws ApiException, InterruptedException {

        ResourceDTO resourceToCreate = new ResourceDTO();
        resourceToCreate.mMimeType = this.mime;
        resourceToCreate.mName = name;

        DocumentsWebServiceSoapBinding svc = api.getDocumentsService();
        // The SOSM header and cookie are set on the service only when the enableSosm resource flag
        // is true.
        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
            svc.setSosmHeaderContent(SosmDataBuilder.getHeaderForCreateResource(name));
            svc.setCookieHeader();
        }

        return svc.createResource(new CreateResource(resourceToCreate)).mReturn;

    }

    private void uploadFile(Api api, ResourceId resourceId) throws ApiException, URISyntaxException, IOException {

        final long fileSizeBytes = size;
        Debug.log(DocumentUploadTask.class, "Uploading " + fileSizeBytes + " bytes to server");

        URL url = new URL("https", api.getCredentials().getServer(),
                api.getCredentials().getPortSafe(), "/services/resource");

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        // Connecting gives up after 3 seconds and each read after 5 seconds. The timeout raises an
        // IOException, which becomes an error abort.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);

        // The whole file goes as one chunk: for size 5000 the headers are resourceSize 5000,
        // chunkBegin 0 and chunkEnd 5000.
        connection.setRequestProperty("resourceId", resourceId.mId);
        connection.setRequestProperty("sessionId", api.getSessionToken());
        connection.setRequestProperty("resourceSize", String.valueOf(fileSizeBytes));

        connection.setRequestProperty("chunkBegin", "0");
        connection.setRequestProperty("chunkEnd", String.valueOf(fileSizeBytes));

        connection.setRequestProperty("Content-Type", "application/octet-stream");

        try {
            // Getting the output stream opens the connection. If the subclass cannot supply its
            // stream, the output is closed before the exception is rethrown, so it is not left
            // open.
            OutputStream outputStream = connection.getOutputStream();
            InputStream inputStream;
            try {
                inputStream = getInputStream();
            } catch (IOException e) {
                outputStream.close();
                throw e;
            }

            // Wrap input stream with counting for progress publish
            inputStream = new InputStreamCountingWrapper(inputStream);

            try {
                int readCount;
                byte[] buffer = new byte[1024];

                // Bytes are copied 1024 at a time, and each read through the wrapper updates
                // progress, so a 4096-byte file reports 0.25, 0.5, 0.75 and 1.0.
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }

                outputStream.flush();
            }
            finally {
                try {
                    // The nested finally closes the input stream even when closing the output
                    // throws.
                    outputStream.close();
                } finally {
                    inputStream.close();
                }
            }

            // The connection is already open from getOutputStream, so connect here has no effect;
            // getResponseCode below waits for the server's reply.
            connection.connect();

            // The request completes here; a non-2xx code fails the upload before createDocument runs.
            final int serverResponseCode = connection.getResponseCode();

            Debug.log(DocumentUploadTask.class, "Server response code " + serverResponseCode);

            if (serverResponseCode < 200 || serverResponseCode >= 300) {
                throw new IOException("Server response code " + serverResponseCode);
            }

            Debug.log(DocumentUploadTask.class, "Upload complete");
        } finally {
            // Disconnect runs on every path, including timeouts and bad response codes.
            connection.disconnect();
        }

    }

    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Links the uploaded resource to the target folder; the returned DTO becomes the task's
     * document.
     */
    private DocumentResourceDto createDocument(Api svc, ResourceId resourceId) throws ApiException, InterruptedException {
        CreateDocumentInConference documentCreate = new CreateDocumentInConference();
        documentCreate.mResource = resourceId;
        documentCreate.mFolderId = new ResourceIdElement();
        documentCreate.mFolderId.mId = folderId;
        return svc.getDocumentsService().createDocumentInConference(documentCreate).mReturn;
    }

    public DocumentResourceDto getDocumentDto() {
        return document;
    }

    /**
     * Counts the bytes passed through read and skip and publishes bytesRead divided by the task's
     * declared size, so progress is right only when size matches the stream length. With size 0
     * the ratio is NaN or Infinity, and a longer stream pushes it above 1.
     */
    private class InputStreamCountingWrapper extends InputStream {

        private long bytesRead = 0;
        private final InputStream wrapped;

        private InputStreamCountingWrapper(InputStream wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public int read() throws IOException {
            int result;

            result = wrapped.read();

            if (result >= 0) {
                bytesRead++;
                postProgress();
            }

            return result;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int result;

            result = wrapped.read(buffer);

            if (result >= 0) {
                bytesRead += result;
                postProgress();
            }

            return result;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int result;

            result = wrapped.read(buffer, byteOffset, byteCount);

            if (result >= 0) {
                bytesRead += result;
                postProgress();
            }

            return result;
        }

        @Override
        public synchronized void reset() throws IOException {
            wrapped.reset();
            bytesRead = 0;
            postProgress();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            long result;

            result = wrapped.skip(byteCount);

            // skip may return fewer bytes than asked, or zero; only the actual count is added.
            bytesRead += result;
            postProgress();

            return result;
        }

        @Override
        public void close() throws IOException {
            wrapped.close();
        }

        private void postProgress() {
            publishProgress((float) bytesRead / size);
        }

    }

}
