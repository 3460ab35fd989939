/*
 * Obtains a list controller, reports whether one is held, and discards it.
 */
package su.nornetia.meeting.controller.conferenceList;

public interface ConferenceListControllerFactory {

    ConferenceListController obtain();

    boolean isHoldsAnObject();

    void reset();
}
