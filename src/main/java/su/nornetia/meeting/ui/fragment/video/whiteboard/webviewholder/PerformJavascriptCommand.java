/*
 * Wraps one script string as a content-scope command; the matrix and pointer transform commands
 * build one and run it at once inside their own execute.
 */
package su.nornetia.meeting.ui.fragment.video.whiteboard.webviewholder;

import android.webkit.WebView;

/**
 * Executes JavaScript code in Web View browser context, by url splicing.
 */
class PerformJavascriptCommand extends WebViewCommand {

    private final String commandText;

    PerformJavascriptCommand(String commandText) {
        super(ExecutionScope.WEB_VIEW_CONTENT);
        this.commandText = commandText;
    }

    @Override
    public void execute(WebView webView, WebViewMetainfo webViewMetainfo) {
        // The text is appended as given, so callers must pass complete, valid script.
        webView.loadUrl("javascript:" + commandText);
    }

    @Override
    public String toString() {
        return commandText;
    }
}
