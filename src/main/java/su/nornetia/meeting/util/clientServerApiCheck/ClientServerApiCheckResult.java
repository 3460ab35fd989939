/*
 * Three outcomes of comparing a client API version against the server's.
 */
package su.nornetia.meeting.util.clientServerApiCheck;

public enum ClientServerApiCheckResult {
    OBSOLETE_CLIENT,
    OBSOLETE_SERVER,
    COMPATIBLE
}
