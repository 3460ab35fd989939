// Stand-in for WebRTC's org.webrtc.PeerConnection (the M57-era Java API): the media engine and the
// network stack of WebRTC cannot run here, so this peer connection plays the offerer's side of the
// signalling only. createOffer writes a complete SDP offer for the added streams and the
// OfferToReceive* constraints; setLocalDescription applies it and gathers one host candidate per
// media section (plus a TCP one when TCP candidates are enabled); setRemoteDescription checks the
// answer against the offer and adds the remote stream it announces; once the answer and a remote
// candidate (trickled or in the answer) are there, ICE goes CHECKING then CONNECTED. getStats reports
// byte and packet counters that grow while connected, as the 500 kbps video and 32 kbps audio of the
// SDP would. Every callback arrives on the factory's signalling thread; after dispose() none arrives.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import android.util.Base64;

public class PeerConnection {
    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum TcpCandidatePolicy {
        ENABLED,
        DISABLED
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE,
        GATHER_CONTINUALLY
    }

    public enum KeyType {
        RSA,
        ECDSA
    }

    /**
     * The peer connection's events, all delivered on the signalling thread.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * One m= section of an SDP.
     */
    private static class MediaSection {
        String kind;
        String mid;
        int port;
        /**
         * sendrecv, sendonly, recvonly or inactive, as seen by the side that wrote the SDP.
         */
        String direction = "sendrecv";
        String iceUfrag;
        String icePwd;
        int candidates;

        boolean sends() {
            return "sendrecv".equals(direction) || "sendonly".equals(direction);
        }

        boolean receives() {
            return "sendrecv".equals(direction) || "recvonly".equals(direction);
        }
    }

    /**
     * Connectivity checks against a remote candidate take this long.
     */
    private static final long ICE_CHECK_MILLIS = 20;
    private static final int AUDIO_KBPS = 32;
    private static final int VIDEO_KBPS = 500;
    private static final String HOST_ADDRESS = "127.0.0.1";
    private static final AtomicInteger nextLocalPort = new AtomicInteger(50000);
    private static final SecureRandom random = new SecureRandom();

    private final ScheduledExecutorService signalingThread;
    /**
     * Only tcpCandidatePolicy is read from this configuration here; the ICE servers, continual
     * gathering policy and key type change nothing, whereas the library gathers server-reflexive
     * and relay candidates through the listed STUN and TURN servers.
     */
    private final RTCConfiguration rtcConfig;
    private final Observer observer;
    /**
     * DTLS-SRTP unless the constraints turn it off (DtlsSrtpKeyAgreement=false), then SDES keys.
     */
    private final boolean dtls;
    private final long sessionId = Math.abs(random.nextLong() % 10000000000000000L);
    private final String iceUfrag = randomString(4);
    private final String icePwd = randomString(24);
    private final String cname = randomString(16);
    private final String fingerprint;
    private int sessionVersion = 2;

    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final Map<MediaStreamTrack, RtpSender> senders = new HashMap<MediaStreamTrack, RtpSender>();
    private final Map<MediaStreamTrack, Long> ssrcs = new HashMap<MediaStreamTrack, Long>();
    private List<MediaSection> localSections = null;
    private SessionDescription localDescription = null;
    private SessionDescription remoteDescription = null;
    private MediaStream remoteStream = null;
    private boolean hasRemoteCandidates = false;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private long connectedTime = 0;
    private boolean disposed = false;

    PeerConnection(ScheduledExecutorService signalingThread, RTCConfiguration rtcConfig, MediaConstraints constraints,
                   Observer observer) {
        this.signalingThread = signalingThread;
        this.rtcConfig = rtcConfig;
        this.observer = observer;
        this.dtls = constraints == null || !"false".equals(constraints.find("DtlsSrtpKeyAgreement"));
        // The fingerprint is 32 random bytes in hex, not the SHA-256 digest of a generated
        // certificate as in the library.
        StringBuilder print = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            print.append(i > 0 ? ":" : "").append(String.format(Locale.US, "%02X", random.nextInt(256)));
        }
        this.fingerprint = print.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Streams

    /**
     * Adds a local stream whose tracks the next offer sends. A stream with the same label is refused.
     */
    public synchronized boolean addStream(MediaStream stream) {
        if (disposed || stream == null) {
            return false;
        }
        for (MediaStream local : localStreams) {
            if (local.label.equals(stream.label)) {
                return false;
            }
        }
        localStreams.add(stream);
        post(new Runnable() {
            @Override
            public void run() {
                observer.onRenegotiationNeeded();
            }
        });
        return true;
    }

    /**
     * One sender per track of the added streams.
     */
    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> result = new ArrayList<RtpSender>();
        for (MediaStream stream : localStreams) {
            List<MediaStreamTrack> tracks = new ArrayList<MediaStreamTrack>(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack track : tracks) {
                RtpSender sender = senders.get(track);
                if (sender == null) {
                    sender = new RtpSender(track);
                    senders.put(track, sender);
                }
                result.add(sender);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // Offer and answer

    /**
     * Writes an offer: an audio section when audio is sent or OfferToReceiveAudio is true, a video
     * section likewise, bundled, with opus and VP8 (the codecs the server answers with).
     */
    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                String offer;
                synchronized (PeerConnection.this) {
                    if (disposed) {
                        return;
                    }
                    offer = buildOffer(constraints);
                }
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, offer));
            }
        });
    }

    /**
     * Applies an offer from createOffer (possibly edited), then gathers the local candidates.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                boolean signalingChanged = false;
                synchronized (PeerConnection.this) {
                    if (disposed) {
                        return;
                    }
                    if (sdp == null || sdp.description == null) {
                        error = "SessionDescription is NULL.";
                    } else if (sdp.type != SessionDescription.Type.OFFER) {
                        error = "Failed to set local " + typeName(sdp.type) + " sdp: Called in wrong state: " + signalingState;
                    } else if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                        error = "Failed to set local offer sdp: Called in wrong state: " + signalingState;
                    } else if (!sdp.description.startsWith("v=0")) {
                        error = "Failed to set local offer sdp: Failed to parse SessionDescription. v=0 expected";
                    } else {
                        localSections = parseSections(sdp.description);
                        localDescription = sdp;
                        signalingChanged = signalingState != SignalingState.HAVE_LOCAL_OFFER;
                        signalingState = SignalingState.HAVE_LOCAL_OFFER;
                    }
                }
                if (error != null) {
                    sdpObserver.onSetFailure(error);
                    return;
                }
                if (signalingChanged) {
                    observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
                }
                sdpObserver.onSetSuccess();
                post(new Runnable() {
                    @Override
                    public void run() {
                        gatherCandidates();
                    }
                });
            }
        });
    }

    /**
     * Applies the answer to the local offer: it must list no more media sections than the offer, in
     * the offer's order, with ICE credentials. A section where the remote side sends and this side
     * receives becomes a track of the remote stream, reported with onAddStream before onSetSuccess.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                SignalingState newState = null;
                MediaStream addedStream = null;
                synchronized (PeerConnection.this) {
                    if (disposed) {
                        return;
                    }
                    if (sdp == null || sdp.description == null) {
                        error = "SessionDescription is NULL.";
                    } else if (sdp.type == SessionDescription.Type.OFFER
                            || (signalingState != SignalingState.HAVE_LOCAL_OFFER && signalingState != SignalingState.HAVE_REMOTE_PRANSWER)) {
                        // A remote offer always fails here, even in STABLE, where the library
                        // would accept it and move to HAVE_REMOTE_OFFER.
                        error = "Failed to set remote " + typeName(sdp.type) + " sdp: Called in wrong state: " + signalingState;
                    } else if (!sdp.description.startsWith("v=0")) {
                        error = "Failed to set remote " + typeName(sdp.type) + " sdp: Failed to parse SessionDescription. v=0 expected";
                    } else {
                        List<MediaSection> sections = parseSections(sdp.description);
                        error = checkAnswer(sdp, sections);
                        if (error == null) {
                            remoteDescription = sdp;
                            newState = sdp.type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : SignalingState.HAVE_REMOTE_PRANSWER;
                            if (newState == signalingState) {
                                newState = null;
                            } else {
                                signalingState = newState;
                            }
                            if (remoteStream == null) {
                                addedStream = createRemoteStream(sdp.description, sections);
                                remoteStream = addedStream;
                            }
                            for (MediaSection section : sections) {
                                if (section.candidates > 0) {
                                    hasRemoteCandidates = true;
                                }
                            }
                        }
                    }
                }
                if (error != null) {
                    sdpObserver.onSetFailure(error);
                    return;
                }
                if (newState != null) {
                    observer.onSignalingChange(newState);
                }
                if (addedStream != null) {
                    observer.onAddStream(addedStream);
                }
                sdpObserver.onSetSuccess();
                startChecksIfReady();
            }
        });
    }

    /**
     * null until setRemoteDescription has succeeded.
     */
    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Takes a remote candidate for one of the offered sections, found by sdpMid or else by
     * sdpMLineIndex. Refused (false) before the remote description is set, or when the candidate
     * line does not parse.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (disposed || remoteDescription == null || localSections == null || candidate == null || candidate.sdp == null) {
                return false;
            }
            boolean sectionFound = false;
            if (candidate.sdpMid != null && !candidate.sdpMid.isEmpty()) {
                for (MediaSection section : localSections) {
                    sectionFound |= candidate.sdpMid.equals(section.mid);
                }
            } else {
                sectionFound = candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < localSections.size();
            }
            if (!sectionFound || !isCandidateLine(candidate.sdp)) {
                return false;
            }
            hasRemoteCandidates = true;
        }
        startChecksIfReady();
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Statistics

    /**
     * Reports, on the signalling thread, one "ssrc" report for the track: sent counters for a local
     * track, received ones for a track of the remote stream. false after dispose().
     */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        final StatsReport[] reports;
        synchronized (this) {
            if (disposed) {
                return false;
            }
            // A null track gives an empty report array here, whereas the library reports on every
            // object for null; other report types, such as candidate pairs, never appear here.
            reports = buildStats(track);
        }
        post(new Runnable() {
            @Override
            public void run() {
                statsObserver.onComplete(reports);
            }
        });
        return true;
    }

    /**
     * Closes the connection. No callback arrives after this.
     */
    public synchronized void dispose() {
        // Local streams are only dropped from the list, not disposed, unlike the library's
        // dispose, which also disposes each added stream with its tracks.
        disposed = true;
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
        localStreams.clear();
        senders.clear();
        remoteStream = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Internals

    private void post(final Runnable task) {
        postDelayed(task, 0);
    }

    private void postDelayed(final Runnable task, long delayMillis) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                synchronized (PeerConnection.this) {
                    if (disposed) {
                        return;
                    }
                }
                task.run();
            }
        };
        if (delayMillis > 0) {
            signalingThread.schedule(guarded, delayMillis, TimeUnit.MILLISECONDS);
        } else {
            signalingThread.execute(guarded);
        }
    }

    private static String typeName(SessionDescription.Type type) {
        return type.name().toLowerCase(Locale.US);
    }

    private static String randomString(int length) {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private long ssrcOf(MediaStreamTrack track) {
        Long ssrc = ssrcs.get(track);
        if (ssrc == null) {
            ssrc = (long) (random.nextInt() & 0x7fffffff);
            ssrcs.put(track, ssrc);
        }
        return ssrc;
    }

    private boolean sendsKind(String kind) {
        for (MediaStream stream : localStreams) {
            if ("audio".equals(kind) ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private String buildOffer(MediaConstraints constraints) {
        List<String> kinds = new ArrayList<String>();
        List<String> directions = new ArrayList<String>();
        for (String kind : new String[] {"audio", "video"}) {
            String key = "audio".equals(kind) ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
            String value = constraints != null ? constraints.find(key) : null;
            boolean send = sendsKind(kind);
            // Without the constraint, a section that sends also receives.
            boolean receive = value != null ? "true".equals(value) : send;
            if (send || receive) {
                kinds.add(kind);
                directions.add(send && receive ? "sendrecv" : send ? "sendonly" : "recvonly");
            }
        }

        final String nl = "\r\n";
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(nl);
        sdp.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1").append(nl);
        sdp.append("s=-").append(nl);
        sdp.append("t=0 0").append(nl);
        if (!kinds.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (String kind : kinds) {
                sdp.append(' ').append(kind);
            }
            sdp.append(nl);
        }
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.label);
        }
        sdp.append(nl);

        final String profile = dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF";
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            boolean audio = "audio".equals(kind);
            sdp.append("m=").append(kind).append(" 9 ").append(profile)
                    .append(audio ? " 111" : " 96").append(nl);
            sdp.append("c=IN IP4 0.0.0.0").append(nl);
            sdp.append("a=rtcp:9 IN IP4 0.0.0.0").append(nl);
            sdp.append("a=ice-ufrag:").append(iceUfrag).append(nl);
            sdp.append("a=ice-pwd:").append(icePwd).append(nl);
            if (dtls) {
                sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append(nl);
                sdp.append("a=setup:actpass").append(nl);
            }
            sdp.append("a=mid:").append(kind).append(nl);
            if (audio) {
                sdp.append("a=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level").append(nl);
            } else {
                sdp.append("a=extmap:2 urn:ietf:params:rtp-hdrext:toffset").append(nl);
                sdp.append("a=extmap:3 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time").append(nl);
            }
            sdp.append("a=").append(directions.get(i)).append(nl);
            sdp.append("a=rtcp-mux").append(nl);
            if (!dtls) {
                byte[] key = new byte[30];
                random.nextBytes(key);
                sdp.append("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:")
                        .append(Base64.encodeToString(key, Base64.NO_WRAP)).append(nl);
            }
            if (audio) {
                sdp.append("a=rtpmap:111 opus/48000/2").append(nl);
                sdp.append("a=rtcp-fb:111 transport-cc").append(nl);
                sdp.append("a=fmtp:111 minptime=10;useinbandfec=1").append(nl);
            } else {
                sdp.append("a=rtcp-rsize").append(nl);
                sdp.append("a=rtpmap:96 VP8/90000").append(nl);
                for (String feedback : new String[] {"ccm fir", "nack", "nack pli", "goog-remb", "transport-cc"}) {
                    sdp.append("a=rtcp-fb:96 ").append(feedback).append(nl);
                }
            }
            for (MediaStream stream : localStreams) {
                List<? extends MediaStreamTrack> tracks = audio ? stream.audioTracks : stream.videoTracks;
                for (MediaStreamTrack track : tracks) {
                    long ssrc = ssrcOf(track);
                    sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append(nl);
                    sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(stream.label).append(' ').append(track.id).append(nl);
                    sdp.append("a=ssrc:").append(ssrc).append(" mslabel:").append(stream.label).append(nl);
                    sdp.append("a=ssrc:").append(ssrc).append(" label:").append(track.id).append(nl);
                }
            }
        }
        return sdp.toString();
    }

    /**
     * The m= sections of an SDP with their mid, port, direction, ICE credentials (session-level
     * ones apply to every section) and candidate count.
     */
    private static List<MediaSection> parseSections(String description) {
        List<MediaSection> sections = new ArrayList<MediaSection>();
        String sessionUfrag = null;
        String sessionPwd = null;
        MediaSection current = null;
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new MediaSection();
                String[] parts = line.substring(2).split(" ");
                current.kind = parts[0];
                current.mid = String.valueOf(sections.size());
                try {
                    current.port = parts.length > 1 ? Integer.parseInt(parts[1].split("/")[0]) : 0;
                } catch (NumberFormatException e) {
                    current.port = 0;
                }
                current.iceUfrag = sessionUfrag;
                current.icePwd = sessionPwd;
                sections.add(current);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (current == null) {
                    sessionUfrag = line.substring(12);
                } else {
                    current.iceUfrag = line.substring(12);
                }
            } else if (line.startsWith("a=ice-pwd:")) {
                if (current == null) {
                    sessionPwd = line.substring(10);
                } else {
                    current.icePwd = line.substring(10);
                }
            } else if (current != null) {
                if (line.startsWith("a=mid:")) {
                    current.mid = line.substring(6);
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=candidate:") && isCandidateLine(line)) {
                    current.candidates++;
                }
            }
        }
        return sections;
    }

    /**
     * "candidate:<foundation> <component> <transport> <priority> <address> <port> typ <type> ...",
     * with or without a leading "a=".
     */
    private static boolean isCandidateLine(String line) {
        String text = line.startsWith("a=") ? line.substring(2) : line;
        if (!text.startsWith("candidate:")) {
            return false;
        }
        String[] parts = text.trim().split(" +");
        return parts.length >= 8 && "typ".equals(parts[6]);
    }

    private String checkAnswer(SessionDescription sdp, List<MediaSection> sections) {
        String prefix = "Failed to set remote " + typeName(sdp.type) + " sdp: ";
        if (sections.isEmpty() || sections.size() > localSections.size()) {
            return prefix + "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
        }
        for (int i = 0; i < sections.size(); i++) {
            MediaSection section = sections.get(i);
            if (!section.kind.equals(localSections.get(i).kind)) {
                return prefix + "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
            }
            // Only the ICE credentials of each section are checked here; the library also rejects
            // an answer that lacks a DTLS fingerprint while DTLS is in use.
            if (section.port != 0 && (section.iceUfrag == null || section.icePwd == null)) {
                return prefix + "Called with SDP without ice-ufrag and ice-pwd.";
            }
        }
        return null;
    }

    /**
     * The stream the answer announces: per section where the remote side sends and this side
     * receives, one track, named after the answer's msid (a=msid or a=ssrc ... msid:) or else
     * default/defaulta0/defaultv0. null when there is no such section.
     */
    private MediaStream createRemoteStream(String description, List<MediaSection> sections) {
        String label = null;
        Map<String, String> trackIds = new HashMap<String, String>();
        String kind = null;
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (kind != null && (line.startsWith("a=msid:") || (line.startsWith("a=ssrc:") && line.contains(" msid:")))) {
                String[] ids = line.substring(line.indexOf("msid:") + 5).trim().split(" ");
                if (label == null) {
                    label = ids[0];
                }
                if (ids.length > 1 && !trackIds.containsKey(kind)) {
                    trackIds.put(kind, ids[1]);
                }
            }
        }
        MediaStream stream = new MediaStream(label != null ? label : "default");
        for (int i = 0; i < sections.size(); i++) {
            MediaSection section = sections.get(i);
            if (section.port == 0 || !section.sends() || !localSections.get(i).receives()) {
                continue;
            }
            if ("audio".equals(section.kind) && stream.audioTracks.isEmpty()) {
                String id = trackIds.containsKey("audio") ? trackIds.get("audio") : "defaulta0";
                stream.addTrack(new AudioTrack(id));
            } else if ("video".equals(section.kind) && stream.videoTracks.isEmpty()) {
                String id = trackIds.containsKey("video") ? trackIds.get("video") : "defaultv0";
                stream.addTrack(new VideoTrack(id, null));
            }
        }
        return stream.audioTracks.isEmpty() && stream.videoTracks.isEmpty() ? null : stream;
    }

    /**
     * Runs on the signalling thread after setLocalDescription: GATHERING, the host candidates of
     * every section, COMPLETE.
     */
    private void gatherCandidates() {
        List<IceCandidate> candidates = new ArrayList<IceCandidate>();
        synchronized (this) {
            if (iceGatheringState != IceGatheringState.NEW || localSections == null) {
                return;
            }
            iceGatheringState = IceGatheringState.GATHERING;
            for (int i = 0; i < localSections.size(); i++) {
                MediaSection section = localSections.get(i);
                int port = nextLocalPort.getAndIncrement();
                candidates.add(new IceCandidate(section.mid, i, "candidate:" + (1000000000L + port) + " 1 udp 2122260223 "
                        + HOST_ADDRESS + " " + port + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
                if (rtcConfig.tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                    candidates.add(new IceCandidate(section.mid, i, "candidate:" + (2000000000L + port) + " 1 tcp 1518280447 "
                            + HOST_ADDRESS + " 9 typ host tcptype active generation 0 ufrag " + iceUfrag + " network-id 1"));
                }
            }
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        for (IceCandidate candidate : candidates) {
            observer.onIceCandidate(candidate);
        }
        synchronized (this) {
            iceGatheringState = IceGatheringState.COMPLETE;
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /**
     * With the answer set and a remote candidate known, ICE checks start: CHECKING at once, then
     * CONNECTED.
     */
    private void startChecksIfReady() {
        synchronized (this) {
            if (disposed || iceConnectionState != IceConnectionState.NEW || remoteDescription == null || !hasRemoteCandidates) {
                return;
            }
            iceConnectionState = IceConnectionState.CHECKING;
        }
        post(new Runnable() {
            @Override
            public void run() {
                observer.onIceConnectionChange(IceConnectionState.CHECKING);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (PeerConnection.this) {
                    iceConnectionState = IceConnectionState.CONNECTED;
                    connectedTime = System.currentTimeMillis();
                }
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                observer.onIceConnectionReceivingChange(true);
            }
        }, ICE_CHECK_MILLIS);
    }

    private StatsReport[] buildStats(MediaStreamTrack track) {
        boolean local = false;
        for (MediaStream stream : localStreams) {
            local |= stream.audioTracks.contains(track) || stream.videoTracks.contains(track);
        }
        boolean remote = remoteStream != null && (remoteStream.audioTracks.contains(track) || remoteStream.videoTracks.contains(track));
        if (!local && !remote) {
            return new StatsReport[0];
        }
        final boolean audio = "audio".equals(track.kind());
        final long now = System.currentTimeMillis();
        final boolean connected = connectedTime > 0;
        final long elapsed = connected ? now - connectedTime : 0;
        final long bytes = elapsed * (audio ? AUDIO_KBPS : VIDEO_KBPS) / 8;
        final long packets = audio ? elapsed / 20 : bytes / 1100;
        final long ssrc = ssrcOf(track);

        List<StatsReport.Value> values = new ArrayList<StatsReport.Value>();
        values.add(new StatsReport.Value("ssrc", String.valueOf(ssrc)));
        values.add(new StatsReport.Value("mediaType", track.kind()));
        values.add(new StatsReport.Value("googTrackId", track.id));
        values.add(new StatsReport.Value("transportId", "Channel-" + localSections.get(0).mid + "-1"));
        values.add(new StatsReport.Value("googCodecName", audio ? "opus" : "VP8"));
        values.add(new StatsReport.Value("packetsLost", "0"));
        if (local) {
            values.add(new StatsReport.Value("bytesSent", String.valueOf(bytes)));
            values.add(new StatsReport.Value("packetsSent", String.valueOf(packets)));
            values.add(new StatsReport.Value("googRtt", connected ? "1" : "0"));
            if (!audio) {
                VideoSource source = ((VideoTrack) track).source;
                int[] format = source != null && connected ? source.outputFormat() : new int[] {0, 0, 0};
                values.add(new StatsReport.Value("googFrameWidthSent", String.valueOf(format[0])));
                values.add(new StatsReport.Value("googFrameHeightSent", String.valueOf(format[1])));
                values.add(new StatsReport.Value("googFrameRateSent", String.valueOf(format[2])));
            }
        } else {
            values.add(new StatsReport.Value("bytesReceived", String.valueOf(bytes)));
            values.add(new StatsReport.Value("packetsReceived", String.valueOf(packets)));
            if (audio) {
                values.add(new StatsReport.Value("googJitterReceived", connected ? "1" : "0"));
            } else {
                values.add(new StatsReport.Value("googFrameWidthReceived", connected ? "640" : "0"));
                values.add(new StatsReport.Value("googFrameHeightReceived", connected ? "480" : "0"));
                values.add(new StatsReport.Value("googFrameRateReceived", connected ? "30" : "0"));
            }
        }
        String id = "ssrc_" + ssrc + (local ? "_send" : "_recv");
        return new StatsReport[] {new StatsReport(id, "ssrc", now, values.toArray(new StatsReport.Value[values.size()]))};
    }
}
