/*
 * Runs queued ActiveApiTask objects only while the Api reports a logged-in user, driven by a small
 * state machine of Idle, Intermediate and LoggedIn states. Adding a task while idle asks the Api
 * to log in and moves to Intermediate, and Api state callbacks then steer the machine toward
 * LoggedIn, where an AsyncTask drains the queue in the background and hands each finished task to
 * the main thread. Transitions are posted to a main-looper Handler, so one requested inside
 * onEnter or a listener callback runs after the current changeState call returns. The queue,
 * current state and logoff flag are shared between threads; queue access and state swaps
 * synchronize on the manager. A partial wake lock is held while a batch runs.
 */
package su.nornetia.meeting.controller.activeApiTask;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.LinkedList;
import java.util.Queue;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class ActiveApiTaskManagerImpl implements ActiveApiTaskManager {


    /**
     * Volatile because it is written by the notify methods and by doInBackground and read in
     * onPostExecute on the main thread. It starts true, so until notifyUserWantsToLogin is called,
     * an emptied queue ends with the process being killed.
     */
    private volatile boolean logoffWhenFinished = true;
    /**
     * Replaced only through changeState, and pushTask reads it under the same lock, so onTaskAdded
     * always reaches whichever state is current.
     */
    private State currentState;
    /**
     * LinkedList is not thread-safe, so every access goes through the synchronized pushTask,
     * popTask and isHasTasks.
     */
    private Queue<ActiveApiTask> tasksToPerform = new LinkedList<ActiveApiTask>();
    /**
     * Bound to the main looper, so every posted transition, and the onExit and onEnter calls it
     * makes, run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PowerManager.WakeLock wakeLock;

    public ActiveApiTaskManagerImpl() {
        // Idle is the starting state; its onEnter posts a jump straight to LoggedInState if the
        // Api is already logged in.
        changeState(new IdleState());
    }

    @Override
    public void executeWhenLoggedIn(ActiveApiTask task) {
        pushTask(task);
    }


    private synchronized void pushTask(ActiveApiTask task) {
        tasksToPerform.add(task);
        // Notifying inside the lock keeps the state from changing between adding and notifying.
        // Idle reacts by requesting login, LoggedIn starts a run if none is active, and
        // Intermediate waits because entering LoggedIn drains the queue.
        currentState.onTaskAdded();
    }


    private synchronized ActiveApiTask popTask() {

        // poll returns null on an empty queue, and LoadingTask uses that null as its stop signal.
        return tasksToPerform.poll();
    }

    private synchronized boolean isHasTasks() {
        return !tasksToPerform.isEmpty();
    }

    @Override
    public void notifyUserWantsToLogin() {
        // Only sets the flag; its effect is read when a batch finishes.
        logoffWhenFinished = false;
    }

    @Override
    public void notifyUserWantsToLogoff() {
        logoffWhenFinished = true;
    }

    // Базовое состояние FSM
    private abstract class State {

        private final Api api;

        public State() {
            // Each state instance looks up the Api once when constructed.
            api = Locator.locate(Api.class);
        }


        public Api getApi() {
            return api;
        }

        abstract void onTaskAdded();

        void onEnter() {
        }

        void onExit() {
        }

    }

    // Смена состояния с логированием
    private synchronized void changeState(State currentState) {
        // The old state's onExit runs before the new state enters, removing its Api listener and,
        // for LoggedIn, cancelling the running batch and releasing the wake lock.
        if (this.currentState != null) {
            // На выход
            this.currentState.onExit();
        }

        this.currentState = currentState;

        if (currentState != null) {
            // На вход
            currentState.onEnter();
            String stateType = this.currentState.getClass().getSimpleName();
            Debug.log(ActiveApiTaskManager.class, "Entering state " + stateType);
        }
    }

    /**
     * Отложенная смена состояния через главный поток.
     */
    private void postChangeState(final State state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeState(state);
            }
        });
    }


    /**
     * Состояние, в котором пользователь залогинен. Выполняет задачи.
     */
    private class LoggedInState
            extends State
            implements Api.Listener {

        // Текущая задача выполнения очереди
        private volatile LoadingTask task;

        @Override
        void onEnter() {
            // Rechecks the Api on entry because its state may have moved since this transition was
            // posted; if not logged in, it posts a move to the matching state instead of running
            // tasks.
            switch (getApi().getState()) {
                case LOGGED_IN:
                    startTasksExecuting();
                    getApi().addWeakListener(this);
                    break;
                case LOGGED_OUT:
                    postChangeState(new IdleState());
                    break;
                case INTERMEDIATE:
                    postChangeState(new IntermediateState());
                    break;
            }
        }

        @Override
        void onExit() {
            getApi().removeListener(this);
            cancelTasksExecuting();
        }

        @Override
        void onTaskAdded() {
            // A running batch polls until the queue is empty, so it picks up the new task; if its
            // last poll already returned null, onPostExecute sees the task and restarts.
            if (task == null) {
                // Запускаем выполнение, если оно ещё не идёт
                startTasksExecuting();
            }
        }


        @Override
        public void onStateChange(Api.StateType stateType, UserSessionInfoDTO info) {
            // LOGGED_IN needs no action here; other transitions go through onExit, which cancels
            // the batch.
            switch (stateType) {
                case INTERMEDIATE:
                    postChangeState(new IntermediateState());
                    break;
                case LOGGED_OUT:
                    postChangeState(new IdleState());
                    break;
            }
        }


        @Override
        public void onErrorOccurred(ApiError error) {

        }

        /**
         * The wake lock is taken before the run starts so the CPU stays awake from the first task.
         */
        private void startTasksExecuting() {
            createWakeLock();
            LoadingTask task = new LoadingTask();
            task.execute();
            this.task = task;
        }


        /**
         * cancel(true) interrupts the background thread, and a cancelled AsyncTask gets
         * onCancelled instead of onPostExecute, so the field and the wake lock are cleared here.
         */
        private void cancelTasksExecuting() {
            LoadingTask task = this.task;
            if (task != null) {
                task.cancel(true);
                this.task = null;
            }
            releaseWakeLock();
        }


        /**
         * Выполняет задачи из очереди в фоновом потоке.
         */
        private class LoadingTask extends AsyncTask<Void, ActiveApiTask, Void> {

            @Override
            protected Void doInBackground(Void... params) {

                // Если задач нет, процесс не завершается по окончании
                if (!isHasTasks()) {
                    // Example: a run started with zero queued tasks leaves the flag false until
                    // notifyUserWantsToLogoff sets it true again.
                    logoffWhenFinished = false;
                }

                activetask_loop:
                while (!isCancelled()) {
                    ActiveApiTask task = popTask();
                    if (task == null) {
                        // Очередь пуста
                        break activetask_loop;
                    }

                    try {
                        task.doWhenLoggedIn();
                        // Hands the task to the main thread, where onProgressUpdate calls
                        // doWhenReady; a task that throws InterruptedException never gets
                        // doWhenReady.
                        publishProgress(task);
                    } catch (InterruptedException e) {
                        CrashlyticsService.logException(e);

                        // Marks the run cancelled without another interrupt, so the framework
                        // calls onCancelled rather than onPostExecute.
                        cancel(false);
                        break activetask_loop;
                    }
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(ActiveApiTask... values) {
                for (ActiveApiTask task : values) {
                    task.doWhenReady();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Debug.log(ActiveApiTaskManager.class, "Entering on postExecute");
                // Clears the field only if it still refers to this run, so a newer LoadingTask is
                // not forgotten.
                if (LoggedInState.this.task == this) {
                    LoggedInState.this.task = null;
                }

                // Released before deciding; startTasksExecuting acquires a fresh lock if it
                // restarts.
                releaseWakeLock();

                // Tasks pushed after the loop's final poll returned null are handled by this
                // restart.
                if (isHasTasks()) {
                    Debug.log(ActiveApiTaskManager.class, "Has more tasks to execute, restarting");
                    startTasksExecuting();
                } else if (logoffWhenFinished) {
                    Debug.log(ActiveApiTaskManager.class, "Shutdown process");
                    // Ends the app's own process, reached only when the queue is empty and the
                    // flag is still true.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            }
        }
    }

    /**
     * Промежуточное состояние: ожидание завершения логина.
     */
    private class IntermediateState
            extends State
            implements Api.Listener {

        @Override
        void onEnter() {
            switch (getApi().getState()) {
                case LOGGED_IN:
                    postChangeState(new LoggedInState());
                    break;
                case LOGGED_OUT:
                case INTERMEDIATE:
                    // Entering while the Api is LOGGED_OUT, as right after IdleState requests
                    // login, keeps waiting for a callback instead of returning to Idle.
                    getApi().addWeakListener(this);
                    break;
            }
        }

        @Override
        void onExit() {
            getApi().removeListener(this);
        }

        @Override
        void onTaskAdded() {
            // Задача будет выполнена после перехода в LoggedInState
        }


        @Override
        public void onStateChange(Api.StateType stateType, UserSessionInfoDTO info) {
            switch (stateType) {
                case LOGGED_IN:
                    postChangeState(new LoggedInState());
                    break;
                case LOGGED_OUT:
                    postChangeState(new IdleState());
                    break;
            }
        }

        @Override
        public void onErrorOccurred(ApiError error) {

        }
    }

    /**
     * Состояние без логина.
     */
    private class IdleState extends State implements Api.Listener {


        @Override
        void onTaskAdded() {
            // Запрашиваем логин
            postChangeState(new IntermediateState());
            // The transition is only posted, so the login request goes out before the state swaps.
            // Each task added before that posted transition runs repeats both steps.
            getApi().login(false);
        }

        @Override
        void onEnter() {
            // Only LOGGED_IN leaves Idle at once; otherwise the listener waits for Api callbacks.
            if (getApi().getState() == Api.StateType.LOGGED_IN) {
                postChangeState(new LoggedInState());
            } else {
                getApi().addWeakListener(this);
            }
        }

        @Override
        void onExit() {
            getApi().removeListener(this);
        }


        @Override
        public void onStateChange(Api.StateType stateType, UserSessionInfoDTO info) {
            switch (stateType) {
                case LOGGED_IN:
                    postChangeState(new LoggedInState());
                    break;
                case INTERMEDIATE:
                    postChangeState(new IntermediateState());
                    break;
            }
        }


        @Override
        public void onErrorOccurred(ApiError error) {

        }
    }

    private void createWakeLock() {
        // A new lock is made only when none is held; a still-held lock is reused with its original
        // timeout.
        if (wakeLock == null || !wakeLock.isHeld()) {
            Application context = Locator.locate(Application.class);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notification-fetch-log");
            // 1000 * 60 = 60,000 ms, after which Android releases the lock by itself, so a longer
            // batch keeps running without it.
            wakeLock.acquire(1000 * 60); // Держим процессор не дольше минуты
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            // The timed lock may already have expired, and releasing an unheld wake lock throws,
            // hence the isHeld check.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            wakeLock = null;
        }
    }

}
