/*
 * Four repetition modes: a single occurrence, daily, weekly or monthly.
 */
package su.nornetia.meeting.util;

public enum Periodicity {
    SINGLE, DAILY, WEEKLY, MONTHLY
}
