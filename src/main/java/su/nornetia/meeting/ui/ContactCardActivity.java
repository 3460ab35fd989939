/*
 * Shows a contact card, building the ContactCardFragment from the intent's contact id, local flag
 * and local contact id.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.contacts.ContactCardFragment;

public class ContactCardActivity extends CardActivity {

	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_LOCAL_CONTACT_ID = "extra_local_contact_id";
	public static final String EXTRA_IS_LOCAL = "extra_is_local";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setIcon(R.drawable.ic_people_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		// A missing string extra reaches the fragment as null and a missing local flag as false;
		// none of the extras is checked here.
		return ContactCardFragment.newInstance(getIntent().getStringExtra(EXTRA_ID),
				getIntent().getBooleanExtra(EXTRA_IS_LOCAL, false),
				getIntent().getStringExtra(EXTRA_LOCAL_CONTACT_ID));
	}
}
