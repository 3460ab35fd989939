/*
 * Stores the Settings values in a private SharedPreferences file named by PACKAGE, fetched lazily
 * through getPreferences from the Application found by Locator. Boolean getters supply a default
 * when a key is absent, and enum values are kept as their constant names and parsed back with
 * valueOf. Setters write with apply(), so the in-memory value changes at once while the disk write
 * happens in the background.
 */
package su.nornetia.meeting.controller.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class SettingsImpl implements Settings {
    private static final String PACKAGE = "settings";
    private static final String CAMERA_ENABLED = "camera_enabled";
    private static final String MIC_ENABLED = "mic_enabled";
    private static final String CONFIRM_EVENT_LEAVING = "confirm_event_leaving";
    private static final String VIDEO_QUALITY = "video_quality";
    private static final String VIDEO_LAYOUT_PREFERENCE = "video_layout_preference";
    private static final String AUTO_LOGIN = "auto_login";

    /**
     * Null until the first getPreferences call, then cached and reused for every later read and
     * write.
     */
    private SharedPreferences preferences;

    @Override
    public boolean getCameraDefault() {
        // When the key was never written, the default comes from the enableCameraByDefault boolean
        // resource rather than a fixed value.
        return getPreferences().getBoolean(CAMERA_ENABLED, Locator.locate(Application.class).getResources().getBoolean(R.bool.enableCameraByDefault));
    }

    @Override
    public void setCameraDefault(boolean isEnabled) {
        getPreferences().edit().putBoolean(CAMERA_ENABLED, isEnabled).apply();
    }

    @Override
    public boolean getMicDefault() {
        return getPreferences().getBoolean(MIC_ENABLED, true);
    }

    @Override
    public void setMicDefault(boolean isEnabled) {
        getPreferences().edit().putBoolean(MIC_ENABLED, isEnabled).apply();
    }

    @Override
    public boolean isConfirmEventLeaving() {
        return getPreferences().getBoolean(CONFIRM_EVENT_LEAVING, true);
    }

    @Override
    public void setConfirmEventLeaving(boolean isConfirmEventLeaving) {
        getPreferences().edit().putBoolean(CONFIRM_EVENT_LEAVING, isConfirmEventLeaving).apply();
    }

    @Override
    public VideoQuality getVideoQuality() {
        try {
            // An unset key reads as the empty string, which matches no constant, so valueOf throws
            // and the catch logs it and returns MEDIUM; a stored name that matches no current
            // constant takes the same path.
            return VideoQuality.valueOf(getPreferences().getString(VIDEO_QUALITY, ""));
        } catch (IllegalArgumentException e) {
            CrashlyticsService.logException(e);
            return VideoQuality.MEDIUM;
        }
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {
        // Stores name() so the getter can parse it back with valueOf; a null argument throws
        // NullPointerException here.
        getPreferences().edit().putString(VIDEO_QUALITY, videoQuality.name()).apply();
    }

    @Override
    public LayoutPreference.Value getVideoLayoutPreference() {
        try {
            // Same parse-or-fallback scheme as getVideoQuality, falling back to DEFAULT when the
            // key is unset or unknown.
            return LayoutPreference.Value.valueOf(getPreferences().getString(VIDEO_LAYOUT_PREFERENCE, ""));
        } catch (IllegalArgumentException e) {
            CrashlyticsService.logException(e);
            return LayoutPreference.Value.DEFAULT;
        }
    }

    @Override
    public void setVideoLayoutPreference(LayoutPreference.Value value) {
        getPreferences().edit().putString(VIDEO_LAYOUT_PREFERENCE, value.name()).apply();
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return getPreferences().getBoolean(AUTO_LOGIN, true);
    }

    @Override
    public void setAutoLoginEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(AUTO_LOGIN, enabled).apply();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            final Application application = Locator.locate(Application.class);
            preferences = application.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        }

        return preferences;
    }
}
