/*
 * Controller built on the state pattern: public calls are forwarded to currentState, a nested
 * State subclass, and states replace themselves through changeState. changeState records the
 * reason, stops the old state, starts the new one, and notifies Listeners only if the reported
 * State type differs. The controller also owns lazily created upload and download controllers,
 * guarded by the object lock, and aborts their tasks on join and leave. Events raised by states go
 * to weakly held EventListeners through fireEvent.
 */
package su.nornetia.meeting.controller.session;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.IVCSApplication;
import su.nornetia.meeting.controller.download.DownloadController;
import su.nornetia.meeting.controller.download.DownloadControllerImpl;
import su.nornetia.meeting.controller.upload.UploadController;
import su.nornetia.meeting.controller.upload.UploadControllerImpl;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.Locator;

public class SessionControllerImpl implements SessionController
{
    private final EventDispatcher<Listener> listenerDispatcher = new EventDispatcher<>();
    private final EventDispatcher<EventListener> eventDispatcher = new EventDispatcher<>();

    /**
     * Every controller starts idle.
     */
    private State currentState = new IdleState(this);
    private UploadControllerImpl uploadController;
    private DownloadControllerImpl downloadController;
    private Object stateChangeReason;
    /**
     * Package-private so that state classes can write it directly.
     */
    String conferenceSessionId; // also set by JoiningState when moved to another session

    /**
     * Base for concrete states. onStart and onStop are hooks run by changeState around the swap,
     * and updateModel does nothing unless a state overrides it.
     */
    static abstract class State
    {
        private final SessionControllerImpl impl;

        protected State(final SessionControllerImpl impl)
        {
            this.impl = impl;
        }

        abstract SessionController.State getType();

        abstract SessionModel getModel();

        abstract void join();

        abstract void leave();

        void onStart() {}

        void onStop() {}

        abstract void stop();

        protected SessionControllerImpl getImpl()
        {
            return impl;
        }

        @Override
        public String toString()
        {
            return getClass().getSimpleName();
        }

        void updateModel(int fields){}
    }

    @Override
    public void join(String id)
    {
        Crashlytics.log("Trying to join session: " + id);
        // A null id skips the reset and keeps the earlier conferenceSessionId, so the state's join
        // works with the previous session.
        if (id != null)
        {
            conferenceSessionId = id;

            ((IVCSApplication) Locator.locate(Application.class)).registerWebrtcClasses();

            // Both WebRTC connections are reset before the state's join runs, so the new attempt
            // does not reuse the previous session's connection settings.
            Locator.locate(WebrtcController.class).getPublishConnection().resetSettings();
            Locator.locate(WebrtcController.class).getSubscribeConnection().resetSettings();
        }
        currentState.join();

        // Only pending uploads are aborted here, and download tasks are left running.
        if (uploadController != null)
        {
            uploadController.abortAllUploadTasks();
        }
    }

    @Override
    public void leave()
    {
        Debug.log(SessionController.class, "Request for leave in " + currentState);
        final String id = conferenceSessionId;
        Crashlytics.log("Trying to leave session: " + id);

        // The state transition runs first, and the transfer tasks are aborted afterwards.
        currentState.leave();

        // Holding this lock stops obtainUploadController or obtainDownloadController from creating
        // a controller while tasks are being aborted.
        synchronized (this) // Same lock as obtainUploadController/obtainDownloadController
        {
            if (uploadController != null)
            {
                uploadController.abortAllUploadTasks();
            }

            if (downloadController != null)
            {
                downloadController.abortAllDownloadTasks();
            }
        }
    }

    @Override
    public void stop()
    {
        final String id = conferenceSessionId;
        Crashlytics.log("Trying to stop session: " + id);

        currentState.stop();
    }

    @Override
    public void updateModel(int changedFields)
    {
        currentState.updateModel(changedFields);
    }

    @Override
    public SessionController.State getStateType()
    {
        return currentState.getType();
    }

    @Override
    public synchronized UploadController obtainUploadController()
    {
        if (uploadController == null)
        {
            uploadController = new UploadControllerImpl();
        }

        return uploadController;
    }

    @Override
    public synchronized DownloadController obtainDownloadController()
    {
        if (downloadController == null)
        {
            // Downloads are stored under the application's cache directory.
            downloadController = new DownloadControllerImpl(Locator.locate(Application.class).getCacheDir());
        }
        return downloadController;
    }

    @Override
    public Object getLastStateChangeReason()
    {
        return stateChangeReason;
    }

    @Override
    public SessionModel getModel()
    {
        return currentState.getModel();
    }

    @Override
    public void addListener(Listener listener)
    {
        listenerDispatcher.addListener(listener);
    }

    @Override
    public void addWeakListener(Listener listener)
    {
        listenerDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeListener(Listener listener)
    {
        listenerDispatcher.removeListener(listener);
    }

    @Override
    public void addEventListener(EventListener listener)
    {
        // Event listeners are always held weakly, unlike state and model listeners, which can be
        // added either way.
        eventDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeEventListener(EventListener listener)
    {
        eventDispatcher.removeListener(listener);
    }

    /**
     * Called by states to broadcast a discrete event to every registered EventListener.
     */
    void fireEvent(Event event, Object reason)
    {
        for (EventListener listener : eventDispatcher)
        {
            listener.onSessionEventOccurred(this, event, reason);
        }
    }

    /**
     * The order matters: the old state stops before the swap so it can unregister its callbacks,
     * and the new state starts before listeners are told. For example, a move between two states
     * that report the same type still runs onStop and onStart and updates the reason, but no
     * listener is called.
     */
    void changeState(State newState, Object stateChangeReason)
    {
        Log.d("SessionControllerImpl", "changeState: " + newState.toString());

        // The reason is stored even when no notification follows, so getLastStateChangeReason
        // always reflects the latest transition.
        this.stateChangeReason = stateChangeReason;
        Debug.log(
            SessionController.class,
            String.format("Changing session state: [%s] \u2192 [%s]. Reason: %s", currentState, newState, stateChangeReason));
        final SessionController.State oldType = currentState.getType();
        currentState.onStop();
        currentState = newState;
        currentState.onStart();
        if (oldType != currentState.getType())
        {
            notifyListenersStateChanged(stateChangeReason);
        }
    }

    void changeState(State newState)
    {
        changeState(newState, null);
    }

    private void notifyListenersStateChanged(Object reason)
    {
        for (Listener listener : listenerDispatcher)
        {
            listener.onSessionStateChanged(this, reason);
        }
    }

    /**
     * The model is read once, so every listener gets the same object; it can be null in states
     * with no model, such as RestartingState.
     */
    void notifyListenersModelChanged(int fields)
    {
        Debug.log(SessionController.class, "Model changed event fired");
        SessionModel model = getModel();
        for (Listener listener : listenerDispatcher)
        {
            listener.onModelChanged(model, fields);
        }
    }

    @Override
    public String getConferenceSessionId()
    {
        return conferenceSessionId;
    }

    @Override
    public void fireModelChanged(int field)
    {
        notifyListenersModelChanged(field);
    }
}
