package su.nornetia.meeting.controller.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * What to download. Implementations must define equals and hashCode: an equal task maps to the
 * same download in {@link DownloadController}.
 */
public interface DownloadTask {

    /**
     * Called on a download thread; the controller closes the stream.
     */
    InputStream openStream() throws IOException;

    /**
     * File name of the downloaded copy
     */
    String getName();

}
