// Stand-in for WebRTC's org.webrtc.VideoSource: the frames of its capturer, scaled down to the
// format set with adaptOutputFormat. No frames flow here; the format is what the statistics report.
package org.webrtc;

public class VideoSource extends MediaSource {
    final VideoCapturer capturer;
    private int adaptedWidth = 0;
    private int adaptedHeight = 0;
    private int adaptedFps = 0;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Frames larger or faster than this are scaled down or dropped.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        adaptedWidth = width;
        adaptedHeight = height;
        adaptedFps = fps;
    }

    /**
     * The width, height and frame rate that leave the source: the capture format within the adapted
     * one, or zeros while nothing is captured.
     */
    int[] outputFormat() {
        if (!(capturer instanceof CameraCapturer) || !((CameraCapturer) capturer).isCapturing()) {
            return new int[] {0, 0, 0};
        }
        CameraCapturer camera = (CameraCapturer) capturer;
        int width = camera.getWidth();
        int height = camera.getHeight();
        int fps = camera.getFramerate();
        if (adaptedWidth > 0 && adaptedHeight > 0 && (width > adaptedWidth || height > adaptedHeight)) {
            float scale = Math.min((float) adaptedWidth / width, (float) adaptedHeight / height);
            width = Math.round(width * scale);
            height = Math.round(height * scale);
        }
        if (adaptedFps > 0) {
            fps = Math.min(fps, adaptedFps);
        }
        return new int[] {width, height, fps};
    }
}
