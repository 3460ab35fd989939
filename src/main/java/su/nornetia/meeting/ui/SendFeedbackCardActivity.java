/*
 * Card activity that hosts a SendFeedbackCardFragment as its initial fragment, with the people
 * header icon and the feedback string as its title.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.SendFeedbackCardFragment;

  public class SendFeedbackCardActivity extends CardActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIcon(R.drawable.ic_people_header_fg);
		setTitle(R.string.feedback);
	}
	
	@Override
	protected Fragment onCreateInitialFragment() {
		return new SendFeedbackCardFragment();
	}
}
