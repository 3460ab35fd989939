/*
 * Shows a card listing inquiries with the inquiry header icon. All extras from the launching
 * intent are passed to the InquiryListCardFragment as its arguments.
 */
package su.nornetia.meeting.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.polls.InquiryListCardFragment;

public class InquiryActivity extends CardActivity {

	/**
	 * Key for the inquiry array. It is not read here, because the whole extras bundle goes to the
	 * fragment.
	 */
	public static final String EXTRA_INQUIRY_ARRAY = "extra_inquiry_array";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setIcon(R.drawable.ic_inquiry_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		InquiryListCardFragment inquiryListCardFragment = new InquiryListCardFragment();
		inquiryListCardFragment.setArguments(getIntent().getExtras());

		return inquiryListCardFragment;
	}
}
