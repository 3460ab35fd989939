/*
 * Places an options popup's container above an anchor view and centres its arrow on the anchor.
 * Gap sizes come from dimension resources converted to pixels. The container starts at the
 * anchor's left edge and is pulled left if it would cross the right-side gap. It sits above the
 * anchor by the gap plus its own height and the arrow's height, and the arrow then overlaps the
 * container's bottom by 17.4% of its own height.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.options;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.AndroidUtils;

public class OptionsPositioningTabletAlg extends OptionsPositioningBase {

    private final int arrowResId;

    public OptionsPositioningTabletAlg(int anchorResId, int containerResId, int arrowResId) {
        super(anchorResId, containerResId);
        this.arrowResId = arrowResId;
    }

    @Override
    public void doPositioning(View anchor, Activity activity) {
        View anchorView = activity.findViewById(anchorResId);

        int gapBetweenAnchorAndArrow = AndroidUtils.dpToPx(activity,
                AndroidUtils.getDimension(activity, R.dimen.controlsDropdownGapBetweenAnchorAndArrow));

        int gapRightSide = AndroidUtils.dpToPx(activity,
                AndroidUtils.getDimension(activity, R.dimen.controlsDropdownGapRightSide));

        Point screenSize = AndroidUtils.getScreenSize(activity);
        View container = anchor.findViewById(containerResId);
        View arrow     = anchor.findViewById(arrowResId);

        int[] anchorPos     = new int[2];
        anchorView.getLocationInWindow(anchorPos);

        int[] containerPos = new int[2];
        container.getLocationInWindow(containerPos);

        // keep the container inside the right screen edge
        int x = anchorPos[0];
        // Example: screen 1280, gap 16, container 400, anchor x 1000 gives 1400 > 1264, so x =
        // 864.
        if (x+container.getWidth() > screenSize.x - gapRightSide) {
            x = screenSize.x - gapRightSide - container.getWidth();
        }

        int y = anchorPos[1]
                - gapBetweenAnchorAndArrow
                - container.getHeight()
                - arrow.getHeight();

        container.setX(x);
        container.setY(y);

        // shift the arrow up by part of its height
        float arrowFactor = 0.174f;
        float shift = arrow.getHeight() * arrowFactor;
        float newArrowY = y + container.getHeight() - shift;

        // The arrow is centred on the anchor whatever the container clamp did.
        int newArrowX = anchorPos[0] + (anchorView.getWidth() - arrow.getWidth()) / 2;

        arrow.setX(newArrowX);
        arrow.setY(newArrowY);
    }
}
