/*
 * Drives the camera-switch button on the publish connection. It is hidden when no capture device
 * exists. The label names the camera the next click would switch to. In audio-only video quality,
 * a click explains that the camera is disabled instead of switching it. Label updates wait until
 * setContext provides a context.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

public class SwitchCameraController extends VideoButtonController {

    private Context context;

    public SwitchCameraController() {
        setIconResId(R.drawable.selector_change_cam_fs);
    }

    @Override
    protected ConnectionController getConnection() {
        return getWebrtcApi().getPublishConnection();
    }

    public void setContext(Context c) {
        context = c;

        updateText();
    }

    @Override
    public void attachButton(ControlWithCounterInterface newButton) {
        if (newButton != null && !isAnyButtonAttached()) {
            // Visibility is decided once, when the first button attaches. Example: zero capture
            // devices, so length < 1, so hidden.
            setHidden(getWebrtcApi().getPublishConnection().getVideoCaptureDevices().length < 1);

            updateText();
        }
        super.attachButton(newButton);
    }

    @Override
    public void onClick(float touchSize) {
        Settings s = Locator.locate(Settings.class);
        // Audio-only is read from Settings on every click, so a later quality change takes effect
        // without re-attaching.
        if (s.getVideoQuality() != VideoQuality.AUDIO_ONLY) {
            PublishConnectionController c = getWebrtcApi().getPublishConnection();
            c.changeCaptureDevice();

            // The label is refreshed right after the switch so it names the camera that is now
            // off.
            updateText();
        } else {
            if (context != null) {
                AlertDialogsHelper.createBuilder(context)
                        .setMessage(R.string.enableCameraInAudioOnlyModeMessage)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }
    }

    private void updateText() {
        if (context != null) {
            PublishConnectionController pc = getWebrtcApi().getPublishConnection();
            // When the front camera is active, the label offers the rear camera, and the reverse.
            if (pc.isCapturingFromBehind() == false) {
                setText(context.getString(R.string.switchToRearCamera));

            } else {
                setText(context.getString(R.string.switchToFrontFacingCamera));
            }
        }
    }
}
