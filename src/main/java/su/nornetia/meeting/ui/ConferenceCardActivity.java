/*
 * Opens a conference card for a session given by intent extras. It uses the create-or-edit
 * activity as its base, with an empty title and the conference icon.
 */
package su.nornetia.meeting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.conference.ConferenceCardFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditActivity;

public class ConferenceCardActivity extends ConferenceCreateOrEditActivity {

	/**
	 * Required; onCreateInitialFragment throws if it is missing.
	 */
	public static final String EXTRA_SESSION_ID = "extra_session_id";
	public static final String EXTRA_SESSION_NUMBER = "extra_session_number";
	public static final String EXTRA_ROOM = "extra_room";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		setIcon(R.drawable.ic_conference_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		Intent intent = getIntent();
		if (intent == null) {
			// A missing intent or session id fails at once with a NullPointerException that names
			// what is missing.
			throw new NullPointerException("intent");
		}
		// The session number is optional. When it is absent, null is passed instead of the default
		// 0, so a real 0 stays distinct from "no number". The room flag defaults to false.
		if (!intent.hasExtra(EXTRA_SESSION_ID)) {
			throw new NullPointerException(EXTRA_SESSION_ID);
		}
		//noinspection ConstantConditions
		return ConferenceCardFragment.newInstance(intent.getStringExtra(EXTRA_SESSION_ID),
				intent.hasExtra(EXTRA_SESSION_NUMBER) ?
						intent.getIntExtra(EXTRA_SESSION_NUMBER, 0) : null,
				intent.getBooleanExtra(EXTRA_ROOM, false));
	}
}
