/*
 * Lazily builds one ConferenceListControllerImpl starting at today and returns it from every
 * obtain until reset. reset recycles it and clears the field, so the next obtain builds a new one.
 * All three methods synchronize on the factory.
 */
package su.nornetia.meeting.controller.conferenceList;

import su.nornetia.meeting.util.IVCSCalendar;

public class ConferenceListControllerFactoryImpl implements ConferenceListControllerFactory {
    private volatile ConferenceListController controller;

    @Override
    public synchronized ConferenceListController obtain() {
        if (controller == null) {
            controller = new ConferenceListControllerImpl(IVCSCalendar.today());
        }
        return controller;
    }

    @Override
    public synchronized boolean isHoldsAnObject() {
        return controller != null;
    }

    @Override
    public synchronized void reset() {
        if (controller != null) {
            controller.recycle();
            controller = null;
        }
    }
}
