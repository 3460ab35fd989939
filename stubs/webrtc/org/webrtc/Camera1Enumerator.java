// Stand-in for WebRTC's org.webrtc.Camera1Enumerator (android.hardware.Camera): the device has no
// cameras here, so it lists two stand-in cameras, a back and a front one, named as Camera1 names them.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"
    };

    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName != null && deviceName.contains("Facing front");
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        for (String name : DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                return CameraEnumerationAndroid.standardFormats();
            }
        }
        return new ArrayList<CameraEnumerationAndroid.CaptureFormat>();
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(deviceName);
    }
}
