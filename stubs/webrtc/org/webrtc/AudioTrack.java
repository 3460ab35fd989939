// Stand-in for WebRTC's org.webrtc.AudioTrack: an audio track, local (from an AudioSource) or
// received.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
