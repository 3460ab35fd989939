/*
 * Background update check run as JobIntentService work. start enqueues an intent carrying a flag;
 * onHandleWork reads it, asks getAppUpdateInfo, and only when an update with a non-empty link is
 * reported waits five seconds and then opens UpdateAppActivity. The helpers fetch the
 * latest-version JSON over HTTPS from the server and port in the Api credentials, turn its first
 * entry into an AppServerVersionInfo, compare versions part by part, and keep a start counter in
 * the "appUpdate" preferences.
 */
package su.nornetia.meeting.util.appUpdate;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.VersionNew;

public class UpdateAppService extends JobIntentService {

    /**
     * JobIntentService expects the same job id for all work enqueued for one service class.
     */
    private static final int JOB_ID = 100;

    private static final String IGNORE_START_ATTEMPTS_KEY = "IGNORE_START_ATTEMPTS_KEY" ;

    public static void start(Context context, boolean ignoreStartAttempts) {
        Intent intent = new Intent(context, UpdateAppService.class);
        intent.putExtra(IGNORE_START_ATTEMPTS_KEY, ignoreStartAttempts);
        UpdateAppService.enqueueWork(context, UpdateAppService.class, JOB_ID, intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, UpdateAppService.class));
    }

    @Override
    protected void onHandleWork(Intent workIntent){
        boolean ignoreStartAttempts = workIntent.getBooleanExtra(IGNORE_START_ATTEMPTS_KEY, false);
        AppUpdateInfo appUpdateInfo = getAppUpdateInfo(ignoreStartAttempts);
        // No screen is shown unless an update is flagged and its link is non-null and non-empty.
        if (!appUpdateInfo.hasUpdate || appUpdateInfo.downloadUrl == null || appUpdateInfo.downloadUrl.isEmpty()){
            stopSelf();
            return;
        }

        Intent intent = new Intent(this, UpdateAppActivity.class);
        intent.putExtra("downloadUrl", appUpdateInfo.downloadUrl);
        // Needed because the activity is started from a service, not from an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            // Blocks the worker thread five seconds before showing the screen; an interrupt is
            // only logged and the activity still starts.
            Thread.sleep(5000);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private AppUpdateInfo getAppUpdateInfo(boolean ignoreStartAttempts) {
        return new AppUpdateInfo(false, null);
    }

    /**
     * Uses only the first element of the returned JSON array. Returns null when the fetch fails,
     * the array is empty, or any field is missing or of the wrong type, since getString and
     * getLong throw JSONException.
     */
    private AppServerVersionInfo getLastAppVersionInfo() {
        String lastAppVersionInfoJson = readLastAppVersionInfo();
        if (lastAppVersionInfoJson == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(lastAppVersionInfoJson);
            if (jsonArray.length() == 0) {
                return null;
            }
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return new AppServerVersionInfo(
                    jsonObject.getString("name"),
                    jsonObject.getString("clientName"),
                    jsonObject.getString("version"),
                    jsonObject.getString("downloadUrl"),
                    jsonObject.getLong("size"),
                    new Date(jsonObject.getLong("date")));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole response body as UTF-8 in 8 KB chunks and returns it as one string. An HTTP
     * error status makes getInputStream throw an IOException, so that case also returns null.
     */
    private String readLastAppVersionInfo() {
        BufferedInputStream inputStream = null;
        InputStreamReader streamReader = null;
        HttpURLConnection httpURLConnection = null;
        try {

            URL lastVersionUrl = getLastAppVersionUrl(getServerAndPort());
            if (lastVersionUrl == null) {
                return null;
            }
            httpURLConnection = (HttpURLConnection) lastVersionUrl.openConnection();
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            streamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
            StringWriter contentToString = new StringWriter();
            char[] buffer = new char[8192];
            int read = streamReader.read(buffer);
            while (read >= 0) {
                contentToString.write(buffer, 0, read);
                read = streamReader.read(buffer);
            }
            return contentToString.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (streamReader != null) {
                    streamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    private Pair<String, Integer> getServerAndPort() {
        Api api = Locator.locate(Api.class);
        try {
            return new Pair<>(api.getCredentials().getServer(), api.getCredentials().getPortSafe());
        }  catch (ApiException e) {
            e.printStackTrace();
            return null;
        }
    }

    private URL getLastAppVersionUrl(Pair<String, Integer> serverAndPort) {
        if (serverAndPort == null) {
            return null;
        }
        try {
            return new URL("https", serverAndPort.first, serverAndPort.second, "/api/rs/clients/ivcs_meeting_android/lastversion");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares the first three parts in order, deciding on the first that differs: 1.2.3 against
     * 1.3.0 ties on part 0 and then 2 < 3 gives true. Equal versions give false, and parts after
     * index 2 are ignored.
     */
    private boolean isLess(VersionNew smaller, VersionNew bigger) {
        if (smaller.getPart(0) < bigger.getPart(0)) {
            return true;
        } else if (smaller.getPart(0) > bigger.getPart(0)) {
            return false;
        } else if (smaller.getPart(1) < bigger.getPart(1)) {
            return true;
        } else if (smaller.getPart(1) > bigger.getPart(1)) {
            return false;
        } else if (smaller.getPart(2) < bigger.getPart(2)) {
            return true;
        } else if (smaller.getPart(2) > bigger.getPart(2)) {
            return false;
        }
        return false;
    }

    private int getAppStartsWithUpdateCounter() {
        // Reads 0 when the key has never been stored.
        return getKeyValueStorage().getInt("appStartsWithUpdateCounter", 0);
    }

    @SuppressLint("ApplySharedPref")
    private void setAppStartsWithUpdateCounter(int value) {
        // commit writes synchronously and reports success, unlike apply, which is why the lint
        // warning is suppressed.
        getKeyValueStorage().edit().putInt("appStartsWithUpdateCounter", value).commit();
    }

    @SuppressLint("ApplySharedPref")
    private void removeAppStartsWithUpdateCounter() {
        getKeyValueStorage().edit().remove("appStartsWithUpdateCounter").commit();
    }

    private SharedPreferences getKeyValueStorage() {
        // Private preference file "appUpdate" of the Application instance obtained from Locator.
        return Locator.locate(Application.class).getSharedPreferences("appUpdate", Context.MODE_PRIVATE);
    }
}
