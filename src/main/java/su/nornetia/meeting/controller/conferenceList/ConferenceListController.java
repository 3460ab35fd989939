/*
 * Contract between the conference list's loader and its views. Callers read the loading state and
 * the model, steer loading by visible time, selected day and query, and can retry, reinitialise or
 * recycle. Listeners hear about state changes, model changes described as a Transaction, and
 * selected-day changes.
 */
package su.nornetia.meeting.controller.conferenceList;

import java.util.List;

import su.nornetia.meeting.util.IVCSCalendar;

public interface ConferenceListController {
    enum State {
        IDLE,
        LOADING,
        ERROR
    }

    State getState();

    ConferenceListModel getModel();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setVisibleDayTime(IVCSCalendar dayTime, Object sender);

    void setVisibleTime(IVCSCalendar start, IVCSCalendar end, Object sender);

    void reinit();

    void recycle();

    String getQuery();

    void setQuery(String filter);

    IVCSCalendar getSelectedDayTime();

    boolean isDayLoaded(IVCSCalendar day);

    boolean willLoadFromPast();

    boolean willLoadFromFuture();

    void retryLoading();

    void resetToIdle();

    public interface Listener {
        void onConferenceListControllerStateChanged(ConferenceListController controller);

        void onConferenceListControllerModelChanged(ConferenceListController controller, Transaction transaction);

        void onSelectedDayChanged(ConferenceListController controller, Object sender);
    }

    /**
     * Describes one model update as lists of new, deleted and changed sessions.
     */
    public interface Transaction {
        List<SessionWrapper> getNewSessions();

        List<SessionWrapper> getDeletedSessions();

        List<SessionWrapper> getChangedSessions();

        int getChangesCount();
    }
}
