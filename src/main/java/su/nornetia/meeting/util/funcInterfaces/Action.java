/*
 * Callback taking no arguments and returning nothing, run through invoke.
 */
package su.nornetia.meeting.util.funcInterfaces;

public interface Action {
    void invoke();
}
