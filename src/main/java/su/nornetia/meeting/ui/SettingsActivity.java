package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.SettingsFragment;

/**
 * Application settings activity.
 * 
 */
public class SettingsActivity extends CardActivity {

	/**
	 * Sets activity's title and icons.
	 * @param savedInstanceState
	 * @category GUI changes;
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title and icon are set after super.onCreate(), so the base setup runs first.
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);
		setIcon(R.drawable.ic_settings_header_fg);
	}

	/**
	 * Sets default fragment in container
	 * @return the settings fragment
	 */
	@Override
	protected Fragment onCreateInitialFragment() {
		// A new fragment instance is returned on each call.
		return new SettingsFragment();
	}
}
