/*
 * Callbacks that PerformMatrixTransformCommand calls: edge rules first, then the applied
 * transformation.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.graphics.Matrix;

interface WebViewMetainfo {
    void notifyTransformationAppliedToWebView(Matrix appliedTransformation);
    void notifyEdgeRulesApplied(Matrix appliedTransformation);
    void notifyWebViewContentReady(boolean fullyLoaded);
}
