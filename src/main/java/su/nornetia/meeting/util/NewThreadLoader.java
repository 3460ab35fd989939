/*
 * Loader that runs loadInBackground on a new low-priority thread each time loading starts and
 * delivers the result on the main thread. A counter serves as a task token: every start or cancel
 * increments it, and a run keeps its own token, so a result is discarded if the token has moved
 * on. Stop, abandon and cancel all interrupt the current thread and advance the token. Subclasses
 * can poll isInterrupted with their token during long work.
 */
package su.nornetia.meeting.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

public abstract class NewThreadLoader<D> extends Loader<D> {

    private volatile Thread executionThread;
    /**
     * The current token; it is changed and compared only inside synchronized methods.
     */
    private volatile int currentExecuting;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NewThreadLoader(Context context) {
        super(context);
    }

    /**
     * Receives the run's token; throwing InterruptedException ends the run quietly, with only a
     * log line.
     */
    protected abstract D loadInBackground(int currentExecuting) throws InterruptedException;

    protected synchronized boolean isInterrupted(int currentExecuting) {
        return this.currentExecuting != currentExecuting;
    }

    private synchronized int getNextTaskToken() {
        currentExecuting++;
        return currentExecuting;
    }

    @Override
    protected void onStartLoading() {
        log("onStartLoading");
        // Any earlier run is cancelled first, so at most one thread is referenced at a time.
        doLoadCancel();
        final int currentExecuting = getNextTaskToken();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final D result = loadInBackground(currentExecuting);
                    // Example: a run started with token 3 is stopped, which advances the token to
                    // 4, so its finished result is dropped here.
                    if (isInterrupted(currentExecuting))
                        throw new InterruptedException();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because a cancel can happen
                            // between posting and running.
                            if (!isInterrupted(currentExecuting))
                                deliverResult(result);
                        }
                    });
                } catch (InterruptedException e) {
                    log("Interrupted in loader #" + System.identityHashCode(NewThreadLoader.this) + " with token " + currentExecuting);
                }
            }

        });
        thread.setPriority(Thread.MIN_PRIORITY);
        executionThread = thread;
        String threadName = thread.getName();
        log("Starting thread " + threadName);
        thread.start();
    }

    private boolean doLoadCancel() {
        Thread executionThread = this.executionThread;
        if (executionThread != null) {
            String threadName = executionThread.getName();
            log("Interrupting thread " + threadName);
            // Advancing the token also discards the result of a thread that ignores the interrupt.
            getNextTaskToken();
            executionThread.interrupt();
            this.executionThread = null;
            return true;
        } else {
            return false;
        }
    }

    private void log(String message) {
        Debug.log(NewThreadLoader.class, message);
    }

    @Override
    protected boolean onCancelLoad() {
        log("onCancelLoad");
        return doLoadCancel();
    }

    @Override
    protected void onForceLoad() {
        log("onForceLoad");
        // A forced load restarts exactly as a normal start does, cancelling any current run.
        onStartLoading();
    }

    @Override
    protected void onStopLoading() {
        log("onStopLoading");
        doLoadCancel();
    }

    @Override
    protected void onAbandon() {
        log("onAbandon");
        doLoadCancel();
    }

    @Override
    protected void onReset() {
        log("onReset");
    }
}
