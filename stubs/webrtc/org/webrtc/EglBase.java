// Stand-in for WebRTC's org.webrtc.EglBase: the shared EGL context that renderers draw with. There
// is no GPU here, so the context is only a token passed from create() to the renderers.
package org.webrtc;

public class EglBase {
    /**
     * The EGL context shared with renderers.
     */
    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }
}
