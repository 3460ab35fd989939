/*
 * Lets callers read the current WebrtcStats and register listeners that are called when it
 * updates.
 */
package su.nornetia.meeting.controller.statistics;

public interface WebrtcStatsController {
    interface Listener {
        void onWebrtcStatsUpdated(WebrtcStats stats);
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);

    WebrtcStats getStats();
}
