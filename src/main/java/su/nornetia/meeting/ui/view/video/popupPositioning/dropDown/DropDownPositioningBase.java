/*
 * Strategy contract for placing a controls dropdown dialog relative to an anchor view, given the
 * activity and the dialog's content view.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.dropDown;

import android.app.Activity;
import android.view.View;

import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;

public abstract class DropDownPositioningBase {
    public abstract void doPositioning(View anchor, Activity activity, ControlsDropdown dialog,
                              View contentView);
}
