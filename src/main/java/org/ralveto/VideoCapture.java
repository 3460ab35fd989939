/*
 * Lists the device's cameras and their supported capture modes through the WebRTC camera
 * enumerators, and copies the results into plain holder objects. Both public lookups build a fresh
 * enumerator through getCameraEnumerator. getVideoCaptureDevices turns each camera into a Device.
 * getVideoCaptureFormats then takes one such Device and looks up its modes by name. Settings
 * bundles a requested size, frame rate, bitrate limits and the chosen Device. When no camera or no
 * mode is found, both lookups log an error and return null rather than an empty array.
 */
package org.ralveto;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;

public class VideoCapture {
    private static final String TAG = "RALVETO.VideoCapture";

    /**
     * Holds one supported capture mode, with width and height widened to long and the frame-rate
     * bounds copied unscaled from the enumerator's range.
     */
    public static class Format {
        public Format() {
        }

        public Format(long i_width, long i_height, int i_max_fps, int i_min_fps) {
            width = i_width;
            height = i_height;
            max_fps = i_max_fps;
            min_fps = i_min_fps;
        }

        public long width;
        public long height;
        public int max_fps;
        public int min_fps;
    }

    /**
     * Only device.name is used for the lookup, so a Device obtained from getVideoCaptureDevices
     * works because it carries the enumerator's own name. The result keeps the enumerator's order.
     */
    public static Format[] getVideoCaptureFormats(Device device, Context context) {
        // The flag reaches only the Camera1 enumerator; the Camera2 path ignores it.
        boolean captureToTexture = true;

        CameraEnumerator cameraEnumerator = getCameraEnumerator(captureToTexture, context);
        List<CameraEnumerationAndroid.CaptureFormat> formats = cameraEnumerator.getSupportedFormats(device.name);
        int format_count = formats.size();
        if (formats == null || format_count == 0) {
            Log.e(TAG, "The camera '" + device.name + "' has no capture formats.");
            return null;
        }

        Format[] result = new Format[format_count];
        for (int i = 0; i < format_count; i++) {
            CameraEnumerationAndroid.CaptureFormat format = formats.get(i);
            result[i] = new Format(format.width, format.height, format.framerate.max, format.framerate.min);
        }

        return result;
    }

    /**
     * Identifies one camera by an id string and the name the enumerator reported. isEmpty reads
     * both strings, so it needs both set, and it is true only when both are empty; the no-argument
     * constructor leaves them null.
     */
    public static class Device {
        public Device() {
        }

        public Device(String i_id, String i_name, boolean i_is_front) {
            id = i_id;
            name = i_name;
            isFront = i_is_front;
        }

        public String id;
        public String name;
        public boolean isFront = false;

        public boolean isEmpty() {
            return id.isEmpty() && name.isEmpty();
        }

    }

    /**
     * Ids are positions in this call's name list turned into strings, so the second camera listed
     * gets id "1". Nothing here ties an id to a camera across calls.
     */
    public static Device[] getVideoCaptureDevices(Context context) {
        boolean captureToTexture = true;
        CameraEnumerator cameraEnumerator = getCameraEnumerator(captureToTexture, context);
        String[] devices = cameraEnumerator.getDeviceNames();
        int device_count = devices.length;
        if (devices == null || device_count == 0) {
            Log.e(TAG, "There are not video capture devices.");
            return null;
        }
        Device[] result = new Device[device_count];

        for (int i = 0; i < device_count; i++) {
            // Front-facing is asked per name from the same enumerator that produced the list.
            result[i] = new Device(String.valueOf(i), devices[i], cameraEnumerator.isFrontFacing(devices[i]));
        }
        return result;
    }

    /**
     * API level 21 is where the Camera2 API became available, so older systems use the Camera1
     * enumerator. The context is needed only on the Camera2 path.
     */
    private static CameraEnumerator getCameraEnumerator(boolean captureToTexture, Context context) {
        CameraEnumerator cameraEnumerator;
        if (Build.VERSION.SDK_INT < 21) {
            cameraEnumerator = new Camera1Enumerator(captureToTexture);
        } else {
            cameraEnumerator = new Camera2Enumerator(context);
        }
        return cameraEnumerator;
    }

    /**
     * Requested capture configuration. The no-argument constructor gives an empty Device instead
     * of null, so toString and callers can read device.name without a null device.
     */
    public static class Settings {
        public Settings() {
            device = new Device();
        }

        public long width;
        public long height;
        public long sdp_as_kbps;
        public long max_kbps;
        public int max_fps;
        public long portrait_ratio_width;
        public long portrait_ratio_height;
        public boolean size_adaptation;
        public Device device;

        public Settings(long i_width, long i_height, int i_max_fps, Device i_device, long i_max_kbps, long i_sdp_as_kbps, boolean i_size_adaptation, long i_portrait_ratio_width, long i_portrait_ratio_height) {
            width = i_width;
            height = i_height;
            max_fps = i_max_fps;
            device = i_device;
            max_kbps = i_max_kbps;
            sdp_as_kbps = i_sdp_as_kbps;
            size_adaptation = i_size_adaptation;
            portrait_ratio_width = i_portrait_ratio_width;
            portrait_ratio_height = i_portrait_ratio_height;
        }

        /**
         * Same as the constructor above, except that the Device is built from separate id, name
         * and front-facing values.
         */
        public Settings(long i_width, long i_height, int i_max_fps, String i_id, String i_name, long i_max_kbps, long i_sdp_as_kbps, boolean i_size_adaptation, long i_portrait_ratio_width, long i_portrait_ratio_height, boolean i_isFront) {
            width = i_width;
            height = i_height;
            max_fps = i_max_fps;
            device = new Device(i_id, i_name, i_isFront);
            max_kbps = i_max_kbps;
            sdp_as_kbps = i_sdp_as_kbps;
            size_adaptation = i_size_adaptation;
            portrait_ratio_width = i_portrait_ratio_width;
            portrait_ratio_height = i_portrait_ratio_height;
        }


        @Override
        public String toString() {
            String result = new String();
            // Prints "null" when either the device or its name is missing, so logging never throws
            // on a half-filled instance.
            result += "device name '" + (device != null && device.name != null ? device.name : "null");
            result += "', " + width + "x" + height + "," + max_fps + "fps";
            result += ", " + max_kbps + "kbps" + "/";
            result += ", " + portrait_ratio_width + "x" + portrait_ratio_height + "ratio";
            return result;
        }
    }
}
