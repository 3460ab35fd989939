/*
 * Subscribe-side controller that receives video without audio and draws it onto a SurfaceView over
 * the rectangle from 0,0 to 1,1. Construction configures the render settings with no surface, so a
 * view can be attached later through setSurfaceView.
 */
package su.nornetia.meeting.controller.webrtc;

import android.content.Context;
import android.view.SurfaceView;

import org.ralveto.Connection;
import org.ralveto.VideoRender;
import org.webrtc.SurfaceViewRenderer;

public class ContentConnectionController extends ConnectionController {

    private volatile SurfaceView surfaceView;

    public ContentConnectionController(Connection connection) {
        super(connection, Connection.PubSubPattern.SUBSCRIBE);
        connection.enableAudioVideo(false, true);
        setSurfaceView(null);
    }

    /**
     * Rewrites the connection's render settings on every call, setting texture, order 0 and the
     * full rectangle; passing null leaves no texture set.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        log("surface view set: " + surfaceView);
        this.surfaceView = surfaceView;
        VideoRender.Settings settings = getConnection().getVideoRender();
        settings.texture = surfaceView;
        settings.order = 0;
        settings.left = 0;
        settings.top = 0;
        settings.right = 1;
        settings.bottom = 1;
        getConnection().setVideoRender(settings);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void enableVideoRenderer(boolean enabled) {
        getConnection().enableVideoRender(enabled);
        log("renderer enabled: " + enabled);
    }

    /**
     * The new view is not attached; pass it to setSurfaceView.
     */
    public SurfaceView createSurfaceView(Context context) {
        return new SurfaceViewRenderer(context);
    }

    public void mute(boolean audio, boolean video) {
        getConnection().muteAudioVideo(audio, video);
    }
}
