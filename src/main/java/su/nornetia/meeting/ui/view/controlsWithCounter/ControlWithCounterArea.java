package su.nornetia.meeting.ui.view.controlsWithCounter;

/**
 * Selects which part of a control the area setters act on.
 */
public enum ControlWithCounterArea
{
    Text, // text area
    Counter, // counter area
    Icon // icon area
}
