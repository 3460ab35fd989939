/*
 * Shows the calendar as a card. It passes an optional initial date from the launching intent to
 * the CalendarCardFragment and gives the window fixed calendar dimensions.
 */
package su.nornetia.meeting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.CalendarCardFragment;

public class CalendarCardActivity extends CardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.calendar);
		setIcon(R.drawable.ic_calendar_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		// The bundle is set even when it is empty, so the fragment always receives an arguments
		// object.
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		if (intent != null) {
			// The date is copied across as the same string under the same key.
			if (intent.hasExtra("EXTRA_INITIAL_DATE")) {
				bundle.putString("EXTRA_INITIAL_DATE",
						intent.getStringExtra("EXTRA_INITIAL_DATE"));
			}
		}
		CalendarCardFragment oFragment = new CalendarCardFragment();
		oFragment.setArguments(bundle);
		return oFragment;
	}

	@Override
	public void onAttachedToWindow () {
		super.onAttachedToWindow();
		// Sets the window size each time the window is attached, using the calendarCardWidth and
		// calendarCardHeight dimension resources.
		getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.calendarCardWidth),
				getResources().getDimensionPixelSize(R.dimen.calendarCardHeight));
	}
}
