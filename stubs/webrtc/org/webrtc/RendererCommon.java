// Stand-in for WebRTC's org.webrtc.RendererCommon: the scaling types and the renderer event
// interface used by SurfaceViewRenderer.
package org.webrtc;

public class RendererCommon {
    /**
     * Would be told about the first frame and frame size changes; the app passes none.
     */
    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}
