/*
 * Moves an options popup's container next to an anchor view found in the activity, using a layout
 * chosen once at construction. In portrait the container hangs below the anchor and ends just past
 * its centre. In landscape it sits at y 0, left of the anchor, corrected for the navigation bar.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.options;

import android.app.Activity;
import android.view.View;

import su.nornetia.meeting.ui.view.video.popupPositioning.PositioningHelper;

public class OptionsPositioningPhonesAlg extends OptionsPositioningBase {

    private final boolean isInPortraitMode;

    public OptionsPositioningPhonesAlg(int anchorResId, int containerResId, boolean isInPortraitMode) {
        super(anchorResId, containerResId);
        this.isInPortraitMode = isInPortraitMode;
    }

    @Override
    public void doPositioning(View anchor, Activity activity) {
        if (isInPortraitMode) {
            doPositioningForPortraitMode(anchor, activity);
        } else {
            doPositioningForLandscapeMode(anchor, activity);
        }
    }

    private void doPositioningForPortraitMode(View anchor, Activity activity) {
        View anchorView = activity.findViewById(anchorResId);
        // The container is looked up inside the view passed in, while the anchor view is looked up
        // in the whole activity.
        View container  = anchor.findViewById(containerResId);

        int[] anchorPos = new int[2];
        anchorView.getLocationInWindow(anchorPos);

        int[] popupPos = new int[2];
        container.getLocationInWindow(popupPos);

        // The right edge lands 4% of the container width past the anchor's centre. Example: anchor
        // x 500, width 100, container 400 gives 500 − 400 + 50 + 16 = 166, so the right edge is at
        // 566.
        int x = anchorPos[0] - container.getWidth() + anchorView.getWidth() / 2
                + (int)(container.getWidth() * 0.04f);
        // The top overlaps the anchor's bottom by 7% of the container height.
        int y = anchorPos[1] + anchorView.getHeight()
                - (int)(container.getHeight() * 0.07f);

        container.setX(x);
        container.setY(y);
    }

    private void doPositioningForLandscapeMode(View anchor, Activity activity) {
        View anchorView = activity.findViewById(anchorResId);
        View container  = anchor.findViewById(containerResId);

        int[] anchorPos = new int[2];
        anchorView.getLocationInWindow(anchorPos);

        int[] popupPos = new int[2];
        container.getLocationInWindow(popupPos);

        // The right edge lands half the anchor width left of the anchor, plus 3% of the container
        // width, minus the navigation bar correction.
        int x = anchorPos[0] - container.getWidth() - anchorView.getWidth() / 2
                + (int)(container.getWidth() * 0.03f)
                - PositioningHelper.getXNavigationBarCorrection(activity);
        int y = 0; // top of screen

        container.setX(x);
        container.setY(y);
    }
}
