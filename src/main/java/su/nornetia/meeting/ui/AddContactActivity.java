/*
 * Card screen for adding contacts. Its first fragment reports either a single note contact or a
 * set of chosen contacts. Both go to the contact service through a background task while the
 * activity finishes at once, and a short toast confirms success.
 */
package su.nornetia.meeting.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.CreateNoteContact;
import su.nornetia.meeting.soap.contact.dto.InviteContact;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.ui.fragment.AddContactCardFragment;
import su.nornetia.meeting.ui.fragment.NoteContactCreateFragment;
import su.nornetia.meeting.util.Locator;

public class AddContactActivity extends CardActivity
		implements AddContactCardFragment.Interface, NoteContactCreateFragment.Interface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contactAdding);
		setIcon(R.drawable.ic_people_header_fg);
	}

	@Override
	protected Fragment onCreateInitialFragment() {
		return new AddContactCardFragment();
	}

	@Override
	public void onAddNoteContact(MobileContactDTO mobileContactDTO) {
		// The activity finishes without waiting for the task, and the task still uses it as the
		// context for the toast.
		new InviteContactsTask(R.string.contactAdded)
				.execute(mobileContactDTO);
		finish();
	}

	@Override
	public void onAddContacts(Iterable<MobileContactDTO> contactDTOs) {
		// The Iterable is copied into a list so it can be turned into the array that execute
		// expects.
		List<MobileContactDTO> dtos = new ArrayList<>();
		for (MobileContactDTO dto : contactDTOs) {
			dtos.add(dto);
		}
		new InviteContactsTask(R.string.inviteHasBeenSent).execute(dtos.toArray(new MobileContactDTO[dtos.size()]));
		finish();
	}

	/**
	 * Sends each contact in turn. It returns the same array on success, or null as soon as a call
	 * fails; contacts before the failing one have already been sent.
	 */
	private class InviteContactsTask extends AsyncTask<MobileContactDTO, Void, Object> {

		private final int confirmStringResId;

		private InviteContactsTask(int confirmStringResId) {
			this.confirmStringResId = confirmStringResId;
		}

		@Override
		protected Object doInBackground(MobileContactDTO... params) {
			try {
				ContactWebServiceSoapBinding service = Locator.locate(Api.class).getContactService();
				for (MobileContactDTO dto : params) {
					// A contact without a profile id is created as a note contact, and its type is
					// set to NOTE first. A contact with a profile id is invited by that id
					// instead.
					if (dto.mProfileId == null) {
						dto.mType = new ContactType(ContactType.Value.NOTE);
						service.createNoteContact(new CreateNoteContact(dto));
					} else {
						service.inviteContact(new InviteContact(dto.mProfileId));
					}
				}
				return params;
			} catch (InterruptedException | ApiException e) {
				// Errors are not logged; the null result only stops the toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				// The message depends on the caller: contactAdded for a single note contact,
				// inviteHasBeenSent for a batch.
				Toast.makeText(AddContactActivity.this, confirmStringResId, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
