/*
 * Places a controls dropdown dialog so its bottom edge meets the anchor view's top, then, once
 * laid out, keeps it a margin away from the right screen edge and slides its arrow under the
 * anchor. The arrow step runs in a one-shot pre-draw listener because measured widths exist only
 * after layout. That listener reads the x offset written at the end of doPositioning, which has
 * already run by the time any frame draws.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.dropDown;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.util.AndroidUtils;

public class DialogWithErrorPositioningAlg extends DropDownPositioningBase {
    /**
     * Arrow view inside the dialog's layout, moved by the pre-draw listener.
     */
    protected final View arrow;

    public DialogWithErrorPositioningAlg(View arrow) {
        this.arrow = arrow;
    }

    @Override
    public void doPositioning(final View anchor, final Activity activity,
                              final ControlsDropdown dialog, final View contentView) {
        int[] positions = new int[2];
        anchor.getLocationOnScreen(positions);
        final int anchorX = positions[0];
        final int anchorY = positions[1];

        Rect visibleFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleFrame);
        final int statusBarHeight = visibleFrame.top;
        final int mainBoundsHeight = visibleFrame.height() ;
        final int  anchorSmallestDimension = Math.min(anchor.getWidth(), anchor.getHeight());

        final float dpi = AndroidUtils.getPixelsInDip(activity);

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int displayWidth = displayMetrics.widthPixels;

        arrow.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            // Pixels from the anchor's left edge to the display's right edge; the arrow placement
            // below compares the content width against it.
            int dipsToRightFromAnchor = displayWidth  - anchorX;
            int viewWidth = contentView.getMeasuredWidth();
            int dialogWidth = dialog.getWindow().getDecorView().getWidth();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int leftTopMargin = activity.getResources().getDimensionPixelSize(R.dimen.controlsDropdownLeftTopPadding);
            // If the dialog's right edge leaves less than the margin before the screen edge, pull
            // it left. Example: display 1080, x 600, dialog 500, margin 20 gives 1080 − 1100 = −20
            // < 20, so x becomes 1080 − 500 − 20 = 560.
            if ((displayWidth - (params.x+dialogWidth)) < leftTopMargin) {

                params.x = displayWidth - dialogWidth - leftTopMargin;

                dialog.getWindow().setAttributes(params);
                dipsToRightFromAnchor -= leftTopMargin;
            }

            int arrowWidth = arrow.getMeasuredWidth();
            int arrowHeight = arrow.getMeasuredHeight();
            // If the content fits right of the anchor, the arrow sits at the anchor's centre: half
            // the smaller anchor side, minus half the arrow, plus 1 dp. Otherwise it moves right
            // by the overflow, viewWidth − dipsToRightFromAnchor.
            if (viewWidth <= dipsToRightFromAnchor) {
                //place the arrow on the left side of anchor
                float padding = AndroidUtils.getPixelsInDip(activity);
                arrow.setX(anchorSmallestDimension / 2 - arrowWidth / 2 + (1*padding));
            } else {
                //place the arrow on the right side of anchor
                arrow.setX(viewWidth - dipsToRightFromAnchor + anchorSmallestDimension /2 - arrowWidth / 2 + (1 * dpi));
            }
            float shift = arrowHeight * 0.174f;
            float newArrowY = arrow.getY() - shift;

            arrow.setY(newArrowY);
            // Removing the listener makes this run once; returning true lets the frame draw.
            arrow.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
            }
        });
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = anchorX;
        // With bottom gravity, y counts up from the bottom. Example: frame top 50, height 1000,
        // anchor at 700 gives 1000 − 700 + 50 = 350, and 1050 − 350 = 700, the anchor's top.
        layoutParams.y = (mainBoundsHeight - anchorY + statusBarHeight);
        dialog.getWindow().setAttributes(layoutParams);
    }

}
