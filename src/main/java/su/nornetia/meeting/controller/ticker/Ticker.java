/*
 * Lets listeners subscribe to a repeating onTick callback.
 */
package su.nornetia.meeting.controller.ticker;

public interface Ticker {

    void addListener(Listener listener);
    void removeListener(Listener listener);

    interface Listener {
        void onTick();
    }

}
