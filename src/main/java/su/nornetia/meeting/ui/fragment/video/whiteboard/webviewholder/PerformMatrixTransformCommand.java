package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Command applying a matrix transformation to the content shown in the web view. Before
 * applying, the scale is clamped and the content is translated so that it does not leave
 * gaps at the viewport edges, or is centred where it is smaller than the viewport.
 */
class PerformMatrixTransformCommand extends WebViewCommand {

    /**
     * Bounds for the overall scale. The lower bound is raised to the fit-to-view factor when that
     * is larger.
     */
    private static final float MIN_SCALE = 0.25f;
    private static final float MAX_SCALE = 4.0f;

    private RectF contentRect;
    private Matrix matrix;
    private float pixelsInDip;

    public PerformMatrixTransformCommand(Matrix matrix, RectF contentRect, float pixelsInDip) {
        super(ExecutionScope.WEB_VIEW_CONTENT);
        this.pixelsInDip = pixelsInDip;
        // Copied because the adjustments below modify this matrix, and the caller's matrix must
        // stay unchanged.
        this.matrix = new Matrix(matrix);
        this.contentRect = contentRect;
    }

    @Override
    public void execute(WebView webView, WebViewMetainfo webViewMetainfo) {
        RectF viewRect = new RectF(0, 0, webView.getWidth(), webView.getHeight());

        // Scale is clamped before translating, because the translation is computed from the
        // already scaled content rect.
        makeScaleAndTranslateAdjustments(matrix, viewRect, contentRect);
        webViewMetainfo.notifyEdgeRulesApplied(matrix);

        applyTransformToWebView(webView, webViewMetainfo);
        // The matrix passed here has already been post-scaled by 1/pixelsInDip inside
        // getAbcdefFromTransformMatrix, which modifies the field.
        webViewMetainfo.notifyTransformationAppliedToWebView(matrix);
    }

    private void applyTransformToWebView(WebView webView, WebViewMetainfo webViewMetainfo) {
        float[] abcdef = getAbcdefFromTransformMatrix(matrix);
        String webViewCommandTxt =
            String.format(Locale.US, "setTransform('matrix(%f, %f, %f, %f, %f, %f)')",
                abcdef[0], abcdef[1],
                abcdef[2], abcdef[3],
                abcdef[4],
                abcdef[5]);

        new PerformJavascriptCommand(webViewCommandTxt).execute(webView, webViewMetainfo);
    }

    /**
     * Converts pixels to CSS units and orders the values as CSS matrix(a, b, c, d, e, f). For
     * example, with pixelsInDip 2, a scale of 2 and a translation of (100, 40) give matrix(1, 0,
     * 0, 1, 50, 20).
     */
    private float[] getAbcdefFromTransformMatrix(Matrix transformation) {
        float[] matrixValues = new float[9];
        float[] cssValues = new float[6];
        float scale = pixelsInDip;
        transformation.postScale(1 / scale, 1 / scale);
        transformation.getValues(matrixValues);
        cssValues[0] = matrixValues[Matrix.MSCALE_X];
        cssValues[1] = matrixValues[Matrix.MSKEW_Y];
        cssValues[2] = matrixValues[Matrix.MSKEW_X];
        cssValues[3] = matrixValues[Matrix.MSCALE_Y];
        cssValues[4] = matrixValues[Matrix.MTRANS_X];
        cssValues[5] = matrixValues[Matrix.MTRANS_Y];
        return cssValues;
    }

    private void makeScaleAndTranslateAdjustments(Matrix matrix, RectF screenRect,
                                                  RectF contentRect) {
        makeScaleAdjustments(matrix, screenRect, contentRect);
        makeTranslateAdjustments(matrix, screenRect, contentRect);
    }

    private void makeScaleAdjustments(Matrix matrix, RectF wvRect, RectF canvasRect) {
        // For a uniform scale s without rotation, this yields s.
        float scaleFactor = matrix.mapRadius(1);

        float minScaleFactor = Math.max(MIN_SCALE, computeMinimumScaleFactor(wvRect, canvasRect));

        // For example, a scale of 5 gives f = 0.8, which results in 4. The post-scale also scales
        // the translation, and makeTranslateAdjustments corrects that afterwards.
        if (scaleFactor > MAX_SCALE) {
            float f = MAX_SCALE / scaleFactor;
            matrix.postScale(f, f);
        } else if (scaleFactor < minScaleFactor) {
            float f = minScaleFactor / scaleFactor;
            matrix.postScale(f, f);
        }
    }

    private float computeMinimumScaleFactor(RectF wvRect, RectF canvasRect) {
        // A view not yet laid out has zero size. It falls back to MIN_SCALE, which avoids dividing
        // by zero.
        if (wvRect.height() == 0 || wvRect.width() == 0) {
            return MIN_SCALE;
        }

        // Compare the aspect ratios of the web view and the canvas
        boolean isWvAspectRatioBetter =
               (wvRect.width() / wvRect.height()) > (canvasRect.width() / canvasRect.height());

        // Height or width of the web view viewport, whichever is smaller relative to
        // the actual dimension of the canvas, determines the minimum scaling.
        float a = isWvAspectRatioBetter ? wvRect.height() : wvRect.width();

        float b = isWvAspectRatioBetter ? canvasRect.height() : canvasRect.width();
        // Take a 1000x500 view (ratio 2) and an 800x800 canvas (ratio 1). Here a = 500 and b =
        // 800, giving 0.625, so the canvas height just fits. canvasRect must be non-empty.
        return a / b;
    }

    /**
     * Translates the matrix so that the mapped content leaves no gap at the viewport edges
     * along an axis where it is bigger than the viewport, and centres it along an axis where
     * it is not.
     */
    private void makeTranslateAdjustments(Matrix matrix, RectF screenRect, RectF canvasRect) {
        RectF m = new RectF(canvasRect);

        matrix.mapRect(m);

        float dX = calculateHorizontalAdjustment(m, screenRect);
        float dY = calculateVerticalAdjustment(m, screenRect);

        matrix.postTranslate(dX, dY);
    }

    private float calculateHorizontalAdjustment(RectF canvasRect, RectF viewRect) {
        float dX = 0;

        // Content wider than the view is pulled left or right only to close a gap at an edge.
        if (canvasRect.width() > viewRect.width()) {
            if (canvasRect.left > 0) {
                dX += -canvasRect.left;
            }
            if (canvasRect.right < viewRect.width()) {
                dX += viewRect.width() - canvasRect.right;
            }
        } else {
            // Narrower content is centred. For example, a view 1000 wide with content 600 wide at
            // left 100 gives dX = 200 - 100 = 100.
            dX += (viewRect.width() - canvasRect.width()) / 2 - canvasRect.left;
        }
        return dX;
    }

    private float calculateVerticalAdjustment(RectF canvasRect, RectF viewRect) {
        float dY = 0;

        // Same rules as the horizontal case, applied along the vertical axis.
        if (canvasRect.height() > viewRect.height()) {
            if (canvasRect.top > 0) {
                dY += -canvasRect.top;
            }
            if (canvasRect.bottom < viewRect.height()) {
                dY += viewRect.height() - canvasRect.bottom;
            }
        } else {
            dY += (viewRect.height() - canvasRect.height()) / 2 - canvasRect.top;
        }
        return dY;
    }

    @Override
    public String toString() {
        return "Transformation application " + matrix;
    }
}
