// Stand-in for WebRTC's org.webrtc.VideoCapturer: something that produces video frames in a given
// size and rate once started.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
