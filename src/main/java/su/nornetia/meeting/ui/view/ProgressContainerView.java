/*
 * Shows either its content children or a progress view, fading between them. Every child added
 * through addView, except the progress view and a full-size empty FrameLayout, is tracked as
 * content. setProgress applies the first state at once; later changes are stored as a pending
 * state and applied by a posted task, so several calls before that task runs collapse into the
 * last one. setShowProgressInFront chooses whether the progress view sits behind the content,
 * which then fades out, or on top of it with the content left fully visible.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;

public class ProgressContainerView extends FrameLayout {

	public ProgressContainerView(Context context) {
		super(context);
		 init(context, null);
	}

	public ProgressContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProgressContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private final Runnable updateTask = new UpdateTask();

	private View progressView;
	private View frameLayoutBugFix;

	private List<View> contentViews = new ArrayList<>();

	private void init(Context context, AttributeSet attrs) {
		int progressView = R.layout.view_progress;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressContainerView);
			// Index 0 is the first attribute of the ProgressContainerView styleable; the default
			// layout is used when it is unset.
			progressView = ta.getResourceId(0, R.layout.view_progress);
			ta.recycle();
		}

		this.progressView = LayoutInflater.from(context).inflate(progressView, this, false);

		frameLayoutBugFix = new FrameLayout(context);
		// The empty frame is added first, filling the parent, and frameLayoutBugFix is already
		// assigned, so the addView override gives it progress-view alpha instead of tracking it as
		// content.
		addView(frameLayoutBugFix, -1, new LayoutParams(-1, -1));
		addView(this.progressView);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Before any setProgress call, currentState is null, so helper views start hidden and
		// content starts visible. Later additions take the alpha that matches the current state.
		if (child == progressView || child == frameLayoutBugFix) {
			child.setAlpha(currentState == null ? 0f : (currentState.isProgress ? 1f : 0f));
		} else {
			if (!contentViews.contains(child)) {
				contentViews.add(child);
			}
			child.setAlpha(currentState == null ? 1f : (currentState.isProgress ? 0f : 1f));
		}

		super.addView(child, index, params);
	}

	public void setProgress(boolean isInProgress) {
		setProgress(isInProgress, true);
	}

	public void setProgress(boolean isInProgress, boolean isAnimate) {
		// The call is skipped only if nothing is pending and the current state already matches. A
		// request that matches while another is pending still overwrites the pending state.
		if (pendingState == null && (currentState != null && currentState.isProgress == isInProgress)) {
			return;
		}

		if (currentState == null) {
			// init state, just set it, don't wait for message pooling
			pendingState = new State(isInProgress, false);
			// The first state is built with animation off and applied at once, so the initial look
			// never fades.
			updateState();
		} else {
			if (pendingState == null) {
				// The post lets the frame that is running finish before the change. Later calls
				// before the task runs only edit this pending object.
				pendingState = new State(isInProgress, isAnimate);
				// update as soon as posible, but to wait animation from last state be defered
				post(updateTask);
			} else {
				pendingState.isProgress = isInProgress;
				pendingState.isAnimate = isAnimate;
			}
		}
	}

	private State pendingState;
	private State currentState;
	private boolean hideViews = true;

	private static class State {
		boolean isProgress;
		boolean isAnimate;

		private State(boolean isProgress, boolean isAnimate) {
			this.isProgress = isProgress;
			this.isAnimate = isAnimate;
		}
	}

	private class UpdateTask implements Runnable {

		@Override
		public void run() {
			updateState();
		}
	}

	private void updateState() {
		if (pendingState != null && (currentState == null || currentState.isProgress != pendingState.isProgress)) {
			// A change is animated only if an earlier state existed and the last request asked for
			// animation.
			boolean isAnimate = currentState != null && pendingState.isAnimate;
			currentState = pendingState;
			pendingState = null;

			if (currentState.isProgress) {
				fadeIn(progressView, isAnimate);
			} else {
				fadeOut(progressView, isAnimate);
			}
			// hideViews is true when the progress view is behind the content; the content then
			// fades opposite to it. Otherwise the content is always fully visible.
			if (hideViews) {
				for (View view : contentViews) {
					if (!currentState.isProgress) {
						fadeIn(view, isAnimate);
					} else {
						fadeOut(view, isAnimate);
					}
				}
			} else {
				for (View view : contentViews) {
					fadeIn(view, false);
				}
			}
		} else {
			// A pending state equal to the current one is dropped. Example: current false, then
			// setProgress(true) and setProgress(false) before the task runs leave nothing to
			// change.
			pendingState = null;
		}
	}

	private void fadeOut(View view, boolean isAnimate) {
		fade(view, 1f, 0f, isAnimate);
	}

	private void fadeIn(View view, boolean isAnimate) {
		fade(view, 0f, 1f, isAnimate);
	}

	private void fade(View view, float fromAlpha, float toAlpha, boolean isAnimate) {

		// The start alpha is forced before the 200 ms animation, so a fade always runs the full
		// range even from a partial alpha.
		if (isAnimate) {
			view.setAlpha(fromAlpha);
			view.animate()
					.alpha(toAlpha)
					.setDuration(200);
		} else {
			view.setAlpha(toAlpha);
		}
	}

	public void setCustomProgressView(int layout) {
		View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
		setCustomProgressView(view);
	}

	public void setCustomProgressView(View view) {
		removeView(progressView);
		// super.addView skips the override, so the new view is not recorded as content. It goes to
		// index 0, behind the content, and takes over the old view's visibility.
		super.addView(view, 0, new LayoutParams(-1, -1));
		view.setAlpha(progressView.getAlpha());
		progressView = view;
	}

	public void setShowProgressInFront(boolean isFront) {
		hideViews = !isFront;
		removeView(progressView);
		if (isFront) {
			// Index -1 appends the view, which FrameLayout draws last and therefore on top; index
			// 0 draws it under the content.
			super.addView(progressView, -1, new LayoutParams(-1, -1));
		} else {
			super.addView(progressView, 0, new LayoutParams(-1, -1));
		}
	}

}
