/*
 * Hosts the password-change card. On creation it sets the title and the people header icon, and
 * the base card activity's fragment hook starts it with a ChangePasswordCardFragment.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.contacts.ChangePasswordCardFragment;

public class ChangePasswordCardActivity extends CardActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.passwordChanging);
		setIcon(R.drawable.ic_people_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		return new ChangePasswordCardFragment();
	}
}
