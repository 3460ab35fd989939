/*
 * Runs upload tasks on a thread pool while keeping the task list and all listener calls on the
 * thread whose Looper backs the Handler. Public methods only enqueue messages, and HandlerCallback
 * then starts tasks, aborts them or delivers events. Worker threads report back through postEvent,
 * so the task list changes only inside handleMessage.
 */
package su.nornetia.meeting.controller.upload;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import su.nornetia.meeting.util.EventDispatcher;

public class UploadControllerImpl implements UploadController {

    private final EventDispatcher<Listener> eventDispatcher = new EventDispatcher<Listener>();
    private ExecutorService service = createExecutorService();

    private final Handler handler = new Handler(new HandlerCallback());

    private final List<UploadTask> tasks = new LinkedList<UploadTask>();

    @Override
    public void startUploadTask(UploadTask uploadTask) {
        handler.sendMessage(handler.obtainMessage(Message.MESSAGE_ADD_UPLOAD.ordinal(), uploadTask));
    }

    @Override
    public void abortAllUploadTasks() {
        handler.sendMessage(handler.obtainMessage(Message.MESSAGE_ABORT_ALL.ordinal()));
    }

    @Override
    public void postEvent(Event event, UploadTask task) {
        // Called from upload threads by UploadTask.run. The message carries the event ordinal in
        // arg1 and the task in obj.
        handler.sendMessage(handler.obtainMessage(Message.MESSAGE_EVENT.ordinal(), event.ordinal(), 0, task));
    }

    @Override
    public List<UploadTask> getUploads() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<UploadTask>(tasks);
    }

    @Override
    public void addListener(Listener listener) {
        eventDispatcher.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        eventDispatcher.removeListener(listener);
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(final android.os.Message msg) {

            final UploadTask task = (UploadTask) msg.obj;

            switch (Message.values()[msg.what]) {

                case MESSAGE_EVENT:

                    final Event event = Event.values()[msg.arg1];

                    // Terminal events drop the task from the list before listeners run, so a
                    // listener that calls getUploads already sees it gone.
                    switch (event) {
                        case UPLOAD_ABORTED:
                        case UPLOAD_ABORTED_BY_ERROR:
                        case UPLOAD_ABORTED_NOT_FOUND:
                        case UPLOAD_SUCCESS:
                            tasks.remove(task);
                            break;
                    }

                    for (Listener listener : eventDispatcher) {
                        listener.onUploadEvent(event, UploadControllerImpl.this, task);
                    }

                    return true;

                case MESSAGE_ABORT_ALL:

                    // shutdownNow interrupts running tasks and returns those still queued, which
                    // never started. A fresh pool keeps later uploads working. Only the queued
                    // tasks get UPLOAD_ABORTED here; running ones post their own event when upload
                    // returns or throws.
                    List<Runnable> aborted = service.shutdownNow();
                    service = createExecutorService();
                    for (Runnable runnable : aborted) {
                        postEvent(Event.UPLOAD_ABORTED, (UploadTask) runnable);
                    }

                    return true;

                case MESSAGE_ADD_UPLOAD:

                    // execute keeps the task unwrapped, so shutdownNow returns UploadTask instances
                    service.execute(task);
                    // Adding after execute still comes before any terminal event for this task is
                    // handled, because that event arrives as a later message on this same thread.
                    // A worker may already have posted UPLOAD_START, so that event can reach
                    // listeners before UPLOAD_ADD.
                    tasks.add(task);
                    postEvent(Event.UPLOAD_ADD, task);

                    return true;

            }

            return false;
        }
    }

    private enum Message {
        MESSAGE_EVENT,
        MESSAGE_ADD_UPLOAD,
        MESSAGE_ABORT_ALL
    }

    private static ExecutorService createExecutorService() {
        // At most three uploads run at once; further tasks wait in the pool's queue.
        return Executors.newFixedThreadPool(3, new UploadThreadFactory());
    }

    private static class UploadThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Upload thread");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

}
