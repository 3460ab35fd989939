/*
 * Drives the outgoing media connection. It merges mute requests from the server, the user,
 * audio-only mode and a max-profile flag into one mute state. It picks the camera by facing and
 * fits a quality preset to the formats that camera reports. Quality and camera changes write new
 * capture settings to the connection and call restart(). A quality set while the connection's
 * capture is off is kept until capture next goes from off to on. resetSettings, which the
 * constructor runs, restores defaults from Settings and selects the front camera.
 */
package su.nornetia.meeting.controller.webrtc;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

import org.ralveto.Connection;
import org.ralveto.VideoCapture;

import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.MediaPresetLevel;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class PublishConnectionController extends ConnectionController {

    /**
     * Orders formats by pixel area, largest first, and breaks area ties by higher min_fps first;
     * e.g. 1280x720 comes before 640x480, and two 640x480 formats with min_fps 15 and 5 sort as
     * 15, then 5.
     */
    private static class FormatComparator implements Comparator<VideoCapture.Format> {
        @Override
        public int compare(VideoCapture.Format lhs, VideoCapture.Format rhs) {
            long lhsSquare = lhs.width * lhs.height;
            long rhsSquare = rhs.width * rhs.height;

            // sorting in descending order
            return lhsSquare > rhsSquare ? -1 : (lhsSquare < rhsSquare ? 1 : rhs.min_fps - lhs.min_fps);
        }
    }

    private static final Comparator<? super VideoCapture.Format> FORMAT_COMPARATOR = new FormatComparator();

    private static class DeviceStringRenderer implements Strings.StringRenderer<VideoCapture.Device> {
        @Override
        public String toString(VideoCapture.Device entity) {
            return "[" + entity.name + "]";
        }
    }

    private static final Strings.StringRenderer<VideoCapture.Device> VIDEO_DEVICE_RENDERER = new DeviceStringRenderer();

    private static class FormatStringRenderer implements Strings.StringRenderer<VideoCapture.Format> {
        @Override
        public String toString(VideoCapture.Format entity) {
            return entity.width + "x" + entity.height + "@(" + entity.min_fps + "-" + entity.max_fps + ")";
        }
    }

    private static final Strings.StringRenderer<VideoCapture.Format> FORMAT_RENDERER = new FormatStringRenderer();

    /**
     * Target capture size, frame rate and bandwidth in kbps. The constructor is private, so
     * instances come only from obtainMediaQuality; equality compares all four fields.
     */
    public static class MediaQuality {
        private final int width;
        private final int height;
        private final int fps;
        private final int bandwidth;

        private MediaQuality(int width, int height, int fps, int bandwidth) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bandwidth = bandwidth;
        }

        /**
         * True when this quality's width and height are both at least the given ones, i.e. the
         * format fits inside the target; a 640x480 target accepts 640x480 and 320x240 but not
         * 960x540.
         */
        public boolean isLessOrEquals(long width, long height) {
            return this.width >= width && this.height >= height;
        }

        /**
         * Clamps the target fps into the format's range: fps 30 with range 15-24 gives 24, fps 15
         * with range 20-30 gives 20, and fps 15 with range 5-30 stays 15.
         */
        public int getNearestToTargetFps(int min, int max) {
            if (fps >= min && fps <= max) {
                return fps;
            } else if (min > fps) {
                return min;
            }
            return max;
        }

        public String toString() {
            return qualityString(width, height, fps, bandwidth);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MediaQuality that = (MediaQuality) o;

            return !(bandwidth != that.bandwidth || fps != that.fps || height != that.height || width != that.width);
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            result = 31 * result + fps;
            result = 31 * result + bandwidth;
            return result;
        }
    }

    private enum CameraFacing {
        FRONT,
        REAR,
        UNKNOWN
    }

    /**
     * Camera list cached per instance on the first getVideoCaptureDevices call and not refreshed
     * afterwards.
     */
    private VideoCapture.Device[] VIDEO_CAPTURE_DEVICES = null;

    private CameraFacing targetCameraFacing;
    private MediaQuality targetMediaQuality;
    /**
     * Set when setMediaQuality runs while the connection's capture is off; cleared when
     * enableVideoCapture applies the pending quality, or by resetSettings.
     */
    private boolean targetFormatApplyDelayed;
    private boolean videoCaptureEnabled;
    private boolean audioEnabled;
    private boolean videoEnabled;
    /**
     * updateMute combines these with audioEnabled and videoEnabled: the ByUser flags hold the
     * user's choice, the other two the server's.
     */
    private boolean audioEnabledByUser;
    private boolean videoEnabledByUser;
    private boolean videoMutedByMaxProfile;

    private Context context;

    public PublishConnectionController(Connection logicConnection, Context context) {
        super(logicConnection, Connection.PubSubPattern.PUBLISH);
        this.context = context;
        // Audio and video are enabled on the connection before resetSettings derives the initial
        // mute state, camera and quality.
        logicConnection.enableAudioVideo(true, true);
        resetSettings();
    }

    @Override
    public void start(String url) {
        // Capture is re-evaluated from the current video quality setting on each start, so an
        // audio-only choice made after construction takes effect before connecting.
        Settings settings = Locator.locate(Settings.class);
        enableVideoCapture(settings.getVideoQuality() != VideoQuality.AUDIO_ONLY);
        super.start(url);
    }

    public void muteByUser(boolean audio, boolean video) {
        log("muted by user. a:" + audio + ", v:" + video);
        // The arguments mean "muted", so they are inverted into the enabled flags.
        audioEnabledByUser = !audio;
        videoEnabledByUser = !video;
        updateMute();
        postEventMessage(Event.MUTE_CHANGED_BY_USER);
    }

    public void muteByServer(boolean audio, boolean video) {
        log("muted totally. a:" + audio + ", v:" + video);
        audioEnabled = !audio;
        videoEnabled = !video;
        updateMute();
        postEventMessage(Event.MUTE_CHANGED_TOTALLY);
    }

    public void setAudioOnlyMode(boolean audioOnly) {
        enableVideoCapture(!audioOnly);
        postEventMessage(Event.MUTE_CHANGED_BY_USER);
    }

    public void setVideoMutedByMaxProfile(boolean videoMutedByMaxProfile) {
        // Only stored here; the flag reaches the connection when updateMute next runs through a
        // mute or capture change.
        this.videoMutedByMaxProfile = videoMutedByMaxProfile;
    }

    public boolean isVideoMutedByMaxProfile() {
        return videoMutedByMaxProfile;
    }

    private void updateMute() {
        // Audio goes out only when both server and user allow it; video also needs capture
        // enabled, and the max-profile flag mutes video regardless of the others.
        boolean audioMuted = !(audioEnabled && audioEnabledByUser);
        boolean videoMuted = !(videoEnabled && videoEnabledByUser && videoCaptureEnabled) || videoMutedByMaxProfile;
        mute(audioMuted, videoMuted);
    }

    private void mute(boolean audio, boolean video) {
        getConnection().muteAudioVideo(audio, video);
    }

    public void enableVideoCapture(boolean enabled) {
        log("video capture: " + enabled);
        // The delayed quality is applied only when capture goes from off to on.
        // Any other transition leaves the flag pending.
        boolean wasDisabled = enabled && !videoCaptureEnabled;
        videoCaptureEnabled = enabled;
        updateMute();
        if (wasDisabled && targetFormatApplyDelayed) {
            log("applying delayed target quality");
            targetFormatApplyDelayed = false;
            updateCameraDeviceAccordingTargetFacing();
        }
    }

    public VideoCapture.Device[] getVideoCaptureDevices() {
        if (VIDEO_CAPTURE_DEVICES == null)
            VIDEO_CAPTURE_DEVICES = VideoCapture.getVideoCaptureDevices(context);
        return VIDEO_CAPTURE_DEVICES;
    }

    public void setMediaQuality(MediaQuality mediaQuality) {
        log("target quality: " + mediaQuality);
        this.targetMediaQuality = mediaQuality;
        // Checks the connection's own capture state, not the videoCaptureEnabled field.
        if (getConnection().videoCaptureEnabled()) {
            VideoCapture.Settings captureSettings = getConnection().getVideoCapture();
            // The bandwidth limit is set before the format is chosen; the capture settings are
            // then written and the connection restarted so they take effect.
            getConnection().setConnectionConstraints(new Connection.ConnectionConstraints(targetMediaQuality.bandwidth));
            updateMediaQualityAccordingCameraPossibilities(captureSettings);
            log("setting video capture from setMediaQuality()");
            getConnection().setVideoCapture(captureSettings);
            restart();
        } else {
            log("target quality applying delayed");
            // When applied later, the format is recomputed from targetMediaQuality against the
            // camera selected at that time.
            targetFormatApplyDelayed = true;
        }
    }

    /**
     * Mutates captureSettings in place. It walks the device's formats largest first and takes the
     * first one that fits within the target size, with the target bandwidth and the nearest
     * allowed fps; for a 640x480 target and formats 1280x720, 640x480 and 320x240 it picks
     * 640x480. With no device, no formats or no fitting format, the size and rate fields keep
     * their previous values.
     */
    private void updateMediaQualityAccordingCameraPossibilities(VideoCapture.Settings captureSettings) {
        VideoCapture.Device device = captureSettings.device;

        if (device != null) {
            VideoCapture.Format[] VIDEO_CAPTURE_FORMATS = VideoCapture.getVideoCaptureFormats(device, context);
            if (VIDEO_CAPTURE_FORMATS != null && VIDEO_CAPTURE_FORMATS.length != 0) {
                Arrays.sort(VIDEO_CAPTURE_FORMATS, FORMAT_COMPARATOR);
                log("available formats: " + Strings.join(", ", Arrays.asList(VIDEO_CAPTURE_FORMATS), FORMAT_RENDERER));

                for (VideoCapture.Format regardedFormat : VIDEO_CAPTURE_FORMATS) {
                    if (targetMediaQuality.isLessOrEquals(regardedFormat.width, regardedFormat.height)) {
                        captureSettings.width = regardedFormat.width;
                        captureSettings.height = regardedFormat.height;
                        captureSettings.max_fps = targetMediaQuality.getNearestToTargetFps(regardedFormat.min_fps, regardedFormat.max_fps);
                        captureSettings.max_kbps = targetMediaQuality.bandwidth;
                        captureSettings.sdp_as_kbps = targetMediaQuality.bandwidth;

                        // Size adaptation with a 16:9 portrait ratio is switched on only when a
                        // format is chosen.
                        captureSettings.size_adaptation = true;
                        captureSettings.portrait_ratio_width = 16;
                        captureSettings.portrait_ratio_height = 9;
                        log("effective quality: " + qualityString(captureSettings.width, captureSettings.height, captureSettings.max_fps, captureSettings.max_kbps));
                        return;
                    }
                }
            }
            log("no effective format found for " + targetMediaQuality);
        } else
            log("no device provided for format search");
    }

    private void updateCameraDeviceAccordingTargetFacing() {
        VideoCapture.Settings captureSettings = getConnection().getVideoCapture();
        // May be null when no camera has the target facing; the null is still written into the
        // settings.
        VideoCapture.Device device = findDeviceWithFacing(targetCameraFacing);
        captureSettings.device = device;
        updateMediaQualityAccordingCameraPossibilities(captureSettings);
        log("setting video capture from updateCameraDeviceAccordingTargetFacing()");
        getConnection().setVideoCapture(captureSettings);
        restart();
    }

    /**
     * Returns the first camera with the requested facing, in the order the device list reports
     * them. UNKNOWN never matches, since only a null device maps to it.
     */
    private VideoCapture.Device findDeviceWithFacing(CameraFacing facing) {
        for (VideoCapture.Device device : getVideoCaptureDevices()) {
            if (getDeviceFacing(device) == facing) {
                log(VIDEO_DEVICE_RENDERER.toString(device) + " selected");
                return device;
            }
        }
        log("no device found for facing type " + facing);
        return null;
    }

    private CameraFacing getDeviceFacing(VideoCapture.Device device) {
        return device == null ? CameraFacing.UNKNOWN : (device.isFront ? CameraFacing.FRONT : CameraFacing.REAR);
    }

    public boolean isCapturingFromBehind() {
        return targetCameraFacing == CameraFacing.REAR;
    }

    public void changeCaptureDevice() {
        targetCameraFacing = getOppositeFacing(targetCameraFacing);
        updateCameraDeviceAccordingTargetFacing();
    }

    /**
     * UNKNOWN maps to FRONT, as REAR does, so switching away from an unknown facing selects the
     * front camera.
     */
    private CameraFacing getOppositeFacing(CameraFacing cameraFacing) {
        switch (cameraFacing) {
            case FRONT:
                return CameraFacing.REAR;
            case REAR:
                return CameraFacing.FRONT;
            default:
                return CameraFacing.FRONT;
        }
    }

    @Override
    public void resetSettings() {
        // Mute flags are reset through the public mute methods, which push the mute state to the
        // connection and post events, before the facing and quality defaults are set. The final
        // updateCameraDeviceAccordingTargetFacing then applies the front camera and the NORMAL
        // preset and restarts the connection.
        super.resetSettings();
        Settings settings = Locator.locate(Settings.class);

        enableVideoCapture(settings.getVideoQuality() != VideoQuality.AUDIO_ONLY);
        muteByServer(false, false);
        muteByUser(!settings.getMicDefault(), !settings.getCameraDefault());
        videoMutedByMaxProfile = false;

        targetCameraFacing = CameraFacing.FRONT;
        targetMediaQuality = obtainMediaQuality(MediaPresetLevel.Value.NORMAL);
        targetFormatApplyDelayed = false;

        getConnection().setConnectionConstraints(new Connection.ConnectionConstraints(targetMediaQuality.bandwidth));
        updateCameraDeviceAccordingTargetFacing();
    }

    /**
     * E.g. 640, 480, 30, 500 renders as "640x480@30 at 500kbps max".
     */
    private static String qualityString(long width, long height, int fps, long kbps) {
        return width + "x" + height + "@" + fps + " at " + kbps + "kbps max";
    }

    /**
     * Maps a preset level to size, fps and kbps. Any level other than the four listed gets 320x240
     * at 15 fps and 300 kbps, and NORMAL and LOW differ only in fps.
     */
    public static MediaQuality obtainMediaQuality(MediaPresetLevel.Value level) {
        switch (level) {
            case FINEST:
                return new MediaQuality(1280, 720, 30, 1000);
            case FINE:
                return new MediaQuality(960, 540, 30, 750);
            case NORMAL:
                return new MediaQuality(640, 480, 30, 500);
            case LOW:
                return new MediaQuality(640, 480, 15, 500);
            default:
                return new MediaQuality(320, 240, 15, 300);
        }
    }

    public MediaQuality getTargetMediaQuality() {
        return targetMediaQuality;
    }

    public boolean isAudioMutedByUser() {
        return !audioEnabledByUser;
    }

    public boolean isVideoMutedByUser() {
        return !videoEnabledByUser;
    }
}
