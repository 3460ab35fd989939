// Stand-in for WebRTC's org.webrtc.VideoRenderer: ties a frame sink (Callbacks) to a video track.
// No frames flow here.
package org.webrtc;

public class VideoRenderer {
    /**
     * A frame sink, e.g. SurfaceViewRenderer.
     */
    public interface Callbacks {
    }

    private Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void dispose() {
        callbacks = null;
    }
}
