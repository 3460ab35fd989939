/*
 * Holds a single shared animation duration constant for UI code.
 */
package su.nornetia.meeting.ui.constants;

public class AnimationDuration
{
    public static final int standard = 200;
}
