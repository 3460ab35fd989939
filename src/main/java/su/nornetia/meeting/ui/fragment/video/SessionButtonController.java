/*
 * Ties a ButtonController to the session. It listens to SessionController only while at least one
 * button is attached, and it recomputes the lock from isLockedByAncestor on each session state
 * change.
 */
package su.nornetia.meeting.ui.fragment.video;

import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

/**
 * Session Button Controller
 *
 */
public abstract class SessionButtonController extends ButtonController implements SessionController.Listener {
    private SessionController sessionController = Locator.locate(SessionController.class);

    @Override
    public void attachButton(ControlWithCounterInterface buttonInterface) {
        // On the first attach, the listener is registered and both callbacks run once (null data,
        // change mask -1), so the state is current before the button is synced.
        if (buttonInterface != null && !isAnyButtonAttached()) {
            sessionController.addWeakListener(this);
            onSessionStateChanged(sessionController, null);
            onModelChanged(sessionController.getModel(), -1);
        }
        super.attachButton(buttonInterface);
    }

    @Override
    public void detachButton(ControlWithCounterInterface buttonInterface) {
        super.detachButton(buttonInterface);
        // The listener is dropped once the last button is detached.
        if (!isAnyButtonAttached()) {
            sessionController.removeListener(this);
        }
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object data) {
        setLocked(isLockedByAncestor());
    }

    @Override
    public void onModelChanged(SessionModel model, int changes) {
    }

    public SessionController getSessionController() {
        return sessionController;
    }

    /**
     * @return true if by some reason some parent in the hierarchy is locked
     */
    protected boolean isLockedByAncestor() {
        // The base default keeps buttons unlocked; subclasses override it to lock them.
        return false;
    }
}
