/*
 * Base activity for the app's screens. It locks phones to portrait, tells the API task manager on
 * each resume that the user wants to log in, and clears the background behind the action bar's
 * home view. It saves a pending SMS confirmation dialog with the instance state. Fragments report
 * attach, detach, resume and pause here, and the activity keeps lists of the attached and resumed
 * fragments.
 */
package su.nornetia.meeting.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.activeApiTask.ActiveApiTaskManager;
import su.nornetia.meeting.ui.fragment.ActivityToFragmentInterface;
import su.nornetia.meeting.util.Locator;

public abstract class IVCSActivity extends SmsConfirmActivity implements ActivityToFragmentInterface {

	/**
	 * Kept up to date by the fragment callbacks. A fragment that reports twice is listed twice,
	 * and each remove takes out only one entry.
	 */
	private ArrayList<Fragment> attachedFragments = new ArrayList<>();
	private ArrayList<Fragment> resumedFragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		forbidOrientationChangeForPhones();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applied again on every configuration change, such as a rotation.
		super.onConfigurationChanged(newConfig);
		//handle phone rotation
		forbidOrientationChangeForPhones();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after creation.
		Locator.locate(ActiveApiTaskManager.class).notifyUserWantsToLogin();
		tryToPatchActionBarHomeBackground();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "extra_sms_dialog" only when a dialog is pending.
		if (pendingSmsConfirmDialog != null) {
			outState.putParcelable("extra_sms_dialog", pendingSmsConfirmDialog);
		}
	}

	private void tryToPatchActionBarHomeBackground() {
		ViewGroup parent;
		try {
			// If the home view is not found, getParent is called on null; the catch turns that
			// NullPointerException into a silent return.
			parent = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.home).getParent();
		} catch (NullPointerException npe) {
			return;
		}
		if (parent != null) {
			// The colour comes from R.color.transparent and is applied to the parent and to each
			// of its direct children.
			int black = ContextCompat.getColor(this, R.color.transparent);
			parent.setBackgroundColor(black);
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child != null) {
					child.setBackgroundColor(black);
				}
			}
		} else {
			return;
		}
		try {
			// setBackground exists only from Jelly Bean (API 16), so older versions use
			// setBackgroundDrawable. A null grandparent is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				((View)parent.getParent()).setBackgroundDrawable(null);
			} else {
				((View)parent.getParent()).setBackground(null);
			}
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
		attachedFragments.add(fragment);
	}

	@Override
	public void onFragmentDetached(Fragment fragment) {
		attachedFragments.remove(fragment);
	}

	@Override
	public void onFragmentResumed(Fragment fragment) {
		resumedFragments.add(fragment);
	}

	@Override
	public void onFragmentPaused(Fragment fragment) {
		resumedFragments.remove(fragment);
	}

	/**
	 * Returns the list itself, not a copy, so callers see later changes and can also change it.
	 */
	public ArrayList<Fragment> getResumedFragments() {
		return resumedFragments;
	}

	public ArrayList<Fragment> getAttachedFragments() {
		return attachedFragments;
	}

	protected void forbidOrientationChangeForPhones() {
		// The isPhone boolean resource decides this; other devices keep their orientation.
		if (getResources().getBoolean(R.bool.isPhone)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
