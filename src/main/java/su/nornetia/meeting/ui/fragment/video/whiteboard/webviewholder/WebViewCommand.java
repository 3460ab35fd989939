package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.webkit.WebView;

/**
 * Commands that can be applied to web view.
 */
abstract class WebViewCommand {

    public enum ExecutionScope {
        /** Executing in context of web view itself */
        WEB_VIEW,
        /** Executing in content of web view loaded within it */
        WEB_VIEW_CONTENT
    }

    /**
     * Decides which context a command runs in. It is fixed when the command is constructed.
     */
    public final ExecutionScope executionScope;

    WebViewCommand(ExecutionScope executionScope) {
        this.executionScope = executionScope;
    }

    /**
     * Calls on the WebView must be made on the UI thread.
     */
    public abstract void execute(WebView webView, WebViewMetainfo webViewMetainfo);
}
