/*
 * Lets the user edit one participant's display name and sends the new name to the conference
 * service. The participant arrives serialized in the arguments bundle and is read in onCreate;
 * onViewCreated may replace it from saved state, then pre-fills the name field from it. Pressing
 * save starts ChangeNameAsyncTask with the field's current text. The task shows progress, calls
 * setParticipantName off the main thread, then back on the main thread renames the local
 * participant only when a response came back, and returns to the previous screen either way.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.conference.dto.SetParticipantName;
import su.nornetia.meeting.soap.conference.dto.SetParticipantNameResponse;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Participant rename screen. DTO is passed in the arguments bundle.
 */
public class ParticipantRenameFragment extends CardFragment {
	/**
	 * Key under which the participant is kept, both in the arguments and in the saved instance
	 * state.
	 */
	private static final String DTO_TAG = "dto";
	
	private EditText mNameEdit;
	private ProgressContainerView mProgressView;

	/**
	 * The participant being edited; its name is changed here only after the server call returns a
	 * response.
	 */
	private ParticipantAggregator mParticipant;

    /**
     * Linked to the save button in onSetupButtons and to the name field in onViewCreated.
     */
    private ButtonLocker locker = new ButtonLocker();
	
	/**
	 * Creates the fragment with the participant stored in its arguments.
	 */
	public static ParticipantRenameFragment newInstance(ParticipantAggregator dto) {
		Bundle args = new Bundle();
		args.putSerializable(DTO_TAG, dto);
		
		ParticipantRenameFragment instance = new ParticipantRenameFragment();
		instance.setArguments(args);
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mParticipant = (ParticipantAggregator)getArguments().getSerializable(DTO_TAG);
	}
	
	@Override
	public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rename_participant_card,
				container, false);
	}

	@Override
	public void onSetupButtons() {
		getNegativeButton().setText(R.string.cancel)
			.displayAsHome().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			}
		);
		
		getPositiveButton().setText(R.string.save)
			.displayAsAction(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read at click time, so the task sends whatever the field holds
					// when save is pressed; the participant goes to execute and arrives in
					// doInBackground as params[0].
					new ChangeNameAsyncTask(ParticipantRenameFragment.this,
											mNameEdit.getText().toString()).execute(mParticipant);
				}
		});

        locker.attachToButtons(getPositiveButton());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Saved state takes precedence over the arguments, so after recreation the participant
		// written by onSaveInstanceState is used.
		if (savedInstanceState != null) {
			mParticipant = (ParticipantAggregator)savedInstanceState.getSerializable(DTO_TAG);
		}
		
		setTitle(R.string.changeName);
		
		mNameEdit = (EditText)view.findViewById(R.id.participant_name);
		mNameEdit.setText(mParticipant.getName());
		
		mProgressView = (ProgressContainerView)view.findViewById(R.id.progressContainer);

        locker.attachToTextFields(mNameEdit);

        // Show keyboard on entrance
        mNameEdit.requestFocus();
		// Posting runs showKbd later on the UI thread, after requestFocus and the rest of this
		// view setup have finished.
		mNameEdit.post(new Runnable() {
			public void run() {
				showKbd(mNameEdit);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(DTO_TAG, mParticipant);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Async task that changes participant name server side.
	 */
	private static class ChangeNameAsyncTask extends AsyncTask<ParticipantAggregator, Void, SetParticipantNameResponse> {
		/**
		 * A weak reference, so the running task does not keep the fragment alive; onPostExecute
		 * checks it for null before use.
		 */
		private WeakReference<ParticipantRenameFragment>	mHost;
		private String									mNewName;

		/**
		 * Task's constructor takes host and the new name; the participant is passed to execute.
		 * 
		 * @param host			Host fragment
		 * @param newName		New participant name
		 */
		public ChangeNameAsyncTask(ParticipantRenameFragment host, String newName) {
			mHost = new WeakReference<ParticipantRenameFragment>(host);
			mNewName = newName;
		}

		@Override
		protected void onPreExecute() {
			mHost.get().mProgressView.setProgress(true);
		}
		
		@Override
		protected SetParticipantNameResponse doInBackground(ParticipantAggregator... params) {
			// Only the first participant passed to execute is used.
			ParticipantAggregator participant = params[0];
			Api api = Locator.locate(Api.class);
			ConferenceSessionParticipantId participantId = new ConferenceSessionParticipantId();
			// The participant's id is wrapped in a new ConferenceSessionParticipantId, which the
			// request takes together with the new name.
			participantId.mId = participant.getId();
			SetParticipantName setParticipantName = new SetParticipantName(participantId, mNewName);
			try {
				return api.getConferenceService().setParticipantName(setParticipantName);
			} catch (ApiException ex) {
				// The error is logged and control falls through to return null, which
				// onPostExecute treats as failure.
				Debug.log(ex);
			} catch (InterruptedException unexpected) {
                return null; // cancelled
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(SetParticipantNameResponse result) {
			ParticipantRenameFragment host = mHost.get();
			if (host != null) {
				host.mProgressView.setProgress(false);
			
				// A null result means the call threw or was interrupted; the local name then stays
				// unchanged, but the screen still closes.
				if (result != null) {
					// success
					host.mParticipant.setName(mNewName);
				}
				host.goBack();
			}
		}
	}
}
