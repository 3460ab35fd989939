/*
 * Holds one shared state (locked, busy, selected, hidden, text, count, icon) for any number of
 * attached buttons and mirrors it onto each of them, while every button's clicks go through one
 * shared listener. Setters store the value and post a single sync to the UI handler, so several
 * changes in one pass produce one refresh; attaching a button syncs it at once. A click goes first
 * to the registered View listeners, then to the abstract onClick with the button's x position in
 * the window. An activity can be attached by weak reference, with hooks for subclasses on attach
 * and detach.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterArea;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;

/**
 * Button Controller keeps all attached buttons in the same state and broadcasts their clicks.
 * Buttons that use this class know nothing about their controllers.
 * Button controller allows many buttons to share the same listeners.
 *
 */
public abstract class ButtonController {
    /**
     * Handler() binds to the Looper of the thread that constructs the controller, so construction
     * needs a thread with a Looper, and the posted syncs run on that thread.
     */
    private final Handler uiHandler = new Handler();

    private WeakReference<Activity> activityWeakReference;
    private final List<ControlWithCounterInterface> attachedButtons = new ArrayList<>(2);
    private final OnClickListener onClickListener = new OnClickListener();

    private boolean isLocked;
    private boolean isBusy;
    private boolean isSelected;
    private boolean isHidden;
    private String text;
    private int count;
    private int iconResId;
    /**
     * Visibility used for the hidden state. It is GONE unless a subclass changes it, for example
     * to INVISIBLE to keep the layout space.
     */
    private int hiddenMode = View.GONE;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            syncAllButtons();
        }
    };

    private ArrayList<View.OnClickListener> listeners = new ArrayList<>();
    /**
     * When true, a counter that is not shown becomes INVISIBLE instead of GONE, so the button
     * keeps room for it.
     */
    private boolean isSupportCounting = false;

    public void setSupportsCounting(boolean supports) {
        isSupportCounting = supports;
    }

    public void attachActivity(Activity activity) {
        // Detaching first lets the previous activity, if it is still reachable, receive
        // onActivityDetaching before the new one is attached.
        detachActivity();
        activityWeakReference = new WeakReference<>(activity);
        onActivityAttached(activity);
    }

    public void detachActivity() {
        if (activityWeakReference != null) {
            if (activityWeakReference.get() != null) {
                onActivityDetaching(activityWeakReference.get());
            }
            activityWeakReference = null;
        }
    }

    public Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    protected void onActivityAttached(Activity activity) {
    }

    protected void onActivityDetaching(Activity activity) {
    }


    protected void setHiddenMode(int hiddenMode) {
        this.hiddenMode = hiddenMode;
    }

    /**
     * 1. Sets the listener for the button
     * 2. Copies selection state to the button, unselected while locked,
     * and enables its parts when not locked
     * 3. Switches visibility according to {@link #isHidden}
     */
    public void attachButton(ControlWithCounterInterface textInterface) {
        // Null and duplicate buttons are ignored. A new button is synced immediately instead of
        // through the posted runnable.
        if (textInterface != null && !attachedButtons.contains(textInterface)) {
            attachedButtons.add(textInterface);
            syncButtonStateWithControllerState(textInterface);
        }
    }

    public void detachButton(ControlWithCounterInterface textInterface) {
        if (textInterface != null && attachedButtons.contains(textInterface)) {
            attachedButtons.remove(textInterface);
            freeButton(textInterface);
        }
    }

    public void detachAllButtons() {
        while (isAnyButtonAttached()) {
            // Removes buttons from the end of the list until it is empty, and each removal frees
            // its button.
            detachButton(attachedButtons.get(attachedButtons.size() - 1));
        }
    }


    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
        postSyncAllButtons();
    }

    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
        postSyncAllButtons();
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        postSyncAllButtons();
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
        postSyncAllButtons();
    }

    public void setText(String text) {
        this.text = text;
        postSyncAllButtons();
    }

    public void setCount(int count) {
        this.count = count;
        postSyncAllButtons();
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
        postSyncAllButtons();
    }

    /**
     * give a chance to other changes complete before button will update
     */
    private void postSyncAllButtons() {
        // Dropping the pending run before posting collapses updates. For example, setText followed
        // by setCount in the same turn leads to one sync of all buttons carrying both values.
        uiHandler.removeCallbacks(updateRunnable);
        uiHandler.post(updateRunnable);
    }

    private void syncAllButtons() {
        for (ControlWithCounterInterface button : attachedButtons) {
            syncButtonStateWithControllerState(button);
        }
    }

    private void syncButtonStateWithControllerState(ControlWithCounterInterface textInterface) {
        syncRootView(textInterface);
        syncText(textInterface);
        syncCount(textInterface);
        syncImage(textInterface, iconResId);
    }

    private void syncRootView(ControlWithCounterInterface textInterface) {
        // The root is cast to View, so every attached interface must also be a View.
        final boolean enabled = syncViewState((View) textInterface);
        textInterface.setOnClickListener(onClickListener);

        Log.d("ON_CLICK_LISTENER", String.format("isEnabled: %1$s; [%2$s : %3$s]", enabled, textInterface.getClass().getName(), textInterface.hashCode()));
    }

    private void syncText(ControlWithCounterInterface textInterface) {
        syncViewStateChild(textInterface, ControlWithCounterArea.Text);
        textInterface.setText(text);
    }

    private void syncCount(ControlWithCounterInterface textInterface) {
        final boolean enabled = syncViewStateChild(textInterface, ControlWithCounterArea.Counter);
        // A count of 0 or less shows empty counter text; a count of 3 shows "3".
        textInterface.setCounterText(count > 0 ? String.valueOf(count) : "");
        // Buttons with their own counter control keep the visibility set by syncViewStateChild.
        // Other buttons show the counter only when count is non-zero and the controller is not
        // locked, busy or hidden.
        if(!textInterface.hasCounterControl()) {
            if (count != 0 && enabled) {
                textInterface.setVisibility(ControlWithCounterArea.Counter, View.VISIBLE);
            } else {
                textInterface.setVisibility(ControlWithCounterArea.Counter, isSupportCounting ? View.INVISIBLE : View.GONE);
            }
        }
    }

    private void syncImage(ControlWithCounterInterface textInterface, int iconResId) {
        syncViewStateChild(textInterface, ControlWithCounterArea.Icon);
        textInterface.setIcon(iconResId);
    }

    private boolean syncViewStateChild(ControlWithCounterInterface textInterface, ControlWithCounterArea textArea) {
        // Busy and hidden only affect the returned flag; the child's enabled state follows the
        // lock alone.
        final boolean enabled = !isLocked && !isBusy && !isHidden;

        textInterface.setVisibility(textArea, isHidden ? hiddenMode : View.VISIBLE);
        textInterface.setEnabled(textArea, !isLocked);
        textInterface.setSelected(textArea, isSelected);
        return enabled;
    }


    private boolean syncViewState(View view) {
        final boolean enabled = !isLocked && !isBusy && !isHidden;

        view.setVisibility(isHidden ? hiddenMode : View.VISIBLE);
        // A locked root view is always shown unselected, whatever isSelected holds.
        if (isLocked) {
            view.setSelected(false);
        } else {
            view.setSelected(isSelected);
        }
        return enabled;
    }


    private void freeButton(ControlWithCounterInterface textInterface) {
        ((View) textInterface).setEnabled(true);
        textInterface.setOnClickListener(null);
    }


    public boolean isLocked() {
        return isLocked;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isHidden() {
        return isHidden;
    }


    protected boolean isAnyButtonAttached() {
        return attachedButtons.size() > 0;
    }

    public List<ControlWithCounterInterface> getAttachedButtons() {
        // Returns the live list, not a copy.
        return attachedButtons;
    }


    /**
     * Broadcast click event
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int[] boxPosition = new int[2];
            // Reads the clicked view's window position before notifying anyone; only the x
            // coordinate is passed on.
            v.getLocationInWindow(boxPosition);

            for (View.OnClickListener listener : listeners) {
                listener.onClick(v);
            }

            ButtonController.this.onClick(boxPosition[0]);
        }
    }

    public abstract void onClick(float positionOnScreen);

    public void addOnClickListener(View.OnClickListener onClickListener) {
        // Removing first keeps one entry per listener, so adding the same listener twice still
        // calls it only once.
        removeOnClickListener(onClickListener);
        listeners.add(onClickListener);
    }

    public void removeOnClickListener(View.OnClickListener onClickListener) {
        listeners.remove(onClickListener);
    }
}
