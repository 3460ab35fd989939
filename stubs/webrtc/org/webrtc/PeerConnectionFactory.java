// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory: makes peer connections, streams, sources
// and tracks. Like the real factory it owns one signalling thread, on which all callbacks of its peer
// connections arrive.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {
    private final ScheduledExecutorService signalingThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "signaling_thread");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Prepares the audio and video engines of the process. Nothing needs preparing here.
     */
    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnectionFactory() {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        if (rtcConfig == null || observer == null) {
            return null;
        }
        return new PeerConnection(signalingThread, rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }
}
