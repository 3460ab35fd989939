// Stand-in for WebRTC's org.webrtc.CameraVideoCapturer: a VideoCapturer that reads a camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Would be told about camera errors and state; the app passes none.
     */
    interface CameraEventsHandler {
    }
}
