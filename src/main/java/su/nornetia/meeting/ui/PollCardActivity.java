/*
 * Card activity that shows a PollCardFragment under the conference header icon; pressing back also
 * cancels the questionnaire and leaves the session through controllers found via Locator.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.polls.QuestionnaireController;
import su.nornetia.meeting.ui.fragment.video.polls.PollCardFragment;
import su.nornetia.meeting.util.Locator;

public class PollCardActivity extends CardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIcon(R.drawable.ic_conference_header_fg);
	}
	
	@Override
	protected Fragment onCreateInitialFragment() {
		return new PollCardFragment();
	}
	
	@Override
	public void onBackPressed() {
		// The inherited back handling runs first; then the questionnaire is cancelled and the
		// session left, in that order.
		super.onBackPressed();
		Locator.locate(QuestionnaireController.class).cancel();
		Locator.locate(SessionController.class).leave();
	}
}
