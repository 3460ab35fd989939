// Stand-in for WebRTC's org.webrtc.Camera2Enumerator (android.hardware.camera2): the device has no
// cameras here, so it lists two stand-in cameras by Camera2 id, "0" facing back and "1" facing front.
package org.webrtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Camera2Enumerator implements CameraEnumerator {
    private static final String[] DEVICE_NAMES = {"0", "1"};

    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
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
