/*
 * A session button controller whose click asks the registered Interface to confirm a session stop.
 * It does so only when an interface is set and the current model exists and reports that it can be
 * stopped. The click distance fraction is ignored.
 */
package su.nornetia.meeting.ui.fragment.video;

import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.util.Locator;

public class SessionStopController
    extends SessionButtonController {

    public static interface Interface {
        void askForSessionStop();
    }

    private Interface anInterface;

    public void setInterface(Interface anInterface) {
        this.anInterface = anInterface;
    }

    private final SessionController sessionController = Locator.locate(SessionController.class);

    @Override
    public void onClick(float distanceFraction) {
        if (anInterface != null) {
            if (isSessionCanBeStopped()) {
                anInterface.askForSessionStop();
            }
        }
    }


    /**
     * Reads the model at call time, so it returns false whenever there is no current session.
     */
    public boolean isSessionCanBeStopped() {
        SessionModel model = sessionController.getModel();
        return (model != null) && model.isStopable();
    }

}
