/*
 * Turns connectivity broadcasts into calls on the located Api: notifyNetworkLost when the
 * no-connectivity extra is true, notifyNetworkRestored otherwise, with broadcasts in the first
 * second after this receiver object is created dropped.
 */
package su.nornetia.meeting.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Обработчик изменения статуса подключения к интернету
 */
public class ConnectionStateReceiver extends BroadcastReceiver {
    /**
     * Creation time of this instance, so each new receiver object starts its own one-second quiet
     * window.
     */
    private final long startTime = System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Сообщения, пришедшие в первую секунду после создания обработчика, игнорируются.
        if (System.currentTimeMillis() - startTime > 1000) {
            // A missing extra defaults to false, so a broadcast without it is treated as a
            // restored connection.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Debug.log(ConnectionStateReceiver.class, "Network connection lost");
                Api api = Locator.locate(Api.class);
                api.notifyNetworkLost();
            } else {
                Debug.log(ConnectionStateReceiver.class, "Network connection restored");
                Api api = Locator.locate(Api.class);
                api.notifyNetworkRestored();
            }
        }
    }
}
