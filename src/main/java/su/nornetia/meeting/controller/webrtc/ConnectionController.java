/*
 * Wraps one Connection so that it is started, retried and stopped around a single remembered URI,
 * and hands its state changes to listeners on the main thread. start rewrites the URI using the
 * session's media-server address map, applies static NAT mappings, stores the URI for restarts and
 * resets the retry budget. From then on the Connection's state callback drives handleStateChange,
 * which sorts failures into recoverable or not, retries while budget remains, and posts listener
 * messages through the UI handler. A cellular call stops the connection and its end restarts it on
 * the stored URI. stop clears that URI, which disables restarts until a new one is supplied.
 */
package su.nornetia.meeting.controller.webrtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.ralveto.Connection;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.cellularCallStateListener.CellularCallStateListener;
import su.nornetia.meeting.soap.login.dto.IceServerDTO;
import su.nornetia.meeting.soap.login.dto.Pair;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public abstract class ConnectionController implements CellularCallStateListener.Listener {

    /**
     * Retries allowed per start: restart decrements restartCount and shouldRestart needs it above
     * zero, so from 2 the first two recoverable failures retry (2 to 1, 1 to 0) and the third
     * gives up.
     */
    private static final int RETRY_MAX = 2;
    private static final Strings.StringRenderer<IceServerDTO> ICE_SERVER_RENDERER = new IceServerStringRenderer();
    private final CellularCallStateListener ccsl = Locator.locate(CellularCallStateListener.class);

    /**
     * RECOVERABLE_ERROR is posted just before an automatic retry; UNRECOVERABLE_ERROR when the
     * controller gives up on the connection.
     */
    public enum Event {
        RECOVERABLE_ERROR, UNRECOVERABLE_ERROR, MUTE_CHANGED_BY_USER, MUTE_CHANGED_TOTALLY
    }

    /**
     * Every callback is delivered on the main looper through uiHandler; isSilent is true for a
     * connection begun by restartSilently that has not yet reached RUNNING.
     */
    public interface StateListener {
        void onConnectingStarted(ConnectionController controller, boolean isSilent);
        void onConnectingFailed(ConnectionController controller, Connection.Error lastError);
        void onIdleState(ConnectionController controller);
        void onConnected(ConnectionController controller);
        void onConnectionControllerEvent(ConnectionController controller, Event event);
    }

    private final EventDispatcher<StateListener> dispatcher = new EventDispatcher<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Connection connection;
    private final Connection.PubSubPattern pattern;

    private int restartCount = RETRY_MAX;
    /**
     * URI reused by every restart path; null means no restart happens, and getUrl exposes it.
     */
    private String restartUri;
    /**
     * Set by restartSilently; while true, postEventMessage drops events. Cleared on reaching
     * RUNNING or when the controller gives up.
     */
    private volatile boolean mSilentConnection;

    protected ConnectionController(Connection connection, Connection.PubSubPattern pattern) {
        this.connection = connection;
        this.pattern = pattern;
        // From here on, every state change of the connection goes through handleStateChange.
        this.connection.setStateChangeCallback(new MyStateChangeCallback());
        ccsl.addListener(this);
    }

    @Override
    public void onCellularCallStateChanged() {
        if (ccsl.isCallActive()) {
            // a cellular call is active
            log("stopping because of cellular call start");
            // restartUri is kept, so the end of the call can start again on it.
            connection.stop();
        } else {
            if (restartUri != null) {
                log("restarting because of cellular call end");
                // restartCount is not reset here, so this restart does not refill the retry
                // budget.
                connection.stop();
                connection.start(restartUri, pattern);
            } else {
                log("cannot restart after cellular call end");
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void setIceServers(List<IceServerDTO> servers) {
        // Logs each server as userName@url.
        log("ice servers: " + Strings.join(", ", servers, ICE_SERVER_RENDERER));
        Connection.IceServer[] iceServers = new Connection.IceServer[servers.size()];
        for (int i = 0; i < servers.size(); i++) {
            IceServerDTO dto = servers.get(i);
            iceServers[i] = new Connection.IceServer(dto.mUrl, dto.mUserName, dto.mCredential);
        }
        getConnection().updateIceServers(iceServers);
    }

    /**
     * Works in a fixed order: error classification and any retry or stop first, then one listener
     * message for the new state, so a failure's event message is queued before its failed message.
     * Example: CONNECTING_FAILED with CREATE_PEERCONNECTION posts UNRECOVERABLE_ERROR, calls
     * stop() which clears restartUri, then posts onConnectingFailed. A recoverable failure with
     * budget left posts RECOVERABLE_ERROR, restarts (blocking 500 ms on this thread), then posts
     * onConnectingFailed.
     */
    private void handleStateChange(Connection.State state, Connection.Error lastError) {
        log("state changed. New state: " + state + ", error: " + lastError);
        if (state == Connection.State.CONNECTING_FAILED
                || state == Connection.State.RUNNING_FAILED) {
            logStateChangeToAnalytics(state, lastError);
        }
        Event event = tryExtractEvent(state, lastError);
        if (event == Event.RECOVERABLE_ERROR) {
            if (shouldRestart()) {
                postEventMessage(event);
                restart();
            } else {
                mSilentConnection = false;
                postEventMessage(Event.UNRECOVERABLE_ERROR);
                log("number of retries exceeded. Stopping connection.");
                connection.stop();
            }
        }
        // A rejected handshake counts as unrecoverable but skips this block, so no event is posted
        // and restartUri is kept; listeners only get onConnectingFailed.
        if (event == Event.UNRECOVERABLE_ERROR && lastError != Connection.Error.URI_SERVER_REJECTED_HANDSHAKE) {
            mSilentConnection = false;
            postEventMessage(Event.UNRECOVERABLE_ERROR);
            log("stopping by unrecoverable error");
            stop();
        }

        switch (state) {
            case RUNNING:
                postConnectingCompletedMessage();
                break;
            case RUNNING_FAILED:
            case CONNECTING_FAILED:
                postConnectingFailedMessage(lastError);
                break;
            case CONNECTING:
                postConnectingStartedMessage();
                break;
            case IDLE:
                postIdleStateMessage();
                break;
        }
        // Cleared after the RUNNING message is posted. The connecting-started runnable uses the
        // flag value captured when it was posted.
        if (mSilentConnection && state == Connection.State.RUNNING) {
            mSilentConnection = false;
        }
    }

    /**
     * Only the two failure states produce an event; every other state returns null and triggers no
     * retry or stop.
     */
    private Event tryExtractEvent(Connection.State state, Connection.Error lastError){
        switch (state) {
            case CONNECTING_FAILED:
            case RUNNING_FAILED:
                if (isErrorRecoverable(lastError)) {
                    return Event.RECOVERABLE_ERROR;
                } else {
                    return Event.UNRECOVERABLE_ERROR;
                }
        }
        return null;
    }

    /**
     * A null error counts as recoverable; only the four listed errors are not.
     */
    private boolean isErrorRecoverable(Connection.Error lastError) {
        if (lastError != null) {
            switch (lastError) {
                case INIT_AUDIO_TRACK:
                case INIT_VIDEO_TRACK:
                case CREATE_PEERCONNECTION:
                case URI_SERVER_REJECTED_HANDSHAKE:
                    return false;
            }
        }
        return true;
    }

    private boolean shouldRestart() {
        return restartCount > 0 && canRestart();
    }

    /**
     * A retry needs a stored URI and no active cellular call; shouldRestart also needs budget
     * left.
     */
    private boolean canRestart() {
        return restartUri != null && !ccsl.isCallActive();
    }

    /**
     * The URI is corrected before it is stored, so later restarts reuse the corrected form; the
     * budget is refilled only here.
     */
    public void start(String uri) {
        applyStaticNatIfNeeded();
        uri = correctMediaUri(uri);
        restartCount = RETRY_MAX;
        restartUri = uri;
        if (connection.getState() != Connection.State.IDLE) {
            connection.stop();
        }
        log("starting " + uri);
        connection.start(uri, pattern);
    }

    private void applyStaticNatIfNeeded() {
        connection.applyStaticNat("", "");

        Api api = Locator.locate(Api.class);
        if (api.getUserSessionInfo() != null && api.getUserSessionInfo().mClientSettings != null) {
            for (Map.Entry<String, Pair> stringPairEntry :
                    api.getUserSessionInfo().mClientSettings.mMediaServerAddressMap.entrySet()) {
                if (stringPairEntry.getKey() != null && stringPairEntry.getKey().contains("rtp://")) {
                    try {
                        String host = new URI(stringPairEntry.getKey()).getHost();
                        if (host != null && Patterns.IP_ADDRESS.matcher(host).matches()) {
                            String replaceIp = null;
                            if (stringPairEntry.getValue().mB != null && stringPairEntry.getValue().mB.length() > 0) {
                                replaceIp = stringPairEntry.getValue().mB;
                            } else if (stringPairEntry.getValue().mA != null && stringPairEntry.getValue().mA.length() > 0) {
                                replaceIp = stringPairEntry.getValue().mA;
                            }
                            if (replaceIp != null) {
                                String replaceIpHost = new URI(replaceIp).getHost();
                                if (replaceIpHost != null && Patterns.IP_ADDRESS.matcher(replaceIpHost).matches()) {
                                    replaceIp = replaceIpHost;
                                }
                                if (replaceIp != null && Patterns.IP_ADDRESS.matcher(replaceIp).matches()) {
                                    connection.applyStaticNat(host, replaceIp);
                                }
                            }
                        }
                    } catch (URISyntaxException ignore) {
                    }
                }
            }
        }
    }

    private String correctMediaUri(String uri) {
        if (uri != null) {
            Api api = Locator.locate(Api.class);
            if (api.getUserSessionInfo() != null && api.getUserSessionInfo().mClientSettings != null) {
                Map<String, Pair> mapAddresses = api.getUserSessionInfo().mClientSettings.mMediaServerAddressMap;
                String hostUrl = api.getDomainInfo().mHostUrl;

                String key = null;
                String value = null;
                for (Map.Entry<String, Pair> entry : mapAddresses.entrySet()) {
                    if (uri.contains(entry.getKey())) {
                        key = entry.getKey();
                        if (entry.getValue().mB != null && entry.getValue().mB.length() > 0) {
                            value = entry.getValue().mB;
                        } else {
                            value = entry.getValue().mA;
                        }
                        // An entry whose chosen value is null keeps the search going, but key
                        // still holds the last match, so no replacement happens unless a later key
                        // matches with a value.
                        if (value != null) {
                            break;
                        }
                    }
                }
                if (key != null && value != null) {
                    uri = uri.replace(key, value.replace("<host>", hostUrl));
                }
                if (!uri.contains("://")) {
                    uri = String.format("https://%s%s", hostUrl, uri);
                }
            }
        }
        return uri;
    }

    /**
     * Each call spends one retry, including manual calls, so restartCount can go below zero. The
     * calling thread sleeps 500 ms between stop and start; if interrupted, the trace is printed
     * and the start still happens.
     */
    public boolean restart() {
        if (restartUri != null) {
            restartCount--;
            log("restarting");
            connection.stop();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connection.start(restartUri, pattern);
            return true;
        }
        return false;
    }

    /**
     * The new URI is stored as given, without correctMediaUri or NAT mapping, and the retry budget
     * is not refilled.
     */
    public boolean restart(String uri) {
        restartUri = uri;
        return restart();
    }

    /**
     * Listeners see isSilent true in onConnectingStarted and receive no events until the
     * connection reaches RUNNING or is given up.
     */
    public boolean restartSilently(String uri) {
        mSilentConnection = true;
        return restart(uri);
    }

    /**
     * Uses getState, so an IDLE connection with retries pending reads as CONNECTING and is left
     * alone, while an IDLE one with no URI reaches restart() and returns false.
     */
    public boolean restartIfNotRunning() {
        switch (getState()) {
            case RUNNING_FAILED:
            case CONNECTING_FAILED:
            case IDLE:
                return restart();
        }
        return false;
    }

    public void stop() {
        // Cleared before stopping, so failure callbacks that follow see canRestart false and do
        // not retry.
        restartUri = null;
        log("stopping");
        connection.stop();
    }

    public boolean isAudioMuted() {
        return connection.audioMuted();
    }

    public boolean isVideoMuted() {
        return connection.videoMuted();
    }

    /**
     * Reports pending retries: IDLE with budget reads as CONNECTING; IDLE with a URI, no budget
     * and no cellular call reads as CONNECTING_FAILED; otherwise IDLE, for example after stop().
     */
    public Connection.State getState() {
        Connection.State state = connection.getState();
        switch (state) {
            case IDLE:
                if (shouldRestart()) {
                    state = Connection.State.CONNECTING;
                } else if (canRestart()) {
                    state = Connection.State.CONNECTING_FAILED;
                }
                break;
        }
        return state;
    }

    public void addListener(StateListener listener) {
        dispatcher.addWeakListener(listener);
    }

    public void removeListener(StateListener listener) {
        dispatcher.removeListener(listener);
    }

    protected void postConnectingStartedMessage() {
        // Read now, on the posting thread, because handleStateChange may clear the flag before the
        // runnable runs.
        final boolean isSilent = mSilentConnection;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : dispatcher) {
                    listener.onConnectingStarted(ConnectionController.this, isSilent);
                }
            }
        });
    }

    protected void postConnectingFailedMessage(final Connection.Error lastError) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : dispatcher) {
                    listener.onConnectingFailed(ConnectionController.this, lastError);
                }
            }
        });
    }

    protected void postConnectingCompletedMessage() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : dispatcher) {
                    listener.onConnected(ConnectionController.this);
                }
            }
        });
    }

    protected void postEventMessage(final Event event) {
        log("event emitted: " + event);
        // The event is logged but not delivered while silent.
        if (mSilentConnection) return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : dispatcher) {
                    listener.onConnectionControllerEvent(ConnectionController.this, event);
                }
            }
        });
    }

    protected void postIdleStateMessage() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : dispatcher) {
                    listener.onIdleState(ConnectionController.this);
                }
            }
        });
    }

    public String getUrl() {
        return restartUri;
    }

    protected void log(String message) {
        // The pattern prefix tells publishing and subscribing controllers apart in the log.
        Debug.log(ConnectionController.class, pattern + " " + message);
    }

    private class MyStateChangeCallback implements Connection.StateChangeCallback {
        @Override
        public void stateChanged(long time, Connection.State state, Connection.Error lastError) {
            // Runs on whichever thread the Connection calls back on; handleStateChange does its
            // work there and only hands listener calls to the main thread.
            handleStateChange(state, lastError);
        }
    }

    public void resetSettings() {
    }

    private void logStateChangeToAnalytics(Connection.State state, Connection.Error lastError) {
    }
}
