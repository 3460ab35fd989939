/*
 * Base for the conference list's background jobs. Each task records the controller's generation
 * when it is constructed, runs doTask on the worker thread, and packs either its result or a
 * caught ApiException or InterruptedException into a Pair. On the main thread, onPreExecute
 * reports the start to the controller. onPostExecute reports success or error, unless the
 * generation has changed since construction; in that case the task counts as dropped and stays
 * silent. Subclasses call checkNotDropped during long work to stop early.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.os.AsyncTask;
import android.util.Pair;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

abstract class ConferenceControllerAsyncTask<R> extends AsyncTask<Object, Void, Pair<R, Throwable>> {
    private final ConferenceListControllerImpl controller;
    /**
     * isDropped compares this with the controller's current generation, and any change means the
     * task's result is stale.
     */
    private final int initialGeneration;

    public ConferenceControllerAsyncTask(ConferenceListControllerImpl controller) {
        this.controller = controller;
        this.initialGeneration = controller.getGeneration();
    }

    protected ConferenceListControllerImpl getController() {
        return controller;
    }
    
    /**
     * Used to rerun a task with the same arguments. Because the constructor reads the generation,
     * the copy belongs to the generation that is current when copy is called.
     */
    public abstract ConferenceControllerAsyncTask copy();

    protected abstract R doTask() throws ApiException, InterruptedException;

    @Override
    protected final Pair<R, Throwable> doInBackground(Object[] params) {
        try {
            return new Pair<R, Throwable>(doTask(), null);
        } catch (ApiException | InterruptedException e) {
            CrashlyticsService.logException(e);
            // Only these two checked exceptions are caught. On failure first is null, and
            // subclasses test for that before using the result.
            return new Pair<R, Throwable>(null, e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Debug.log(this.getClass(), "Notifying task started");
        controller.notifyTaskStarted();
    }

    @Override
    protected void onPostExecute(Pair<R, Throwable> result) {
        super.onPostExecute(result);
        if (!isDropped()) {
            if (result.second == null) {
                Debug.log(this.getClass(), "Notifying task finished successfully");
                controller.notifyTaskFinishedSuccessfully(this);
            } else {
                Debug.log(this.getClass(), "Notifying task finished with error");
                controller.notifyTaskFinishedWithError(this);
            }
        }
    }

    protected void checkNotDropped() throws InterruptedException {
        if (isDropped())
            throw new InterruptedException();
    }

    protected boolean isDropped() {
        return initialGeneration != controller.getGeneration();
    }
}
