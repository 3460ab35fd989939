/*
 * An Android service that keeps a long-lived HTTPS comet connection to the API server open on a
 * background worker thread and forwards arriving server events to the Api on the main thread.
 * Start, stop and kill intents control the worker. The worker appends text to a buffer until the
 * pack parser accepts it, splits it into XML documents, checks each numberedMessage's sequence
 * number and wraps the document in a Comet. The thread field names the current worker, and a
 * worker keeps looping only while that field still refers to it, so clearing or replacing the
 * field ends the old worker. A first failure is retried before the Api is told the comet died.
 */
package su.nornetia.meeting.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.ui.RootActivity;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.XmlPackParser;

public class CometService extends Service implements Runnable {

    public static final String ACTION_KILL = "su.nornetia.meeting.action.KILL_COMETTING";
    public static final String ACTION_START = "su.nornetia.meeting.action.START_COMETTING";
    public static final String ACTION_STOP = "su.nornetia.meeting.action.STOP_COMETTING";

    /**
     * Built once, when the class loads, from the device's OS release, manufacturer and model.
     */
    private static final String userAgent = String.format(Locale.ENGLISH, "Mozilla/5.0 (Android; Android OS %s; %s) IVCSMeeting/%s (%d)",
            Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, "1.9", 191);

    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    /**
     * The read timeout is 30 seconds, so a connection that stays silent that long fails with a
     * timeout and goes through the retry path.
     */
    private static final int RECEIVE_TIMEOUT = 3 * CONNECTION_TIMEOUT;

    private final XmlPackParser packParser = new XmlPackParser();
    private final Handler guiThreadHandler = new Handler(Looper.getMainLooper());

    private volatile Thread thread;
    private volatile HttpsURLConnection connection;
    private volatile InputStream stream;
    private volatile boolean mIsStopped;
    /**
     * The last accepted sequence number. -1 means none yet, so the next numbered message is taken
     * as the baseline.
     */
    private volatile int previousMessageNumber = -1;

    /**
     * Thrown from handleXml when a needRefreshEvent arrives. run catches it separately from other
     * failures and reports it at once, without a retry.
     */
    private static class NeedRefreshException extends RuntimeException {
        private NeedRefreshException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * A start intent is ignored while a worker exists, and stop or kill intents are ignored while
     * none exists. START_NOT_STICKY stops the system from recreating the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Thread thread = this.thread;
            String action = intent.getAction();
            if (thread == null && ACTION_START.equals(action)) {
                startCometting();
            } else if (thread != null && ACTION_STOP.equals(action)) {
                stopCometting();
                stopSelf();
            } else if (thread != null && ACTION_KILL.equals(action)) {
                killComet();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Closes the current stream without stopping the worker. Its blocked read then fails, and run
     * treats that as a failed attempt, usually reconnecting.
     */
    private void killComet() {
        Debug.log(Api.class, "Comet kill request");
        postCloseStreamAndConnection();
    }

    private void startCometting() {
        Debug.log(Api.class, "Comet start request");
        // Resetting the number before starting a new worker makes that worker's first message the
        // new baseline.
        previousMessageNumber = -1;
        stopCometting();
        mIsStopped = false;
        thread = new Thread(this, "comet-thread");
        thread.start();
    }

    /**
     * Clearing thread, setting the stop flag and interrupting all end the worker's loops. Closing
     * the stream unblocks a pending read that an interrupt alone would not end.
     */
    private void stopCometting() {
        if (thread != null) {
            mIsStopped = true;
            Debug.log(Api.class, "Comet stop request");
            thread.interrupt();
            if (stream != null || connection != null) {
                postCloseStreamAndConnection();
            }
            thread = null;
        }
    }

    /**
     * The close runs on a fresh thread because Android calls onStartCommand on the main thread,
     * where a blocking network close should not run.
     */
    private void postCloseStreamAndConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeStreamAndConnection();
            }
        }).start();
    }

    private void closeStreamAndConnection() {
        InputStream stream = this.stream;
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Debug.log(CometService.class, "Failed to close comet stream when shutdown");
            }
        }
        HttpsURLConnection connection = this.connection;
        if (connection != null) {
            connection.disconnect();
        }
        this.stream = null;
        this.connection = null;
    }

    @Override
    public void run() {
        // Counts attempts since the last good pack. When two attempts in a row bring no good pack,
        // the worker ends.
        int countTryNumber = 0;
        Api api = Locator.locate(Api.class);

        String sessionToken;
        try {
            // Blocks until the Api has a session token. A failure or an interrupt reports the
            // death and ends the worker.
            sessionToken = api.getSessionTokenOrWaitForIt();
        } catch (ApiException | InterruptedException e) {
            handleException(e);
            return;
        }

        // The loop ends after two attempts in a row without a good pack, on a stop request, or
        // once this thread is no longer the current worker.
        while (countTryNumber < 2 && !mIsStopped && thread == Thread.currentThread()) {
            countTryNumber++;
            URL url;
            try {
                // Server and port are read again on every attempt, so changed credentials take
                // effect on the next reconnect.
                int port = api.getCredentials().getPortSafe();
                String server = api.getCredentials().getServer();
                url = new URL("https", server, port, "/comet?engine=MobileDevice");
            } catch (ApiException | MalformedURLException e) {
                handleException(e);
                return;
            }
            try {
                connection = (HttpsURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(RECEIVE_TIMEOUT);
                connection.setRequestProperty("session", sessionToken);
                connection.setRequestProperty("User-Agent", userAgent);
                InputStream inputStream = connection.getInputStream();
                stream = inputStream;
                InputStreamReader reader = new InputStreamReader(inputStream);
                char[] readBuffer = new char[4096];
                String buffer = "";
                // Also ends when thread no longer refers to this worker, e.g. after stopCometting
                // or handleException.
                while (!Thread.currentThread().isInterrupted() && thread == Thread.currentThread()) {
                    // Blocks until data arrives, the read timeout passes, or another thread closes
                    // the stream.
                    int read = reader.read(readBuffer);

                    // Chunks are appended until the parser accepts the whole buffer as a complete
                    // pack. The pack is then parsed, the buffer cleared and the attempt counter
                    // reset, so a connection dropped after a good pack gets two fresh attempts.
                    if (read > 0) {
                        String response = new String(readBuffer, 0, read);
                        buffer += response;
                        if (packParser.isValid(buffer)) {
                            Debug.log(CometService.class, "Raw Comet data arrived: " + buffer);
                            parseXmlPack(buffer);
                            buffer = "";
                            countTryNumber = 0;
                        }
                    } else {
                        // read returns -1 when the server ends the stream. That is turned into a
                        // failure, so the attempt is retried or reported.
                        Debug.log(Api.class, "Nothing was returned from stream");
                        throw new RuntimeException("Nothing was returned from stream");
                    }
                }
            } catch (NeedRefreshException e) {
                Debug.log(Api.class, "Need refresh event");
                handleException(e);
            } catch (Exception e) {
                // Only a failure on the second attempt in a row by a still-current worker is
                // reported. A first failure is only logged, and the outer loop reconnects. A
                // sequence gap found by checkGoodCometNumber also ends up here.
                if (thread == Thread.currentThread() && countTryNumber > 1) {
                    handleException(e);
                } else {
                    Debug.log(Api.class, "Don't tell anybody about comet died");
                }
            } finally {
                // Closes after each failed attempt while this is still the current worker, so the
                // next openConnection starts with no open stream or connection.
                if (thread == Thread.currentThread()) {
                    closeStreamAndConnection();
                }
            }
        }
        Debug.log(Api.class, "Comet has been shutdown intentionally");
    }

    /**
     * Reports only while this worker is still current, and clears thread first so that both loops
     * in run end. An unknown host is reported as not restartable; every other failure is reported
     * as restartable.
     */
    private void handleException(Throwable e) {
        if (thread == Thread.currentThread()) {
            thread = null;
            Debug.log(Api.class, "Comet died unintentionally");
            Debug.log(e);
            if (e instanceof UnknownHostException) {
                notifyApiAboutWeDied(false, R.string.userSessionTerminated);
            } else {
                notifyApiAboutWeDied(true, R.string.userSessionTerminated);
            }
        } else {
            Debug.log(Api.class, "Comet has been shutdown intentionally");
        }
    }

    private static void notifyApiAboutWeDied(boolean shouldRestart, int stringResourceId) {
        Api api = Locator.locate(Api.class);
        api.notifyError(new ApiError(2, shouldRestart, stringResourceId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A pack may hold several XML documents, handled in order. An exception from one stops the
     * rest and fails the attempt.
     */
    private void parseXmlPack(String xmlPack) {
        for (XML xml : packParser.parse(xmlPack)) {
            handleXml(xml);
        }
    }

    private void handleXml(XML xml) {
        // Documents whose root is not numberedMessage are ignored.
        if ("numberedMessage".equals(xml.root().name())) {
            if (checkGoodCometNumber(xml)) {
                final Comet comet = new Comet(xml);
                if (comet.hasMessagesStartsWith("needRefreshEvent")) {
                    throw new NeedRefreshException("Started by comet message");
                }
                // A logout request clears the saved password and restarts the app. restartApp
                // calls System.exit, so the post below is never reached.
                if (comet.hasMessagesStartsWith("logoutRequest")) {
                    restartApp();
                }
                // The Comet is built on the worker thread, and only the notification is posted to
                // the main thread.
                guiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Api api = Locator.locate(Api.class);
                        api.notifyCometArrived(comet);
                    }
                });
            }
        }
    }

    /**
     * With a previous number of 5: 6 is accepted and stored, 5 or lower is treated as a repeat and
     * skipped, and 8 throws, which fails the attempt and forces a reconnect. The stored number
     * survives a reconnect, so the next connection's messages are checked against the old
     * numbering.
     */
    private boolean checkGoodCometNumber(XML xml) {
        final int sequenceNumber = Integer.valueOf(xml.root().node("sequenceNumber").value());
        if (previousMessageNumber == -1) {
            previousMessageNumber = sequenceNumber;
            return true;
        }
        int expectedSequenceNumber = previousMessageNumber + 1;
        if (sequenceNumber < expectedSequenceNumber) {
            return false;
        }
        if (sequenceNumber > expectedSequenceNumber) {
            Debug.log(Api.class, "Comet number is wrong. Expected: " + expectedSequenceNumber + ". Arrived: " + sequenceNumber);
            throw new RuntimeException("Restart!");
        }
        previousMessageNumber = sequenceNumber;
        return true;
    }

    /**
     * Removes the saved password, schedules RootActivity to open about 100 ms later through an
     * alarm, then ends the process with System.exit.
     */
    private void restartApp() {
        RegisteredUserCredentials credentials = getCredentials();
        if (credentials != null) {
            credentials.removePassword();
        }
        Intent mainIntent = new Intent(this, RootActivity.class);
        PendingIntent intent = PendingIntent.getActivity(CometService.this, 718290636, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }

    /**
     * Returns null when the Api throws instead of returning credentials. The cast assumes they are
     * registered-user credentials.
     */
    private RegisteredUserCredentials getCredentials() {
        RegisteredUserCredentials credentials = null;
        try {
            credentials = (RegisteredUserCredentials) Locator.locate(Api.class).getCredentials();
        } catch (ApiException e) {
            //do nothing
        }
        return credentials;
    }



}
