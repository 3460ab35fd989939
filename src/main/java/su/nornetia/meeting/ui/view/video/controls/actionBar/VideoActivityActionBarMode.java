/*
 * Selects the layout in switchMode: Normal shows the normal container, and each other value shows
 * the document container with the start or stop button.
 */
package su.nornetia.meeting.ui.view.video.controls.actionBar;

public enum VideoActivityActionBarMode {
    Normal,
    DocumentOpened,
    DocumentDemo
}
