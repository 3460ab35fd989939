package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Web view command moving the pointer to the location the given point takes after the
 * whiteboard canvas transformation.
 */
class PerformPointerTransformationCommand extends WebViewCommand {

    private Matrix transformation;
    private PointF coords;

    /**
     * @param transformation whiteboard canvas transformation matrix
     * @param coords old location of a pointer, prior to the transformation application
     */
    public PerformPointerTransformationCommand(Matrix transformation, PointF coords) {
        super(ExecutionScope.WEB_VIEW_CONTENT);
        // The matrix is stored by reference, so mapping uses its values at execute time, not at
        // construction.
        this.transformation = transformation;
        this.coords = coords;
    }

    @Override
    public void execute(WebView webView, WebViewMetainfo webViewMetainfo) {
        // The point is copied into an array, so mapPoints leaves coords unchanged.
        float[] point = new float[] {coords.x, coords.y};
        // The mapped point goes to the script in the matrix's own units.
        transformation.mapPoints(point);
        new PerformJavascriptCommand(
                String.format(
                        Locale.US,
                        "setPointerTransform('translate(%f, %f)')", point[0], point[1]))
                .execute(webView, webViewMetainfo);
    }

    @Override
    public String toString() {
        return "Pointer translation to " + coords;
    }
}
