/*
 * A horizontal bar with a main slot and a row of clickable icons, where a caller can place one
 * view in the slot and have the icons fade out first. setMainView hands a SetMainViewRunnable to
 * setIconsVisible as its end action. With hiding on, the new view is added only after the icons
 * are gone, at the end of the fade or at once when not animating. clearMainView empties the slot
 * and brings the icons back. Every constructor calls init, which fills both container fields
 * before any other method can use them.
 */
package su.nornetia.meeting.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.AndroidUtils;

public class CustomActionView extends LinearLayout {
    private ViewGroup containerMain;
    private ViewGroup containerIcons;

    public CustomActionView(Context context) {
        super(context);
        init();
    }

    public CustomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflating with this view as root attaches the layout's children directly to the bar,
        // which is what lets the findViewById calls below find both containers.
        LayoutInflater.from(getContext()).inflate(R.layout.view_list_host_action_bar, this);

        containerMain = (ViewGroup) findViewById(R.id.container);
        containerIcons = (ViewGroup) findViewById(R.id.containerIcons);
    }

    public void setMainView(View view, boolean hidePlus, boolean animate) {
        // The runnable is always built with show set to true here, so the new view ends up fully
        // visible.
        final SetMainViewRunnable runnable = new SetMainViewRunnable(view, true, animate);
        if (hidePlus) {
            // The runnable becomes the fade's end action, so the old main view stays in place
            // until the icons have disappeared.
            setIconsVisible(false, animate, runnable);
        } else {
            runnable.run();
        }
    }

    public void clearMainView(boolean animate) {
        containerMain.removeAllViews();
        // The slot is emptied at once without a fade, while the icons come back with or without
        // animation and with nothing to run afterwards.
        setIconsVisible(true, animate, null);
    }

    public void addIcon(int drawableId, View.OnClickListener listener) {
        addIcon(ContextCompat.getDrawable(getContext(), drawableId), listener);
    }

    public void addIcon(Drawable drawable, View.OnClickListener listener) {
        final ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(drawable);
        iconView.setOnClickListener(listener);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        // Horizontal padding only, so each icon's width is the drawable width plus twice the
        // padding.
        iconView.setPadding(getIconPadding(), 0, getIconPadding(), 0);
        // MATCH_PARENT height makes each icon as tall as the icon container, which gives a
        // full-height tap target.
        containerIcons.addView(iconView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    private int getIconPadding() {
        // Multiplies 16 by the factor from AndroidUtils.getPixelsInDip and truncates the result; a
        // factor of 2.0 gives 32 pixels on each side.
        return (int) (16 * AndroidUtils.getPixelsInDip(getContext()));
    }


    private class SetMainViewRunnable implements Runnable {
        private final View view;
        private final boolean show;
        private final boolean animate;

        private SetMainViewRunnable(View view, boolean show, boolean animate) {
            this.view = view;
            this.show = show;
            this.animate = animate;
        }

        @Override
        public void run() {
            // The slot is made transparent before the view is added, so the view is not seen
            // before its first layout.
            containerMain.setAlpha(show ? 0 : 1);
            containerMain.removeAllViews();
            containerMain.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // The fade to the final alpha waits for the new view's first layout, when it has its
            // real size.
            view.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    final float alpha = show ? 1 : 0;
                    if (animate) {
                        containerMain.animate().setDuration(200).alpha(alpha);
                    } else {
                        containerMain.setAlpha(alpha);
                    }
                    // The listener removes itself after the first call, so later relayouts don't
                    // restart the fade.
                    view.removeOnLayoutChangeListener(this);
                }
            });
            view.requestFocus();
            if (view instanceof EditText) {
                final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // An EditText also gets the soft keyboard at once, forced open, so the user can
                // type without tapping the field.
                manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public boolean hasMainView() {
        // True as long as the slot holds any child, whether it was added by setMainView or is
        // still there from an earlier call.
        return containerMain.getChildCount() > 0;
    }

    private void setIconsVisible(final boolean visible, boolean animate, final Runnable endAction) {
        if (visible) {
            // Showing is made visible before the fade starts, so the fade-in can be seen.
            containerIcons.setVisibility(VISIBLE);
        }

        final float newAlpha = visible ? 1 : 0;
        if (animate) {
            containerIcons.animate()
                    .setDuration(200)
                    .alpha(newAlpha)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hiding sets GONE only after the fade-out ends; before that the icons
                            // keep their space while they fade.
                            if (!visible) {
                                containerIcons.setVisibility(GONE);
                            }
                            if (endAction != null) {
                                endAction.run();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        } else {
            // Cancels any running fade and drops its listener first, so a pending onAnimationEnd
            // cannot later hide the icons or run an older end action.
            containerIcons.animate().setListener(null).cancel();
            containerIcons.setAlpha(newAlpha);
            containerIcons.setVisibility(visible ? VISIBLE : GONE);
            if (endAction != null) {
                endAction.run();
            }
        }
    }
}
