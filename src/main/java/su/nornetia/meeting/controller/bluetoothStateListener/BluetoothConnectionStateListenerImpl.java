/*
 * Caches the last reported Bluetooth connection state and forwards each report to registered
 * listeners. The value stays null until the first notify call. Listeners are registered weakly
 * through an EventDispatcher.
 */
package su.nornetia.meeting.controller.bluetoothStateListener;

import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.EventDispatcher;

public class BluetoothConnectionStateListenerImpl implements BluetoothConnectionStateListener {

    private final EventDispatcher<BluetoothConnectionStateListener.Listener> eventDispatcher = new EventDispatcher<>();
    private Boolean isBluetoothDeviceConnected = null;

    @Override
    public synchronized Boolean isBluetoothDeviceConnected() {
        return isBluetoothDeviceConnected;
    }

    @Override
    public synchronized void notifyBluetoothConnectionStateChanged(int scoSoundState) {
        Debug.log(BluetoothConnectionStateListenerImpl.class, "Bluetooth connection state changed: " + scoSoundState);
        // Only the code 2 counts as connected: 2 gives true, while 0 or 1 give false. Listeners
        // are called while this method still holds the lock.
        isBluetoothDeviceConnected = scoSoundState == 2;
        for (BluetoothConnectionStateListener.Listener listener : eventDispatcher) {
            listener.onBluetoothConnectionStateChanged(isBluetoothDeviceConnected);
        }
    }

    @Override
    public void addListener(BluetoothConnectionStateListener.Listener listener) {
        eventDispatcher.addWeakListener(listener);
    }

    @Override
    public void removeListener(BluetoothConnectionStateListener.Listener listener) {
        eventDispatcher.removeListener(listener);
    }

}
