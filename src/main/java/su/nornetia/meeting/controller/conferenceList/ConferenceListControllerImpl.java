/*
 * Keeps a model of conference sessions grouped by day for a visible time range, loading it through
 * asynchronous tasks that run one at a time on the main thread. setVisibleTime moves the visible
 * window, widens it by one day on each side into a prefetch window and compares that with the
 * loaded window. The result decides between doing nothing, posting a partial update task, or
 * dropping everything and starting a new init task. consumeLoadedSessions merges sessions into the
 * model, grows the loaded window and records each change in a pending transaction. That
 * transaction reaches listeners when a task finishes, and then the next queued task runs. Time
 * zone changes, "conference" comet messages, a new query and a login all force reinitialisation.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class ConferenceListControllerImpl implements ConferenceListController, Api.CometListener, Api.Listener,
        TimeChangeBroadcastReceiver.Listener {

    public static final int PREFETCH_SESSIONS_COUNT = 20;
    /**
     * Number of days getPrefetchWindow adds on each side of the visible window.
     */
    public static final int PREFETCH_DAYS_COUNT = 1;
    public static final int LOOKUP_DAYS_COUNT = 365;

    private ConferenceListModel conferenceListModel;

    /**
     * Range the UI shows. Its start is what getSelectedDayTime and each init task are built from.
     */
    private TimeWindow visibleWindow;

    /** интервал, покрытый списком сессий */
    private TimeWindow loadedWindow;

    /**
     * Moves between IDLE, LOADING and ERROR through setState, except in deinitialize, which writes
     * it directly.
     */
    private State state = State.IDLE;
    /**
     * Tasks waiting to run, with the head running next. A running task is not in here, because it
     * was either polled before execute or run directly by postTask.
     */
    private LinkedList<ConferenceControllerAsyncTask> tasksQueue = new LinkedList<ConferenceControllerAsyncTask>();

    private EventDispatcher<Listener> eventDispatcher = new EventDispatcher<Listener>();

    /** временно на стороне main thread */
    private ConferenceListControllerTransaction pendingTransaction = new ConferenceListControllerTransaction();

    /** True, если в будущем есть еще сессии для загрузки */
    private boolean willLoadFromFuture = true;
    /** True, если в прошлом есть еще сессии для загрузки */
    private boolean willLoadFromPast = true;

    /**
     * An empty or null query means no name filter in buildRequest.
     */
    private String query = "";

    /**
     * Bumped by every deinitialize, so a caller holding an earlier value from getGeneration can
     * tell that a reinitialisation has happened since.
     */
    private AtomicInteger generation = new AtomicInteger(0);

    /**
     * Created in the constructor, which runs on the main thread, so comet callbacks posted through
     * it run there too.
     */
    private final Handler handler = new Handler();

    /**
     * Set when an update-window task is posted and cleared when one finishes successfully.
     * Together with state, it stops soft updates from piling up.
     */
    private boolean mWindowUpdateExecuting;

    /** Должен быть вызван из главного потока */
    public ConferenceListControllerImpl(IVCSCalendar selectedTime) {
        // Registers for time zone change broadcasts. recycle removes this registration together
        // with the two Api ones below.
        TimeChangeBroadcastReceiver.DISPATCHER.addWeakListener(this);
        conferenceListModel = new ConferenceListModel();

        visibleWindow = new TimeWindow(selectedTime, selectedTime.endOfADay());
        // The loaded window starts with zero length, so isDayLoaded is false for every day until
        // consumeLoadedSessions widens it.
        loadedWindow = new TimeWindow(selectedTime, selectedTime);

        // стартуем процесс заруски!
        postTask(new ConferenceControllerInitTask(this, selectedTime, getPrefetchWindow()));

        Api api = Locator.locate(Api.class);
        api.addCometListener(this);
        api.addWeakListener(this);
    }

    @Override
    public void onTimeZoneChanged() {
        // пока что сделаем тупо
        Debug.log(ConferenceListController.class, "Time zone changed. Reinit!");
        reinit();
    }

    @Override
    public void recycle() {
        // Undoes the three registrations made in the constructor.
        TimeChangeBroadcastReceiver.DISPATCHER.removeListener(this);
        Api api = Locator.locate(Api.class);
        api.removeCometListener(this);
        api.removeListener(this);
    }

    /** Получить фактически загруженный интервал сессий */
    TimeWindow getLoadedWindow() {
        return loadedWindow;
    }

    /** Получить отображаемый интервал сессий */
    TimeWindow getVisibleWindow() {
        return visibleWindow;
    }

    /** Получить интервал, выходящий за пределы видимости, но попадающий в предотраструктуру */
    TimeWindow getPrefetchWindow() {
        // For a visible window on day D, the result runs from one day before the visible start to
        // the start of day D+2, as built by TimeWindow.enlarge.
        return visibleWindow.enlarge(PREFETCH_DAYS_COUNT);
    }

    /** Признак того, что день target загружен */
    public boolean isDayLoaded(IVCSCalendar target) {
        // The start is inclusive and the end exclusive, following TimeWindow.isContains.
        return loadedWindow.isContains(target);
    }

    /** Получить модель списка конференций */
    public ConferenceListModel getModel() {
        return conferenceListModel;
    }

    private void setState(State state) {
        // Listeners hear only about real transitions; setting the same state again is silent.
        if (!isMainThread()) throw new RuntimeException();

        if (this.state == state) return;
        this.state = state;
        for (Listener l : eventDispatcher) {
            l.onConferenceListControllerStateChanged(ConferenceListControllerImpl.this);
        }
    }

    /** Необходимо вызвать из main потока */
    private void dumpTransaction() {
        if (!isMainThread()) throw new RuntimeException();

        // Nothing is sent when no session was added, changed or deleted.
        if (pendingTransaction.getChangesCount() > 0) {
            for (Listener l : eventDispatcher) {
                l.onConferenceListControllerModelChanged(ConferenceListControllerImpl.this, pendingTransaction);
            }
            // A fresh object replaces the old one instead of clearing it, so listeners keep the
            // contents they were just handed.
            pendingTransaction = new ConferenceListControllerTransaction();
        }
    }

    public State getState() {
        return state;
    }

    @Override
    public void addListener(Listener l) {
        eventDispatcher.addWeakListener(l);
    }

    @Override
    public void removeListener(Listener l) {
        eventDispatcher.removeListener(l);
    }

    void dropModel() {
        // Copied first because removeDay changes daysList, and getDayTimes is only a view of it.
        // Iterating the view while removing would fail.
        List<IVCSCalendar> dayTimes = new ArrayList<IVCSCalendar>(getModel().getDayTimes());
        for (IVCSCalendar cal : dayTimes) {
            ConferenceListModel.Day day = getModel().findDay(cal);

            // день может отсутствовать
            if (day != null) {
                for (SessionWrapper sw : day.getSessions()) {
                    pendingTransaction.addDeletedSession(sw);
                }
            }

            // Deletions are only recorded here; listeners see them at the next dumpTransaction.
            getModel().removeDay(cal);
        }
    }

    void setWillNotLoadFromPast() {
        willLoadFromPast = false;
        Debug.log(ConferenceListController.class, "No sessions from past will be loaded");
    }

    void setWillNotLoadFromFuture() {
        willLoadFromFuture = false;
        Debug.log(ConferenceListController.class, "No sessions from future will be loaded");
    }

    /** должен вызваться из основного UI потока */
    void consumeLoadedSessions(List<SessionWrapper> incomingSessions, IVCSCalendar startTime,
                               IVCSCalendar endTime) {
        if (incomingSessions.size() > 0) {
            Debug.log(ConferenceListController.class, String.format("Consuming %d sessions",
                    incomingSessions.size()));

            for (SessionWrapper incomingSession : incomingSessions) {
                // The key is the session start cut to the start of its day, which must match the
                // keys Day objects are stored under.
                IVCSCalendar dayTime = incomingSession.getStartTime().strip(Calendar.HOUR_OF_DAY);
                ConferenceListModel.Day day = conferenceListModel.findDay(dayTime);

                if (day == null) {
                    day = new ConferenceListModel.Day(dayTime);
                    conferenceListModel.addDay(day);
                }

                // addSession replaces a session with the same id, so reloading a known session
                // reports it as changed, not new.
                boolean added = day.addSession(incomingSession);

                if (added) {
                    pendingTransaction.addNewSession(incomingSession);
                } else {
                    pendingTransaction.addChangedSession(incomingSession);
                }
            }
        }

        // запомнить приемлимые границы интервала
        if (startTime != null) {
            // The loaded window only grows. If it starts on day D, an incoming start of D-1
            // becomes the new start, and D+1 is ignored.
            if (loadedWindow.getStartTime().equalsOrAfter(startTime)) {
                loadedWindow.setStartTime(startTime);
                Debug
                        .log(ConferenceListController.class, "Start time now " + startTime);
            } else {
                Debug.log(ConferenceListController.class, "New start time setting suppressed: "
                        + startTime);
            }
        }

        if (endTime != null) {
            // The same rule applies to the end: it only moves later.
            if (loadedWindow.getEndTime().equalsOrBefore(endTime)) {
                loadedWindow.setEndTime(endTime);
                Debug.log(ConferenceListController.class, "End time now " + endTime);
            } else {
                Debug.log(ConferenceListController.class, "New end time setting suppressed: "
                        + endTime);
            }
        }
    }

    public void setVisibleDayTime(IVCSCalendar cal, Object source) {
        setVisibleTime(cal, cal.endOfADay(), source);
    }

    @Override
    public void setVisibleTime(IVCSCalendar startTime, IVCSCalendar endTime, Object source) {
        Debug.log(ConferenceListController.class, "New selected window: " + startTime + " - " + endTime);
        
        // двигаем видимое окно
        visibleWindow.setStartTime(startTime);
        visibleWindow.setEndTime(endTime);

        TimeWindow requestWindow = getPrefetchWindow();

        // There are three cases: the prefetch range is fully loaded, it overlaps the loaded range
        // (the loaded start or end falls inside it), or it is disjoint.
        if (requestWindow.isInsideOf(loadedWindow)) {
            // обновление данных не требуется
            Debug.log(ConferenceListController.class, "No update needed");
            // Everything needed is loaded, so only listeners are told.
            notifySelectedDayChanged(source);
            // FIXME остальные задачи на загрузку нужно дроппать?
        } else  if (requestWindow.isIntersectsWith(loadedWindow)) {
            // обновление данных требуется, но мягкое - частично очищаем, частично дозагружаем
            Debug.log(ConferenceListController.class, "Soft update performed");

            // An update is posted whenever the state is not LOADING, and also while loading if no
            // window update is in flight. The loaded window is passed as a copy so later growth
            // does not change the task's argument.
            if (getState() != State.LOADING || !mWindowUpdateExecuting) {
                postTask(new ConferenceControllerUpdateWindowTask(this, requestWindow, loadedWindow.copy()));
                mWindowUpdateExecuting = true;
            }
            notifySelectedDayChanged(source);
        } else {
            // обновление данных требуется, но жесткое - все удаляем и заново формируем
            Debug.log(ConferenceListController.class, "Hard update performed prefetchWindow: "
                    + requestWindow + ", loadedWindow: " + loadedWindow);

            // выбран день не простоящий в списке - все удаляем
            notifySelectedDayChanged(ConferenceListControllerImpl.this);
            // The two ranges do not overlap, so the model is cleared and rebuilt around the new
            // start. Listeners were told with the controller itself as the source.
            dropModelAndReinit(startTime, requestWindow);
        }
    }

    private void notifySelectedDayChanged(Object source) {
        for (Listener listener : eventDispatcher) {
            listener.onSelectedDayChanged(this, source);
        }
    }

    @Override
    public void reinit() {
        // Rebuilds around the current selected day and prefetch window.
        dropModelAndReinit(getSelectedDayTime(), getPrefetchWindow());
    }

    /**
     * Необходимо вызывать из главного потока
     * @param oldSelectedDayTime моментальный снимок выбранного дня
     * @param reinitializeWindow окно инициализации
     */
    private void dropModelAndReinit(IVCSCalendar oldSelectedDayTime,
                                    TimeWindow reinitializeWindow) {
        // deinitialize empties the queue and sets IDLE first, so the init task below runs at once
        // instead of waiting.
        deinitialize(oldSelectedDayTime);
        dropModel();

        // определить изначальный день и текущее состояние
        postTask(new ConferenceControllerInitTask(this, visibleWindow.getStartTime(),
                reinitializeWindow));
    }

    private void reinitSoftly(IVCSCalendar oldSelectedDayTime, TimeWindow window) {
        // Unlike dropModelAndReinit, this keeps the model. Sessions loaded again come back through
        // addSession as changed.
        deinitialize(oldSelectedDayTime);
        postTask(new ConferenceControllerInitTask(this, visibleWindow.getStartTime(), window));
    }

    private void deinitialize(IVCSCalendar oldSelectedDayTime) {
        generation.incrementAndGet();

        // Direct assignment skips setState, so no state-change event is sent for this reset.
        state = State.IDLE;
        tasksQueue.clear();


        // сбросить загруженный интервал
        loadedWindow = new TimeWindow(oldSelectedDayTime, oldSelectedDayTime);

        // сбросить информацию о возможности подгружать события
        willLoadFromPast = true;
        willLoadFromFuture = true;
    }

    /** Получить время выбранного дня в формате день:00:00.000 */
    public IVCSCalendar getSelectedDayTime() {
        // Cuts a copy of the visible start down to the start of its day.
        return visibleWindow.getStartTime().copy().strip(Calendar.HOUR_OF_DAY);
    }

    private boolean isMainThread() {
        // True only when the calling thread's looper is the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /** Должен вызываться в главном потоке */
    void postTask(ConferenceControllerAsyncTask task) {
        if (!isMainThread())
            throw new RuntimeException("Should be called in UI thread");

        // A task runs immediately only when the state is IDLE and nothing is queued. During
        // LOADING or ERROR it waits in the queue.
        if (tasksQueue.isEmpty() && getState() == State.IDLE) {
            setState(State.LOADING);
            task.execute();
        } else {
            tasksQueue.offer(task);
        }
    }



    /** Должен вызываться в главном потоке */
    @Override
    public void retryLoading() {
        // Does nothing unless an earlier task failed.
        if (state != State.ERROR)
            return;

        // A task that failed was put back at the head, so it runs first here.
        if (tasksQueue.isEmpty()) {
            setState(State.IDLE);
        } else {
            setState(State.LOADING);
            tasksQueue.poll().execute();
        }
    }

    /** Должен вызываться в главном потоке */
    @Override
    public void resetToIdle() {
        if (getState() != State.IDLE) {
            // Pending tasks are dropped; a task already running is not affected.
            tasksQueue.clear();
            setState(State.IDLE);
        }
    }

    public boolean willLoadFromFuture() {
        return willLoadFromFuture;
    }

    public boolean willLoadFromPast() {
        return willLoadFromPast;
    }

    /**
     * Необходимо дёрнуть из main-thread
     */
    void notifyTaskStarted() {
        setState(State.LOADING);
    }

    /**
     * Необходимо дёрнуть из main-thread
     */
    void notifyTaskFinishedSuccessfully(ConferenceControllerAsyncTask inTask) {
        if (inTask instanceof ConferenceControllerUpdateWindowTask) {
            // Lets setVisibleTime post the next soft update even while loading.
            mWindowUpdateExecuting = false;
        }
        // Changes gathered by the finished task are delivered before the next task starts.
        dumpTransaction();

        // проверить остались ли в очереди еще задачи
        if (tasksQueue.isEmpty()) {
            setState(State.IDLE);
        } else {
            // State stays LOADING while the next task runs.
            tasksQueue.poll().execute();
        }
    }

    /**
     * Необходимо дёрнуть из main-thread
     */
    void notifyTaskFinishedWithError(ConferenceControllerAsyncTask inTask) {
        // Changes consumed before the failure are still delivered.
        dumpTransaction();

        // помещяем задачу обратно в очередь, чтобы можно было попробовать заново
        // загрузить
        tasksQueue.addFirst(inTask.copy());

        // The queue stays stopped until retryLoading or resetToIdle.
        setState(State.ERROR);
    }

    static List<SessionWrapper> convertDtosIntoSessions(List<MobileConferenceSessionInfoDTO>
                                                                dtoList) {
        List<SessionWrapper> rv = new ArrayList<SessionWrapper>(dtoList.size());
        for (MobileConferenceSessionInfoDTO dto : dtoList) {
            rv.add(new SessionWrapper(dto));
        }
        // Sorted by start time through SessionWrapper.compareTo.
        Collections.sort(rv);
        return rv;
    }

    /**
     * A test on a session, plus a flag saying whether only one match is expected.
     */
    private interface SessionSearchFilter {
        boolean isInstanceAcceptable(SessionWrapper session);

        boolean isShouldBeOnlyOneInstance();
    }

    private static class SessionIdSearchFilter implements SessionSearchFilter {

        private final String sessionId;

        private SessionIdSearchFilter(String sessionId) {
            this.sessionId = sessionId;
        }

        public boolean isInstanceAcceptable(SessionWrapper session) {
            // Matches on the DTO id, the same field SessionWrapper.equals uses.
            return this.sessionId.equals(session.getDto().mId.mId);
        }

        public boolean isShouldBeOnlyOneInstance() {
            return true;
        }
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Any comet message starting with "conference" triggers a soft reinitialisation.
        if (comet.hasMessagesStartsWith("conference")) {
            // Posted with zero delay, so the reinit runs on the main thread after this callback
            // returns rather than inside it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reinitSoftly(getSelectedDayTime(), getPrefetchWindow());
                }
            }, 0);

            // FIXME тут нужно работать иначе. Если в кометах пришла информация об изменении сессии инфы json сессии
        }

        return false;
    }

    /**
     * Формирует запрос на основании текущих стейтов и фильтров
     * для передачи на сервер
     *
     * @return сформированный запрос
     */
    FindConferenceSession buildRequest() {
        FindConferenceSession rv = new FindConferenceSession();

        if (!Strings.isNullOrEmpty(query)) {
            // The filter is lower-cased; a null or empty query leaves it unset.
            rv.mNameContains = query.toLowerCase();
        }

        return rv;
    }

    @Override
    public void setQuery(String newQueryString) {
        newQueryString = Strings.indemnify(newQueryString);
        // An unchanged query does nothing. A changed one rebuilds the model, because the loaded
        // sessions were filtered by the old query.
        if (!Strings.indemnify(query).equals(newQueryString)) {
            Debug.log(ConferenceListController.class, String.format(
                    "Changing query from [%s] to [%s]", query, newQueryString));
            query = newQueryString;

            // перенамерено сбрасываем контроллер
            dropModelAndReinit(getSelectedDayTime(), getPrefetchWindow());
        }

    }

    @Override
    public String getQuery() {
        return query;
    }

    @SuppressWarnings("unused")
    int getGeneration() {
        return generation.get();
    }

    @Override
    public void onErrorOccurred(ApiError apiError) {
    }

    @Override
    public void onStateChange(Api.StateType state, UserSessionInfoDTO userSessionInfoDTO) {
        // Only LOGGED_IN triggers a reload; other states are ignored.
        if (state == Api.StateType.LOGGED_IN) {
            dropModelAndReinit(getSelectedDayTime(), getPrefetchWindow());
        }
    }
}
