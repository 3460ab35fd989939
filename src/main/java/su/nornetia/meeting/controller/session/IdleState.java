/*
 * Resting state of the session controller, reported as IDLE with no model. join() begins a new
 * JoiningState, while stop() and leave() do nothing.
 */
package su.nornetia.meeting.controller.session;

import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.util.Locator;

class IdleState extends SessionControllerImpl.State {
    public IdleState(SessionControllerImpl impl) {
        super(impl);
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.IDLE;
    }

    @Override
    void join() {
        getImpl().changeState(new JoiningState(getImpl()));
    }

    @Override
    void onStart() {
        super.onStart();
        // Entering idle stops the publish, subscribe and content connections, so no media from an
        // earlier session outlives a leave or a failed join.
        WebrtcController webrtcController = Locator.locate(WebrtcController.class);
        webrtcController.getPublishConnection().stop();
        webrtcController.getSubscribeConnection().stop();
        webrtcController.getContentConnection().stop();
    }

    @Override
    void stop() {
    }

    @Override
    SessionModel getModel() {
        return null;
    }

    @Override
    void leave() {
        // We are already in the desired state.
    }
}
