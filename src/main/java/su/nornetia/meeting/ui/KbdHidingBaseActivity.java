/*
 * Replaces this activity's window callback with a KbdHidingWindowCallback built from the activity
 * and its window, before super.onCreate; the static helper forwards a view to that class.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import su.nornetia.meeting.util.windowCallback.KbdHidingWindowCallback;

public abstract class KbdHidingBaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setCallback(new KbdHidingWindowCallback(this, getWindow()));
		super.onCreate(savedInstanceState);
	}
	
	public static void preventKbdHidingOnClick(View view) {
		KbdHidingWindowCallback.preventKbdHidingOnClick(view);
	}
}
