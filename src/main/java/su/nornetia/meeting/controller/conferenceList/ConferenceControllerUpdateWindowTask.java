/*
 * Grows the loaded window toward the prefetch window in a single background pass. doTask fetches
 * the gap before the loaded start with a past sub-task, then the gap after the loaded end with a
 * future sub-task. Each fetch runs only when the prefetch window extends past that edge and the
 * controller still loads in that direction. onPostExecute marks exhausted directions and hands the
 * sessions and sure bounds to consumeLoadedSessions. If the controller's prefetch window changed
 * in the meantime, it posts a fresh update task.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.IVCSCalendar;

class ConferenceControllerUpdateWindowTask extends ConferenceControllerAsyncTask<List<SessionWrapper>> {
    private final TimeWindow prefetchWindow;
    private final TimeWindow loadedWindow;
    /**
     * These stay null for any side that was not fetched.
     */
    private final AtomicReference<IVCSCalendar> sureStartTime = new AtomicReference<>(null);
    private final AtomicReference<IVCSCalendar> sureEndTime = new AtomicReference<>(null);
    /**
     * These stay true when a side is skipped, so only a side that returned fewer than 20 sessions
     * marks its direction as exhausted.
     */
    private final AtomicBoolean shouldLoadMoreFromFuture = new AtomicBoolean(true);
    private final AtomicBoolean shouldLoadMoreFromPast = new AtomicBoolean(true);

    public ConferenceControllerUpdateWindowTask(ConferenceListControllerImpl controller, TimeWindow prefetchWindow, TimeWindow loadedWindow) {
        super(controller);
        this.prefetchWindow = prefetchWindow;
        this.loadedWindow = loadedWindow;
    }

    @Override
    protected List<SessionWrapper> doTask() throws ApiException, InterruptedException {
        List<SessionWrapper> sessions = new ArrayList<>();

        // For example, if the prefetch window starts a week before the loaded start, the past task
        // covers exactly that week, from the prefetch start to the loaded start.
        if (prefetchWindow.getStartTime().before(loadedWindow.getStartTime())
                && getController().willLoadFromPast()) {
            ConferenceControllerPastRequestTask pastRequestTask = new ConferenceControllerPastRequestTask(getController(), prefetchWindow.getStartTime(), loadedWindow.getStartTime());
            List<SessionWrapper> results = pastRequestTask.doTask();

            sessions.addAll(results);
            sureStartTime.set(pastRequestTask.getSureStartTime());
            shouldLoadMoreFromPast.set(results.size() >= 20);
        }

        if (prefetchWindow.getEndTime().after(loadedWindow.getEndTime())
                && getController().willLoadFromFuture()) {
            ConferenceControllerFutureRequestTask futureRequestTask = new ConferenceControllerFutureRequestTask(getController(), loadedWindow.getEndTime(), prefetchWindow.getEndTime());
            List<SessionWrapper> results = futureRequestTask.doTask();

            sessions.addAll(results);
            sureEndTime.set(futureRequestTask.getSureEndTime());
            shouldLoadMoreFromFuture.set(results.size() >= 20);
        }

        // Past results come first and future results last; nothing is sorted here.
        return sessions;
    }

    @Override
    protected void onPostExecute(Pair<List<SessionWrapper>, Throwable> result) {
        if (result.first != null && !isDropped()) {
            if (!shouldLoadMoreFromFuture.get()) {
                getController().setWillNotLoadFromFuture();
            }
            if (!shouldLoadMoreFromPast.get()) {
                getController().setWillNotLoadFromPast();
            }
            getController().consumeLoadedSessions(result.first, sureStartTime.get(), sureEndTime.get());

            // If prefetch window was changed during processing and these changes were not processed, start another window update task
            if (!getController().getPrefetchWindow().equals(prefetchWindow)) {
                // Built from the controller's prefetch and loaded windows as read after
                // consumeLoadedSessions.
                getController().postTask(new ConferenceControllerUpdateWindowTask(getController(), getController().getPrefetchWindow(), getController().getLoadedWindow()));
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public ConferenceControllerAsyncTask copy() {
        return new ConferenceControllerUpdateWindowTask(getController(), prefetchWindow, loadedWindow);
    }
}
