/*
 * Drives the camera toggle in the video controls. The button is selected only while the user's
 * published video can actually go out, and a click either flips the user's video mute on the
 * publish connection or shows a dialog explaining why video can't be turned on. Session model
 * changes set the locked and hidden flags, and connection events recompute the selection. Because
 * the selection reads the lock, the lock has to be updated first.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;
import android.os.Handler;

import org.ralveto.Connection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.MediaState;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

class VideoToggleController extends VideoButtonController implements SessionController.Listener {
    private SessionController controller = Locator.locate(SessionController.class);
    /**
     * Bound to the looper of the thread that builds this controller; connection callbacks post
     * their selection updates through it so they run on that thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Used only to build the alert dialogs in onClick, so setContext has to be called before a
     * click that needs a dialog.
     */
    private Context mContext;


    VideoToggleController() {
        // Sets the initial selection so the button shows the current mute state before any
        // callback arrives.
        updateSelection();
    }


    @Override
    public void attachButton(ControlWithCounterInterface button) {
        super.attachButton(button);

        // Hidden when the publish connection reports no capture devices, for example an empty
        // array of length 0.
        setHidden(getWebrtcApi().getPublishConnection().getVideoCaptureDevices().length <= 0);
        // Locked while there is no session model or the own participant may not use the camera;
        // isVideoEnabledInVcs reads this lock as the moderator switch.
        setLocked(controller.getModel() == null
                || !controller.getModel().getUserParticipant().isCamAllowed());
    }

    @Override
    public void onConnectingStarted(ConnectionController connection, boolean repeat) {
        super.onConnectingStarted(connection, repeat);

        // The update is posted rather than run inline so the selection changes on the handler's
        // thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    @Override
    public void onConnected(ConnectionController connection) {
        super.onConnected(connection);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    @Override
    public void onConnectingFailed(ConnectionController connection, Connection.Error error) {
        super.onConnectingFailed(connection, error);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    @Override
    public void onClick(float associatedX) {
        // Restrictions are checked in order: audio-only quality or max-profile mute first, then
        // the moderator lock. The mute state changes only when none of them applies.
        if (isInAudioOnlyMode() || isVideoMutedByMaxProfile()) {
            AlertDialogsHelper.createBuilder(mContext)
                    .setMessage(R.string.enableCameraInAudioOnlyModeMessage)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        } else if (!isVideoEnabledInVcs()) {
            AlertDialogsHelper.createBuilder(mContext)
                    .setMessage(R.string.msgVideoDisabledByModerator)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        } else {
            PublishConnectionController connection = getWebrtcApi().getPublishConnection();
            // Keeps the current audio mute and inverts only the video flag, so audio muted with
            // video on becomes audio muted with video off.
            connection.muteByUser(connection.isAudioMutedByUser(), !connection.isVideoMutedByUser());
        }
    }

    @Override
    protected void onAttachListeners() {
        super.onAttachListeners();
        // Registers for session model changes, which drive the lock and hidden state.
        controller.addWeakListener(this);
    }

    @Override
    protected void onDetachListeners() {
        super.onDetachListeners();
        controller.removeListener(this);
    }



    @Override
    public void onModelChanged(SessionModel model, int changeType) {
        if (model != null) {
            MediaState.Value state = model.getCurrentState();
            if (state != null) {
                // AUDIO or NONE locks the button and any other state unlocks it; a null model or
                // null state keeps the previous lock.
                setLocked(state == MediaState.Value.AUDIO || state == MediaState.Value.NONE);
            }
        }

        // Runs after the lock update because updateSelection reads the lock through
        // isVideoEnabledInVcs.
        updateSelection();

        setHidden(getWebrtcApi().getPublishConnection().getVideoCaptureDevices().length <= 0);
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object state) {
    }

    @Override
    public void onConnectionControllerEvent(ConnectionController controller, ConnectionController.Event event) {
        // Only mute changes affect the selection; all other events are ignored.
        switch (event) {
            case MUTE_CHANGED_TOTALLY:
            case MUTE_CHANGED_BY_USER:
                updateSelection();
                break;
        }
    }

    @Override
    public void onIdleState(ConnectionController controller) {
    }


    private void updateSelection() {
        // Any restriction forces the button off even when the user's own video mute flag is clear;
        // otherwise it follows that flag.
        if (!isVideoMutedByMaxProfile() && !isInAudioOnlyMode() && isVideoEnabledInVcs()) {
            PublishConnectionController connection = getWebrtcApi().getPublishConnection();
            setSelected(!connection.isVideoMutedByUser());
        } else {
            setSelected(false);
        }
    }

    @Override
    protected ConnectionController getConnection() {
        return getWebrtcApi().getPublishConnection();
    }

    private boolean isVideoEnabledInVcs() {
        // Stands for whether the meeting allows video, using the lock set from participant
        // permission and media state.
        return !isLocked();
    }

    private boolean isInAudioOnlyMode() {
        return Locator.locate(Settings.class).getVideoQuality() == VideoQuality.AUDIO_ONLY;
    }

    private boolean isVideoMutedByMaxProfile() {
        return getWebrtcApi().getPublishConnection().isVideoMutedByMaxProfile();
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
