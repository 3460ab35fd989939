/*
 * Forwards phone-state broadcasts to the CellularCallStateListener registered in Locator.
 * onReceive reads the EXTRA_STATE string, and extractCallStateCode maps it to a TelephonyManager
 * call-state code. Unrecognised strings, and broadcasts that arrive with no listener registered,
 * are dropped without being stored.
 */
package su.nornetia.meeting.controller.cellularCallStateListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import su.nornetia.meeting.util.Locator;

public class CellularCallStateBroadcastReceiver extends BroadcastReceiver {

	private static final int INVALID_CODE = -1;

	@Override
	public void onReceive(Context context, Intent intent) {

		final Bundle extras = intent != null ? intent.getExtras() : null;

		if (extras != null && extras.containsKey(TelephonyManager.EXTRA_STATE)) {

			final int code = extractCallStateCode(extras.getString(TelephonyManager.EXTRA_STATE));

			// Both checks must pass, so a valid state that arrives before registration is simply
			// lost.
			if (code != INVALID_CODE && Locator.isRegistered(CellularCallStateListener.class)) {
				Locator.locate(CellularCallStateListener.class)
						.notifyCallStateChanged(code);
			}
		}
	}

	private static int extractCallStateCode(String stateName) {

		switch (stateName) {

			case "IDLE": // TelephonyManager.EXTRA_STATE_IDLE, not a constant in android-all

				return TelephonyManager.CALL_STATE_IDLE;

			case "OFFHOOK": // TelephonyManager.EXTRA_STATE_OFFHOOK

				return TelephonyManager.CALL_STATE_OFFHOOK;

			case "RINGING": // TelephonyManager.EXTRA_STATE_RINGING

				return TelephonyManager.CALL_STATE_RINGING;
		}

		// Any string other than the three listed maps to -1, which onReceive discards.
		return INVALID_CODE;
	}
}
