/*
 * Performs the initial load around a start time. doTask runs the future and past sub-tasks' doTask
 * on two plain threads, which collect their results in one synchronized list. It waits for both
 * threads, rethrows a recorded failure (checking the future side first), then sorts and returns
 * the merged list. On the main thread, onPostExecute clears the controller's model and marks a
 * direction as exhausted when its side returned fewer than 20 sessions. It then hands the sessions
 * and the sub-tasks' sure bounds to consumeLoadedSessions before the base class reports the
 * outcome.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

class ConferenceControllerInitTask extends ConferenceControllerAsyncTask<List<SessionWrapper>> {
    private final IVCSCalendar startTime;
    private final TimeWindow prefetchWindow;
    /**
     * Neither sub-task is ever executed; only its doTask is called. The future one covers
     * startTime to the prefetch end, and the past one covers the prefetch start to startTime.
     */
    private final ConferenceControllerFutureRequestTask futureRequestTask;
    private final ConferenceControllerPastRequestTask pastRequestTask;

    /**
     * These stay true unless a side finishes with fewer than 20 sessions, so a failed side never
     * marks its direction as exhausted.
     */
    private final AtomicBoolean shouldLoadMoreFromFuture = new AtomicBoolean(true);
    private final AtomicBoolean shouldLoadMoreFromPast = new AtomicBoolean(true);
    /**
     * Runnable.run cannot throw checked exceptions, so each thread stores its failure here to be
     * rethrown after the joins.
     */
    private final AtomicReference<Exception> futureException = new AtomicReference<>();
    private final AtomicReference<Exception> pastException = new AtomicReference<>();

    public ConferenceControllerInitTask(ConferenceListControllerImpl controller, IVCSCalendar startTime, TimeWindow prefetchWindow) {
        super(controller);
        this.startTime = startTime;
        this.prefetchWindow = prefetchWindow;
        this.futureRequestTask = new ConferenceControllerFutureRequestTask(getController(), startTime, prefetchWindow.getEndTime());
        this.pastRequestTask = new ConferenceControllerPastRequestTask(getController(), prefetchWindow.getStartTime(), startTime);
    }

    @Override
    protected List<SessionWrapper> doTask() throws ApiException, InterruptedException {
        checkNotDropped();

        // Synchronized because both threads call addAll on it concurrently.
        final List<SessionWrapper> tasks = Collections.synchronizedList(new ArrayList<SessionWrapper>());

        Thread futureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SessionWrapper> results = futureRequestTask.doTask();
                    shouldLoadMoreFromFuture.set(results.size() >= 20);
                    tasks.addAll(results);
                } catch (ApiException | InterruptedException e) {
                    CrashlyticsService.logException(e);
                    futureException.set(e);
                }
            }
        });
        futureThread.start();

        checkNotDropped();

        Thread pastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SessionWrapper> results = pastRequestTask.doTask();
                    shouldLoadMoreFromPast.set(results.size() >= 20);
                    tasks.addAll(results);
                } catch (ApiException | InterruptedException e) {
                    CrashlyticsService.logException(e);
                    pastException.set(e);
                }
            }
        });
        pastThread.start();

        checkNotDropped();

        // Both joins must complete before the flags, exceptions and sure bounds are read.
        futureThread.join();
        pastThread.join();

        // Check for errors in threads
        if (futureException.get() != null) {
            if (futureException.get() instanceof ApiException) {
                throw (ApiException) futureException.get();
            } else if (futureException.get() instanceof InterruptedException) {
                throw (InterruptedException) futureException.get();
            }
        }

        if (pastException.get() != null) {
            if (pastException.get() instanceof ApiException) {
                throw (ApiException) pastException.get();
            } else if (pastException.get() instanceof InterruptedException) {
                throw (InterruptedException) pastException.get();
            }
        }

        checkNotDropped();
        // The two threads append in an arbitrary order, so the list is sorted before it is
        // returned.
        Collections.sort(tasks);

        return tasks;
    }

    @Override
    protected void onPostExecute(Pair<List<SessionWrapper>, Throwable> result) {
        // When all sub-threads finished, dump data into model
        if (result.first != null && !isDropped()) {
            getController().dropModel();
            if (!shouldLoadMoreFromFuture.get()) {
                getController().setWillNotLoadFromFuture();
            }
            if (!shouldLoadMoreFromPast.get()) {
                getController().setWillNotLoadFromPast();
            }
            getController().consumeLoadedSessions(result.first, pastRequestTask.getSureStartTime(), futureRequestTask.getSureEndTime());
        }
        // Called last, so the controller hears that the task finished only after the model holds
        // the new sessions.
        super.onPostExecute(result);
    }

    @Override
    public ConferenceControllerAsyncTask copy() {
        return new ConferenceControllerInitTask(getController(), startTime, prefetchWindow);
    }
}
