package su.nornetia.meeting.ui.fragment.video;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControls;

/**
 * {@link GeneralDisplayFragment} does only one job: controls the visibility of its container
 */
public abstract class GeneralDisplayFragment extends IVCSFragment {

    private static final String EXTRA_IS_SHOWN = "extra_is_shown";
    private boolean isShown = true;
    private boolean isInitiallyHidden = false;
    private Interface externals;

    /**
     * Resource of container of this fragment
     */
    protected int containerToHide;

    /**
     * This is static, so it is shared by every instance of every subclass. The last performShow
     * call wins, and onResume reuses that value.
     */
    private static float xValue; // used to position the tooltip

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Interface; otherwise this cast throws.
        externals = (Interface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // For fragments declared in a layout, onInflate runs before onCreate, so
            // isInitiallyHidden is already read here. Restored state takes precedence.
            isShown = !isInitiallyHidden;
        } else {
            isShown = savedInstanceState.getBoolean(EXTRA_IS_SHOWN);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GeneralDisplayFragment);
        if (a != null) {
            // Indices 0 and 1 follow the attribute order in the styleable. A containerToHide of 0
            // means no container, and show() then does nothing.
            containerToHide = a.getResourceId(0, 0);
            isInitiallyHidden = a.getBoolean(1, false);
            a.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        if (view != null) {
            // The saved state is reapplied without animation, posted so that the host's views are
            // in place first.
            view.post(new Runnable() {
                @Override
                public void run() {
                    performShow(isShown, false, getActivity(), xValue);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_SHOWN, isShown);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        externals = null;
    }

    /**
     * @return whether application is run on small device
     */
    public boolean isPhone() {
        // This requires an attached activity; after detach, getActivity() is null.
        return getActivity().getResources().getBoolean(R.bool.isPhone);
    }

    /**
     * @return whether application is in portrait mode
     */
    public boolean isInPortraitMode() {
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Show or hide the container. The tooltip position is kept in a static field.
     * @param show show or hide phoneControlsContainer
     * @param animate whether to use animation
     * @param xValue position of Tooltip
     */
    public void show(boolean show, boolean animate, float xValue) {
        // This does nothing if the fragment is already in the requested state or has no container.
        if (isShown != show && containerToHide != 0) {
            performShow(show, animate, getActivity(), xValue);
        }
    }

    /**
     * General method to show or hide a container with optional animation. It will search for the fragment container by itself and prepare it
     * for animation.
     * {@link #prepareContainerToShow(android.view.View, android.app.Activity)} may be called additionally if necessary.
     *
     * @param show        show or hide phoneControlsContainer
     * @param animate      whether to use animation
     * @param activity    activity, may be different from onw that is attached to the fragment
     * @param xValue      xValue position of Tooltip
     */
    protected void performShow(boolean show, boolean animate, Activity activity, float xValue) {
        // The tooltip position is stored even when the activity or container is missing.
        GeneralDisplayFragment.xValue = xValue;

        if (activity == null) {
            return;
        }
        final View container = activity.findViewById(containerToHide);
        if (container != null) {
            final ViewTreeObserver vto = container.getViewTreeObserver();

            // This one-shot listener lets subclasses prepare the container just before its next
            // draw. If the captured observer has died, the container's current observer is used,
            // and returning true lets the draw proceed.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    prepareContainerToShow(container, activity);

                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    } else {
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });

            // isShown changes before any animation ends, so a second call during the fade sees the
            // new state.
            isShown = show;
            if (animate) {
                // The fade lasts 200 ms. The listener makes the container VISIBLE at the start of
                // a show and GONE at the end of a hide.
                container.animate().setDuration(200).alpha(show ? 1 : 0).setListener(new MyAnimatorListener(container, show));
            } else {
                // Alpha is set as well, so a later animated show starts from 0.
                container.setVisibility(show ? View.VISIBLE : View.GONE);
                container.setAlpha(show ? 1 : 0);
            }
        }
    }

    public boolean isShown() {
        return isShown;
    }

    protected Interface getExternals() {
        return externals;
    }

    protected void prepareContainerToShow(View container, Activity activity) {

    }

    private static class MyAnimatorListener implements Animator.AnimatorListener {
        private final View view;
        private final boolean show;

        private MyAnimatorListener(View view, boolean show) {
            this.view = view;
            this.show = show;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (show) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!show) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }


    /**
     * Interface that is implemented by the context that hosts {@link GeneralDisplayFragment} fragments
     */
    public interface Interface extends ExternalControls {
        /**
         * @return current mode of application
         */
        VideoActivity.Mode getVideoActivityMode();

        /**
         * Informs interface that demo view mode changed
         */
        void onDemonstrationViewModeChanged();
    }
}
