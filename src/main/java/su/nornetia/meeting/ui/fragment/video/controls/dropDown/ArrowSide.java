/*
 * Lists the positions a drop-down arrow can take, plus NO_VALUE and WITHOUT_SIDE.
 */
package su.nornetia.meeting.ui.fragment.video.controls.dropDown;

public enum ArrowSide {
    NO_VALUE,
    BOTTOM,
    LEFT,
    TOP,
    TOP_H_EDGE,
    TOP_V_EDGE,
    RIGHT,
    CENTER_VERTICAL,
    CENTER_HORIZONTAL,
    WITHOUT_SIDE
}
