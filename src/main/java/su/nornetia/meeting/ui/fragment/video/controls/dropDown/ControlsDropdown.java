/*
 * Builds a borderless dialog that shows a dropdown beside an on-screen anchor view, and places it
 * there. Builder.create makes the dialog and picks a background from the pair of arrow sides when
 * none was set. It then calls the subclass hooks onCreateDialogView and onPreSetupDialog, in that
 * order, before positioning. The BOTTOM/LEFT pair hands positioning to a positioning object that
 * the subclass sets. Every other pair computes the window's x, y and height on a pre-draw pass,
 * and keeps retrying until the dialog reports a size. The subclasses supply the content: an
 * adapter-backed list, a single measured view, or a column of controller-backed rows.
 */
package su.nornetia.meeting.ui.fragment.video.controls.dropDown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.ButtonController;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.ui.view.video.popupPositioning.PositioningHelper;
import su.nornetia.meeting.ui.view.video.popupPositioning.dropDown.DialogWithErrorPositioningAlg;
import su.nornetia.meeting.ui.view.video.popupPositioning.dropDown.DialogWithoutErrorPositioningAlg;
import su.nornetia.meeting.ui.view.video.popupPositioning.dropDown.DropDownPositioningBase;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Debug;

/**
 * Dialog used to show a dropdown menu anchored to a control
 */
public class ControlsDropdown extends Dialog {
    /**
     * Private, so instances are only created inside this class, through Builder.create.
     */
    private ControlsDropdown(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Template for the dropdown. Subclasses fill contentView, positioningAlg and, optionally,
     * arrow in onCreateDialogView, and the positioning code below reads those fields.
     */
    public abstract static class Builder {
        private Context context;
        /**
         * Zero means no background was chosen; create then replaces it with the drawable matching
         * the arrow sides.
         */
        private int backgroundResId;
        //this is set in onCreateDialogView() to provide the ability to position the dialog properly
        //based on the real size of the content view
        protected View contentView;

        //used to position the dialog when the arrow is at the bottom left
        protected DropDownPositioningBase positioningAlg;

        protected boolean mIsFullWidth;

        /**
         * When non-null, the pre-draw wait observes this view instead of the anchor. Several
         * positioning cases hide it.
         */
        public ImageView arrow;
        private int arrowHeight;
        private int arrowOffsetFromSide;
        int arrowWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setBackground(int backgroundResId) {
            this.backgroundResId = backgroundResId;
            return this;
        }

        public Builder setFullWidth(boolean isfullwidth) {
            mIsFullWidth = isfullwidth;
            return this;
        }

        /**
         * Converts dp to pixels by multiplying by the display density and truncating, e.g. 5 dp at
         * density 1.5 gives 7.5, stored as 7.
         */
        public Builder setArrowParams(int arrowHeightDp, int arrowOffsetFromSideDp) {
            float pixelsInDip = AndroidUtils.getPixelsInDip(context);
            this.arrowHeight = (int)(arrowHeightDp * pixelsInDip);
            this.arrowOffsetFromSide = (int)(arrowOffsetFromSideDp * pixelsInDip);
            return this;
        }

        /**
         * The order is fixed: window features, background choice, content view, window attributes,
         * then positioning, which may finish later on a pre-draw pass.
         */
        public ControlsDropdown create(View anchor, ArrowSide arrowSideFirst, ArrowSide arrowSideSecond) {
            ControlsDropdown dialog = new ControlsDropdown(
                    context,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar
            );
            // Window features must be requested before any content is set, which is why this comes
            // before onCreateDialogView calls setContentView; Android throws if the order is
            // reversed.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            // An explicit setBackground value wins; only an unset (zero) value is derived from the
            // arrow sides.
            if (backgroundResId == 0) {
                backgroundResId = selectDialogBackground(arrowSideFirst, arrowSideSecond);
            }

            // The subclass builds the view first, so that contentView and positioningAlg exist
            // when setupDialog reads them.
            onCreateDialogView(dialog, backgroundResId);
            onPreSetupDialog(dialog, backgroundResId);
            setupDialog(anchor, dialog, arrowSideFirst, arrowSideSecond, backgroundResId);
            return dialog;
        }

        /**
         * Maps each supported pair of arrow sides to its background drawable. Pairs not listed,
         * e.g. TOP/RIGHT or BOTTOM/WITHOUT_SIDE, return 0, so the background stays unset.
         */
        private int selectDialogBackground(ArrowSide arrowSideFirst, ArrowSide arrowSideSecond) {
            if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.TOP_H_EDGE) {
                return R.drawable.ic_dropdown_top_right;
            }

            if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.TOP_V_EDGE) {
                return R.drawable.ic_dropdown_right_top;
            }

            if (arrowSideFirst == ArrowSide.LEFT && arrowSideSecond == ArrowSide.TOP) {
                return R.drawable.ic_dropdown_left_top;
            }

            if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.CENTER_VERTICAL) {
                return R.drawable.ic_dropdown_right_center;
            }

            if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.LEFT) {
                return R.drawable.ic_dropdown_tablet;
            }

            if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.RIGHT) {
                return R.drawable.ic_dropdown_bottom_right;
            }

            if (arrowSideFirst == ArrowSide.TOP && arrowSideSecond == ArrowSide.CENTER_HORIZONTAL) {
                return R.drawable.ic_dropdown_top_center;
            }

            if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.CENTER_HORIZONTAL) {
                return R.drawable.ic_dropdown_bottom_center_light;
            }

            return 0;
        }

        /**
         * Either positions at once through positioningAlg, or defers the computation until a view
         * has been laid out, since sizes read before that are zero.
         */
        private void setupDialog(final View anchor, final ControlsDropdown dialog, final ArrowSide arrowSideFirst, final ArrowSide arrowSideSecond, final int bgId) {
            // BOTTOM/LEFT returns without the pre-draw listener. The context must be an Activity
            // here because of the cast, and nothing is positioned when no positioningAlg was set.
            if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.LEFT) {
                if (positioningAlg != null) {
                    positioningAlg.doPositioning(anchor, (Activity) getContext(), dialog, contentView);
                }
                return;
            }
            //first we need to wait for anchor to be pre drawn. otherwise everything we calculate will be useless
            View interestView = anchor;
            // If the builder created an arrow, its pre-draw is observed instead of the anchor's.
            if (arrow != null) {
                interestView = arrow;
            }
            final View observedView = interestView;
            // The anonymous listener keeps its own flag, so each dialog's listener is independent.
            interestView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                private boolean calculated = false;
                @Override
                public boolean onPreDraw() {
                    //same thing will get called much times - just care about first, and remove the listener
                    //once the position has been calculated
                    if (!this.calculated) {
                        // The computation returns false while the dialog's decor view has no size
                        // yet, so later pre-draw passes try again until it succeeds.
                        this.calculated = setupDialogPositionAndSize(anchor, dialog, arrowSideFirst, arrowSideSecond, bgId);
                        if (this.calculated) {
                            observedView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                    }
                    // Returning true lets the current frame draw normally; the listener only
                    // observes.
                    return true;
                }
            });
        }

        /**
         * Computes window gravity, x, y and height for the given arrow sides from the anchor's
         * screen position. It returns false when the dialog is not yet measured, so the caller
         * retries.
         */
        private boolean setupDialogPositionAndSize(View anchor, ControlsDropdown dialog, ArrowSide arrowSideFirst, ArrowSide arrowSideSecond, int bgId) {
            //location in screen of anchor
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int locX = location[0];
            int locY = location[1];

            // Boxed values so that null can mean "leave this layout coordinate unchanged"; only
            // the bottom-centered arrow case sets x to null.
            Integer posX = 0;
            Integer posY = 0;
            // Cases that depend on the dialog's own size clear this when that size is still zero.
            boolean controlIsOnScreen = true;

            //user visible area have top (if any) - need to compensate in y
            Rect r = new Rect();
            anchor.getWindowVisibleDisplayFrame(r);
            // locY is a screen coordinate. Most branches subtract this top offset to express it
            // relative to the visible frame.
            int toTop = r.top; //top offset of the visible area
            int toBottom = r.height(); //height of the visible area

            //screen size
            Point screen = AndroidUtils.getScreenSize(context);

            // Both are zero until the dialog's window has been laid out, which is what the
            // on-screen checks detect.
            int dialogWidth = dialog.getWindow().getDecorView().getWidth();
            int dialogHeight = dialog.getWindow().getDecorView().getHeight();
            // Stays the measured height except in the BOTTOM/WITHOUT_SIDE case; it is only written
            // back when positive.
            int height = dialogHeight;
            // Uses the shorter side of the anchor, so non-square anchors are treated like a square
            // of that size.
            int anchorSide = Math.min(anchor.getWidth(), anchor.getHeight());

            // Always zero here; they only enter the BOTTOM/WITHOUT_SIDE size limits.
            int paddingTop = 0;
            int paddingLeft = 0;

            int controlHeight = anchor.getHeight();

            if (arrowSideFirst == ArrowSide.LEFT && arrowSideSecond == ArrowSide.TOP) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                // Starts just past the anchor's right content edge, e.g. locX 100, side 48, right
                // padding 4 and a dimen of 10 give 134.
                posX = locX + anchorSide - anchor.getPaddingRight() - context.getResources().getDimensionPixelSize(R.dimen.controlsDropdownLeftTopPadding);
                posY = locY - context.getResources().getDimensionPixelSize(R.dimen.controlsDropdownLeftTopOffset) + (controlHeight / 2) - toTop;
            } else if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.CENTER_VERTICAL) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                // Puts the dialog to the left of the anchor, centered on its middle, e.g. locY
                // 500, height 60, toTop 24, dialogHeight 200 gives y = 500 + 30 - 24 - 100 = 406.
                posX = locX - dialogWidth;
                posY = locY + (controlHeight / 2) - toTop - (dialogHeight / 2);
                // Both dimensions feed the position here, so both must be non-zero.
                controlIsOnScreen = dialogWidth != 0 && dialogHeight != 0;
            } else if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.TOP_H_EDGE) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                // Pins the dialog to the screen's right edge with a margin of 3% of its width,
                // e.g. 1080 - 400 - 12 = 668.
                posX = screen.x - dialogWidth - (int)(dialogWidth * 0.03f);
                posY = locY + (controlHeight / 2) - (int)(dialogHeight * 0.01f);
                arrow.setVisibility(View.GONE);
            } else if (arrowSideFirst == ArrowSide.RIGHT && arrowSideSecond == ArrowSide.TOP_V_EDGE) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                // The screen width cancels out, leaving locX - dialogWidth - 1.5% of the width,
                // minus the navigation bar correction, so the dialog ends just left of the anchor.
                // E.g. locX 900 and width 400 give 494 before the correction.
                posX = screen.x - dialogWidth - (screen.x - locX) - (int)(dialogWidth * 0.015f) - PositioningHelper.getXNavigationBarCorrection(context);
                posY = 0;
                arrow.setVisibility(View.GONE);
            } else if (arrowSideFirst == ArrowSide.TOP && arrowSideSecond == ArrowSide.CENTER_HORIZONTAL) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                // Centers the dialog on a point 95% along the anchor's side, e.g. locX 200, side
                // 40, width 300 gives 200 + 38 - 150 = 88.
                posX = locX + (int) (anchorSide * 0.95f) - (dialogWidth / 2);
                // Puts the dialog below the anchor with a gap of a quarter of the anchor's height.
                posY = locY + controlHeight + controlHeight / 4 - toTop;
                controlIsOnScreen = dialogWidth != 0;
            } else if (arrowSideFirst == ArrowSide.TOP && arrowSideSecond == ArrowSide.RIGHT) {
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                Rect temp = new Rect();
                // Without a background the padding rect stays all zero, so no correction is
                // applied.
                if (bgId != 0) {
                    Drawable bg = ContextCompat.getDrawable(getContext(), bgId);
                    bg.getPadding(temp);
                }

                // Aligns the dialog's right edge with the right end of the anchor's shorter side.
                posX = locX + anchorSide - dialogWidth;
                // Lifts the dialog by the background's top padding so that the drawn edge, not the
                // padding, meets the anchor's bottom.
                posY = locY + controlHeight - temp.top - toTop;
            } else if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.CENTER_HORIZONTAL) {
                // without an arrow the dialog is placed above the anchor, otherwise it is centered at the bottom
                if (arrow == null) {
                    dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                    // Centers the dialog on a point 80% along the anchor's side, e.g. locX 200,
                    // side 40, width 300 gives 82.
                    posX = locX + (int) (anchorSide * 0.8f) - (dialogWidth / 2);
                    // Places the dialog's bottom half an anchor height above the anchor's top, so
                    // it needs a measured height.
                    posY = locY - (controlHeight / 2) - dialogHeight;
                    controlIsOnScreen = dialogHeight != 0;
                } else {
                    // With BOTTOM gravity, y is measured upward from the bottom, and
                    // CENTER_HORIZONTAL supplies x, which is why posX becomes null.
                    dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // The distance from the anchor's top to the bottom of the visible frame, less
                    // a padding, so the dialog's bottom sits above the anchor.
                    posY = toBottom - locY + toTop - context.getResources().getDimensionPixelSize(R.dimen.controlsDropdownBottomRightPadding);
                    posX = null;
                    arrow.setVisibility(View.GONE);
                }
            } else if (arrowSideFirst == ArrowSide.BOTTOM && arrowSideSecond == ArrowSide.WITHOUT_SIDE) {
                // Layout sizes such as WRAP_CONTENT and MATCH_PARENT are negative constants, so
                // any non-positive value falls back to the measured height.
                int maxHeight = dialog.getWindow().getAttributes().height;
                if (maxHeight <= 0) {
                    maxHeight = dialogHeight;
                }
                dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
                Rect temp = new Rect();
                Drawable bg = ContextCompat.getDrawable(getContext(), bgId);
                bg.getPadding(temp);

                // Caps the width to the room left of the anchor's center, less the background's
                // horizontal padding, e.g. locX 300, side 40, padding 10 and 10 give min(width,
                // 300).
                int dialogeNewWidth = Math.min(dialogWidth, locX + anchorSide / 2 - paddingLeft - temp.left - temp.right);
                // Caps the height to the room above the anchor, less the vertical padding, then
                // subtracts a bottom padding dimen; this value replaces the window height.
                int dialogNewHeight = Math.min(maxHeight, locY - paddingTop - temp.top - temp.bottom) - context.getResources().getDimensionPixelSize(R.dimen.controlsDropdownBottomPadding);

                // Aligns the dialog's right edge with the end of the anchor's shorter side, using
                // the capped width.
                posX = locX + anchorSide - dialogeNewWidth;
                posY = toBottom - locY + toTop - context.getResources().getDimensionPixelSize(R.dimen.controlsDropdownBottomRightPadding);

                height = dialogNewHeight;
            } else {
                // Any other pair of sides is rejected here. BOTTOM/LEFT never arrives, because
                // setupDialog returns for it first.
                throw new RuntimeException("Not implemented");
            }

            Integer x = posX;
            Integer y = posY;

            // Null coordinates are logged as the word null rather than a number.
            String xStr = x != null ? String.valueOf(x) : "null";
            String yStr = y != null ? String.valueOf(y) : "null";
            Debug.log(ControlsDropdown.class, "ControlsDropdown shown with x=" + xStr + ", y=" + yStr);

            // Only non-null coordinates and a positive height overwrite the current attributes, so
            // values set earlier, such as width, survive.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            if (x != null) {
                layoutParams.x = (int)x;
            }
            if (y != null) {
                layoutParams.y = (int)y;
            }
            if (height > 0) {
                layoutParams.height = height;
            }
            dialog.getWindow().setAttributes(layoutParams);

            // False makes the pre-draw listener keep running and recompute on the next pass.
            return controlIsOnScreen;
        }

        /**
         * Must set the dialog's content view and contentView, and may set positioningAlg and
         * arrow.
         */
        protected abstract void onCreateDialogView(ControlsDropdown dialog, int backgroundResId);

        /**
         * Runs after the view exists and before positioning; used to size and configure the
         * window.
         */
        protected abstract void onPreSetupDialog(ControlsDropdown dialog, int backgroundResId);

        protected abstract void onPostSetupDialog(ControlsDropdown dialog);

    }

    /**
     * Shows a list built from an adapter plus optional header views, with the width either given
     * or taken from a dimen.
     */
    public static class HomogeneousDialogBuilder extends Builder {

        private ListAdapter adapter;
        private AdapterView.OnItemClickListener onItemClickListener;
        /**
         * Headers appear above the adapter rows, in the order they were added.
         */
        private List<View> headerViews = new ArrayList<>();

        /**
         * Zero means use the maximumControlsDropdownListWidth dimen.
         */
        private int width;

        public HomogeneousDialogBuilder(Context context) {
            super(context);
        }

        public HomogeneousDialogBuilder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public HomogeneousDialogBuilder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public HomogeneousDialogBuilder addHeaderView(View headerView) {
            headerViews.add(headerView);
            return this;
        }

        public HomogeneousDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        protected void onCreateDialogView(ControlsDropdown dialog, int backgroundResId) {
            FrameLayout dialogView = new FrameLayout(getContext());

            ListView contentView = new ListView(getContext());
            // Headers are added before the adapter, which older ListView versions require.
            for (View headerView : headerViews) {
                contentView.addHeaderView(headerView);
            }
            contentView.setAdapter(adapter);
            if (onItemClickListener != null) {
                contentView.setOnItemClickListener(onItemClickListener);
            }
            contentView.setTag("listContentView");
            contentView.setVerticalScrollBarEnabled(false);
            contentView.setHorizontalScrollBarEnabled(false);
            contentView.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.ic_dropdown_divider));
            contentView.setSelector(R.drawable.ic_dummy);
            dialogView.addView(contentView);

            // the background is set on the list view itself, the window background stays transparent
            contentView.setBackgroundResource(backgroundResId);

            positioningAlg = new DialogWithoutErrorPositioningAlg();
            // The frame, not the list, is what the positioning object receives.
            dialog.setContentView(dialogView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            this.contentView = dialogView;
        }

        @Override
        protected void onPreSetupDialog(ControlsDropdown dialog, int backgroundResId) {
            // Writes directly into the live attributes object; the later positioning step calls
            // setAttributes with it.
            if (width != 0) {
                dialog.getWindow().getAttributes().width = width;
            } else {
                dialog.getWindow().getAttributes().width = getContext().getResources().getDimensionPixelSize(R.dimen.maximumControlsDropdownListWidth);
            }
        }

        @Override
        protected void onPostSetupDialog(ControlsDropdown dialog) {
        }

    }

    /**
     * Shows one caller-supplied view, with the window sized to the view's natural size plus the
     * background's padding.
     */
    public static class AutosizeViewDialogBuilder extends Builder {

        private View view;
        private int measuredWidth;
        private int measuredHeight;

        public AutosizeViewDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Returns the base Builder type, so this call should come last in a chain of subclass
         * setters. The view must be set before create, or measuring it throws a
         * NullPointerException.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        @Override
        protected void onCreateDialogView(ControlsDropdown dialog, int backgroundResId) {
            this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // UNSPECIFIED on both axes lets the view report its natural, unconstrained size.
            this.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            Drawable bg = ContextCompat.getDrawable(getContext(), backgroundResId);
            Rect dialogPaddings = new Rect();
            bg.getPadding(dialogPaddings);

            // Adds the background's padding on each axis, e.g. a 200x80 view with padding 12, 12,
            // 16, 16 gives a 224x112 window.
            this.measuredWidth = this.view.getMeasuredWidth() + dialogPaddings.left + dialogPaddings.right;
            this.measuredHeight = this.view.getMeasuredHeight() + dialogPaddings.top + dialogPaddings.bottom;

            dialog.setContentView(this.view);
        }

        @Override
        protected void onPreSetupDialog(ControlsDropdown dialog, int backgroundResId) {
            // The window takes exactly the measured size; the positioning step may later overwrite
            // the height with the decor view's height.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
            dialog.getWindow().setAttributes(layoutParams);
        }

        @Override
        protected void onPostSetupDialog(ControlsDropdown dialog) {
        }

    }

    /**
     * Readable values for the dismissOnClick argument of addRow.
     */
    public static final boolean DISMISS_ON_CLICK = true;
    public static final boolean STAY_ON_CLICK = false;

    /**
     * Shows a vertical column of controller-backed rows separated by dividers, with an arrow view
     * under the column.
     */
    public static class HeterogeneousDialogBuilder extends Builder {

        private List<RowModel> rows;

        public HeterogeneousDialogBuilder(Context context) {
            super(context);
            rows = new ArrayList<>();
        }

        /**
         * The controller is attached to its button at once and only detached when the dialog is
         * dismissed. The view must also be a View, because of the cast.
         */
        public HeterogeneousDialogBuilder addRow(ButtonController controller, ControlWithCounterInterface view, boolean dismissOnClick) {
            controller.attachButton(view);
            rows.add(new RowModel((View) view, controller, dismissOnClick));
            return this;
        }

        @Override
        protected void onCreateDialogView(ControlsDropdown dialog, int backgroundResId) {
            LinearLayout popupView = new LinearLayout(getContext());
            popupView.setOrientation(LinearLayout.VERTICAL);

            // Creating the arrow makes the pre-draw positioning observe it instead of the anchor.
            arrow = new ImageView(getContext());
            arrow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            arrow.setBackgroundResource(R.drawable.ic_dropdown_tablet_arrow);

            LinearLayout listView = new LinearLayout(getContext());
            listView.setOrientation(LinearLayout.VERTICAL);
            // AT_MOST with a large bound lets each row wrap its content without an effective
            // limit.
            final int maxMeasuringSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
            for (int i = 0; i < rows.size(); i++) {
                listView.addView(rows.get(i).view);

                // Dividers only go between rows, so three rows get two dividers.
                if (i < rows.size() - 1) {
                    LayoutInflater.from(getContext()).inflate(R.layout.view_option_divider, listView);
                }
            }
            listView.measure(maxMeasuringSpec, maxMeasuringSpec);
            listView.setBackgroundResource(backgroundResId);

            // In the vertical layout the list is added first, so the arrow sits below it.
            popupView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupView.addView(arrow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            positioningAlg = new DialogWithErrorPositioningAlg(arrow);
            dialog.setContentView(popupView);

            contentView = popupView;
        }

        @Override
        protected void onPreSetupDialog(ControlsDropdown dialog, int backgroundResId) {
            // Registers the dismiss cleanup and the click-to-dismiss hooks before the dialog is
            // shown.
            dialog.setOnDismissListener(new DialogDismissListener(rows, dialog));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Without dimming, the screen behind the dropdown stays fully visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onPostSetupDialog(ControlsDropdown dialog) {
        }

        /**
         * One object both closes the dialog when a flagged row is clicked, and on dismiss unhooks
         * itself and detaches every row's controller.
         */
        private static class DialogDismissListener implements OnDismissListener, View.OnClickListener {

            private final List<RowModel> rows;
            private final Dialog dialog;

            private DialogDismissListener(List<RowModel> rows, Dialog dialog) {
                this.rows = rows;
                this.dialog = dialog;
                // Only rows created with DISMISS_ON_CLICK get this listener; the other rows leave
                // the dialog open.
                for (RowModel model : rows) {
                    if (model.dismissOnClick) {
                        model.controller.addOnClickListener(this);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes the listener from every row, including rows it was never added to, and
                // detaches each button attached in addRow.
                for (RowModel model : rows) {
                    model.controller.removeOnClickListener(this);
                    model.controller.detachButton((ControlWithCounterInterface) model.view);
                }
            }
        }

        /**
         * Holds a row's view, its controller and its dismiss flag, from addRow until the dismiss
         * cleanup.
         */
        private static class RowModel {
            private final View view;
            private final ButtonController controller;
            private final boolean dismissOnClick;

            private RowModel(View view, ButtonController controller, boolean dismissOnClick) {
                this.view = view;
                this.controller = controller;
                this.dismissOnClick = dismissOnClick;
            }
        }

    }
}
