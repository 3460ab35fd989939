// Stand-in for WebRTC's org.webrtc.MediaStreamTrack: the base of audio and video tracks, with its
// id, kind and enabled flag.
package org.webrtc;

public class MediaStreamTrack {
    final String id;
    private final String kind;
    private boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    /**
     * "audio" or "video".
     */
    public String kind() {
        return kind;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    @Override
    public String toString() {
        return kind + ":" + id;
    }
}
