/*
 * Keeps one off-hook flag, updated from call-state codes, and notifies listeners only when it
 * changes. Reads and updates are synchronized on the instance, and listeners are registered
 * through EventDispatcher.addWeakListener.
 */
package su.nornetia.meeting.controller.cellularCallStateListener;

import android.telephony.TelephonyManager;

import su.nornetia.meeting.util.EventDispatcher;

public class CellularCallStateListenerImpl implements CellularCallStateListener {

	private final EventDispatcher<CellularCallStateListener.Listener> eventDispatcher = new EventDispatcher<>();

	private boolean isCallActive;

	@Override
	public synchronized boolean isCallActive() {
		return isCallActive;
	}

	@Override
	public synchronized void notifyCallStateChanged(int callState) {

		// Only OFFHOOK counts as active, so RINGING and IDLE both give false.
		boolean isActive = callState == TelephonyManager.CALL_STATE_OFFHOOK;

		// A code with the same result as before fires nothing; for example, IDLE after RINGING
		// stays false.
		if (isActive != isCallActive) {

			isCallActive = isActive;

			// Callbacks run while this instance's monitor is held.
			for (CellularCallStateListener.Listener event : eventDispatcher) {
				event.onCellularCallStateChanged();
			}
		}
	}

	@Override
	public void addListener(CellularCallStateListener.Listener listener) {
		eventDispatcher.addWeakListener(listener);
	}

	@Override
	public void removeListener(CellularCallStateListener.Listener listener) {
		eventDispatcher.removeListener(listener);
	}
}
