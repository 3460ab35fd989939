/*
 * Receives system time broadcasts and forwards each one, with no filtering by intent, to every
 * listener registered in a shared static dispatcher.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import su.nornetia.meeting.util.EventDispatcher;

/**
 * Слушает широковещательные сообщения о смене времени
 */
public class TimeChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances, so listeners register once, statically.
     */
    public static final EventDispatcher<Listener> DISPATCHER = new EventDispatcher<Listener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Listener l : DISPATCHER) {
            l.onTimeZoneChanged();
        }
    }

    public static interface Listener {
        void onTimeZoneChanged();
    }
}
