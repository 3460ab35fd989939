/*
 * Polls WebRTC statistics for the publish, subscribe and content connections every two seconds on
 * a dedicated worker thread, and hands the shared WebrtcStats object to listeners on the main
 * thread. Connection state callbacks from the publish and subscribe controllers drive the
 * lifecycle: the first onConnected creates the worker thread and a fresh WebrtcStatsImpl, a
 * connecting attempt or failure clears one connection's figures, and onIdleState tears everything
 * down once no connection is RUNNING. Reports come back through one StatisticsCallback shared by
 * the three connections and are merged into mWebrtcStats, which is null while polling is stopped.
 */
package su.nornetia.meeting.controller.statistics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.ralveto.Connection;

import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.ContentConnectionController;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.controller.webrtc.SubscribeConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.StatisticsUtils;

public class WebrtcStatsControllerImpl implements WebrtcStatsController, ConnectionController.StateListener {

    /**
     * Multiplied by 1000 to give the 2000 ms delay passed to postDelayed.
     */
    private static final long UPDATE_PERIOD_IN_SECONDS = 2;
    private static final boolean SEND_STATS_TO_LOG = false;

    /**
     * Listeners are added through addWeakListener and are iterated both on the worker thread and
     * in onIdleState.
     */
    final EventDispatcher<Listener> listenerDispatcher = new EventDispatcher<>();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * triggers them.
     */
    final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in start and set to null in stop; readers copy it into a local first, so a null
     * check and the calls after it use the same object.
     */
    WebrtcStats mWebrtcStats;
    /**
     * Keeps repeated onConnected calls from starting extra worker threads; reset in stop.
     */
    private boolean mThreadStarted = false;
    Handler mWorkerThreadHandler;

    /**
     * Reschedules itself before doing any work, so one run per period keeps going until stop
     * removes the pending callback.
     */
    private final Runnable mUpdateStatisticsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWorkerThreadHandler != null) {
                mWorkerThreadHandler.postDelayed(this, 1000 * UPDATE_PERIOD_IN_SECONDS);
            }

            // Statistics are requested only from RUNNING connections; the reports arrive through
            // the callback set in the constructor, not as a return value here.
            if (mPublishControllerConnection.getState() == Connection.State.RUNNING) {
                mPublishControllerConnection.requestStatistics();
            }
            if (mSubscribeControllerConnection.getState() == Connection.State.RUNNING) {
                mSubscribeControllerConnection.requestStatistics();
            }
            if (mContentControllerConnection.getState() == Connection.State.RUNNING) {
                mContentControllerConnection.requestStatistics();

            }
            // stop may set the field to null from another thread; the local keeps both updates
            // below on one object.
            final WebrtcStats stats = mWebrtcStats;
            if (stats != null) {
                stats.setMemoryUsage(StatisticsUtils.getMemoryUsagePercentage());
            }
            if (stats != null) {
                stats.setCpuUsage(StatisticsUtils.getCpuUsagePercentage());
            }

            // Every listener is notified on each period, even when no new report has arrived, each
            // through its own post to the UI thread.
            for (Listener listener : listenerDispatcher) {
                notifyListener(listener);
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so a WebrtcController must already be
     * registered with Locator when this class is created.
     */
    final Connection mPublishControllerConnection = Locator.locate(WebrtcController.class).getPublishConnection()
            .getConnection();
    final Connection mSubscribeControllerConnection = Locator.locate(WebrtcController.class).getSubscribeConnection()
            .getConnection();
    final Connection mContentControllerConnection = Locator.locate(WebrtcController.class).getContentConnection()
            .getConnection();

    public WebrtcStatsControllerImpl() {

        // One callback serves all three connections; updateStats receives only the time and the
        // report, not which connection sent it.
        final Connection.StatisticsCallback statisticsCallback = new Connection.StatisticsCallback() {
            @Override
            public void statisticsReady(long time, Connection.StatisticsReport report) {
                // Reports with one value or none are dropped; for example, a values array of
                // length 1 returns here without touching the stats.
                if (report == null || report.values == null || report.values.length <= 1) {
                    return;
                }

                // A report that arrives after stop finds the field null and is discarded.
                final WebrtcStats stats = mWebrtcStats;
                if (stats != null) {
                    stats.updateStats(time, report);
                }
            }
        };

        mPublishControllerConnection.setStatisticsCallback(statisticsCallback);
        mSubscribeControllerConnection.setStatisticsCallback(statisticsCallback);
        mContentControllerConnection.setStatisticsCallback(statisticsCallback);

        // Only these two controllers deliver state events, and those events are what start, clear
        // and stop the polling.
        Locator.locate(WebrtcController.class).getPublishConnection().addListener(this);
        Locator.locate(WebrtcController.class).getSubscribeConnection().addListener(this);
    }

    void notifyListener(final Listener listener) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the posted runnable runs, not when it is posted, so a
                // listener notified right after stop receives null.
                listener.onWebrtcStatsUpdated(mWebrtcStats);
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        // A new listener is notified at once with the current stats, which is null if polling has
        // not started.
        listenerDispatcher.addWeakListener(listener);
        notifyListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listenerDispatcher.removeListener(listener);
    }

    @Override
    public WebrtcStats getStats() {
        return mWebrtcStats;
    }

    /**
     * The first run is posted before mWebrtcStats is assigned, so that run may see null and skip
     * the CPU and memory update; its null check covers this.
     */
    private void start() {
        HandlerThread thread = new HandlerThread("UpdateStatisticsThread");
        thread.start();
        mWorkerThreadHandler = new Handler(thread.getLooper());
        mWorkerThreadHandler.post(mUpdateStatisticsRunnable);

        mWebrtcStats = new WebrtcStatsImpl();
        mThreadStarted = true;
    }

    /**
     * The pending poll is removed first, then a quit is posted so the looper ends after work
     * already queued. On API 18+ quitSafely lets messages that are already due finish, while quit
     * on older versions discards pending ones.
     */
    private void stop() {

        if (mWorkerThreadHandler != null) {
            final Handler workerHandler = mWorkerThreadHandler;
            workerHandler.removeCallbacks(mUpdateStatisticsRunnable);
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        workerHandler.getLooper().quitSafely();
                    } else {
                        workerHandler.getLooper().quit();
                    }
                }
            });
        }
        // The old object gets UNKNOWN_VALUE (-1) for CPU and memory before it is dropped, so
        // anyone still holding it sees -1 instead of stale percentages.
        if (mWebrtcStats != null) {
            mWebrtcStats.setCpuUsage(WebrtcStats.UNKNOWN_VALUE);
            mWebrtcStats.setMemoryUsage(WebrtcStats.UNKNOWN_VALUE);
            mWebrtcStats = null;
        }
        mThreadStarted = false;
    }

    /**
     * Does nothing while polling is stopped, because mWebrtcStats is then null.
     */
    private void clearPublishConnectionStats() {
        if (mWebrtcStats != null) {
            mWebrtcStats.clearStats(WebrtcStats.ConnectionType.PUBLISH);
        }
    }
    private void clearSubscribeConnectionStats() {
        if (mWebrtcStats != null) {
            mWebrtcStats.clearStats(WebrtcStats.ConnectionType.SUBSCRIBE);
        }
    }

    private void clearContentConnectionStats() {
        if (mWebrtcStats != null) {
            mWebrtcStats.clearStats(WebrtcStats.ConnectionType.CONTENT);
        }
    }

    static String statsToString(Connection.StatisticsReport statsReport) {
        String message = "";
        if (statsReport != null) {
            if (statsReport.type != null) {
                message += "Type: " + statsReport.type.toString() + "; ";
            }
            if (statsReport.values != null && statsReport.values.length > 0) {
                for (Connection.StatisticsValue value : statsReport.values) {
                    message += value.name + ": " + value.value + "; ";
                }
            }
        }
        return message;
    }

    @Override
    public void onConnectionControllerEvent(ConnectionController controller, ConnectionController.Event event) {

    }

    /**
     * Clears only the type of the connection being (re)connected, so its old figures are not shown
     * while it comes up.
     */
    @Override
    public void onConnectingStarted(ConnectionController controller, boolean isReconnect) {
        if (controller instanceof PublishConnectionController) {
            clearPublishConnectionStats();
        }
        else if (controller instanceof SubscribeConnectionController) {
            clearSubscribeConnectionStats();
        }
        else if (controller instanceof ContentConnectionController) {
            clearContentConnectionStats();
        }
    }

    /**
     * The first controller to connect starts polling; later ones reuse the running thread.
     */
    @Override
    public void onConnected(ConnectionController controller) {
        if (!mThreadStarted) {
            start();
        }
    }

    /**
     * A failed attempt clears only that connection's figures; polling keeps running for the
     * others.
     */
    @Override
    public void onConnectingFailed(ConnectionController controller, Connection.Error error) {
        if (controller instanceof PublishConnectionController) {
            clearPublishConnectionStats();
        }
        else if (controller instanceof SubscribeConnectionController) {
            clearSubscribeConnectionStats();
        }
        else if (controller instanceof ContentConnectionController) {
            clearContentConnectionStats();
        }
    }

    @Override
    public void onIdleState(ConnectionController controller) {
        // Stops only when polling is running and none of the three connections is RUNNING; for
        // example, an idle publish connection with a RUNNING subscribe connection keeps polling.
        if (mThreadStarted &&
                mPublishControllerConnection.getState() != Connection.State.RUNNING &&
                mSubscribeControllerConnection.getState() != Connection.State.RUNNING &&
                mContentControllerConnection.getState() != Connection.State.RUNNING) {
            stop();
        }
        // Listeners are notified whether or not polling stopped; after a stop they receive null.
        for (Listener listener : listenerDispatcher) {
            notifyListener(listener);
        }
    }
}
