// Stand-in for WebRTC's org.webrtc.DataChannel: a data channel opened by the remote side. The
// stand-in peer connection never opens one.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
