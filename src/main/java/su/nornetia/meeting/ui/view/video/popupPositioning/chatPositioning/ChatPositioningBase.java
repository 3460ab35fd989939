/*
 * A base for chat placement strategies. A subclass sets the flag after placing once, and
 * needRecalculate clears it so the next placement runs again.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.chatPositioning;

import android.app.Activity;
import android.view.View;

public abstract class ChatPositioningBase {

    protected boolean chatArrowPositionCalculated = false;

    public void needRecalculate() {
        chatArrowPositionCalculated = false;
    }

    public abstract void doPositioning(View chatView, Activity activity);
}
