// Stand-in for WebRTC's camera capturers (Camera1Capturer/Camera2Capturer): the camera is a device
// that does not exist here, so the capturer only keeps whether it captures and in which format.
package org.webrtc;

class CameraCapturer implements CameraVideoCapturer {
    private final String deviceName;
    private boolean capturing = false;
    private boolean disposed = false;
    private int width;
    private int height;
    private int framerate;

    CameraCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new IllegalStateException("Capturer " + deviceName + " is disposed");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        capturing = false;
    }

    @Override
    public synchronized void dispose() {
        capturing = false;
        disposed = true;
    }

    synchronized boolean isCapturing() {
        return capturing;
    }

    synchronized int getWidth() {
        return width;
    }

    synchronized int getHeight() {
        return height;
    }

    synchronized int getFramerate() {
        return framerate;
    }
}
