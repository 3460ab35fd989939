/*
 * Drives an SVG whiteboard shown in an Android WebView by turning element, pointer and
 * transformation changes into commands that run against that WebView. Every change goes into a
 * first-in-first-out queue. The queue is drained only while the WebView is laid out and, for
 * commands scoped to page content, only after the page has signalled that it is ready. Readiness
 * is set through notifyWebViewContentReady, or by the page calling webViewReadyForSync on the
 * injected interface, which sets the flag after a delay on the UI thread. The last matrix and
 * pointer coordinates are kept so the pointer is queued again whenever either changes. Matrices
 * reported after edge rules are passed on to the Callback.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.LinkedList;
import java.util.Queue;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.whiteboard.WhiteboardElement;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class WhiteboardView implements WebViewMetainfo {
    /**
     * Element ids shared by the generated HTML and the scripts built below; addElement and
     * updateElement pass DIV_ID and SVG_ID so the page can find the whiteboard layer.
     */
    private static final String DIV_ID = "divId";
    private static final String SVG_ID = "svgId";
    private static final String SVG_IMAGE_ID = "svgImageId";
    private static final String SVG_POINTER_ID = "svgPointerId";

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; that must be the UI thread for the delayed ready callback to drain the queue
     * there.
     */
    private final Handler uiThreadHandler = new Handler();
    /**
     * Pending commands in arrival order; only the head is ever checked, so one blocked command
     * holds back every command queued after it.
     */
    private final Queue<WebViewCommand> commandQueue = new LinkedList<>();

    private WebView webView;
    private Callback callback;
    /**
     * Gates commands with WEB_VIEW_CONTENT scope; it is cleared whenever a WebView is attached or
     * detached, until the page reports ready again.
     */
    private boolean webViewContentReady;
    /**
     * Scale handed to each matrix command; it stays 1 until setPixelsInDip is called.
     */
    private float pixelsInDip = 1;

    /**
     * Transformation matrix changes each time when we change content.
     * These values are used to initialize pointer properly.
     */
    private Matrix lastUsedTransformation = new Matrix();
    /**
     * Last position from setPointerCoordinates; it is combined with lastUsedTransformation each
     * time either one changes.
     */
    private PointF lastUsedPointerCoords = new PointF();

    public interface Callback {
        void onTransformationChanged(Matrix matrix);
    }

    public void setPixelsInDip(float pixelsInDip) {
        this.pixelsInDip = pixelsInDip;
    }

    /**
     * Attaches a WebView, or detaches it when given null. Readiness is reset because the attached
     * view has not yet reported on its page.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        webViewContentReady = false;
        if (webView != null) {
            webView.setInitialScale(1);
            WebSettings webSettings = webView.getSettings();
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.setWebChromeClient(new WebChromeClient());
            // Exposes WebViewInterface to page scripts under the name fragmentInterface, through
            // which the page calls webViewReadyForSync.
            webView.addJavascriptInterface(new WebViewInterface(), "fragmentInterface");

            // A WebView with zero width or height blocks every command, so each layout pass
            // retries the queue once the size may have become positive.
            webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    // Execute commands when possible
                    tryExecutePendingCommands();
                }
            });

            // Execute commands when possible
            tryExecutePendingCommands();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    //region Notifications from WebView
    @Override
    public void notifyWebViewContentReady(boolean bool) {
        webViewContentReady = bool;
    }

    @Override
    public void notifyEdgeRulesApplied(Matrix matrix) {
        // With no callback set, the matrix is dropped.
        if (callback != null) {
            callback.onTransformationChanged(matrix);
        }
    }

    @Override
    public void notifyTransformationAppliedToWebView(Matrix matrix) {
        // Stores the matrix in place so that later pointer commands use it, then queues the
        // pointer again at its last coordinates under the new transform.
        lastUsedTransformation.set(matrix);
        updatePointerTransform();
    }
    //endregion

    private String createHtml() {
        int pointerWidth;
        int pointerHeight;

        // The page stacks three absolutely positioned SVG layers: document, then whiteboard, then
        // a pointer layer whose image starts hidden and takes this size.
        Point pointerSize = getPointerSize();
        pointerWidth = pointerSize.x;
        pointerHeight = pointerSize.y;

        return "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "    <meta name=\"viewport\" content=\"initial-scale = 1.0, user-scalable = yes\">\n" +
                "<head>\n" +
                "    <style>.layer0{ z-index: 0; position: absolute;}</style>\n" +
                "    <script src=\"http://code.jquery.com/jquery-2.1.1.min.js\" type=\"text/javascript\"></script>\n" +
                "    <script src=\"whiteboard.js\" type=\"text/javascript\"></script>\n" +
                "</head>\n" +
                "<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">\n" +
                "<div width=\"100%\" height=\"100%\" id=\"divId2\">\n" +
                "    <svg class=\"layer0\" " +
                "width=\"100%\" " +
                "height=\"100%\" " +
                "id=\"" + SVG_IMAGE_ID + "\" " +
                "xmlns=\"http://www.w3.org/2000/svg\">" +
                "        <g class=\"documentContent\" />" +
                "    </svg>\n" +
                "</div>\n" +
                "<div width=\"100%\" height=\"100%\" id=\"" + DIV_ID + "\">\n" +
                "    <svg class=\"layer0\" " +
                "width=\"100%\" " +
                "height=\"100%\" " +
                "id=\"" + SVG_ID + "\" " +
                "xmlns=\"http://www.w3.org/2000/svg\">" +
                "        <g class=\"whiteboardContent\" />" +
                "    </svg>\n" +
                "</div>\n" +
                "<div width=\"100%\" height=\"100%\" id=\"divId3\">\n" +
                "    <svg class=\"layer0\" " +
                "width=\"100%\" " +
                "height=\"100%\" " +
                "id=\"" + SVG_POINTER_ID + "\" " +
                "xmlns=\"http://www.w3.org/2000/svg\">" +
                "        <g class=\"pointerContent\" display='none'>" +
                "            <image id=\"pointer\" xlink:href=\"ic_pointer_arrow.png\" x=\"0px\" y=\"0px\" width=\"" + pointerWidth + "\" height=\"" + pointerHeight + "\"></image>" +
                "        </g>" +
                "    </svg>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>";
    }

    private Point getPointerSize() {
        Application app = Locator.locate(Application.class);
        // 40x50 when the isPhone resource is true, otherwise 80x100.
        return app.getResources().getBoolean(R.bool.isPhone) ? new Point(40, 50) : new Point(80, 100);
    }

    public void addElement(WhiteboardElement element) {
        // The SVG text goes inside a single-quoted JavaScript literal and the ids inside double
        // quotes, so both are escaped before formatting.
        String script = String.format("addSvgElement(\"%s\", \"%s\", '%s')", DIV_ID, SVG_ID,
                escapeJsString(element.getSvg()));
        executeCommand(new PerformJavascriptCommand(script));
    }

    public void updateElement(WhiteboardElement element) {
        String script = String.format("updateSvgElement(\"%s\", \"%s\", '%s')", DIV_ID,
                escapeJsString(element.getId()), escapeJsString(element.getSvg()));
        executeCommand(new PerformJavascriptCommand(script));
    }

    public void removeElement(WhiteboardElement element) {
        String script = String.format("removeElement(\"%s\")", escapeJsString(element.getId()));
        executeCommand(new PerformJavascriptCommand(script));
    }

    public void setDocumentElement(WhiteboardElement element) {
        // A null element queues nothing.
        if (element != null) {
            String script = String.format("addDocumentElement('%s')", escapeJsString(element.getSvg()));
            executeCommand(new PerformJavascriptCommand(script));
        }
    }

    private static String escapeJsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // No literal '<' reaches the script text; the JavaScript string still decodes it
                // back to '<'.
                case '<': sb.append("\\u003C"); break;
                // U+2028 and U+2029 act as line terminators in older JavaScript string literals,
                // so they are written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void setPointerVisibility(boolean visibilty) {
        // Maps the flag to the CSS display values inline and none for the pointer group.
        String script = String.format("setPointer('%s')", visibilty ? "inline" : "none");
        executeCommand(new PerformJavascriptCommand(script));
    }

    public void setPointerCoordinates(float x, float y) {
        lastUsedPointerCoords.set(x, y);
        updatePointerTransform();
    }

    private void updatePointerTransform() {
        executeCommand(new PerformPointerTransformationCommand(lastUsedTransformation, lastUsedPointerCoords));
    }

    public void setTransformation(Matrix matrix, RectF contentSize) {
        executeCommand(new PerformMatrixTransformCommand(matrix, contentSize, pixelsInDip));
    }

    /**
     * Commands are always queued first, even when they could run at once, so they never overtake
     * earlier blocked commands.
     */
    private void executeCommand(WebViewCommand command) {
        commandQueue.offer(command);
        tryExecutePendingCommands();
    }

    private void tryExecutePendingCommands() {
        // Execute first command in sequence if it has matching validation scope.
        // If command can't be executed, wait for callback
        while (!commandQueue.isEmpty() && canPerformCommand(commandQueue.peek())) {
            WebViewCommand command = commandQueue.poll();
            String commandText = String.valueOf(command);
            Debug.log(WhiteboardView.class, "Executing " + commandText);
            // webView is non-null here, because both runnable scopes require isWebViewLayedOut.
            command.execute(webView, this);
        }
    }

    private boolean canPerformCommand(WebViewCommand command) {
        switch (command.executionScope) {
            case WEB_VIEW:
                return isWebViewLayedOut();
            case WEB_VIEW_CONTENT:
                return isWebViewLayedOut() && webViewContentReady;
            // Any other scope returns false, which leaves that command and every later one waiting
            // for good.
            default:
                return false;
        }
    }

    private boolean isWebViewLayedOut() {
        return webView != null && webView.getWidth() > 0 && webView.getHeight() > 0;
    }

    private class WebViewInterface {
        /**
         * Page scripts call this on a WebView background thread, hence the hop to uiThreadHandler.
         */
        @JavascriptInterface
        public void webViewReadyForSync() {

            // We need to wait for some addition time until web view actually
            // will have needed content
            uiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debug.log(WhiteboardView.class, "WebView ready");

                    // Set 500 ms after the page's call, on the UI thread; the queue is then
                    // drained so waiting content commands run.
                    webViewContentReady = true;
                    tryExecutePendingCommands();
                }
            }, 500);
        }
    }
}
