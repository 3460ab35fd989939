/*
 * Delivers repeating ticks to listeners on the Android Handler's thread by reposting one runnable
 * every tickDelayMs. Adding the first listener starts the loop, and the loop ends by itself once a
 * tick finds no listeners.
 */
package su.nornetia.meeting.controller.ticker;

import android.os.Handler;

import su.nornetia.meeting.util.EventDispatcher;

public class TickerImpl implements Ticker {

    private static final int DEFAULT_TICK_DELAY_MS = 300;

    private Handler handler = new Handler();
    private EventDispatcher<Listener> dispatcher = new EventDispatcher<Listener>();

    private final int tickDelayMs;

    public TickerImpl() {
        tickDelayMs = DEFAULT_TICK_DELAY_MS;
    }

    public TickerImpl(int tickDelayMs) {
        this.tickDelayMs = tickDelayMs;
    }

    @Override public void addListener(Listener listener) {
        // Only the step from no listeners to one starts ticking. Removing any pending run first
        // keeps a single loop alive, and the first tick is posted without delay.
        boolean wasEmpty = !dispatcher.haveListeners();
        dispatcher.addWeakListener(listener);
        if (wasEmpty) {
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        dispatcher.removeListener(listener);
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With the default 300 ms, ticks come at about 0, 300 and 600 ms. After the last
            // removeListener, the loop stops only when the next run finds nobody.
            if (dispatchTick()) {
                handler.postDelayed(this, tickDelayMs);
            }
        }
    };

    private boolean dispatchTick() {
        boolean dispatched = false;

        for (Listener listener : dispatcher) {
            listener.onTick();
            dispatched = true;
        }

        return dispatched;
    }
}
