/*
 * Contract for tracking whether a cellular call is off-hook and notifying Listener objects when
 * that flag flips.
 */
package su.nornetia.meeting.controller.cellularCallStateListener;

public interface CellularCallStateListener {

	boolean isCallActive();

	void addListener(CellularCallStateListener.Listener listener);
	void removeListener(CellularCallStateListener.Listener listener);

	void notifyCallStateChanged(int callState); //called from BroadcastReceiver

	interface Listener {
		void onCellularCallStateChanged();
	}
}
