package su.nornetia.meeting.controller.bluetoothStateListener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import su.nornetia.meeting.util.Locator;

/**
 * Forwards the connection state of BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED broadcasts to
 * the BluetoothConnectionStateListener registered in Locator.
 */
public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {

    private static final int INVALID_CODE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent, or one without the state extra, is ignored.
        final int state = intent != null ? intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, INVALID_CODE) : INVALID_CODE;

        // A missing registration drops the event silently.
        if (state != INVALID_CODE && Locator.isRegistered(BluetoothConnectionStateListener.class)) {
            Locator.locate(BluetoothConnectionStateListener.class)
                    .notifyBluetoothConnectionStateChanged(state);
        }
    }
}
