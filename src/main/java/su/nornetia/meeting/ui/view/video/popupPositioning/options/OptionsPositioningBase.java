package su.nornetia.meeting.ui.view.video.popupPositioning.options;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the ids used to find the anchor in the activity and the container inside the popup view.
 * Subclasses move the container with setX and setY.
 */
public abstract class OptionsPositioningBase {
    protected final int anchorResId;
    protected final int containerResId;

    protected OptionsPositioningBase(int anchorResId, int containerResId) {
        this.anchorResId = anchorResId;
        this.containerResId = containerResId;
    }

    /**
     * Sets x and y coordinates for the popup according to the anchor and arrow views
     * coordinates. For example: if container size changes horizontally, then we need to
     * determine whether the edge of container goes beyond the edge of the screen.
     *
     * @param popupView     the popup's root view containing the container
     * @param activity      the activity holding the anchor view
     */
    public abstract void doPositioning(View popupView, Activity activity);
}
