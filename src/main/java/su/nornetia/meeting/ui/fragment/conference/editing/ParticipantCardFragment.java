/*
 * Shows one conference participant's contact details, avatar, roles, stream switches, custom
 * permissions and call controls, and passes each user action to the hosting activity through
 * HostInterface. On a fresh start, UpdateParticipantTask asks the host to refresh the participant
 * in the background and merges in the public profile from the user service; the task's
 * onPostExecute then fills the views. During a configuration change, the views are filled straight
 * from the held participant. The participant field is the shared state: the task result and
 * session-model updates for the same id replace it, and it is saved in the instance-state bundle.
 * updateButtons recomputes every control from the host's answers and runs again after role
 * changes, model changes and call-request comet events.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.user.dto.GetPublicProfile;
import su.nornetia.meeting.soap.user.dto.ProfileId;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.AdvancedCheckBox;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * A modal card whose activity must implement HostInterface. It listens to the session controller
 * while resumed and to comet events while its view exists.
 */
public class ParticipantCardFragment extends CardFragment implements SessionController.Listener, Api.CometListener {

	private static final int SCOPE = 0;

	private static final String EXTRA_DTO = "dto";

	/**
	 * Non-null only between onCreateCardView and onDestroyView. Helper methods check it and do
	 * nothing when the view is gone.
	 */
	private View contentView;
	private ProgressContainerView progressContainerView;
	private TextView nameTextView;

	private AdvancedCheckBox isModeratorCheckBox;
	private AdvancedCheckBox isSpeakerCheckBox;
	private AdvancedCheckBox isSmsNotificationCheckBox;
	private AdvancedCheckBox isVideoEnabledCheckBox;
	private AdvancedCheckBox isAudioEnabledCheckBox;
	private AdvancedCheckBox isCanReceiveMediaEnabledCheckBox;
	private AdvancedCheckBox isCallAtStartup;
	private AdvancedCheckBox isHandRaisedCheckBox;
	private Button callButton;
	private AdvancedCheckBox isCanInviteOthersCheckBox;
	private AdvancedCheckBox isCanSendToChatCheckBox;
	private AdvancedCheckBox isCanSendToChatWithoutPremoderationCheckBox;
	private AdvancedCheckBox isCanSendLinksToChatCheckBox;

	private AdvancedCheckBox isCanUploadDocument;
	private AdvancedCheckBox isCanDrawBoard;
	private AdvancedCheckBox isCanCreatePoll;
	private AdvancedCheckBox isCanDemonstrateDocs;
	private AdvancedCheckBox isCanDownloadRecording;
	private AdvancedCheckBox isCanDownloadDocs;

	/**
	 * The attached activity, cast in onAttach and cleared in onDetach. Every call to it is
	 * null-guarded, and the fallback is HIDDEN or false, so a detached fragment shows no options
	 * and sends no actions.
	 */
	private HostInterface anInterface;
	private AlertDialog alertDialog;
	/**
	 * The participant being shown. newInstance sets it, onCreate restores it from the bundle, and
	 * UpdateParticipantTask and onModelChanged replace it.
	 */
	private ParticipantAggregator participant;
	/**
	 * Used only by postUpdateButtons to run a refresh later on this handler's thread rather than
	 * inside the checkbox callback that caused it.
	 */
	private final Handler uiHandler = new Handler();
	private AvatarImageLoader avatarLoader;

	/**
	 * The participant is stored in a field, not in fragment arguments. After recreation it comes
	 * back only through onSaveInstanceState and onCreate.
	 */
	public static ParticipantCardFragment newInstance(ParticipantAggregator dto) {
		ParticipantCardFragment fragment = new ParticipantCardFragment();
		fragment.setDto(dto);
		return fragment;
	}

	private void setDto(ParticipantAggregator aDto) {
		participant = aDto;
	}

	/**
	 * With no name view (before onCreateCardView or after onDestroyView), the title is the first
	 * non-null of name, email and phone. While the view exists, the title is the generic
	 * participant string and initTextViews puts the name into nameTextView.
	 */
	private void setTitle(ParticipantAggregator dto) {
		if (nameTextView == null) {
			setTitle(Strings.firstNotNull(dto.getName(), dto.getEmail(), dto.getPhone()));
		} else {
			setTitle(R.string.participant);
		}
	}

	@Override
	public void onAttach(Context aActivity) {
		super.onAttach(aActivity);
		// A new loader is made on each attach, sized by the big avatar dimension and tinted with
		// the bright foreground color.
		avatarLoader = new AvatarImageLoader(getActivity(), R.dimen.avatarWidthBig, R.color.ivcsBrightFg);
		avatarLoader.loadByProfileId(true);
		// If the cast fails, the error is rethrown as a RuntimeException that names the required
		// interface, so attaching to any other activity fails at once.
		try {
			anInterface = (HostInterface) aActivity;
		} catch (ClassCastException e) {
			throw new RuntimeException("Hosting activity should implement " + HostInterface.class.getSimpleName()
					+ " interface", e);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// From here on, all host calls are skipped. A task still running returns its input
		// participant unchanged, because doInBackground gets null from the missing host.
		anInterface = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is read only when the field is empty, meaning the instance was recreated by
		// the system. An instance that still holds its participant keeps it.
		if(participant == null && savedInstanceState != null){
			participant = (ParticipantAggregator) savedInstanceState.getSerializable(EXTRA_DTO);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateCardView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
		// Inflates through the activity's inflater, not the one passed in, and attaches nothing to
		// the container.
		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_participant_card, aContainer, false);
		progressContainerView = (ProgressContainerView) contentView.findViewById(R.id.containerProgress);
		nameTextView = (TextView) contentView.findViewById(R.id.textName);
		initCheckBoxes();
		// With no activity, or during a configuration change, the network refresh is skipped and
		// the views are filled from the held participant. Otherwise the task fills them when it
		// finishes.
		if (getActivity() == null || getActivity().isChangingConfigurations()) {
			updateButtons();
			initTextViews();
		} else {
			new UpdateParticipantTask().execute(participant);
		}
		// The views are labelled now and again in onPostExecute. initNameFields only appends a
		// colon once, so repeating it is harmless.
		initNameFields();
		Api api = Locator.locate(Api.class);
		// Paired with removeCometListener in onDestroyView, so events are delivered only while the
		// view exists.
		api.addCometListener(this);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops every view reference so the destroyed view can be released. Any open removal
		// dialog is dismissed so it does not outlive the view.
		resetCheckBoxes();
		Api api = Locator.locate(Api.class);
		api.removeCometListener(this);
		contentView = null;
		progressContainerView = null;
		nameTextView = null;
		isModeratorCheckBox = null;
		isSpeakerCheckBox = null;
		isSmsNotificationCheckBox = null;
		isCanReceiveMediaEnabledCheckBox = null;
		isHandRaisedCheckBox = null;
		isCallAtStartup = null;
		isAudioEnabledCheckBox = null;
		isVideoEnabledCheckBox = null;
		isCanSendToChatCheckBox = null;
		isCanInviteOthersCheckBox = null;
		isCanSendLinksToChatCheckBox = null;
		isCanSendToChatWithoutPremoderationCheckBox = null;
		isCanCreatePoll = null;
		isCanDrawBoard = null;
		isCanUploadDocument = null;
		isCanDownloadRecording = null;
		isCanDownloadDocs = null;
		isCanDemonstrateDocs = null;
		callButton = null;
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached here and removed in onPause, so checkbox changes reach the host
		// only while the fragment is resumed. addCheckBoxListeners does nothing without a content
		// view.
		addCheckBoxListeners();
		// Session model changes reach onModelChanged only between this call and the removal in
		// onPause.
		Locator.locate(SessionController.class).addWeakListener(this);
		// Run on each resume, because whether the name view exists decides which title is shown.
		setTitle(participant);
	}

	@Override
	public boolean isModal() {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		removeCheckBoxListeners();
		Locator.locate(SessionController.class).removeListener(this);
	}

	/**
	 * For each of the email, phone, division and organization containers, finds the child tagged
	 * "name" and adds a trailing colon when its text is non-empty and lacks one. For example,
	 * "Email" becomes "Email:" and "Email:" stays as it is, so repeated calls don't stack colons.
	 */
	private void initNameFields() {
		final int[] params = new int[]{R.id.containerEmail, R.id.containerPhone, R.id.containerDivision, R.id.containerOrganization};
		if (contentView != null) {
			for (int containerResId : params) {
				View view = contentView.findViewById(containerResId);
				if (view != null) {
					View labelView = view.findViewWithTag("name");
					if (labelView instanceof TextView) {
						TextView label = (TextView) labelView;
						String labelText = Strings.indemnify(label);
						if (!labelText.isEmpty() && !labelText.endsWith(":")) {
							label.setText(String.format(Locale.getDefault(), "%s:", labelText));
						}
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle aBundle) {
		super.onSaveInstanceState(aBundle);
		// Lets onCreate restore the participant when the system recreates the fragment without
		// newInstance.
		aBundle.putSerializable(EXTRA_DTO, participant);
	}

	@Override
	public void onSetupButtons() {
		// The negative button is shown as a home/back button and leaves the card.
		getNegativeButton().setText(R.string.back).displayAsHome().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_participant_card, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem removeItem = menu.findItem(R.id.action_remove);
		// Asked of the host each time the menu is prepared. When detached, both rename and remove
		// are hidden.
		removeItem.setVisible(canBeRemovedFromSession());
		menu.findItem(R.id.action_rename).setVisible(canBeRenamed());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_rename:
				switchToRenameFragment();
				break;
			case R.id.action_remove:
				askForParticipantRemove();
				break;
		}
		// The superclass result is returned for handled items as well as unhandled ones.
		return super.onOptionsItemSelected(item);
	}

	private void switchToRenameFragment() {
		showFragment(ParticipantRenameFragment.newInstance(participant));
	}

	/**
	 * The dialog is kept in alertDialog so onDestroyView can dismiss it. "Yes" removes the
	 * participant through the host and leaves the card; "no" only closes the dialog.
	 */
	private void askForParticipantRemove() {
		alertDialog = AlertDialogsHelper.createBuilder(getActivity()).setTitle(R.string.removeFromEvent)
				.setMessage(R.string.removeFromEventAlertText)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRemove();
						goBack();
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Refreshes the participant off the UI thread and then redraws the card. It is started only
	 * from onCreateCardView when no configuration change is in progress.
	 */
	private class UpdateParticipantTask extends AsyncTask<ParticipantAggregator, Void, ParticipantAggregator> {

		@Override
		protected void onPreExecute() {
			if (progressContainerView != null) {
				progressContainerView.setProgress(true);
			}
		}

		@Override
		protected ParticipantAggregator doInBackground(ParticipantAggregator... params) {
			// The host's refresh runs on the background thread. A detached host gives null here,
			// which is then handled by the fallback at the end.
			ParticipantAggregator aggregator = anInterface != null ? anInterface.updateParticipantInfo(params[0])
					: null;
			// The profile lookup is done only when the refreshed participant has a profile id with
			// a non-null mId.
			if (aggregator != null && aggregator.getProfileId() != null && aggregator.getProfileId().mId != null) {
				// The public profile is merged into a new ParticipantAggregator built from the
				// host's result, not into that result itself.
				aggregator = new ParticipantAggregator(aggregator);
				try {
					ProfileId profileId = new ProfileId();
					profileId.mId = aggregator.getProfileId().mId;
					GetPublicProfile request = new GetPublicProfile(profileId);
					// Makes a synchronous user-service call on this background thread and
					// aggregates its mReturn into the participant.
					aggregator.aggregate(Locator.locate(Api.class).getUserService().getPublicProfile(request).mReturn);
				} catch (InterruptedException | ApiException e) {
					// do nothing
				}
			}
			// When the host returned nothing, the original input is kept so the card still has a
			// participant to show.
			return aggregator == null ? params[0] : aggregator;
		}

		@Override
		protected void onPostExecute(ParticipantAggregator participantAggregator) {
			// Runs on the UI thread and replaces the participant even if the view has since been
			// destroyed. The view-filling calls check their own view fields, so a missing view
			// makes them do nothing.
			participant = participantAggregator;
			updateButtons();
			initTextViews();
			initNameFields();
			if (progressContainerView != null) {
				progressContainerView.setProgress(false);
			}
		}
	}

	/**
	 * Fills the contact views and the avatar. Outgoing calls count as available only when domain
	 * info exists and mOutgoingCallAvailable is exactly TRUE; a null flag counts as false and
	 * picks the no-VoIP label and a horizontal phone row.
	 */
	private void initTextViews() {
		if (contentView != null) {
			final ImageView avatarView = (ImageView) contentView.findViewById(R.id.imageAvatar);
			final TextView phoneLabelField = (TextView) contentView.findViewById(R.id.labelPhone);
			final DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
			final boolean isOutgoingCallExists = domainInfo != null && Boolean.TRUE.equals(domainInfo.mOutgoingCallAvailable);
			phoneLabelField.setText(isOutgoingCallExists ? R.string.phoneOrVVoIP : R.string.phoneNoVVoIP);
			final TextView emailField = (TextView) contentView.findViewById(R.id.textEmail);
			final TextView phoneField = (TextView) contentView.findViewById(R.id.textPhone);
			// Only the first email and phone (index 0) are shown, and each container is hidden
			// when that value is null or empty.
			emailField.setText(Strings.indemnify(participant.getEmail(0)));
			phoneField.setText(Strings.indemnify(participant.getPhone(0)));
			if (nameTextView != null) {
				nameTextView.setText(participant.getName());
			}
			contentView.findViewById(R.id.containerEmail).setVisibility(
					Strings.isNullOrEmpty(participant.getEmail(0)) ? View.GONE : View.VISIBLE);
			contentView.findViewById(R.id.containerPhone).setVisibility(
					Strings.isNullOrEmpty(participant.getPhone(0)) ? View.GONE : View.VISIBLE);
			((LinearLayout) contentView.findViewById(R.id.containerPhone)).setOrientation(isOutgoingCallExists ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
			// Division and organization are always hidden here, even though initNameFields still
			// formats their labels.
			contentView.findViewById(R.id.containerDivision).setVisibility(View.GONE);
			contentView.findViewById(R.id.containerOrganization).setVisibility(View.GONE);

			if (avatarLoader != null) {
				// The placeholder is set first so the previous avatar doesn't stay visible while
				// loading. A null profile id is passed through when the participant has none.
				avatarView.setImageDrawable(avatarLoader.getNoAvatarDrawable());
				avatarLoader.requestLoad(avatarView,
						participant.getProfileId() != null ? participant.getProfileId().mId : null, null);
			}
		}
	}

	/**
	 * Binds the checkbox and call-button fields to the inflated layout. It must run before
	 * addCheckBoxListeners and updateButtons, which use these fields.
	 */
	private void initCheckBoxes() {
		if (contentView != null) {
			isModeratorCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkModerator);
			isSpeakerCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkSpeaker);
			isSmsNotificationCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkSmsNotification);
			isVideoEnabledCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkVideoOn);
			isAudioEnabledCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkMicOn);
			isCanReceiveMediaEnabledCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkReceiveMedia);
			isCallAtStartup = (AdvancedCheckBox) contentView.findViewById(R.id.checkCallAtStartup);
			isHandRaisedCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkHandRaised);
			callButton = (Button) contentView.findViewById(R.id.buttonCall);
			isCanInviteOthersCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkInviteOn);
			isCanSendToChatCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkSendToChatOn);
			isCanSendToChatWithoutPremoderationCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkSendToChatWithoutModerationOn);
			isCanSendLinksToChatCheckBox = (AdvancedCheckBox) contentView.findViewById(R.id.checkSendToChatLinksOn);

			isCanUploadDocument = (AdvancedCheckBox) contentView.findViewById(R.id.checkUploadDocumentOn);
			isCanDrawBoard = (AdvancedCheckBox) contentView.findViewById(R.id.checkBoardDrawingOn);
			isCanCreatePoll = (AdvancedCheckBox) contentView.findViewById(R.id.checkPollingCreationOn);
			isCanDemonstrateDocs = (AdvancedCheckBox) contentView.findViewById(R.id.checkDemonstrateDocs);
			isCanDownloadRecording = (AdvancedCheckBox) contentView.findViewById(R.id.checkDownloadRecording);
			isCanDownloadDocs = (AdvancedCheckBox) contentView.findViewById(R.id.checkDownloadDocs);
		}
	}

	/**
	 * The moderator and speaker boxes go through methods that also post a refresh. The video and
	 * audio boxes call the host directly. The permission boxes share ChangePermissionListener.
	 */
	private void addCheckBoxListeners() {
		if (contentView != null) {
			isModeratorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSetModerator(isChecked);
				}
			});

			isSpeakerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSetSpeaker(isChecked);
				}
			});

			isSmsNotificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onSetSmsNotificationEnabled(isChecked);
				}
			});

			isVideoEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (anInterface != null) {
						anInterface.onVideoStreamEnabled(participant, isChecked);
					}
				}
			});

			isAudioEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (anInterface != null) {
						anInterface.onAudioStreamEnabled(participant, isChecked);
					}
				}
			});

			isCanReceiveMediaEnabledCheckBox.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.RECEIVE_MEDIA));

			// Call-at-startup passes its checked state to the same host method the call button
			// uses, which always passes true.
			isCallAtStartup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					onCallPressed(isChecked);
				}
			});

			isHandRaisedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only unchecking does anything: the box is hidden at once and the host is
					// asked to lower the hand. updateButtons sets the box back to checked whenever
					// it runs.
					if (!isChecked) {
						buttonView.setVisibility(View.GONE);
						onDisableRaisedHand();
					}
				}
			});

			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onCallPressed(true);
				}
			});

			isCanInviteOthersCheckBox.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.INVITING_PARTICIPANTS));

			isCanSendToChatCheckBox.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.PUBLISH_MESSAGES_IN_CHAT));
			isCanSendToChatWithoutPremoderationCheckBox.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.CHAT_SEND_WITHOUT_PREMODERATION));
			isCanSendLinksToChatCheckBox.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.PUBLISH_HTTP_REFERENCE_IN_CHAT));

			isCanUploadDocument.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.UPLOAD_DOCUMENT));
			isCanDrawBoard.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.BOARD_DRAWING));
			isCanCreatePoll.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.POLLING_CREATION));
			isCanDemonstrateDocs.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS));
			isCanDownloadRecording.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.DOWNLOAD_RECORD));
			isCanDownloadDocs.setOnCheckedChangeListener(new ChangePermissionListener(ConferencePermissionType.Value.DOWNLOAD_DOCUMENTS));
		}
	}

	/**
	 * Undoes addCheckBoxListeners, including the call button's click listener, so changes made
	 * while paused are not sent to the host.
	 */
	private void removeCheckBoxListeners() {
		isModeratorCheckBox.setOnCheckedChangeListener(null);
		isSpeakerCheckBox.setOnCheckedChangeListener(null);
		isSmsNotificationCheckBox.setOnCheckedChangeListener(null);
		isVideoEnabledCheckBox.setOnCheckedChangeListener(null);
		isAudioEnabledCheckBox.setOnCheckedChangeListener(null);
		isCanReceiveMediaEnabledCheckBox.setOnCheckedChangeListener(null);
		isCallAtStartup.setOnCheckedChangeListener(null);
		isHandRaisedCheckBox.setOnCheckedChangeListener(null);
		callButton.setOnClickListener(null);
		isCanInviteOthersCheckBox.setOnCheckedChangeListener(null);
		isCanSendToChatCheckBox.setOnCheckedChangeListener(null);
		isCanSendToChatWithoutPremoderationCheckBox.setOnCheckedChangeListener(null);
		isCanSendLinksToChatCheckBox.setOnCheckedChangeListener(null);

		isCanUploadDocument.setOnCheckedChangeListener(null);
		isCanDrawBoard.setOnCheckedChangeListener(null);
		isCanCreatePoll.setOnCheckedChangeListener(null);
		isCanDemonstrateDocs.setOnCheckedChangeListener(null);
		isCanDownloadRecording.setOnCheckedChangeListener(null);
		isCanDownloadDocs.setOnCheckedChangeListener(null);
	}

	/**
	 * canSwitchOffHand is checked again at the moment of the click, not only when the box was
	 * shown.
	 */
	private void onDisableRaisedHand() {
		if (anInterface != null && anInterface.canSwitchOffHand(participant)) {
			anInterface.switchOffHand(participant);
		}
	}

	/**
	 * Clears the checkbox and call-button references. It is called from onDestroyView before the
	 * other view fields are cleared.
	 */
	private void resetCheckBoxes() {
		isModeratorCheckBox = null;
		isSpeakerCheckBox = null;
		isSmsNotificationCheckBox = null;
		isVideoEnabledCheckBox = null;
		isAudioEnabledCheckBox = null;
		isCanReceiveMediaEnabledCheckBox = null;
		isCallAtStartup = null;
		isHandRaisedCheckBox = null;
		callButton = null;
		isCanInviteOthersCheckBox = null;
		isCanSendToChatCheckBox = null;
		isCanSendToChatWithoutPremoderationCheckBox = null;
		isCanSendLinksToChatCheckBox = null;

		isCanUploadDocument = null;
		isCanDrawBoard = null;
		isCanCreatePoll = null;
		isCanDemonstrateDocs = null;
		isCanDownloadRecording = null;
		isCanDownloadDocs = null;
	}

	/**
	 * Recomputes each control's checked state, visibility and enabled flag from the host. Each
	 * block is skipped when its view is null. For example, a DISABLED option state shows the box
	 * as VISIBLE but not clickable.
	 */
	public void updateButtons() {
		if (isModeratorCheckBox != null) {
			isModeratorCheckBox.setCheckedSilent(isRoleExists(ConferenceRoleType.Value.MODERATOR));
			HostInterface.ParticipantOptionState state = getModeratorOptionState();
			isModeratorCheckBox.setVisibility(state.viewVisibility);
			isModeratorCheckBox.setEnabled(state.isEnabled);
		}
		if (isSpeakerCheckBox != null) {
			isSpeakerCheckBox.setCheckedSilent(isRoleExists(ConferenceRoleType.Value.SPEAKER));
			HostInterface.ParticipantOptionState state = getSpeakerOptionState();
			isSpeakerCheckBox.setVisibility(state.viewVisibility);
			isSpeakerCheckBox.setEnabled(state.isEnabled);
		}
		if (isSmsNotificationCheckBox != null) {
			// The SMS box's visibility comes from canBeInvitedBySms, but its enabled flag is taken
			// from the custom-permissions option state.
			isSmsNotificationCheckBox.setCheckedSilent(participant.isInvitedBySms());
			isSmsNotificationCheckBox.setVisibility(canBeInvitedBySms() ? View.VISIBLE : View.GONE);
			HostInterface.ParticipantOptionState state = getGetCustomPermissionsOptionState();
			isSmsNotificationCheckBox.setEnabled(state.isEnabled);
		}
		if (isHandRaisedCheckBox != null) {
			// The hand box is always shown as checked. It is visible only when the host allows the
			// hand to be lowered, so it shows only as a "raised" indicator that can be unchecked.
			isHandRaisedCheckBox.setCheckedSilent(true);
			isHandRaisedCheckBox.setVisibility(anInterface != null && anInterface.canSwitchOffHand(participant) ? View.VISIBLE
					: View.GONE);
		}
		// Computed even when the call views are missing. A detached host gives HIDDEN, which hides
		// both call controls.
		HostInterface.CallButtonState callButtonState = getCallButtonState();
		Debug.log(ParticipantCardFragment.class, "Button state: " + String.valueOf(callButtonState));
		if (isCallAtStartup != null) {
			// Call-at-startup is visible only in CAN_CALL_AT_FUTURE, and its checked state comes
			// from the participant's dial-at-start flag.
			isCallAtStartup.setCheckedSilent(participant.isDialAtStart());
			isCallAtStartup
					.setVisibility(callButtonState == HostInterface.CallButtonState.CAN_CALL_AT_FUTURE ? View.VISIBLE
							: View.GONE);
		}
		if (callButton != null) {
			// Only CAN_CALL_NOW makes the button clickable. CALLING_NOW, IN_CALL and REDIAL show a
			// status label on a disabled button; for example, CALLING_NOW shows the running label.
			switch (callButtonState) {
				case HIDDEN:
				case CAN_CALL_AT_FUTURE:
					callButton.setVisibility(View.GONE);
					break;
				case CAN_CALL_NOW:
					callButton.setText(R.string.outgoingCallCallLabel);
					callButton.setEnabled(true);
					callButton.setVisibility(View.VISIBLE);
					break;
				case CALLING_NOW:
					callButton.setText(R.string.outgoingCallRunningLabel);
					callButton.setEnabled(false);
					callButton.setVisibility(View.VISIBLE);
					break;
				case IN_CALL:
					callButton.setText(R.string.outgoingCallCallLabel);
					callButton.setEnabled(false);
					callButton.setVisibility(View.VISIBLE);
					break;
				case REDIAL:
					callButton.setText(R.string.outgoingCallRedialLabel);
					callButton.setEnabled(false);
					callButton.setVisibility(View.VISIBLE);
					break;
			}
		}
		// Video and audio share one option state, and both boxes must exist before either is
		// updated.
		if (isVideoEnabledCheckBox != null && isAudioEnabledCheckBox != null) {
			HostInterface.ParticipantOptionState state = getStreamTypeOptionState();
			isVideoEnabledCheckBox.setVisibility(state.viewVisibility);
			isVideoEnabledCheckBox.setEnabled(state.isEnabled);
			isVideoEnabledCheckBox.setCheckedSilent(anInterface != null
					&& anInterface.isVideoStreamEnabled(participant));
			isAudioEnabledCheckBox.setVisibility(state.viewVisibility);
			isAudioEnabledCheckBox.setEnabled(state.isEnabled);
			isAudioEnabledCheckBox.setCheckedSilent(anInterface != null
					&& anInterface.isAudioStreamEnabled(participant));
		}
		// Every permission box uses the same custom-permissions option state. Each one is checked
		// according to the host's answer for its own permission value.
		updatePermissionCheckbox(isCanReceiveMediaEnabledCheckBox, ConferencePermissionType.Value.RECEIVE_MEDIA);
		updatePermissionCheckbox(isCanInviteOthersCheckBox, ConferencePermissionType.Value.INVITING_PARTICIPANTS);
		updatePermissionCheckbox(isCanSendToChatCheckBox, ConferencePermissionType.Value.PUBLISH_MESSAGES_IN_CHAT);
		updatePermissionCheckbox(isCanSendToChatWithoutPremoderationCheckBox, ConferencePermissionType.Value.CHAT_SEND_WITHOUT_PREMODERATION);
		updatePermissionCheckbox(isCanSendLinksToChatCheckBox, ConferencePermissionType.Value.PUBLISH_HTTP_REFERENCE_IN_CHAT);

		updatePermissionCheckbox(isCanUploadDocument, ConferencePermissionType.Value.UPLOAD_DOCUMENT);
		updatePermissionCheckbox(isCanDrawBoard, ConferencePermissionType.Value.BOARD_DRAWING);
		updatePermissionCheckbox(isCanCreatePoll, ConferencePermissionType.Value.POLLING_CREATION);
		updatePermissionCheckbox(isCanDemonstrateDocs, ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS);
		updatePermissionCheckbox(isCanDownloadDocs, ConferencePermissionType.Value.DOWNLOAD_DOCUMENTS);
		updatePermissionCheckbox(isCanDownloadRecording, ConferencePermissionType.Value.DOWNLOAD_RECORD);
	}

	/**
	 * A linear scan of the host's role list that stops at the first matching value. With no host
	 * the list is empty and the answer is false.
	 */
	private boolean isRoleExists(ConferenceRoleType.Value aRole) {
		boolean roleExists = false;
		for (ConferenceRoleType roleType : getParticipantRoles()) {
			if (aRole == roleType.mValue) {
				roleExists = true;
				break;
			}
		}
		return roleExists;
	}

	private Iterable<? extends ConferenceRoleType> getParticipantRoles() {
		return anInterface != null ? anInterface.getRoles(participant) : Collections.<ConferenceRoleType> emptyList();
	}

	/**
	 * Does nothing for a null box. Otherwise the box's visibility, enabled flag and checked state
	 * all come from the host, and a missing host means hidden and unchecked.
	 */
	private void updatePermissionCheckbox(AdvancedCheckBox checkBox, ConferencePermissionType.Value value) {
		if (checkBox != null) {
			HostInterface.ParticipantOptionState state = getGetCustomPermissionsOptionState();
			checkBox.setVisibility(state.viewVisibility);
			checkBox.setEnabled(state.isEnabled);
			checkBox.setCheckedSilent(anInterface != null && anInterface.isCustomPermissionSet(participant, value));
		}
	}

	/**
	 * Like the other option getters below, it falls back to HIDDEN when no host is attached.
	 */
	private HostInterface.ParticipantOptionState getModeratorOptionState() {
		return anInterface != null ? anInterface.getModeratorOptionState(participant)
				: HostInterface.ParticipantOptionState.HIDDEN;
	}

	private HostInterface.ParticipantOptionState getSpeakerOptionState() {
		return anInterface != null ? anInterface.getSpeakerOptionState(participant)
				: HostInterface.ParticipantOptionState.HIDDEN;
	}

	private HostInterface.ParticipantOptionState getStreamTypeOptionState() {
		return anInterface != null ? anInterface.getStreamTypeOptionState(participant)
				: HostInterface.ParticipantOptionState.HIDDEN;
	}

	private HostInterface.ParticipantOptionState getGetCustomPermissionsOptionState() {
		return anInterface != null ? anInterface.getCustomPermissionsOptionState(participant)
				: HostInterface.ParticipantOptionState.HIDDEN;
	}

	private boolean canBeInvitedBySms() {
		return anInterface != null && anInterface.canBeInvitedBySms(participant);
	}

	/**
	 * HIDDEN when detached. Otherwise the host decides the state for this participant.
	 */
	private HostInterface.CallButtonState getCallButtonState() {
		if (anInterface == null) {
			return HostInterface.CallButtonState.HIDDEN;
		} else {
			return anInterface.getCallButtonState(participant);
		}
	}

	/**
	 * After the host is told, the refresh is posted rather than run now, so it happens after the
	 * current checked-change callback returns. It re-reads the roles from the host, so the box
	 * shows whatever role the host reports.
	 */
	private void onSetModerator(boolean aIsModerator) {
		if (anInterface != null) {
			anInterface.onSetModerator(participant, aIsModerator);
			postUpdateButtons();
		}
	}

	private void onSetSpeaker(boolean aIsSpeaker) {
		if (anInterface != null) {
			anInterface.onSetSpeaker(participant, aIsSpeaker);
			postUpdateButtons();
		}
	}

	/**
	 * Queues updateButtons on uiHandler's thread for the next loop pass.
	 */
	private void postUpdateButtons() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				updateButtons();
			}
		});
	}

	/**
	 * Unlike the role changes, no refresh is posted here. The box keeps the state the user set
	 * until the next updateButtons.
	 */
	private void onSetSmsNotificationEnabled(boolean aState) {
		if (anInterface != null) {
			anInterface.onSendSmsNotificationEnabled(participant, aState);
		}
	}

	private void onCallPressed(boolean aState) {
		if (anInterface != null) {
			anInterface.onCallEnabled(participant, aState);
		}
	}

	private void onRemove() {
		if (anInterface != null) {
			anInterface.onDeleteParticipant(participant);
		}
	}

	public boolean canBeRemovedFromSession() {
		return anInterface != null && anInterface.canBeRemovedFromSession(participant);
	}

	private boolean canBeRenamed() {
		return anInterface != null && anInterface.canBeRenamed(participant);
	}

	/**
	 * Only acts when the participants bit is set and a model is given. For example, changes = 5
	 * gives 5 & 4 = 4 and passes, while changes = 3 gives 0 and is ignored. Participants are
	 * matched by id, and if no id matches, the card keeps its current participant.
	 */
	@Override
	public void onModelChanged(SessionModel model, int changes) {
		// bit 4: participants changed
		if ((changes & 4) > 0 && model != null) {
			for (ParticipantAggregator aggregator : model.getParticipants()) {
				if (aggregator.getId().equals(participant.getId())) {
					setDto(aggregator);
					setTitle(aggregator);
					updateButtons();
					initTextViews();
					break;
				}
			}
		}
	}

	@Override
	public void onSessionStateChanged(SessionController controller, Object aState) {

	}

	/**
	 * Scans the comet messages for participantCallRequestEvent and refreshes the buttons when the
	 * payload's participantId.id equals this participant's id. It returns false whether or not
	 * anything matched.
	 */
	@Override
	public boolean onCometArrived(Comet aComet) {
		for (Comet.Message message : aComet.getMessages()) {
			if (message.getName().equals("participantCallRequestEvent")) {
				if (participant.getId().equals(message.getPayload().node("participantId").node("id").value())) {
					updateButtons();
				}
			}
		}
		return false;
	}

	/**
	 * The hosting activity's contract. The fragment asks it what to show for a participant and
	 * reports every toggle and action back to it, but changes nothing itself.
	 */
	public interface HostInterface {
		boolean canBeInvitedBySms(ParticipantAggregator aParticipant);

		ParticipantOptionState getModeratorOptionState(ParticipantAggregator aParticipant);

		ParticipantOptionState getSpeakerOptionState(ParticipantAggregator aParticipant);

		ParticipantOptionState getStreamTypeOptionState(ParticipantAggregator aParticipant);

		ParticipantOptionState getCustomPermissionsOptionState(ParticipantAggregator aParticipant);

		CallButtonState getCallButtonState(ParticipantAggregator aParticipant);

		boolean isVideoStreamEnabled(ParticipantAggregator aParticipant);

		boolean isAudioStreamEnabled(ParticipantAggregator aParticipant);

		void onSetModerator(ParticipantAggregator aParticipant, boolean aIsModerator);

		void onSetSpeaker(ParticipantAggregator aParticipant, boolean aIsSpeaker);

		void onSendSmsNotificationEnabled(ParticipantAggregator aParticipant, boolean aState);

		void onVideoStreamEnabled(ParticipantAggregator aParticipant, boolean aState);

		void onAudioStreamEnabled(ParticipantAggregator aParticipant, boolean aState);

		void onCustomPermissionSet(ParticipantAggregator aParticipant, ConferencePermissionType.Value permission, boolean aState);

		boolean isCustomPermissionSet(ParticipantAggregator aParticipant, ConferencePermissionType.Value permission);

		void onCallEnabled(ParticipantAggregator aParticipant, boolean aState);

		void onDeleteParticipant(ParticipantAggregator aParticipant);

		boolean canBeRemovedFromSession(ParticipantAggregator aParticipant);

		boolean canBeRenamed(ParticipantAggregator aParticipant);

		ParticipantAggregator updateParticipantInfo(ParticipantAggregator aParticipant);

		boolean canSwitchOffHand(ParticipantAggregator aParticipant);

		void switchOffHand(ParticipantAggregator aParticipant);

		List<ConferenceRoleType> getRoles(ParticipantAggregator aParticipant);

		/**
		 * Maps an option to the view's visibility and enabled flag: HIDDEN is GONE and disabled,
		 * DISABLED is visible but not clickable, and ENABLED is visible and clickable.
		 */
		enum ParticipantOptionState {
			HIDDEN(View.GONE, false), DISABLED(View.VISIBLE, false), ENABLED(View.VISIBLE, true);

			final int viewVisibility;
			final boolean isEnabled;

			ParticipantOptionState(int aViewVisibility, boolean aIsEnabled) {
				viewVisibility = aViewVisibility;
				isEnabled = aIsEnabled;
			}
		}

		/**
		 * Drives the call button and the call-at-startup box in updateButtons. Only
		 * CAN_CALL_AT_FUTURE shows the checkbox, and only CAN_CALL_NOW enables the button.
		 */
		enum CallButtonState {
			HIDDEN, CAN_CALL_AT_FUTURE, CAN_CALL_NOW, CALLING_NOW, IN_CALL, REDIAL;
		}

	}

	/**
	 * One instance per permission checkbox, each bound to a single permission value. It sends the
	 * checked state and the current participant to the host and, unlike the role boxes, posts no
	 * refresh.
	 */
	private class ChangePermissionListener implements CompoundButton.OnCheckedChangeListener{

		private final ConferencePermissionType.Value permission;

		private ChangePermissionListener(ConferencePermissionType.Value aPermission){
			permission = aPermission;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(anInterface != null) {
				anInterface.onCustomPermissionSet(participant, permission, isChecked);
			}
		}
	}

}
