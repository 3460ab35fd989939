/*
 * Classifies the device's current connection as NONE, SLOW or FAST by asking ConnectivityManager
 * for the active network on every call. getCurrentNetwork settles the no-service and disconnected
 * cases first, then sends mobile networks through isFastMobile, which decides by radio subtype;
 * every other network type counts as fast.
 */
package su.nornetia.meeting.controller.connection;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import su.nornetia.meeting.util.Locator;

/**
 * Reads the active network from ConnectivityManager on each call, so nothing is cached and no
 * locking is needed.
 */
public class ConnectionControllerImpl implements ConnectionController {

    @Override
    public Network getCurrentNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) Locator.locate(Application.class).getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the result
        // falls to NONE.
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;

        if (info == null || !info.isConnected()) return Network.NONE;

        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return isFastMobile(info.getSubtype()) ? Network.FAST : Network.SLOW;

            default:
                // Wi-Fi, Ethernet and the rest
                return Network.FAST;
        }
    }

    /**
     * Only the HSPA family, EV-DO rev. B, eHRPD, LTE and NR count as fast; UMTS, EDGE or an
     * unknown subtype, for example, reaches the default branch and gives SLOW.
     */
    private static boolean isFastMobile(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;

            default:
                return false;
        }
    }

}
