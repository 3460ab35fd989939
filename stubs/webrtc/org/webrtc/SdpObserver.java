// Stand-in for WebRTC's org.webrtc.SdpObserver: receives the result of createOffer and of
// setLocalDescription/setRemoteDescription, on the signalling thread.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
