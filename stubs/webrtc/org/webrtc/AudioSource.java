// Stand-in for WebRTC's org.webrtc.AudioSource: the microphone is a device that does not exist
// here, so the source only exists.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {
    }
}
