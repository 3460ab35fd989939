/*
 * Declares the user preferences that can be read and written: camera and microphone defaults,
 * confirmation before leaving an event, video quality, video layout preference and auto-login,
 * each as a getter and setter pair.
 */
package su.nornetia.meeting.controller.settings;

import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;

public interface Settings {
    boolean getCameraDefault();

    void setCameraDefault(boolean isEnabled);

    boolean getMicDefault();

    void setMicDefault(boolean isEnabled);

    boolean isConfirmEventLeaving();

    void setConfirmEventLeaving(boolean isConfirmEventLeaving);

    VideoQuality getVideoQuality();

    void setVideoQuality(VideoQuality videoQuality);

    LayoutPreference.Value getVideoLayoutPreference();

    void setVideoLayoutPreference(LayoutPreference.Value value);

    boolean isAutoLoginEnabled();

    void setAutoLoginEnabled(boolean enabled);
}
