package su.nornetia.meeting.util;

import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of windows for the Hierarchy Viewer debug tool: dialogs add their decor view when shown
 * and remove it when their view is destroyed. This build runs no view server socket, so the
 * registry is only kept, not served.
 */
public class ViewServer {

    private static ViewServer instance;

    /**
     * Decor view to window name; weak keys, so a window that is never removed is not leaked.
     */
    private final Map<View, String> windows = new WeakHashMap<>();

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (instance == null) instance = new ViewServer();
        return instance;
    }

    public synchronized void addWindow(View view, String name) {
        windows.put(view.getRootView(), name);
    }

    public synchronized void removeWindow(View view) {
        windows.remove(view.getRootView());
    }
}
