/*
 * Finds a local address by checking interfaces in a fixed order: VPN, then Wi-Fi, then cellular.
 * For each, it looks first for an IPv4 address and then for any address. It returns the first hit,
 * or an empty string if none is found.
 */
package su.nornetia.meeting.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class IpAddressUtils {

    private static final String PREFIX_VPN = "ppp";
    private static final String PREFIX_WIFI = "wlan";
    private static final String PREFIX_CELLULAR = "rmnet";

    /**
     * Get local ip address.
     *
     * @return local ip address
     */
    public static String getIpAddress() {
        String ip;
        ip = getIpAddress(PREFIX_VPN, true);
        if (ip != null) return ip;

        ip = getIpAddress(PREFIX_VPN, false);
        if (ip != null) return ip;

        ip = getIpAddress(PREFIX_WIFI, true);
        if (ip != null) return ip;

        ip = getIpAddress(PREFIX_WIFI, false);
        if (ip != null) return ip;

        ip = getIpAddress(PREFIX_CELLULAR, true);
        if (ip != null) return ip;

        ip = getIpAddress(PREFIX_CELLULAR, false);
        if (ip != null) return ip;

        return "";
    }

    /**
     * Returns the first non-loopback address on the first up interface whose name starts with the
     * prefix; with useIPv4 false this may be IPv6. Any exception during the scan yields null, so
     * the caller moves on to the next choice.
     */
    private static String getIpAddress(String interfacePrefix, boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().startsWith(interfacePrefix) || !intf.isUp()) continue;
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4 && !isIPv4) continue;
                        if (isIPv4) return sAddr;
                        // Example: fe80:0:0:0:0:0:0:1%wlan0 becomes FE80:0:0:0:0:0:0:1.
                        int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                        return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                    }
                }
            }

        } catch (Exception ignored) {
        } // exceptions are ignored
        return null;
    }
}
