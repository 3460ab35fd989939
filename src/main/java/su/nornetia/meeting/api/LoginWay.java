package su.nornetia.meeting.api;

/**
 * Records whether a login was started automatically or by the user entering login and password.
 */
public enum LoginWay
{
    /**
     * The user is logged in automatically
     */
    AUTO,
    /**
     * User is logged in manually using login/password
     */
    MANUAL
}
