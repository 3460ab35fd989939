/*
 * Tracks whether the soft keyboard is visible for one activity by listening to global layout
 * passes of its content view and comparing that view's height with the window root's height.
 * attach registers the listener, and detach removes it and resets the cached state; subclasses
 * override onKeyboardShown to react only to visibility changes. The activity is held weakly, so
 * every method quietly does nothing after it has been collected or after detach. The show and hide
 * methods use the system input method service, reached through the content view's context and
 * window token.
 */
package su.nornetia.meeting.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private WeakReference<Activity> activityWeakReference;
    /**
     * Null means no layout has been measured since attach or detach, so the first layout pass
     * always reports, even when the keyboard is hidden.
     */
    private Boolean lastKbdState = null;

    @Override
    public void onGlobalLayout() {
        View activityRootView = getActivityRootView();
        if (activityRootView != null) {
            // The content view shrinks noticeably when the soft keyboard takes screen space
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            // Heights are in pixels: a root of 1920 and content of 1200 gives 720, which counts as
            // shown; content of 1850 gives 70, which counts as hidden.
            final boolean kbdShown = heightDiff > 100;
            // Fires the callback only on transitions, not on every layout pass.
            if (lastKbdState == null || lastKbdState != kbdShown) {
                lastKbdState = kbdShown;
                onKeyboardShown(kbdShown);
            }
        }
    }

    private View getActivityRootView() {
        if (activityWeakReference != null && activityWeakReference.get() != null) {
            return activityWeakReference.get().getWindow().getDecorView().findViewById(android.R.id.content);
        } else {
            return null;
        }
    }

    public void attach(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        View activityRootView = getActivityRootView();
        if (activityRootView != null) {
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void detach() {
        View activityRootView = getActivityRootView();
        // The root view is fetched before the reference is cleared, because getActivityRootView
        // needs the activity to find it.
        activityWeakReference = null;
        if (activityRootView != null) {
            ViewTreeObserver observer = activityRootView.getViewTreeObserver();
            // removeOnGlobalLayoutListener exists from API 16; older platforms only have the
            // deprecated spelling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
        }
        // Cleared so that a later attach reports its first measured state.
        lastKbdState = null;
    }

    public void showKeyboard(View view) {
        View activityRootView = getActivityRootView();
        if (activityRootView != null) {
            InputMethodManager imm = (InputMethodManager) activityRootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public void showKeyboard() {
        View activityRootView = getActivityRootView();
        if (activityRootView != null) {
            InputMethodManager imm = (InputMethodManager) activityRootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // This toggles visibility, so it hides the keyboard if the keyboard is already open.
            imm.toggleSoftInputFromWindow(activityRootView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard() {
        View activityRootView = getActivityRootView();
        if (activityRootView != null) {
            InputMethodManager imm = (InputMethodManager) activityRootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activityRootView.getApplicationWindowToken(), 0);
        }
    }

    public boolean isKeyboardShown() {
        // Reports false while no state has been measured yet.
        return lastKbdState != null && lastKbdState;
    }

    protected void onKeyboardShown(boolean kbdShown) {
    }
}
