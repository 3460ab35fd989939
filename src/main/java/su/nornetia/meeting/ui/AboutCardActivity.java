/*
 * Shows the about screen as a card. The base card activity hosts an AboutCardFragment as its first
 * fragment, and onCreate sets the about header icon.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.AboutCardFragment;

public class AboutCardActivity extends CardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setIcon(R.drawable.ic_about_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		return new AboutCardFragment();
	}
}
