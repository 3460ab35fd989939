/*
 * Runs one WebRTC peer connection per instance, either publishing the local camera and microphone
 * or subscribing to remote media, and does its signaling over a single HTTPS POST. The POST body
 * carries the local offer SDP and the ICE candidates gathered so far. The reply is read as a
 * stream of JSON objects that carry the answer SDP and the remote candidates. Public API methods
 * record settings under the object's monitor and post work to one shared single-threaded
 * peerConnectionExecutor, while per-run output and input executors do the blocking HTTP work.
 * State and statistics callbacks go out on a second shared thread. initializeAndroidContext must
 * be called before start, and a stop finishes only once both HTTP workers have gone idle.
 */
package org.ralveto;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

/**
 * All mutable instance state is read and written under this object's monitor. Work that touches
 * the WebRTC objects is funnelled through the shared peerConnectionExecutor so it runs in posting
 * order, whichever thread requested it.
 */
public class Connection {
    private static final String CLASS_TAG = "RALVETO.Connection";
    /**
     * Connect timeout in milliseconds, applied to the HTTPS connection before the POST is opened.
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Read timeout in milliseconds. Each blocking read of the streamed reply may wait this long
     * before the reader thread fails and reports CONNECTING_FAILED.
     */
    private static final int RECEIVE_TIMEOUT = 30000;
    /**
     * Added with the value "true" as an optional constraint when startInternal creates the peer
     * connection.
     */
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_LEVEL_CONTROL_CONSTRAINT = "levelControl";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    /**
     * Matched against a=rtpmap lines by a case-sensitive regex in preferCodec, so the spelling
     * must equal the SDP's codec name exactly.
     */
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";

    /**
     * Shared by every instance, so ids are unique per process and start at 1.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);
    /**
     * Created on peerConnectionExecutor by initializeAndroidContextInternal. startInternal is
     * queued on that same single thread after the initialization task, so the factory exists by
     * the time it is used.
     */
    private static PeerConnectionFactory peerConnectionFactory = null;
    /**
     * Flipped before the initialization task runs, so start() accepts calls as soon as
     * initializeAndroidContext has returned true.
     */
    private static final AtomicBoolean androidContextInitialized = new AtomicBoolean(false);
    private static Context context = null;
    /**
     * Its EGL context is handed to every SurfaceViewRenderer that setVideoRender initializes, so
     * all renderers share one context.
     */
    private static EglBase rootEglBase;
    /**
     * One thread for all connections, so WebRTC callbacks, API requests and teardown of every
     * instance run strictly one after another.
     */
    private static final ScheduledExecutorService peerConnectionExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Keeps listener code off the peer connection thread. State changes and statistics reach
     * listeners in the order they were queued.
     */
    private static final ScheduledExecutorService stateAndStatisticsCallbacksExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * CONNECTING is reported at each start, RUNNING when ICE connects and RUNNING_FAILED when ICE
     * fails. IDLE is reported on an ICE disconnect and again once stopInternal finishes teardown.
     * CONNECTING_FAILED covers setup, signaling and HTTP errors.
     */
    public enum State {
        IDLE,
        CONNECTING,
        CONNECTING_FAILED,
        RUNNING,
        RUNNING_FAILED
    }

    /**
     * Paired with a State in each callback. Non-failure states carry NONE, and CONNECTING_FAILED
     * carries the stage that failed.
     */
    public enum Error {
        NONE,
        INIT_AUDIO_TRACK,
        INIT_VIDEO_TRACK,
        CREATE_PEERCONNECTION,
        NETWORK_ISNT_AVAILABLE,
        URI_SERVER_DOESNT_ANSWER,
        URI_SERVER_REJECTED_HANDSHAKE
    }

    /**
     * A static NAT rule for remote candidates. A remote candidate containing src is copied with
     * dst in its place, and an empty dst means such candidates are dropped.
     */
    public static class AppliedNatIp {
        public String src;
        public String dst;
    }

    /**
     * Invoked on stateAndStatisticsCallbacksExecutor with this connection's id, so one listener
     * can serve several connections.
     */
    public interface StateChangeCallback {
        void stateChanged(final long id, final State state, final Error error);
    }

    /**
     * Limits applied to the SDP, where -1 means unset. Only the video limit is read, through
     * maxVideoBitrateKbps(), which falls back to 500 kbps.
     */
    public static class ConnectionConstraints {
        private int maxVideoBitrateKbps = -1;
        private int maxAudioBitrateKbps = -1;

        public ConnectionConstraints(int maxVideoBitrateKbps, int maxAudioBitrateKbps) {
            this.maxVideoBitrateKbps = maxVideoBitrateKbps;
            this.maxAudioBitrateKbps = maxAudioBitrateKbps;
        }

        /**
         * Leaves the audio limit at -1, i.e. unset.
         */
        public ConnectionConstraints(int maxVideoBitrateKbps) {
            this(maxVideoBitrateKbps, -1);
        }

        public void setMaxVideoBitrateKbps(int value) {
            maxVideoBitrateKbps = value;
        }
        public void setMaxAudioBitrateKbps(int value) {
            maxAudioBitrateKbps = value;
        }
    }

    /**
     * Taken from the shared counter at construction and never changed, so it stays valid across
     * restarts.
     */
    private final long id = idCounter.incrementAndGet();
    /**
     * Grows a ".<id>" suffix in the constructor, gains a pattern suffix in start() and loses it in
     * stop(). HTTP worker threads read it through getInstanceTag().
     */
    private String INSTANCE_TAG = "RALVETO.Connection";

    /**
     * Rebuilt by startInternal on each run: a publisher offers to receive nothing, a subscriber
     * offers to receive audio and video.
     */
    private MediaConstraints sdpMediaConstraints;
    /**
     * width, height and max_fps must all be positive before startInternal builds a capturer from
     * them.
     */
    private VideoCapture.Settings videoCaptureSettings;
    private VideoRender.Settings videoRenderSettings;
    /**
     * Filled by onIceCandidateInternal and drained by getLocalCandidates when the POST body is
     * built. Null until the first candidate arrives.
     */
    private LinkedList<IceCandidate> localCandidates;
    /**
     * Buffers remote candidates until the remote SDP is applied. It is set back to null each time
     * the buffered entries are handed to the peer connection.
     */
    private LinkedList<IceCandidate> remoteCandidates;
    /**
     * The enabled flags choose which media startInternal sets up and which codecs are preferred,
     * and take effect only at a start. The muted flags only toggle existing tracks.
     */
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    private boolean audioMuted = false;
    private boolean videoMuted = false;

    /**
     * UNDEFINED means no run is requested. start() sets the pattern and stop() clears it, and
     * getServerUrl treats UNDEFINED as stopped.
     */
    private PubSubPattern pattern = PubSubPattern.UNDEFINED;
    private StateChangeCallback stateChangeCallback;
    /**
     * Updated synchronously by callStateChangeCallback and returned by getState().
     */
    private State state = State.IDLE;
    /**
     * These three WebRTC states are recorded and logged as they change, and stopInternal resets
     * them to null.
     */
    private PeerConnection.IceGatheringState iceGatheringState = null;
    private PeerConnection.IceConnectionState iceConnectionState = null;
    private PeerConnection.SignalingState signalingState = null;

    private VideoCapturer videoCapturer;
    /**
     * When false, startInternal still creates the capturer but does not start capturing.
     * enableVideoCapture can start it later.
     */
    private boolean videoCaptureEnabled = true;
    private boolean videoRenderEnabled = true;

    /**
     * Both observers only repost each WebRTC callback to peerConnectionExecutor, so the handlers
     * run under the monitor on that thread.
     */
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();
    private PeerConnection peerConnection;
    private MediaConstraints pcConstraints;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private VideoRenderer videoRenderer;
    private VideoTrack remoteVideoTrack;

    private String server;
    /**
     * Set when start() is called while a stop is still completing. The stopInternal call that
     * finishes teardown then runs startInternal immediately.
     */
    private boolean shallStart = false;
    /**
     * Read only when startInternal builds the RTCConfiguration, so updateIceServers affects the
     * next start, not a running connection.
     */
    private final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * Changed by applyStaticNat on caller threads and copied under the monitor by the HTTP reader
     * before each candidate is checked.
     */
    private final List<AppliedNatIp> appliedNatIp = new ArrayList<>();
    private RtpSender localVideoSender = null;
    private MediaStream localMediaStream;
    private MediaStream remoteMediaStream;
    private MediaConstraints audioConstraints;

    /**
     * The flags become true only when setting that description succeeded. The SDP fields hold the
     * rewritten descriptions, and both are cleared by stopInternal.
     */
    private SessionDescription localSdp;
    private SessionDescription remoteSdp;
    private boolean localSdpFlag = false;
    private boolean remoteSdpFlag = false;

    /**
     * True from the moment a task is queued on the matching HTTP executor until that task calls
     * its reset method. stopInternal completes only when both are false.
     */
    private boolean httpOutputExecutorWorks = false;
    private boolean httpInputExecutorWorks = false;

    /**
     * True from a stop or failure until stopInternal finishes teardown. Unlike pattern, it also
     * covers internal failures where the caller never called stop().
     */
    private boolean isStopped = false;
    private HttpsURLConnection httpConnect;
    private OutputStream httpOutputStream;
    private InputStream httpInputStream;
    private ScheduledExecutorService httpOutputExecutor;
    private ScheduledExecutorService httpInputExecutor;

    /**
     * Starts with both limits unset, so video is limited to 500 kbps until
     * setConnectionConstraints supplies a value.
     */
    private ConnectionConstraints connectionConstraints = new ConnectionConstraints(-1, -1);

    /**
     * A name and value pair copied from one entry of a WebRTC stats report.
     */
    public static class StatisticsValue {
        public String name;
        public String value;
        public StatisticsValue() {
            this("", "");
        }

        public StatisticsValue(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * A copy of one WebRTC StatsReport that keeps its id, type and timestamp and holds its values
     * as StatisticsValue entries.
     */
    public static class StatisticsReport {
        public final String id;
        public final String type;
        public final double timestamp;
        public StatisticsValue[] values;

        public StatisticsReport(String id, String type, double timestamp, StatisticsValue[] values) {
            this.id = id;
            this.type = type;
            this.timestamp = timestamp;
            this.values = values;
        }
    }

    /**
     * Called once per report on stateAndStatisticsCallbacksExecutor. A single requestStatistics
     * call may produce several calls.
     */
    public interface StatisticsCallback {
        void statisticsReady(long id, StatisticsReport statisticsReport);
    }

    private StatisticsCallback statisticsCallback;

    public Connection() {
        // Tags become RALVETO.Connection.<id>. Ids start at 1 because the counter is incremented
        // before use.
        Log.d(INSTANCE_TAG = INSTANCE_TAG + "." + id, "constructor");
        // Every instance starts with this single public STUN server. updateIceServers replaces the
        // whole list.
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
    }

    /**
     * Runs once per process on peerConnectionExecutor. The stored context is what
     * getCameraEnumerator uses when a publisher builds its capturer.
     */
    private static void initializeAndroidContextInternal(Context context) {
        Log.v(CLASS_TAG, "initializeAndroidCon\u0435textInternal: " + context);

        // Initialize android context
        Connection.context = context;
        rootEglBase = EglBase.create();

        // Initialize the global static instance of the PeerConnectionFactory
        if (!PeerConnectionFactory.initializeAndroidGlobals(
                context, true, true,
                true)) {
            Log.e(CLASS_TAG, "initializeAndroidGlobals returns false");
        }

        peerConnectionFactory = new PeerConnectionFactory();
        Log.d(CLASS_TAG, "initializeAndroidContextInternal: PeerConnection factory created");
    }

    /**
     * Lets the HTTP worker threads read the tag under the monitor while start() and stop() may be
     * rewriting it.
     */
    private synchronized String getInstanceTag() {
        return INSTANCE_TAG;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods that do something with local/remote candidates list
    // -----------------------------------------------------------------------------------------------------------------
    private synchronized void addRemoteIceCandidatesInternal() {
        Log.d(INSTANCE_TAG, "addRemoteIceCandidatesInternal");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "addRemoteIceCandidatesInternal: connection is stopped");
            return;
        }

        // it's a check that peerConnection wasn't destroyed
        if (peerConnection == null) {
            Log.d(INSTANCE_TAG, "addRemoteIceCandidatesInternal: peerConnection is equal to null");
            return;
        }

        try {
            if (remoteCandidates != null && remoteCandidates.size() != 0) {
                for (IceCandidate candidate : remoteCandidates) {
                    Log.d(INSTANCE_TAG, "addRemoteIceCandidatesInternal: add remote candidate\n\t" + candidate.toString());
                    peerConnection.addIceCandidate(candidate);
                }
            } else {
                Log.d(INSTANCE_TAG, "addRemoteIceCandidatesInternal: there are no remote candidates in the list");
            }
            // Clearing the list keeps a candidate from being added twice. For example, if two
            // candidates are buffered before the first queued task runs, that task adds both and
            // the second task finds the list null and only logs.
            remoteCandidates = null;
        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "addRemoteIceCandidatesInternal: adding remote IceCandidate failed: " + e.getMessage());
            CrashlyticsService.logException(e);
            // The failure is reported before isStopped is set, and stopInternal then tears down.
            // isStopped is cleared again only once both HTTP workers are idle.
            callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
            isStopped = true;
            stopInternal();
        }
    }

    /**
     * Called from the HTTP reader thread. A false result tells the reader that the connection is
     * stopping and it should quit reading.
     */
    private synchronized boolean addRemoteCandidate(IceCandidate candidate) {
        Log.d(INSTANCE_TAG, "addRemoteCandidate");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "addRemoteCandidate: returns false, connection is stopped");
            return false;
        }

        if (remoteCandidates == null) {
            remoteCandidates = new LinkedList<IceCandidate>();
        }
        remoteCandidates.add(candidate);

        // Before the answer is applied the candidate only waits in the list, and
        // onSetSuccessInternal flushes it. After that, each new candidate queues its own flush.
        if (remoteSdpFlag) {
            peerConnectionExecutor.execute(new Runnable() {public void run() { addRemoteIceCandidatesInternal(); }});
        }

        Log.d(INSTANCE_TAG, "addRemoteCandidate: returns true");
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods that do something with local/remote SDP
    // -----------------------------------------------------------------------------------------------------------------
    private synchronized void setRemoteSdpInternal() {
        // The answer is rewritten the same way as the local offer before it is applied. Opus goes
        // first in the audio section and VP8 first in the video section, and the video section is
        // limited to the constraints' max video bitrate, or 500 kbps when none is set.
        Log.d(INSTANCE_TAG, "setRemoteSdpInternal");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "setRemoteSdpInternal: connection is stopped");
            return;
        }

        // it's a check that peerConnection wasn't destroyed
        if (peerConnection == null) {
            Log.d(INSTANCE_TAG, "setRemoteSdpInternal: peerConnection is equal to null");
            return;
        }

        try {
            String sdpDescription = remoteSdp.description;
            if (audioEnabled)
                sdpDescription = preferCodec(sdpDescription, AUDIO_CODEC_OPUS, true);
            if (videoEnabled)
                sdpDescription = preferCodec(sdpDescription, VIDEO_CODEC_VP8, false);
            // The same video limit as in the offer.
            sdpDescription = setBandwidth(sdpDescription, maxVideoBitrateKbps());
            // The stored remoteSdp is replaced by the rewritten copy, so later checks see what was
            // actually applied.
            remoteSdp = new SessionDescription(remoteSdp.type, sdpDescription);
            Log.d(INSTANCE_TAG, "setRemoteSdpInternal: set remote " + remoteSdp.type + "\n" + remoteSdp.description);
            // Success comes back through sdpObserver as onSetSuccessInternal, which treats it as
            // the remote case because getRemoteDescription is then non-null.
            peerConnection.setRemoteDescription(sdpObserver, remoteSdp);
        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "setRemoteSdpInternal: create PeerConnection failed: " + e.getMessage());
            CrashlyticsService.logException(e);
            callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
            isStopped = true;
            stopInternal();
        }
    }

    /**
     * Stores the answer and queues setRemoteSdpInternal. A second answer in the same run throws,
     * and the reader's catch turns that into CONNECTING_FAILED.
     */
    private synchronized boolean setRemoteSdp(SessionDescription remoteSdp) {
        Log.d(INSTANCE_TAG, "setRemoteSdp");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "setRemoteSdp: returns false, connection is stopped");
            return false;
        }

        if (this.remoteSdp != null) {
            throw new RuntimeException("Double SDP field in server answer");
        }
        this.remoteSdp = remoteSdp;

        peerConnectionExecutor.execute( new Runnable() {public void run() { setRemoteSdpInternal(); }} );

        Log.d(INSTANCE_TAG, "setRemoteSdp: returns true");
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods that get/send some data to the server
    // -----------------------------------------------------------------------------------------------------------------
    private synchronized OutputStream getHttpOutputStream() throws IOException {
        Log.d(INSTANCE_TAG, "getHttpOutputStream");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "getHttpOutputStream: returns null, connection is stopped");
            return null;
        }

        if (httpConnect == null) {
            throw new RuntimeException("Connection isn't stopped but HTTP connect is null");
        }

        if (httpOutputStream == null) {
            httpOutputStream = httpConnect.getOutputStream();
        }

        return httpOutputStream;
    }

    /**
     * The lock is released around the blocking getInputStream call so that stop(), WebRTC
     * callbacks and other API methods are not held up while the server replies.
     */
    private InputStream getHttpInputStream() throws IOException {
        HttpsURLConnection connect;
        synchronized (this) {
            Log.d(INSTANCE_TAG, "getHttpInputStream");

            if (isStopped) {
                Log.d(INSTANCE_TAG, "getHttpInputStream: returns null, connection is stopped");
                return null;
            }

            if (httpConnect == null) {
                throw new RuntimeException("Connection isn't stopped but HTTP connect is null");
            }

            if (httpInputStream != null) {
                return httpInputStream;
            }
            connect = httpConnect;
        }

        // The stream is opened once and reused. Opening it completes the POST and waits for
        // the reply outside the lock. Each later read may wait up to RECEIVE_TIMEOUT.
        InputStream inputStream = connect.getInputStream();

        // A stop may have happened while waiting. In that case the fresh stream is not stored and
        // the caller gets null, as if the stop came first.
        synchronized (this) {
            if (isStopped) {
                Log.d(INSTANCE_TAG, "getHttpInputStream: returns null, connection is stopped");
                return null;
            }
            httpInputStream = inputStream;
            return httpInputStream;
        }
    }

    /**
     * Marks the reader as finished. If a stop is pending, either requested here or earlier, it
     * queues another stopInternal, because the earlier one had to wait for this flag.
     */
    private synchronized void resetHttpInputExecutorWorks(boolean stop) {
        Log.d(INSTANCE_TAG, "resetHttpInputExecutorWorks: " + stop);
        httpInputExecutorWorks = false;
        if (stop) {
            isStopped = true;
        }
        if (isStopped) {
            // Example: stop() ran stopInternal while the reader was blocked, so teardown waited.
            // Disconnecting made the read fail, and the catch path reaches here, queueing a
            // stopInternal that now finds both flags false and reports IDLE.
            peerConnectionExecutor.execute( new Runnable() {public void run() { stopInternal(); }} );
        }
    }

    /**
     * Runs on httpInputExecutor for the rest of the run. It reads the streamed reply, cuts it into
     * brace-balanced top-level JSON objects and sends each one to either the SDP or the candidate
     * path.
     */
    private void threadHttpInputInternal() {   // has it's own instance tag
        String INSTANCE_TAG = getInstanceTag();

        Log.d(INSTANCE_TAG, "threadHttpInputInternal");
        try {
            InputStream inputStream = getHttpInputStream();
            if (inputStream == null) {
                Log.d(INSTANCE_TAG, "httpConnectInternal: connection is stopped, don't read from server");
                resetHttpInputExecutorWorks(true);
                return;
            }

            byte[] buffer = new byte[1024];
            String response = new String();
            int read = 0;   // int count of bytes successfully read from the input stream
            int fr;         // index of '{' in the response string fragment
            int to = 0;     // index of following '}' in the response string fragment
            boolean sdpFlag = false;    // flag of only once sdp appending
            int iceCounter = 0;         // count of added ice candidates (counter is used only to detect the absence of candidates)

            // The loop ends when the server closes the stream or a read throws. A read timeout
            // lands in the catch below.
            while ((read = inputStream.read(buffer)) != -1)
            {
                response += new String(buffer, 0, read);
                // fr and to are positions in the current response text, which is re-scanned from
                // index 0 after each read because the consumed part has been cut off.
                fr = 0;     // index of '{' in the response string
                to = 0;     // index of following '}' in the response string
                int depth = 0;    // nesting level of '{'

                // process all JSON objects that were found in the nearest response fragment
                for (int i = 0, len = response.length(); i < len; i++)
                {
                    if (response.charAt(i) == '{') {
                        // Only the outermost '{' marks a start. In {"candidate":{"sdpMid":"0"}}
                        // the inner object raises depth to 2, and the object ends only when depth
                        // returns to 0 at the final '}'.
                        if (depth++ == 0) {
                            fr = i;
                        }
                    } else
                    if ((response.charAt(i) == '}') && (depth > 0)) {
                        if (--depth == 0) {
                            to = i + 1;
                            String responseJson = response.substring(fr, to);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseJson);
                            } catch (Exception e) {
                                CrashlyticsService.log(INSTANCE_TAG, "threadHttpInputInternal: incorrect json field in server answer " + responseJson);
                                CrashlyticsService.logException(e);
                            }
                            if (jsonObject != null) {
                                // optString gives an empty string when the key is absent, so a
                                // non-empty value marks the answer object.
                                String sdpFromObject = jsonObject.optString("sdp");
                                if (!sdpFromObject.isEmpty())   // is is a SDP field from the server answer?
                                {
                                    // It's a protection against repeated sdp appending with newline
                                    // because only candidates get from server must be repeated in this case
                                    if (sdpFlag) {
                                        throw new RuntimeException("Double SDP field in server answer");
                                    }
                                    else {
                                        sdpFlag = true;
                                    }
                                    SessionDescription remoteSdp = new SessionDescription(
                                            SessionDescription.Type.ANSWER,
                                            sdpFromObject);
                                    Log.d(INSTANCE_TAG, "threadHttpInputInternal: receives remote " + remoteSdp.type + "\n" + remoteSdp.description);
                                    if (!setRemoteSdp(remoteSdp)) {
                                        Log.d(INSTANCE_TAG, "threadHttpInputInternal: connection is stopped, don't wait remote candidates from server");
                                        resetHttpInputExecutorWorks(true);
                                        return;
                                    }
                                } else {
                                    // Any object without sdp must hold a candidate object with
                                    // sdpMid, sdpMLineIndex and candidate. A missing field throws
                                    // inside the try and only that candidate is skipped.
                                    jsonObject = jsonObject.optJSONObject("candidate");
                                    if (jsonObject != null) {
                                        try {
                                            String id = jsonObject.getString("sdpMid");
                                            int label = jsonObject.getInt("sdpMLineIndex");
                                            String candidate = jsonObject.getString("candidate");
                                            IceCandidate remoteIceCandidate = new IceCandidate(id, label, candidate);

                                            // It's a protection against adding candidates of private IP
                                            boolean deleteCandidateFlag = false;
                                            List<AppliedNatIp> natSnapshot;
                                            // A copy is taken under the monitor because
                                            // applyStaticNat may change the list on another thread
                                            // during the loop.
                                            synchronized (Connection.this) {
                                                natSnapshot = new ArrayList<>(appliedNatIp);
                                            }
                                            for (AppliedNatIp appliedNat: natSnapshot) {
                                                String toReplace = appliedNat.src + " ";
                                                // An empty dst means candidates containing src are
                                                // dropped. They still go through the remaining rules
                                                // first, so other rules may add rewritten copies.
                                                if (appliedNat.dst.isEmpty()) {     // all candidates for this IP must be dropped
                                                    if (candidate.indexOf(toReplace) != -1) {
                                                        deleteCandidateFlag = true;
                                                        Log.d(INSTANCE_TAG, "onIceGatheringChangeToCompleteInternal: remote candidate "
                                                                + remoteIceCandidate.toString() + " is deleted according to static NAT IP list");
                                                    }
                                                }
                                                else {
                                                    String newCandidate = candidate.replace(toReplace, appliedNat.dst + " ");
                                                    if (newCandidate != candidate) {    // we changed src to dst
                                                        IceCandidate natIceCandidate = new IceCandidate(id, label, newCandidate);
                                                        Log.d(INSTANCE_TAG, "onIceGatheringChangeToCompleteInternal: remote candidate "
                                                                + natIceCandidate.toString() + "is added according to static NAT IP list");
                                                        if (!addRemoteCandidate(natIceCandidate)) {
                                                            Log.d(INSTANCE_TAG, "threadHttpInputInternal: connection is stopped, don't wait next remote candidates from server");
                                                            resetHttpInputExecutorWorks(true);
                                                            return;
                                                        }
                                                        iceCounter++;
                                                    }
                                                }
                                            }

                                            // The continue resumes the character scan after this
                                            // object, so the original candidate is not added.
                                            if (deleteCandidateFlag) {
                                                continue;
                                            }

                                            Log.d(INSTANCE_TAG, "onIceGatheringChangeToCompleteInternal: receives remote candidate " + remoteIceCandidate.toString());
                                            if (!addRemoteCandidate(remoteIceCandidate)) {
                                                Log.d(INSTANCE_TAG, "threadHttpInputInternal: connection is stopped, don't wait next remote candidates from server");
                                                resetHttpInputExecutorWorks(true);
                                                return;
                                            }
                                            // Counts rewritten and original candidates alike. It
                                            // only decides whether the warning after the loop is
                                            // logged.
                                            iceCounter++;
                                        } catch (Exception e) {
                                            CrashlyticsService.log(INSTANCE_TAG, "threadHttpInputInternal: incorrect candidate field in server answer " + responseJson);
                                            CrashlyticsService.logException(e);
                                        }
                                    } else {
                                        CrashlyticsService.log(INSTANCE_TAG, "threadHttpInputInternal: unrecognizable json field in server answer " + responseJson);
                                    }
                                }
                            }
                        }   // if (--depth == 0)
                    }   // if (response.charAt(i) == '}')
                }   // for (int i = 0; i < len; i++)
                // Keeps only the unfinished tail for the next read. With {"a":1}{"b" in the
                // buffer, to is 7 and {"b" is kept.
                if (to > 0) {
                    response = response.substring(to);
                }
            }   // while ((read = ...

            // The loop has ended with the stream closed. A reply with no SDP object is a failure,
            // while a reply without candidates only logs a warning.
            if (read == -1) {
                if (!sdpFlag) {
                    throw new RuntimeException("There is no SDP field in server answer");
                }
                if (iceCounter == 0) {
                    Log.w(INSTANCE_TAG, "threadHttpInputInternal: any candidate was not added");
                }
            }
            // A normal end only clears the reader flag. The peer connection keeps running on the
            // candidates already handed over.
            resetHttpInputExecutorWorks(false);

        } catch (Exception e) {
            // Errors caused by a stop already underway, such as a read failing after stopInternal
            // disconnected, are not reported. The reader flag is always cleared.
            synchronized (Connection.this) {
                if (!isStopped) {
                    CrashlyticsService.log(INSTANCE_TAG, "threadHttpInputInternal: " + e.getMessage());
                    CrashlyticsService.logException(e);
                    callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
                }
                resetHttpInputExecutorWorks(true);
            }
        }
    }

    /**
     * Returns null once stop() has cleared the pattern. That is how the output worker learns,
     * before connecting, that the run was cancelled.
     */
    private synchronized URL getServerUrl() throws MalformedURLException {
        Log.d(INSTANCE_TAG, "getServerUrl");

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.d(INSTANCE_TAG, "getServerUrl: returns null, connection is stopped");
            return null;
        }

        if (server == null) {
            throw new RuntimeException("Connection isn't stopped but server is null");
        }

        Log.d(INSTANCE_TAG, "getServerUrl: returns '" + server + "'");
        return new URL(server);
    }

    /**
     * Allows one HTTP connection per run. While stopping, the new connection is refused and left
     * unstored.
     */
    private synchronized boolean setHttpConnect(HttpsURLConnection connection) {
        Log.d(INSTANCE_TAG, "setHttpConnect: " + connection);

        if (isStopped) {
            Log.d(INSTANCE_TAG, "setHttpConnect: returns false, connection is stopped");
            return false;
        }

        if (httpConnect != null) {
            throw new RuntimeException("HTTP connect is already set");
        }
        httpConnect = connection;

        Log.d(INSTANCE_TAG, "setHttpConnect: returns true");
        return true;
    }

    /**
     * Mirrors resetHttpInputExecutorWorks for the output worker. When a stop is pending, the
     * requeued stopInternal completes the teardown that waited on this flag.
     */
    private synchronized void resetHttpOutputExecutorWorks(boolean stop) {
        Log.d(INSTANCE_TAG, "resetHttpOutputExecutorWorks: " + stop);
        httpOutputExecutorWorks = false;
        if (stop) {
            isStopped = true;
        }
        if (isStopped) {
            peerConnectionExecutor.execute( new Runnable() {public void run() { stopInternal(); }} );
        }
    }

    private synchronized boolean getLocalSdpFlag() {
        return localSdpFlag;
    }

    private void sendLocalCandidatesHttpOutputInternal() {
    }

    /**
     * First task on httpOutputExecutor in each run, queued by startInternal in parallel with
     * building the peer connection. It sets up the HTTPS POST, and the network connection itself
     * is made when the output stream is first requested.
     */
    private void httpConnectHttpOutputInternal() {
        String INSTANCE_TAG = getInstanceTag();
        Log.d(INSTANCE_TAG, "httpConnectHttpOutputInternal");
        try {
            URL serverUrl = getServerUrl();
            if (serverUrl == null) {
                Log.d(INSTANCE_TAG, "httpConnectHttpOutputInternal: connection is stopped, don't connect to server");
                resetHttpOutputExecutorWorks(true);
                return;
            }

            HttpsURLConnection connection = (HttpsURLConnection) serverUrl.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(RECEIVE_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            if (!setHttpConnect(connection)) {
                Log.d(INSTANCE_TAG, "httpConnectHttpOutputInternal: connection is stopped, close HTTP");
                resetHttpOutputExecutorWorks(true);
                return;
            }

            Log.d(INSTANCE_TAG, "httpConnectHttpOutputInternal: connect HTTP - OK");

            // Decided under the monitor together with onSetSuccessInternal. If the local SDP is
            // already set, this worker sends it and stays busy. Otherwise it goes idle, and
            // onSetSuccessInternal, which sees httpConnect set and the worker idle, queues the
            // send, so the offer is sent once.
            boolean sendNow;
            synchronized (Connection.this) {
                sendNow = getLocalSdpFlag();
                if (!sendNow) {
                    resetHttpOutputExecutorWorks(false);
                }
            }
            if (sendNow) {
                sendLocalSdpHttpOutputInternal();
            }
        } catch (Exception e) {
            synchronized (Connection.this) {
                if (!isStopped) {
                    CrashlyticsService.log(INSTANCE_TAG, "httpConnectHttpOutputInternal: connect HTTP failed: " + e.getMessage());
                    CrashlyticsService.logException(e);
                    callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
                }
                resetHttpOutputExecutorWorks(true);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods that do something with PeerConnection
    // -----------------------------------------------------------------------------------------------------------------
    private synchronized void startInternal() {
        Log.d(INSTANCE_TAG, "startInternal");
        callStateChangeCallback(State.CONNECTING, Error.NONE);
        if (isStopped) {
            Log.d(INSTANCE_TAG, "startInternal: connection is stopped");
            return;
        }

        // A fresh executor for each run, because stopInternal shuts down and drops the previous
        // one.
        httpOutputExecutor = Executors.newSingleThreadScheduledExecutor();
        httpOutputExecutor.execute( new Runnable() {public void run() { httpConnectHttpOutputInternal(); }} );
        httpOutputExecutorWorks = true;

        try {
            PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
            // TCP candidates are allowed, candidates are gathered once rather than continually,
            // and the certificate key type is ECDSA.
            rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
            rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA;

            pcConstraints = new MediaConstraints();
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "true"));

            // From here on pcObserver may receive callbacks. Each one is queued behind this task,
            // because this method holds the executor thread.
            peerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, pcConstraints, pcObserver);
            if (peerConnection == null) {
                throw new RuntimeException("Create Peerconnection failed.");
            }

            localMediaStream = peerConnectionFactory.createLocalMediaStream("RALVETO.Android");
            if (localMediaStream == null) {
                throw new RuntimeException("Create Peerconnection Media Stream failed.");
            }

        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "startInternal: " + e.getMessage());
            CrashlyticsService.logException(e);
            callStateChangeCallback(State.CONNECTING_FAILED, Error.CREATE_PEERCONNECTION);
            isStopped = true;
            stopInternal();
            return;
        }

        // Only a publisher builds local tracks. A subscriber adds an empty local stream and asks
        // to receive media in the offer.
        if (pattern == PubSubPattern.PUBLISH) {
            if (audioEnabled) {
                try {
                    audioConstraints = new MediaConstraints();

                    audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
                    if (audioSource == null) {
                        throw new RuntimeException("Create Audio Source failed.");
                    }

                    localAudioTrack = peerConnectionFactory.createAudioTrack("RALVETO.Android.Audio0", audioSource);
                    if (localAudioTrack == null) {
                        throw new RuntimeException("Create Local Audio Track failed.");
                    }

                    localAudioTrack.setEnabled(audioEnabled);
                    localMediaStream.addTrack(localAudioTrack);
                } catch (Exception e) {
                    CrashlyticsService.log(INSTANCE_TAG, "startInternal: " + e.getMessage());
                    CrashlyticsService.logException(e);
                    callStateChangeCallback(State.CONNECTING_FAILED, Error.INIT_AUDIO_TRACK);
                    isStopped = true;
                    stopInternal();
                    return;
                }
            } // if (audioEnabled)

            if (videoEnabled) {
                try {
                    // Without capture settings the publisher goes on without video, and only the
                    // log shows it. Settings that are present but invalid fail the connection
                    // instead.
                    if (videoCaptureSettings != null) {
                        if ((videoCaptureSettings.width > 0) && (videoCaptureSettings.height > 0) && (videoCaptureSettings.max_fps > 0)) {
                            CameraEnumerator enumerator = getCameraEnumerator(true, context);
                            final String[] deviceNames = enumerator.getDeviceNames();
                            if (deviceNames == null || deviceNames.length == 0) {
                                throw new RuntimeException("Create of PeerConnection Media Stream failed.");
                            } else {
                                videoCapturer = null;
                                // The camera is chosen in this order: the device named in the
                                // settings, then the first front-facing one, then the first
                                // listed. If the settings name an absent camera, a phone with back
                                // and front cameras gets the front one.
                                for (String deviceName : deviceNames) {
                                    if (deviceName.compareTo(videoCaptureSettings.device.name) == 0) {
                                        videoCapturer = enumerator.createCapturer(deviceName, null);
                                        break;
                                    }
                                }
                                if (videoCapturer == null) {
                                    for (String deviceName : deviceNames) {
                                        if (enumerator.isFrontFacing(deviceName)) {
                                            videoCapturer = enumerator.createCapturer(deviceName, null);
                                            break;
                                        }
                                    }
                                }
                                if (videoCapturer == null) {
                                    videoCapturer = enumerator.createCapturer(deviceNames[0], null);
                                }
                            }

                            videoSource = peerConnectionFactory.createVideoSource(videoCapturer);
                            if (videoSource == null) {
                                throw new RuntimeException("Create Video Source failed.");
                            }
                            // The source output is limited to the requested width, height and
                            // frame rate.
                            videoSource.adaptOutputFormat((int)videoCaptureSettings.width,
                                    (int)videoCaptureSettings.height,
                                    videoCaptureSettings.max_fps);
                            // With capture disabled the capturer exists but is idle, and
                            // enableVideoCaptureInternal can start it later with the same
                            // settings.
                            if (videoCaptureEnabled) {
                                videoCapturer.startCapture((int)videoCaptureSettings.width,
                                        (int)videoCaptureSettings.height,
                                        videoCaptureSettings.max_fps);
                            }
                            videoSource.adaptOutputFormat((int)videoCaptureSettings.width,
                                    (int)videoCaptureSettings.height,
                                    videoCaptureSettings.max_fps);

                            localVideoTrack = peerConnectionFactory.createVideoTrack("RALVETO.Android.Video0", videoSource);
                            if (localVideoTrack == null) {
                                throw new RuntimeException("Create Local Video Track failed.");
                            }

                            localMediaStream.addTrack(localVideoTrack);

                            // The first sender whose track is of kind video is stored in
                            // localVideoSender.
                            for (RtpSender rtpSender: peerConnection.getSenders()) {
                                if (rtpSender.track() != null) {
                                    if (rtpSender.track().kind().equals("video")) {
                                        Log.d(INSTANCE_TAG, "Found video sender.");
                                        localVideoSender = rtpSender;
                                        break;
                                    }
                                }
                            }
                        } else {
                            throw new RuntimeException("Video capture settinf have invalid fields.");
                        }
                    } else {
                        Log.e(INSTANCE_TAG, "startInternal: video is enabled but video capture settings are not set, video will be disabled");
                    }
                } catch (Exception e) {
                    CrashlyticsService.log(INSTANCE_TAG, "startInternal: " + e.getMessage());
                    CrashlyticsService.logException(e);
                    callStateChangeCallback(State.CONNECTING_FAILED, Error.INIT_VIDEO_TRACK);
                    isStopped = true;
                    stopInternal();
                    return;
                }
            }   // if (videoEnabled)
        }   // if (pattern == PubSubPattern.PUBLISH)

        try {
            // Both patterns add the local stream; for a subscriber it holds no tracks.
            if (!peerConnection.addStream(localMediaStream)) {
                throw new RuntimeException("Local stream isn't added.");
            }

            sdpMediaConstraints = new MediaConstraints();

            // A publisher's offer declines to receive audio and video, and a subscriber's offer
            // asks for both.
            if (pattern == PubSubPattern.PUBLISH) {
                sdpMediaConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
                sdpMediaConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
            } else if (pattern == PubSubPattern.SUBSCRIBE) {
                sdpMediaConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpMediaConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            }

            // The offer comes back through sdpObserver as onCreateSuccessInternal, which rewrites
            // it and sets it locally.
            peerConnection.createOffer(sdpObserver, sdpMediaConstraints);

        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "startInternal: " + e.getMessage());
            CrashlyticsService.logException(e);
            callStateChangeCallback(State.CONNECTING_FAILED, Error.CREATE_PEERCONNECTION);
            isStopped = true;
            stopInternal();
            return;
        }
        Log.d(INSTANCE_TAG, "startInternal: Peerconnection is created");
    }

    /**
     * Camera2 is used from API level 21, where the camera2 API exists, and Camera1 below that.
     */
    private CameraEnumerator getCameraEnumerator(boolean captureToTexture, Context context)
    {
        if (Build.VERSION.SDK_INT < 21) {
            return new Camera1Enumerator(captureToTexture);
        }
        return new Camera2Enumerator(context);
    }

    /**
     * Releases everything a run created and may be called repeatedly. It completes, clearing
     * isStopped, reporting IDLE and running a postponed start, only when both HTTP workers are
     * idle. Otherwise the last worker to finish queues it again.
     */
    private synchronized void stopInternal() {
        Log.d(INSTANCE_TAG, "stopInternal");

        iceGatheringState = null;
        iceConnectionState = null;
        signalingState = null;

        if (peerConnection != null) {
            // The peer connection is disposed first so that no further observer callbacks find it,
            // and queued handlers see null and return.
            peerConnection.dispose();
            peerConnection = null;
        }

        localSdp = null;
        localSdpFlag = false;
        remoteSdp = null;
        remoteSdpFlag = false;
        localCandidates = null;
        remoteCandidates = null;

        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        localAudioTrack = null;

        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                CrashlyticsService.log(INSTANCE_TAG, "stopInternal: the stop of video capturer failure: " + e.getMessage());
                CrashlyticsService.logException(e);
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }

        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        localMediaStream = null;
        localVideoTrack = null;

        remoteMediaStream = null;
        remoteVideoTrack = null;

        if (videoRenderer != null) {
            videoRenderer.dispose();
            videoRenderer = null;
        }

        this.localVideoSender = null;

        pcConstraints = null;
        audioConstraints = null;
        sdpMediaConstraints = null;

        // Disconnecting is what ends a reader blocked on the reply; its failure path then clears
        // httpInputExecutorWorks and queues this method again.
        if (httpConnect != null) {
            httpConnect.disconnect();
            httpConnect = null;
        }
        httpOutputStream = null;
        httpInputStream = null;
        if (httpOutputExecutor != null) {
            // shutdown stops new tasks but lets a running one finish. That is why completion is
            // tracked by the works flags and not by the executors.
            httpOutputExecutor.shutdown();
        }
        httpOutputExecutor = null;
        if (httpInputExecutor != null) {
            httpInputExecutor.shutdown();
        }
        httpInputExecutor = null;

        // Example: stop() during the POST finds the output worker busy and only logs and waits.
        // When the worker calls resetHttpOutputExecutorWorks(true), the stopInternal it queues
        // reaches this branch and reports IDLE.
        if (!httpOutputExecutorWorks && !httpInputExecutorWorks) {
            callStateChangeCallback(State.IDLE, Error.NONE);
            isStopped = false;
            if (shallStart) {
                shallStart = false;
                Log.w(INSTANCE_TAG, "stopInternal: the start was posponed, start connection again");
                // Runs straight away inside this call, using the server and pattern stored by the
                // start() that was postponed.
                startInternal();
            }
        } else {
            Log.w(INSTANCE_TAG, "stopInternal: httpOutputExecutorWorks - " + httpOutputExecutorWorks + ", httpInputExecutorWorks - " + httpInputExecutorWorks + ", wait");
        }
    }

    /**
     * Returns a copy and empties the list, so a candidate is included in the POST body once.
     * Returns null if none was gathered or the connection is stopping.
     */
    private synchronized LinkedList<IceCandidate> getLocalCandidates() {
        Log.d(INSTANCE_TAG, "getLocalCandidates");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "getLocalCandidates: returns null, connection is stopped");
            return null;
        }

        LinkedList<IceCandidate> result = (localCandidates != null) ? (LinkedList<IceCandidate>) localCandidates.clone() : null;
        if (localCandidates != null) {
            localCandidates.clear();
        }

        Log.d(INSTANCE_TAG, "getLocalCandidates: returns " + result);
        return result;
    }

    /**
     * WebRTC calls these on its own threads. Each one only logs and reposts, so the handlers run
     * under the monitor in arrival order.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            Log.d(INSTANCE_TAG, "onCreateSuccess: " + origSdp.type + "\n" +origSdp.description);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onCreateSuccessInternal(origSdp); }} );
        }

        @Override
        public void onSetSuccess() {
            Log.d(INSTANCE_TAG, "onSetSuccess");
            peerConnectionExecutor.execute( new Runnable() {public void run() { onSetSuccessInternal(); }} );
        }

        @Override
        public void onCreateFailure(String s) {
            Log.d(INSTANCE_TAG, "onCreateFailure: " + s);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onCreateFailureInternal(); }} );
        }

        @Override
        public void onSetFailure(String s) {
            Log.d(INSTANCE_TAG, "onSetFailure: " + s);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onSetFailureInternal(); }} );
        }
    }

    /**
     * Candidates gathered before sendLocalSdpHttpOutputInternal drains the list go into the POST
     * body with the offer.
     */
    private synchronized void onIceCandidateInternal(IceCandidate candidate) {
        Log.d(INSTANCE_TAG, "onIceCandidateInternal: " + candidate.toString());
        if (isStopped) {
            Log.d(INSTANCE_TAG, "onIceCandidateInternal: connection is stopped");
            return;
        }

        if (localCandidates == null) {
            localCandidates = new LinkedList<IceCandidate>();
        }
        localCandidates.add(candidate);

        Log.d(INSTANCE_TAG, "onIceCandidateInternal: add local candidate\n" + candidate.toString());
    }

    private synchronized void onSignalingChangeInternal(PeerConnection.SignalingState newState) {
        Log.d(INSTANCE_TAG, "onSignalingChangeInternal: " + signalingState + " -> " + newState);
        signalingState = newState;
    }

    /**
     * ICE CONNECTED reports RUNNING. FAILED and DISCONNECTED both tear the run down, reporting
     * RUNNING_FAILED or IDLE first, while the pattern and server stay set.
     */
    private synchronized void onIceConnectionChangeInternal(PeerConnection.IceConnectionState newState) {
        Log.d(INSTANCE_TAG, "onIceConnectionChangeInternal: " + iceConnectionState + " -> " + newState);

        if (isStopped) {
            Log.d(INSTANCE_TAG, "onIceConnectionChangeInternal: connection is stopped");
            return;
        }

        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            callStateChangeCallback(State.RUNNING, Error.NONE);
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            isStopped = true;
            callStateChangeCallback(State.RUNNING_FAILED, Error.NONE);
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            isStopped = true;
            callStateChangeCallback(State.IDLE, Error.NONE);
        }

        // The new state is recorded even when this change triggers teardown, and stopInternal then
        // resets it to null.
        iceConnectionState = newState;

        if (isStopped) {
            stopInternal();
        }
    }

    private synchronized void onIceGatheringChangeInternal(PeerConnection.IceGatheringState newState) {
        Log.d(INSTANCE_TAG, "onIceGatheringChangeInternal: " + iceGatheringState + " -> " + newState);
        iceGatheringState = newState;
    }

    /**
     * Only a subscriber keeps a remote stream, and only if it has video. Its first video track is
     * attached to the current renderer settings.
     */
    private synchronized void onAddStreamInternal(MediaStream stream) {
        Log.d(INSTANCE_TAG, "onAddStreamInternal: " + stream);
        if (isStopped) {
            Log.d(INSTANCE_TAG, "onAddStreamInternal: connection is stopped");
            return;
        }
        if (pattern == PubSubPattern.SUBSCRIBE) {
            if (stream.videoTracks.size() > 0) {
                remoteMediaStream = stream;
                remoteVideoTrack = stream.videoTracks.get(0);
                setVideoRenderInternal();
            }
        }
    }

    private synchronized void setVideoCaptureInternal() {
        Log.d(INSTANCE_TAG, "setVideoCaptureInternal");
    }

    /**
     * Applies the current videoCaptureEnabled flag to the existing capturer, restarting it with
     * the stored settings or stopping it.
     */
    private synchronized void enableVideoCaptureInternal() {
        Log.d(INSTANCE_TAG, "enableVideoCaptureInternal");
        if (isStopped) {
            Log.d(INSTANCE_TAG, "enableVideoCaptureInternal: connection is stopped");
            return;
        }
        if (videoCapturer == null) {
            Log.w(INSTANCE_TAG, "enableVideoCaptureInternal: capturer was destroyed");
            return;
        }
        if (videoCaptureEnabled) {
            if (videoCaptureSettings == null) {
                Log.e(INSTANCE_TAG, "enableVideoCaptureInternal: there are no video capture settings");
                return;
            }
            if ((videoCaptureSettings.width > 0) && (videoCaptureSettings.height > 0) && (videoCaptureSettings.max_fps > 0)) {
                videoCapturer.startCapture((int)videoCaptureSettings.width,
                        (int)videoCaptureSettings.height,
                        videoCaptureSettings.max_fps);
            } else {
                Log.e(INSTANCE_TAG, "enableVideoCaptureInternal: video capture settings have invalid fields");
                return;
            }
        } else {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                CrashlyticsService.log(INSTANCE_TAG, "enableVideoCaptureInternal: " + e.getMessage());
                CrashlyticsService.logException(e);
            }
        }
    }

    /**
     * The remote track is disabled while renderers are swapped. The new renderer is attached
     * before the old one is removed. The track is re-enabled only when video is enabled and not
     * muted.
     */
    private synchronized void setVideoRenderInternal() {
        Log.d(INSTANCE_TAG, "setVideoRenderInternal");
        if (isStopped) {
            Log.d(INSTANCE_TAG, "setVideoRenderInternal: connection is stopped");
            return;
        }
        if (remoteVideoTrack == null) {
            Log.d(INSTANCE_TAG, "setVideoRenderInternal: there is no the remote video track");
            return;
        }

        try {
            remoteVideoTrack.setEnabled(false);
            // The texture must be a SurfaceViewRenderer. A failed cast lands in the catch and
            // fails the connection with CREATE_PEERCONNECTION.
            SurfaceViewRenderer renderer_p = (SurfaceViewRenderer)videoRenderSettings.texture;
            VideoRenderer prevRenderer = videoRenderer;
            // Without a texture the track stays disabled and any previous renderer is detached.
            if (renderer_p != null) {
                videoRenderer = new VideoRenderer(renderer_p);
                remoteVideoTrack.addRenderer(videoRenderer);
                remoteVideoTrack.setEnabled(videoEnabled && !videoMuted);
            }
            if (prevRenderer != null) {
                remoteVideoTrack.removeRenderer(prevRenderer);
            }
        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "setVideoRenderInternal: " + e.getMessage());
            CrashlyticsService.logException(e);
            callStateChangeCallback(State.CONNECTING_FAILED, Error.CREATE_PEERCONNECTION);
            isStopped = true;
            stopInternal();
        }
    }

    /**
     * The same flags apply to local and remote tracks, so muting audio silences what is sent and
     * what is played alike.
     */
    private synchronized void muteAudioVideoInternal() {
        Log.d(INSTANCE_TAG, "muteAudioVideoInternal");
        if (isStopped) {
            Log.d(INSTANCE_TAG, "muteAudioVideoInternal: connection is stopped");
            return;
        }

        if (localMediaStream != null) {
            if (localMediaStream.audioTracks != null) {
                for (AudioTrack audioTrack : localMediaStream.audioTracks) {
                    audioTrack.setEnabled(!audioMuted);
                }
            }
            if (localMediaStream.videoTracks != null) {
                for (VideoTrack videoTrack : localMediaStream.videoTracks) {
                    videoTrack.setEnabled(!videoMuted);
                }
            }
        }

        if (remoteMediaStream != null) {
            if (remoteMediaStream.audioTracks != null) {
                for (AudioTrack audioTrack : remoteMediaStream.audioTracks) {
                    audioTrack.setEnabled(!audioMuted);
                }
            }
            if (remoteMediaStream.videoTracks != null) {
                for (VideoTrack videoTrack : remoteMediaStream.videoTracks) {
                    videoTrack.setEnabled(!videoMuted);
                }
            }
        }
    }

    /**
     * Only the references are dropped. The renderer stays attached until stopInternal disposes it.
     */
    private synchronized void onRemoveStreamInternal(MediaStream stream) {
        Log.d(INSTANCE_TAG, "onRemoveStreamInternal: " + stream.toString());
        remoteMediaStream = null;
        remoteVideoTrack = null;
    }

    private synchronized void onCreateSuccessInternal(final SessionDescription origSdp) {
        // The offer is rewritten before it is set locally. Opus and VP8 move to the front of their
        // m-lines when that media is enabled, and the video section is limited to the constraints'
        // max video bitrate, or 500 kbps when none is set. Only one offer is accepted per run.
        Log.d(INSTANCE_TAG, "onCreateSuccessInternal: " + origSdp);
        if (isStopped) {
            Log.d(INSTANCE_TAG, "onCreateSuccessInternal: connection is stopped");
            return;
        }

        // it's a check that peerConnection wasn't destroyed
        if (peerConnection == null) {
            Log.d(INSTANCE_TAG, "onCreateSuccessInternal: peerConnection is equal to null");
            return;
        }

        try {
            // localSdp is cleared only by stopInternal, so a second offer within one run is
            // treated as a failure.
            if (localSdp != null) {
                throw new RuntimeException("Double local SDP");
            }
            String sdpDescription = origSdp.description;
            if (audioEnabled)
                sdpDescription = preferCodec(sdpDescription, AUDIO_CODEC_OPUS, true);
            if (videoEnabled)
                sdpDescription = preferCodec(sdpDescription, VIDEO_CODEC_VP8, false);
            sdpDescription = setBandwidth(sdpDescription, maxVideoBitrateKbps());
            localSdp = new SessionDescription(origSdp.type, sdpDescription);
            Log.d(INSTANCE_TAG, "onCreateSuccessInternal: set local " + localSdp.type + "\n" + localSdp.description);
            peerConnection.setLocalDescription(sdpObserver, localSdp);
        } catch (Exception e) {
            CrashlyticsService.log(INSTANCE_TAG, "onCreateSuccessInternal: " + e.getMessage());
            CrashlyticsService.logException(e);
            callStateChangeCallback(State.CONNECTING_FAILED, Error.CREATE_PEERCONNECTION);
            isStopped = true;
            stopInternal();
        }
    }

    /**
     * Called by the output worker. While not stopping, the local SDP has been set, because the
     * send is queued only after onSetSuccessInternal marked it.
     */
    private synchronized String getLocalSdpDescription() {
        Log.d(INSTANCE_TAG, "getLocalSdpDescription");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "getLocalSdpDescription: returns null, connection is stopped");
            return null;
        }

        if (localSdp == null) {
            throw new RuntimeException("Connection isn't stopped but localSdp is null");
        }

        Log.d(INSTANCE_TAG, "getLocalSdpDescription: returns offer SDP description");
        return localSdp.description;
    }

    /**
     * Started by the output worker after the body is written. The reader's getInputStream is what
     * completes the POST and receives the reply.
     */
    private synchronized boolean startHttpInputExecutor() {
        Log.d(INSTANCE_TAG, "startHttpInputExecutor");

        if (isStopped) {
            Log.d(INSTANCE_TAG, "startHttpInputExecutor: connection is stopped");
            return false;
        }

        httpInputExecutor = Executors.newSingleThreadScheduledExecutor();
        httpInputExecutorWorks = true;

        httpInputExecutor.execute( new Runnable() {public void run() { threadHttpInputInternal(); }} );

        return true;
    }

    /**
     * Runs on httpOutputExecutor and writes the POST body once per run. The body is a JSON object
     * such as
     * {"sdp":"v=0...","content":"PRIMARY","candidates":[{"sdpMLineIndex":0,"sdpMid":"0","candidate":"candidate:..."}]}.
     */
    private void sendLocalSdpHttpOutputInternal() {
        String INSTANCE_TAG = getInstanceTag();
        Log.d(INSTANCE_TAG, "sendLocalSdpHttpOutputInternal");

        try {
            // Both lookups return null if a stop began after the send was queued, and the worker
            // then bails out and completes the stop.
            String localSdpDescription = getLocalSdpDescription();
            OutputStream outputStream = getHttpOutputStream();
            if ((localSdpDescription == null) || (outputStream == null)) {
                Log.d(INSTANCE_TAG, "sendLocalSdpHttpOutputInternal: connection is stopped");
                resetHttpOutputExecutorWorks(true);
                return;
            }

            JSONObject globalJson = new JSONObject();
            globalJson.put("sdp", localSdpDescription);
            globalJson.put("content", "PRIMARY");

            LinkedList<IceCandidate> localCandidates = getLocalCandidates();
            JSONArray jsonArray = new JSONArray();
            if (localCandidates != null) {
                for (IceCandidate obj : localCandidates) {
                    JSONObject elem = new JSONObject();
                    elem.put("sdpMLineIndex", obj.sdpMLineIndex);
                    elem.put("sdpMid", obj.sdpMid);
                    elem.put("candidate", obj.sdp);
                    jsonArray.put(elem);
                }
            }
            globalJson.put("candidates", jsonArray);

            String strJson = globalJson.toString();
            Log.d(INSTANCE_TAG, "HttpOutputSend: " + strJson);
            // The body is only written here. Reading the reply in threadHttpInputInternal finishes
            // the request.
            outputStream.write(strJson.getBytes());

            if (!startHttpInputExecutor()) {
                Log.d(INSTANCE_TAG, "sendLocalSdpHttpOutputInternal: connection is stopped");
                resetHttpOutputExecutorWorks(true);
                return;
            }

            // The output worker's part ends here; the reader owns the rest of the signaling
            // exchange.
            resetHttpOutputExecutorWorks(false);
        } catch (Exception e) {
            synchronized (Connection.this) {
                if (!isStopped) {
                    CrashlyticsService.log(INSTANCE_TAG, "sendLocalSdpHttpOutputInternal: " + e.getMessage());
                    CrashlyticsService.logException(e);
                    callStateChangeCallback(State.CONNECTING_FAILED, Error.CREATE_PEERCONNECTION);
                }
                resetHttpOutputExecutorWorks(true);
            }
        }
    }

    /**
     * One WebRTC callback serves both the local and the remote description. The offer is set
     * first, so a null remote description means the local case and a non-null one means the remote
     * case.
     */
    private synchronized void onSetSuccessInternal() {
        Log.d(INSTANCE_TAG, "onSetSuccessInternal");
        if (isStopped) {
            Log.d(INSTANCE_TAG, "onSetSuccessInternal: connection is stopped");
            return;
        }

        // it's a check that peerConnection wasn't destroyed
        if (peerConnection == null) {
            Log.d(INSTANCE_TAG, "onSetSuccessInternal: peerConnection is equal to null");
            return;
        }

        if(peerConnection.getRemoteDescription() == null)
        {
            if (localSdpFlag) {
                Log.w(INSTANCE_TAG, "onSetSuccessInternal: repeated call for local SDP, ignore");
            } else {
                localSdpFlag = true;
                Log.d(INSTANCE_TAG, "onSetSuccessInternal: local SDP set succesfully");

                // The send is queued here only if the output worker already holds its connection
                // and has gone idle. Otherwise that worker sends once it finds getLocalSdpFlag set.
                if ((httpConnect != null) && !httpOutputExecutorWorks) {
                    httpOutputExecutor.execute( new Runnable() {public void run() { sendLocalSdpHttpOutputInternal(); }} );
                    httpOutputExecutorWorks = true;
                }

                Log.d(INSTANCE_TAG, "onSetSuccessInternal: OK");
            }
        }
        else
        {
            if (remoteSdpFlag) {
                Log.w(INSTANCE_TAG, "onSetSuccessInternal: repeated call for remote SDP, ignore");
            } else {
                remoteSdpFlag = true;
                Log.d(INSTANCE_TAG, "onSetSuccessInternal: remote SDP set succesfully");
                // Candidates that arrived before the answer was applied are added now, and later
                // ones go through addRemoteCandidate.
                addRemoteIceCandidatesInternal();
            }
        }
    }

    private synchronized void onCreateFailureInternal() {
        Log.d(INSTANCE_TAG, "onCreateFailureInternal");
        // The null check ignores callbacks that arrive after teardown, so a stale failure does not
        // stop a new run.
        if (!isStopped && peerConnection != null) {
            callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
            isStopped = true;
            stopInternal();
        }
    }

    private synchronized void onSetFailureInternal() {
        Log.d(INSTANCE_TAG, "onSetFailureInternal");
        if (!isStopped && peerConnection != null) {
            callStateChangeCallback(State.CONNECTING_FAILED, Error.NETWORK_ISNT_AVAILABLE);
            isStopped = true;
            stopInternal();
        }
    }

    /**
     * Each handled event is reposted to peerConnectionExecutor. Candidate removal, receiving
     * changes, data channels and renegotiation are only logged.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            Log.d(INSTANCE_TAG, "onIceCandidate: local candidate\n\t" + candidate.toString());
            peerConnectionExecutor.execute( new Runnable() {public void run() { onIceCandidateInternal(candidate); }} );
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Log.d(INSTANCE_TAG, "onIceCandidatesRemoved: we don't support it");
        }

        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            Log.d(INSTANCE_TAG, "onSignalingChange: " + newState);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onSignalingChangeInternal(newState); }} );
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            Log.d(INSTANCE_TAG, "onIceConnectionChange: " + newState);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onIceConnectionChangeInternal(newState); }} );
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            Log.d(INSTANCE_TAG, "onIceGatheringChange: " + newState);
            peerConnectionExecutor.execute( new Runnable() {public void run() { onIceGatheringChangeInternal(newState); }} );
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.d(INSTANCE_TAG, "onIceConnectionReceivingChange: " + b);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            Log.d(INSTANCE_TAG, "onAddStream: " + stream.toString());
            peerConnectionExecutor.execute(new Runnable() {public void run() { onAddStreamInternal(stream); }});
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            Log.d(INSTANCE_TAG, "onRemoveStream: " + stream.toString());
            peerConnectionExecutor.execute( new Runnable() {public void run() { onRemoveStreamInternal(stream); }} );
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d(INSTANCE_TAG, "onDataChannel: " + dataChannel.label());    // we don't use data
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.d(INSTANCE_TAG, "onRenegotiationNeeded");    // we don't support it
        }
    }

    /**
     * The state changes at once, but the listener runs later on the callbacks thread.
     * stateChangeCallback is read when that task runs, so a listener set in between receives the
     * earlier change too.
     */
    private synchronized void callStateChangeCallback(final State state, final Error error) {
        Log.d(INSTANCE_TAG, "callStateChangeCallback: " + state + ", " + error);
        this.state = state;
        stateAndStatisticsCallbacksExecutor.execute( new Runnable() {public void run() { if (stateChangeCallback != null) stateChangeCallback.stateChanged(id, state, error); }} );
    }

    // -----------------------------------------------------------------------------------------------------------------
    // methods that do somdthing with SDP that got from WebRTC API
    // -----------------------------------------------------------------------------------------------------------------
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        final String[] lines = sdp.split("\r\n");
        final Pattern regexRtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        String mLine = isAudio ? "m=audio " : "m=video ";
        int mLineIndex = -1;
        String codecPayloadType = null;
        // Scanning stops once both the m-line and the first matching rtpmap are found. If either
        // is missing, the SDP is returned unchanged.
        for (int i = 0; (i < lines.length) && ((mLineIndex == -1) || (codecPayloadType == null)); i++) {
            if (lines[i].startsWith(mLine)) {
                mLineIndex = i;
            } else {
                final Matcher matcher = regexRtpmap.matcher(lines[i]);
                if (matcher.matches()) {
                    codecPayloadType = matcher.group(1);
                }
            }
        }
        if (mLineIndex == -1) {
            return sdp;
        }

        if (codecPayloadType == null) {
            return sdp;
        }
        final String[] origLineParts = lines[mLineIndex].split(" ");
        // An m-line needs more than three parts, meaning at least one payload type, to be
        // reordered. Shorter lines are kept.
        if (origLineParts.length > 3) {
            final StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecPayloadType);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecPayloadType)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
        }

        // The text is rejoined with CRLF after every line, so the result always ends with CRLF.
        final StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Adds a bandwidth limit after each m=video line, as b=AS in kbps and b=TIAS in bps. With 500
     * that gives b=AS:500 and b=TIAS:500000.
     */
    private static String setBandwidth(String sdp, int bitrate) {
        final String[] lines = sdp.split("\r\n");
        final StringBuilder newSdp = new StringBuilder();
        for (String line : lines) {
            newSdp.append(line).append("\r\n");
            if (line.startsWith("m=video ")) {
                newSdp.append("b=AS:").append(bitrate).append("\r\n");
                newSdp.append("b=TIAS:").append(bitrate).append("000\r\n");
            }
        }

        return newSdp.toString();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // API methods
    // -----------------------------------------------------------------------------------------------------------------
    public enum PubSubPattern {
        UNDEFINED,
        PUBLISH,
        SUBSCRIBE
    }

    /**
     * Plain ICE server details given to updateIceServers, which converts them into WebRTC
     * IceServer objects.
     */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer() {
            this("");
        }

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public String ToString() {
            String out = new String();
            out += uri + ",";
            out += username + "/" + password;
            return out;
        }
    }

    /**
     * May be called successfully once per process; later calls return false. The real work is
     * queued, so it completes before any startInternal queued afterwards.
     */
    public static boolean initializeAndroidContext(Context context) {
        Log.d(CLASS_TAG, "API initializeAndroidContext: " + context);

        if (androidContextInitialized.getAndSet(true)) {
            Log.e(CLASS_TAG, "API initializeAndroidContext: returns false, is already initialized");
            return false;
        }

        peerConnectionExecutor.execute( new Runnable() {public void run() { initializeAndroidContextInternal(context); }} );

        Log.d(CLASS_TAG, "API initializeAndroidContext: return true");
        return true;
    }

    public long getId() {
        Log.d(INSTANCE_TAG, "API getId: returns " + id);
        return id;
    }

    /**
     * The settings are stored and used when startInternal next builds a capturer. For a running
     * publisher, setVideoCaptureInternal is queued when there are settings or a capturer.
     */
    public synchronized void setVideoCapture(VideoCapture.Settings settings) {
        Log.d(INSTANCE_TAG, "API setVideoCapture: " + (settings != null ? settings.toString() : "null"));

        this.videoCaptureSettings = settings;

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.d(INSTANCE_TAG, "API setVideoCapture: connection is not started");
            return;
        }

        if (pattern != PubSubPattern.PUBLISH) {
            return;
        }

        if ((videoCaptureSettings == null) && (videoCapturer == null)) {
            Log.d(INSTANCE_TAG, "API setVideoCapture: video capture settings is empty and video capturer already is absent");
            return;
        }

        peerConnectionExecutor.execute( new Runnable() {public void run() { setVideoCaptureInternal(); }} );
    }

    public synchronized VideoCapture.Settings getVideoCapture() {
        Log.d(INSTANCE_TAG, "API getVideoCapture: returns " + (videoCaptureSettings != null ? videoCaptureSettings.toString() : "null"));
        // Callers never get null; with nothing stored they get a default Settings instance.
        return videoCaptureSettings != null ? videoCaptureSettings : new VideoCapture.Settings();
    }

    public synchronized void setConnectionConstraints(ConnectionConstraints constraints) {
        this.connectionConstraints = constraints;
    }

    public synchronized ConnectionConstraints getConnectionConstraints(){
        return connectionConstraints;
    }

    /** The constraints' max video bitrate, or 500 kbps when none is set. */
    private synchronized int maxVideoBitrateKbps() {
        return connectionConstraints.maxVideoBitrateKbps != -1 ? connectionConstraints.maxVideoBitrateKbps : 500;
    }

    /**
     * Stores the flag and, for a running publisher that already has a capturer, queues its start
     * or stop. Otherwise the flag is used at the next start.
     */
    public synchronized void enableVideoCapture(boolean enable) {
        Log.d(INSTANCE_TAG, "API enableVideoCapture: " + enable);
        videoCaptureEnabled = enable;

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.d(INSTANCE_TAG, "API enableVideoCapture: connection is not started");
            return;
        }

        if (pattern != PubSubPattern.PUBLISH) {
            return;
        }

        if (videoCapturer == null) {
            Log.d(INSTANCE_TAG, "API enableVideoCapture: video capture settings were not set or video is disable");
            return;
        }

        peerConnectionExecutor.execute( new Runnable() {public void run() { enableVideoCaptureInternal(); }} );
    }

    public synchronized boolean videoCaptureEnabled() {
        Log.d(INSTANCE_TAG, "API videoCaptureEnabled: returns " + videoCaptureEnabled);
        return videoCaptureEnabled;
    }

    /**
     * The renderer is set up on the calling thread with the shared EGL context, so
     * initializeAndroidContext must already have run. For a started connection, the attachment is
     * queued on the peer connection thread.
     */
    public synchronized void setVideoRender(VideoRender.Settings settings) {
        Log.d(INSTANCE_TAG, "API setVideoRender: " + (settings != null ? settings.toString() : "null"));

        videoRenderSettings = settings;

        SurfaceViewRenderer renderer_p = (SurfaceViewRenderer)videoRenderSettings.texture;
        if (renderer_p != null) {
            try {
                renderer_p.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                renderer_p.init(rootEglBase.getEglBaseContext(), null);
            } catch (IllegalStateException e) {
                CrashlyticsService.log(INSTANCE_TAG, "API setVideoRender: init(" + settings.toString() + ") failed, " + e.getMessage());
                CrashlyticsService.logException(e);
            }
        }

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.d(INSTANCE_TAG, "API setVideoRender: connection is not started");
            return;
        }

        peerConnectionExecutor.execute( new Runnable() {public void run() { setVideoRenderInternal(); }} );
    }

    public synchronized VideoRender.Settings getVideoRender() {
        Log.d(INSTANCE_TAG, "API getVideoRender: returns " + (videoRenderSettings != null ? videoRenderSettings.toString() : "null"));
        return videoRenderSettings != null ? videoRenderSettings : new VideoRender.Settings();
    }

    /**
     * The flag is only stored and returned by videoRenderEnabled().
     */
    public synchronized void enableVideoRender(boolean enable) {
        Log.d(INSTANCE_TAG, "API enableVideoRender: " + enable);
        videoRenderEnabled = enable;
    }

    public synchronized boolean videoRenderEnabled() {
        Log.d(INSTANCE_TAG, "API videoRenderEnabled: returns " + videoRenderEnabled);
        return videoRenderEnabled;
    }

    /**
     * Changes apply only at the next start. A running connection keeps its media and only logs a
     * warning.
     */
    public synchronized void enableAudioVideo(boolean enableAudio, boolean enableVideo) {
        Log.d(INSTANCE_TAG, "API enableAudioVideo: " + enableAudio + ", " + enableVideo);
        boolean restart = ((audioEnabled == enableAudio) && (videoEnabled == enableVideo)) ? false : true;
        audioEnabled = enableAudio;
        videoEnabled = enableVideo;

        if (restart && (pattern != PubSubPattern.UNDEFINED)) {
            Log.w(INSTANCE_TAG, "API enableAudioVideo: restart connection to change the enabling for media");
        }
    }

    public synchronized boolean audioEnabled() {
        Log.d(INSTANCE_TAG, "API audioEnabled: returns " + audioEnabled);
        return audioEnabled;
    }

    public synchronized boolean videoEnabled() {
        Log.d(INSTANCE_TAG, "API videoEnabled: returns " + videoEnabled);
        return videoEnabled;
    }

    /**
     * Stores the flags and, once started, queues their application to the current tracks. Before a
     * start they are stored only; startInternal does not read them.
     */
    public synchronized void muteAudioVideo(boolean mute_audio, boolean mute_video) {
        Log.d(INSTANCE_TAG, "API muteAudioVideo: " + mute_audio + ", " + mute_video);
        audioMuted = mute_audio;
        videoMuted = mute_video;

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.d(INSTANCE_TAG, "API muteAudioVideo: connection is not started");
            return;
        }

        peerConnectionExecutor.execute( new Runnable() {public void run() { muteAudioVideoInternal(); }} );
    }

    public synchronized boolean audioMuted() {
        Log.d(INSTANCE_TAG, "API audioMuted: returns " + audioMuted);
        return audioMuted;
    }

    public synchronized boolean videoMuted() {
        Log.d(INSTANCE_TAG, "API videoMuted: returns " + videoMuted);
        return videoMuted;
    }

    /**
     * Checks, in order, that initialization happened, that the server URL is valid and that a
     * pattern is set, and changes nothing if any check fails. A start made during teardown is
     * postponed, not refused.
     */
    public synchronized boolean start(String server, PubSubPattern pattern) {
        Log.d(INSTANCE_TAG, "API start");

        if (!androidContextInitialized.get()) {
            Log.e(INSTANCE_TAG, "API start: returns false, android context is not initialized");
            return false;
        }
        if ((server == null) || server.isEmpty() || !URLUtil.isValidUrl(server)) {
            Log.e(INSTANCE_TAG, "API start: returns false, server argument is invalid");
            return false;
        }
        if (pattern == PubSubPattern.UNDEFINED) {
            Log.e(INSTANCE_TAG, "API start: returns false, puttern argument is UNDEFINED");
            return false;
        }

        Log.d(INSTANCE_TAG, "API start: " + server + ", " + pattern);

        this.server = server;
        this.pattern = pattern;
        // The pattern suffix tags later logs: RALVETO.Connection.2 becomes
        // RALVETO.Connection.2.Publish.
        if (pattern == PubSubPattern.PUBLISH) {
            INSTANCE_TAG += ".Publish";
        } else if (pattern == PubSubPattern.SUBSCRIBE) {
            INSTANCE_TAG += ".Subscribe";
        }

        // Example: stop() followed at once by start() finds isStopped still set, so shallStart is
        // raised and the stopInternal that completes teardown runs startInternal.
        if (isStopped) {
            Log.w(INSTANCE_TAG, "API start: returns true, but connection is stopped now, and the start will be postponed");
            shallStart = true;
            return true;
        }
        peerConnectionExecutor.execute( new Runnable() {public void run() { startInternal(); }} );

        Log.d(INSTANCE_TAG, "API start: returns true");
        return true;
    }

    public synchronized String getServer() {
        Log.d(INSTANCE_TAG, "API getServer: returns " + server);
        return server;
    }

    public synchronized PubSubPattern getPattern() {
        Log.d(INSTANCE_TAG, "API getPattern: returns " + pattern);
        return pattern;
    }

    public synchronized void setStateChangeCallback(StateChangeCallback callback) {
        Log.d(INSTANCE_TAG, "API setStateChangeCallback: " + callback);
        this.stateChangeCallback = callback;
    }

    public synchronized State getState(){
        Log.d(INSTANCE_TAG, "API getState: returns " + state);
        return state;
    }

    /**
     * Clearing the pattern and setting isStopped before queueing stopInternal makes already-queued
     * tasks and the HTTP workers bail out at their next check.
     */
    public synchronized void stop() {
        Log.d(INSTANCE_TAG, "API stop");

        if (pattern == PubSubPattern.UNDEFINED) {
            Log.w(INSTANCE_TAG, "API stop: is stopped" + (shallStart ? ", the postponed start is dropped" : ""));
            if (shallStart) {
                shallStart = false;
            }
            return;
        }

        if (pattern == PubSubPattern.PUBLISH) {
            // Removes the suffix start() appended, e.g. RALVETO.Connection.2.Publish goes back to
            // RALVETO.Connection.2.
            INSTANCE_TAG = INSTANCE_TAG.replace(".Publish", "");
        } else if (pattern == PubSubPattern.SUBSCRIBE) {
            INSTANCE_TAG = INSTANCE_TAG.replace(".Subscribe", "");
        }
        server = null;
        pattern = PubSubPattern.UNDEFINED;

        isStopped = true;
        shallStart = false;

        peerConnectionExecutor.execute( new Runnable() {public void run() { stopInternal(); }} );
    }

    /**
     * A null array leaves no ICE servers at all. The new list is used from the next start.
     */
    public synchronized void updateIceServers(IceServer[] iceServers) {
        String printout = new String();
        if (iceServers == null) {
            printout += "null";
        } else {
            printout += iceServers.length;
            for (IceServer elem : iceServers) {
                printout += "\n\t" + elem.toString();
            }
        }
        Log.d(INSTANCE_TAG, "API updateIceServers: " + printout);

        this.iceServers.clear();
        if (iceServers != null) {
            for (IceServer elem : iceServers) {
                this.iceServers.add(new PeerConnection.IceServer(elem.uri, elem.username, elem.password));
            }
        }
    }

    /**
     * Manages the NAT rules. Both values present adds a rule unless it exists, with an empty dst
     * meaning drop. Only src removes every rule with that src, only dst removes every rule with
     * that dst, and neither clears the list. An empty src counts as absent.
     */
    public synchronized void applyStaticNat(String src, String dst) {
        AppliedNatIp natItem = new AppliedNatIp();
        if ((src != null) && !src.isEmpty()) {
            natItem.src = src;
        }
        if (dst != null) {
            natItem.dst = dst;
        }

        if ((natItem.src == null) && (natItem.dst == null)) {
            Log.d(INSTANCE_TAG, "API applyStaticNat: src and dst IP are empty, applied NAT IP list will be cleared");
            appliedNatIp.clear();
            return;
        }

        if ((natItem.src == null) || (natItem.dst == null)) {
            String pairItem = (natItem.src != null) ?
                    "pair with src: " + natItem.src + " will be deleted" :
                    "pair with dst: " + natItem.dst + " will be deleted";
            Log.d(INSTANCE_TAG, "API applyStaticNat: " + pairItem);

            boolean deleted;
            // Each removal leaves the for-each loop at once and the scan restarts, because
            // removing from an ArrayList during iteration would invalidate the iterator.
            do {
                deleted = false;
                for (AppliedNatIp natNode : appliedNatIp) {
                    if (natItem.src != null) {
                        if (natItem.src.equals(natNode.src)) {
                            appliedNatIp.remove(natNode);
                            deleted = true;
                            break;
                        }
                    }
                    else if (natItem.dst.equals(natNode.dst)) {
                        appliedNatIp.remove(natNode);
                        deleted = true;
                        break;
                    }
                }
            } while (deleted);
            return;
        }

        for (AppliedNatIp natNode : appliedNatIp) {
            if (natItem.src.equals(natNode.src) && natItem.dst.equals(natNode.dst)) {
                Log.w(INSTANCE_TAG, "API applyStaticNat: such pair " + natItem.src + "->" + natItem.dst + " already was");
                return;
            }
        }
        Log.d(INSTANCE_TAG, "API applyStaticNat: pair " + natItem.src + "->" + natItem.dst + " was added");
        appliedNatIp.add(natItem);
    }

    public synchronized void setStatisticsCallback(StatisticsCallback callback) {
        Log.d(INSTANCE_TAG, "API setStatisticsCallback: " + callback);
        this.statisticsCallback = callback;
    }

    /**
     * Queued so that it runs after any pending start or stop on the peer connection thread.
     */
    public synchronized void requestStatistics() {
        Log.d(INSTANCE_TAG, "API requestStatistics");
        peerConnectionExecutor.execute( new Runnable() {public void run() { requestStatisticsInternal(); }} );
    }

    private synchronized void requestStatisticsInternal() {
        // After teardown there is no peer connection, and the request yields no reports.
        if (peerConnection == null) {
            return;
        }

        // A publisher gets stats for its local tracks and a subscriber for its remote ones, with
        // one getStats call per track.
        if (pattern == PubSubPattern.PUBLISH) {
            if (localMediaStream != null) {
                if (localMediaStream.audioTracks != null) {
                    for (AudioTrack audioTrack : localMediaStream.audioTracks) {
                        boolean result = this.peerConnection.getStats(new StatsObserver() {
                                                                          @Override
                                                                          public void onComplete(final StatsReport[] reports) {
                                                                              stateAndStatisticsCallbacksExecutor.execute( new Runnable() {public void run() { onPeerConnectionStatsReady(reports); }} );
                                                                          }
                                                                      },
                        audioTrack);
                        if (!result) {
                            Log.e(INSTANCE_TAG, "getStats() returns false!");
                        }
                    }
                }
                if (localMediaStream.videoTracks != null) {
                    for (VideoTrack videoTrack : localMediaStream.videoTracks) {
                        boolean result = this.peerConnection.getStats(new StatsObserver() {
                                                                          @Override
                                                                          public void onComplete(final StatsReport[] reports) {
                                                                              stateAndStatisticsCallbacksExecutor.execute( new Runnable() {public void run() { onPeerConnectionStatsReady(reports); }} );
                                                                          }
                                                                      },
                        videoTrack);
                        if (!result) {
                            Log.e(INSTANCE_TAG, "getStats() returns false!");
                        }
                    }
                }
            }
        }

        if (pattern == PubSubPattern.SUBSCRIBE) {
            if (remoteMediaStream != null) {
                if (remoteMediaStream.audioTracks != null) {
                    for (AudioTrack audioTrack : remoteMediaStream.audioTracks) {
                        boolean result = this.peerConnection.getStats(new StatsObserver() {
                                                                          @Override
                                                                          public void onComplete(final StatsReport[] reports) {
                                                                              stateAndStatisticsCallbacksExecutor.execute( new Runnable() {public void run() { onPeerConnectionStatsReady(reports); }} );
                                                                          }
                                                                      },
                        audioTrack);
                        if (!result) {
                            Log.e(INSTANCE_TAG, "getStats() returns false!");
                        }
                    }
                }
                if (remoteMediaStream.videoTracks != null) {
                    for (VideoTrack videoTrack : remoteMediaStream.videoTracks) {
                        boolean result = this.peerConnection.getStats(new StatsObserver() {
                                                                          @Override
                                                                          public void onComplete(final StatsReport[] reports) {
                                                                              stateAndStatisticsCallbacksExecutor.execute( new Runnable() {public void run() { onPeerConnectionStatsReady(reports); }} );
                                                                          }
                                                                      },
                        videoTrack);
                        if (!result) {
                            Log.e(INSTANCE_TAG, "getStats() returns false!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the callbacks thread and copies each WebRTC report into the public types, passing
     * them on one at a time.
     */
    private void onPeerConnectionStatsReady(final StatsReport[] reports) {
        for (StatsReport report : reports) {
            StatisticsValue[] values = new StatisticsValue[report.values.length];
            for (int i = 0; i < report.values.length; i++) {
                values[i] = new StatisticsValue(report.values[i].name, report.values[i].value);
            }
            statisticsCallbackInternal(new StatisticsReport(report.id, report.type, report.timestamp, values));
        }
    }

    /**
     * The listener runs while this connection's monitor is held, so API calls from other threads
     * wait until it returns.
     */
    private synchronized void statisticsCallbackInternal(final StatisticsReport returnReport) {
        if (statisticsCallback != null) {
            statisticsCallback.statisticsReady(id, returnReport);
        }
    }
}
