/*
 * Base for buttons whose lock follows a WebRTC connection. A state listener is registered on the
 * connection when the first button attaches and removed when the last detaches. Each connecting,
 * connected or failed callback re-pushes isLocked into the button, so subclasses that override
 * isLocked get their rule applied on every connection change. getConnection returns the logic
 * connection by default; overriding it changes which connection is watched. Idle and generic
 * connection events are ignored here.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import org.ralveto.Connection;

import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.ui.fragment.video.ButtonController;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

public abstract class VideoButtonController extends ButtonController implements ConnectionController.StateListener {

    private final WebrtcController controller;

    public VideoButtonController() {
        super();

        this.controller = Locator.locate(WebrtcController.class);
    }

    @Override
    public void attachButton(ControlWithCounterInterface newButton) {
        super.attachButton(newButton);

        // Listeners are attached on every attach while buttons exist, so onAttachListeners must
        // tolerate repeated calls.
        if (isAnyButtonAttached()) {
            onAttachListeners();
        }
    }

    protected void onAttachListeners() {
        // Removing before adding keeps one registration even after several attaches.
        getConnection().removeListener(this);
        getConnection().addListener(this);
        updateState();
    }

    @Override
    public void detachButton(ControlWithCounterInterface button) {
        super.detachButton(button);

        if (!isAnyButtonAttached()) {
            onDetachListeners();
        }
    }

    protected void onDetachListeners() {
        getConnection().removeListener(this);
    }

    private void updateState() {
        // isLocked may be overridden to compute from live state, so this call turns that result
        // into the button's stored lock.
        setLocked(isLocked());
    }

    @Override
    public boolean isLocked() {
        return super.isLocked();
    }

    protected ConnectionController getConnection() {
        return getWebrtcApi().getLogicConnection();
    }

    protected WebrtcController getWebrtcApi() {
        return controller;
    }

    @Override
    public void onConnectingStarted(ConnectionController source, boolean connectionAttemptWasInterrupted) {
        updateState();
    }

    @Override
    public void onConnected(ConnectionController source) {
        updateState();
    }

    @Override
    public void onConnectingFailed(ConnectionController source, Connection.Error error) {
        updateState();
    }

    @Override
    public void onIdleState(ConnectionController source) {
    }

    @Override
    public void onConnectionControllerEvent(ConnectionController cc, ConnectionController.Event ev) {
        // Do nothing
    }

}
