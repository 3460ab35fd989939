/*
 * Lets the user pick a document from a card list and returns it to the caller. The list fragment
 * receives the launching intent's extras. Choosing a document sets RESULT_OK with the document
 * under EXTRA_DOCUMENT and finishes the activity.
 */
package su.nornetia.meeting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.ui.fragment.video.documents.DocumentDetailsCardFragment;
import su.nornetia.meeting.ui.fragment.video.documents.DocumentListCardFragment;

public class DocumentActivity extends CardActivity implements DocumentDetailsCardFragment.Interface {

	public static final String EXTRA_DOCUMENT = "extra_document";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to cancelled, so leaving any way other than picking a document reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		setIcon(R.drawable.ic_documents_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		DocumentListCardFragment fragment = new DocumentListCardFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed on to the top fragment of the card stack, if there is one.
		Fragment topFragment = getTopFragment();
		if (topFragment != null) {
			topFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onOpenDocument(DocumentResourceDto document) {
		Intent data = new Intent();
		data.putExtra(EXTRA_DOCUMENT, document);
		setResult(RESULT_OK, data);
		finish();
	}
}
