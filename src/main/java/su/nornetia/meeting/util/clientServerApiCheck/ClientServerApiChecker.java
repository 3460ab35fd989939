/*
 * Compares client and server API versions part by part (first, second, third) to decide which
 * side, if either, is out of date.
 */
package su.nornetia.meeting.util.clientServerApiCheck;

import su.nornetia.meeting.util.VersionNew;

public class ClientServerApiChecker {

    public static ClientServerApiCheckResult Check(VersionNew serverVersion, VersionNew clientVersion) {

        // With no server version the pair counts as compatible; clientVersion is dereferenced, so
        // it must be non-null.
        if (serverVersion == null)
            return ClientServerApiCheckResult.COMPATIBLE;

        if (clientVersion.getPart(0) < serverVersion.getPart(0))
            return ClientServerApiCheckResult.OBSOLETE_CLIENT;
        if (clientVersion.getPart(0) > serverVersion.getPart(0))
            return ClientServerApiCheckResult.OBSOLETE_SERVER;

        // Only a first-part gap can flag the client; a newer client in parts two or three flags
        // the server, e.g. server 2.3.1 with client 2.4.0 gives OBSOLETE_SERVER.
        if (clientVersion.getPart(1) < serverVersion.getPart(1))
            return ClientServerApiCheckResult.COMPATIBLE;
        if (clientVersion.getPart(1) > serverVersion.getPart(1))
            return ClientServerApiCheckResult.OBSOLETE_SERVER;

        if (clientVersion.getPart(2) < serverVersion.getPart(2))
            return ClientServerApiCheckResult.COMPATIBLE;
        if (clientVersion.getPart(2) > serverVersion.getPart(2))
            return ClientServerApiCheckResult.OBSOLETE_SERVER;

        return ClientServerApiCheckResult.COMPATIBLE;
    }
}
