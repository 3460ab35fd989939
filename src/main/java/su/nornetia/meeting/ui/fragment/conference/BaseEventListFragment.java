/*
 * Fades an event list page, its dimming overlay and the activity's action bar to put the page into
 * one of three visual states. dimItself picks which views to fade and to what alpha. setViewAlpha
 * applies each change at once or through an animation, then runs an optional follow-up task.
 * ShowActionBarTask shows or hides the real action bar, so in CLEAR_VIEWPORT the bar is faded
 * first and hidden only when the fade ends. Subclasses supply the overlay through setContainerDim.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import su.nornetia.meeting.ui.fakefragments.FakeFragment;

public class BaseEventListFragment extends FakeFragment implements ConferenceListHostFragment.DimCapable {
    /**
     * This overlay is faded in for DIMMED and out for NORMAL; while a subclass hasn't set it,
     * those fades are skipped.
     */
    protected View containerDim;

    protected void setContainerDim(View containerDim) {
        this.containerDim = containerDim;
    }

    @Override
    public void dimItself(ConferenceListHostFragment.DimCapable.Style style, boolean animate) {
        final View actionBarView = getActionBarView();

        switch (style) {
            case NORMAL:
                // The bar is shown before it fades in because CLEAR_VIEWPORT leaves it hidden with
                // alpha 0, and a fade alone would not bring it back.
                new ShowActionBarTask(true).run();
                setViewAlpha(actionBarView, 1.0f, animate, null);
                setViewAlpha(containerDim, 0.0f, animate, null);
                setViewAlpha(getView(), 1.0f, animate, null);
                break;

            case DIMMED:
                // DIMMED only raises the overlay; the action bar and the page keep their current
                // alpha.
                setViewAlpha(containerDim, 1.0f, animate, null);
                break;

            case CLEAR_VIEWPORT:
                // The hide runs after the fade so that the bar visibly fades out; if the bar view
                // can't be found, setViewAlpha skips the hide as well.
                setViewAlpha(actionBarView, 0.0f, animate, new ShowActionBarTask(false));
                setViewAlpha(getView(), 0.0f, animate, null);
                break;
        }

    }

    /**
     * Does nothing for a null view, not even running doAfterChange. An animated change runs the
     * task when the animation ends; an instant change runs it at once on the calling thread.
     */
    private void setViewAlpha(final View view, float alpha, boolean animate, final Runnable doAfterChange) {
        if (view != null) {
            if (animate) {
                ViewPropertyAnimator viewPropertyAnimator = view.animate().alpha(alpha);
                if (doAfterChange != null) {
                    // withEndAction exists only from API 16, so older versions get an
                    // AnimatorListener instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                doAfterChange.run();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        viewPropertyAnimator.withEndAction(doAfterChange);
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // view.animate() reuses one animator per view, so on old versions a listener
                    // left from an earlier call is cleared here to keep it from running a stale
                    // task.
                    viewPropertyAnimator.setListener(null);
                }
            } else {
                view.setAlpha(alpha);
                if (doAfterChange != null) {
                    doAfterChange.run();
                }
            }
        }
    }

    private class ShowActionBarTask implements Runnable {
        private final boolean show;

        private ShowActionBarTask(boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            // Nothing changes if the bar is already in the wanted state, so running the task twice
            // is harmless.
            if (getActivity() != null && getActivity().getActionBar() != null) {
                // Show the necessary action bar
                if (show != getActivity().getActionBar().isShowing()) {
                    if (show) {
                        getActivity().getActionBar().show();
                    } else {
                        getActivity().getActionBar().hide();
                        // Also make the action bar container transparent right away
                        getActionBarView().setAlpha(0.0f);
                    }
                }
            }
        }
    }

    public View getActionBarView() {
        if (getActivity() != null) {
            // The framework's action_bar_container id is looked up by name in the android package
            // at run time. The method returns null when the fragment is detached.
            return getActivity().getWindow().getDecorView().findViewById(
                    getResources().getIdentifier("action_bar_container", "id", "android"));
        }
        return null;
    }

}
