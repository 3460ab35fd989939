/*
 * Controls the microphone toggle, bound to the publish connection rather than the base class's
 * logic connection. The button is hidden for phone-only audio when audio translation is not
 * allowed. It is locked when the media state is VIDEO or NONE, or when the user may not use the
 * mic. It counts as selected only while the user has not muted audio and the button is unlocked.
 * Session model changes and connection events feed into the same selection refresh. Connection
 * callbacks are reposted to a Handler, so the refresh runs on the thread that built the
 * controller.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;
import android.os.Handler;

import org.ralveto.Connection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.soap.media.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.media.dto.MediaState;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

class MicToggleController extends VideoButtonController implements SessionController.Listener {

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this controller, so
     * the controller must be built on a Looper thread.
     */
    private	Handler	uiHandler = new Handler();

    private SessionController controller;
    private Context mContext;

    MicToggleController() {
        this.controller = Locator.locate(SessionController.class);

        updateSelection();
    }

    @Override
    public void attachButton(ControlWithCounterInterface newButton) {
        super.attachButton(newButton);

        // The base attach has already run onAttachListeners and onModelChanged by this point, so
        // this lock replaces the one derived there from the media state.
        setLocked(controller.getModel() == null || !controller.getModel().getUserParticipant().isMicAllowed());
    }

    @Override
    protected void onAttachListeners() {
        super.onAttachListeners();

        controller.addWeakListener(this);
        // Passing -1 sets every change bit, so the hidden check below runs at once for the current
        // model.
        onModelChanged(controller.getModel(), -1);
    }

    @Override
    protected void onDetachListeners() {
        super.onDetachListeners();

        controller.removeListener(this);
    }

    @Override
    public void onConnectingStarted(final ConnectionController source, final boolean connectionAttemptWasInterrupted) {
        super.onConnectingStarted(source, connectionAttemptWasInterrupted);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    @Override
    public void onConnected(final ConnectionController source) {
        super.onConnected(source);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    @Override
    public void onConnectingFailed(final ConnectionController source, final Connection.Error error) {
        super.onConnectingFailed(source, error);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    private void updateSelection() {
        // Selection depends on the lock, so every path that changes the lock must be followed by
        // this call to keep the highlight consistent.
        setSelected(getWebrtcApi().getPublishConnection().isAudioMutedByUser() == false && isMicEnabledInVcs());
    }

    @Override
    public void onClick(float touchSize) {
        // A locked button means the mic is unavailable, so the click explains why instead of
        // toggling.
        if(!isMicEnabledInVcs()) {
            AlertDialogsHelper.createBuilder(mContext)
                    .setMessage(R.string.msgAudioDisabledByModerator)
                    .setNeutralButton(R.string.ok, null)
                    .show();

        } else {
            PublishConnectionController c = getWebrtcApi().getPublishConnection();
            // Only the audio flag is flipped; the current video mute state is passed back
            // unchanged.
            c.muteByUser(!c.isAudioMutedByUser(), c.isVideoMutedByUser());
        }
    }

    @Override
    public void onSessionStateChanged(SessionController source, Object oldState) {

    }

    @Override
    public void onModelChanged(SessionModel model, int changemask) {
        // Bits 1 and 4 of the mask trigger the visibility check. Example: -1 & 5 = 5, so it runs.
        if ((changemask & 5) > 0) {
            boolean isleave = model != null
                    &&	model.getMediaRoomInfo().mCurrentSession.mAudioTranslationType.mValue ==
                        ConferenceTemplateAudioTranslationType.Value
                                .PHONE_ONLY &&
                        !model.getMediaRoomInfo().mAudioTranslationAllowed;
            setHidden(isleave);
        }

        // With no model or no media state, the previous lock is kept as it is.
        if (model != null && model.getCurrentState() != null) {
            MediaState.Value state = model.getCurrentState();
            setLocked(state == MediaState.Value.VIDEO || state == MediaState.Value.NONE);
        }

        updateSelection();
    }

    @Override
    public void onConnectionControllerEvent(ConnectionController source, ConnectionController.Event event) {
        switch (event) {
            case MUTE_CHANGED_BY_USER:
            case MUTE_CHANGED_TOTALLY:
                updateSelection();
                break;
        }
    }

    @Override
    public void onIdleState(ConnectionController source) {

    }

    public void setContext(Context c) {
        mContext = c;
    }

    @Override
    protected ConnectionController getConnection() {
        return getWebrtcApi().getPublishConnection();
    }

    private boolean isMicEnabledInVcs() {
        // Mic availability is read from the button lock alone, with no separate server flag.
        return !isLocked();
    }

}
