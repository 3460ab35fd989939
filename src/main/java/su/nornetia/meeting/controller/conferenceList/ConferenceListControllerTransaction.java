/*
 * Collects the sessions added, changed and deleted since the controller last handed a batch to its
 * listeners. It is delivered whole and then replaced by a new instance rather than cleared.
 */
package su.nornetia.meeting.controller.conferenceList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class ConferenceListControllerTransaction implements ConferenceListController.Transaction {

    private List<SessionWrapper> newSessions = new LinkedList<SessionWrapper>();
    private List<SessionWrapper> changedSessions = new LinkedList<SessionWrapper>();
    private List<SessionWrapper> deletedSessions = new LinkedList<SessionWrapper>();

    ConferenceListControllerTransaction() {
    }

    void addNewSession(SessionWrapper session) {
        newSessions.add(session);
    }

    void addDeletedSession(SessionWrapper session) {
        deletedSessions.add(session);
    }

    void addChangedSession(SessionWrapper session) {
        changedSessions.add(session);
    }

    @Override
    public List<SessionWrapper> getNewSessions() {
        // Returns a read-only view over the live list, not a snapshot.
        return Collections.unmodifiableList(newSessions);
    }

    @Override
    public List<SessionWrapper> getDeletedSessions() {
        return Collections.unmodifiableList(deletedSessions);
    }

    @Override
    public List<SessionWrapper> getChangedSessions() {
        return Collections.unmodifiableList(changedSessions);
    }

    @Override
    public int getChangesCount() {
        // Duplicates count each time, so a session recorded twice adds two.
        return newSessions.size() + changedSessions.size() + deletedSessions.size();
    }
}
