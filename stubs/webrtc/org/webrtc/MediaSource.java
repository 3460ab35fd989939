// Stand-in for WebRTC's org.webrtc.MediaSource: the base of audio and video sources; there is no
// native source to release here.
package org.webrtc;

public class MediaSource {
    private boolean disposed = false;

    public void dispose() {
        disposed = true;
    }

    boolean isDisposed() {
        return disposed;
    }
}
