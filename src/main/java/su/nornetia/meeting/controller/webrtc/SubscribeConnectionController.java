/*
 * Handles the incoming media connection. At construction it measures the screen and picks, from a
 * fixed list of sizes, the one whose aspect ratio is closest to the screen's. It binds a
 * SurfaceView as the connection's render target. Views are built with createSurfaceView and
 * createViewGroup, then passed to setSurfaceView, and enableVideoRenderer switches rendering on or
 * off.
 */
package su.nornetia.meeting.controller.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.appspot.apprtc.PercentFrameLayout;
import org.ralveto.Connection;
import org.ralveto.VideoRender;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class SubscribeConnectionController extends ConnectionController {
    /**
     * Always stored landscape: the larger side becomes width, so 1080 by 1920 and 1920 by 1080
     * both give 1920x1080 with a ratio of about 1.78.
     */
    public static class SubscribeSize {
        private final int width;
        private final int height;

        public SubscribeSize(int width, int height) {
            this.width = Math.max(width, height);
            this.height = Math.min(width, height);
        }

        public float ratio() {
            return (float) width / (float) height;
        }

        /**
         * Compares aspect ratios only, not pixel counts.
         */
        public float diff(SubscribeSize other) {
            return Math.abs(other.ratio() - ratio());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String toString() {
            return width + "x" + height + " (" + ratio() + ")";
        }
    }

    private final SubscribeSize recommendedSize;
    /**
     * volatile so that a view set on one thread is seen by getSurfaceView on another.
     */
    private volatile SurfaceView surfaceView;

    public SubscribeConnectionController(Context context, Connection logicConnection) {
        super(logicConnection, Connection.PubSubPattern.SUBSCRIBE);
        // Binds a null texture first, so the render settings are written before any view exists.
        setSurfaceView(null);
        recommendedSize = selectRecommendedQuality(context);
    }

    private SubscribeSize selectRecommendedQuality(Context context) {
        SubscribeSize screenSize = getScreenSize(context);
        log("screen size: " + screenSize);

        SubscribeSize[] AVAILABLE_SIZES = {
                new SubscribeSize(640, 480),
                new SubscribeSize(800, 480),
        };

        // The ratios are 1.33 and 1.67. A 1920x1080 screen (1.78) is 0.44 and 0.11 away from them,
        // so 800x480 wins. The strict comparison keeps the earlier size on ties.
        SubscribeSize recommendedSize = AVAILABLE_SIZES[0];

        for (SubscribeSize size : AVAILABLE_SIZES) {
            if (size.diff(screenSize) < recommendedSize.diff(screenSize)) {
                recommendedSize = size;
            }
        }

        log("recommended size is " + recommendedSize);

        return recommendedSize;
    }

    private SubscribeSize getScreenSize(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        return new SubscribeSize(outPoint.x, outPoint.y);
    }

    public SubscribeSize getRecommendedSize() {
        return recommendedSize;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        log("surface view set: " + surfaceView);
        this.surfaceView = surfaceView;
        VideoRender.Settings renderSettings = getConnection().getVideoRender();
        renderSettings.texture = surfaceView;
        // Each call rewrites the render settings with order 0 and bounds 0 to 1 on both axes,
        // whatever view is given, null included.
        renderSettings.order = 0;
        renderSettings.left = 0;
        renderSettings.top = 0;
        renderSettings.right = 1;
        renderSettings.bottom = 1;
        getConnection().setVideoRender(renderSettings);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void enableVideoRenderer(boolean enable) {
        getConnection().enableVideoRender(enable);
        log("renderer enabled: " + enable);
    }

    public SurfaceView createSurfaceView(Context context) {
        SurfaceViewRenderer surfaceView = new SurfaceViewRenderer(context);
        // Aspect-fit scaling keeps the frame's proportions inside the view, leaving bars rather
        // than cropping.
        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        return surfaceView;
    }

    public ViewGroup createViewGroup(SurfaceView surfaceView, Context context) {
        PercentFrameLayout viewGroup = new PercentFrameLayout(context);
        // The view must not already have a parent, since addView rejects a child that already has
        // one.
        viewGroup.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewGroup;
    }

    @Override
    public void resetSettings() {
        super.resetSettings();
    }

    /**
     * True arguments mute; they go to the connection unchanged.
     */
    public void mute(boolean mic, boolean cam) {
        getConnection().muteAudioVideo(mic, cam);
    }
}
