/*
 * Places a controls dropdown dialog with bottom-left gravity so its bottom edge meets the anchor
 * view's top. Its left edge sits a quarter of the anchor's smaller side to the right of the
 * anchor's left edge, with no arrow and no edge clamping.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.dropDown;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;

public class DialogWithoutErrorPositioningAlg  extends DropDownPositioningBase {

    public DialogWithoutErrorPositioningAlg() {
    }

    @Override
    public void doPositioning(final View anchor, final Activity activity, final ControlsDropdown dialog,
                              final View contentView) {
        int[] positions = new int[2];
        anchor.getLocationOnScreen(positions);
        int anchorX = positions[0];
        int anchorY = positions[1];

        Rect visibleFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleFrame);
        final int statusBarHeight = visibleFrame.top;
        final int mainBoundsHeight = visibleFrame.height() ;
        final int  anchorSmallestDimension = Math.min(anchor.getWidth(), anchor.getHeight());

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Example: anchor at x 100, 80 by 60 px, gives 100 + 60/4 = 115.
        int newAnchorX = anchorX+anchorSmallestDimension/4;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = newAnchorX;
        // y counts up from the bottom: frame height minus anchor top plus frame top, e.g. 1000 −
        // 700 + 50 = 350.
        layoutParams.y = (mainBoundsHeight - anchorY + statusBarHeight);
        dialog.getWindow().setAttributes(layoutParams);

    }
}
