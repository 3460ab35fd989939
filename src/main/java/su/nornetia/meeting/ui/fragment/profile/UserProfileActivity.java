/*
 * Hosts the profile card. It chooses the phone fragment or the larger one from the isPhone boolean
 * resource, and sets the header icon on every start.
 */
package su.nornetia.meeting.ui.fragment.profile;

import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.CardActivity;

public class UserProfileActivity extends CardActivity {

	@Override
	protected void onStart() {
		super.onStart();
		setIcon(R.drawable.ic_people_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
        if(getResources().getBoolean(R.bool.isPhone)){
            return new UserProfileFragmentPhone();
        } else {
            return new UserProfileFragment();
        }
	}
}
