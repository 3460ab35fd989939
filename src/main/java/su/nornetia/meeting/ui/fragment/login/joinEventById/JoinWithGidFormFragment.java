/*
 * Runs the join-by-event-id form, where a user joins either as a guest with a name or as an
 * organizer who must log in first, then optionally enters a passcode. The Mode value works as a
 * state machine: updateViews shows the fields for the current mode, ties the submit button to the
 * required fields, and rebuilds the keyboard Next/Go chain, while the click, back and
 * editor-action handlers move the form forward or back. Joining first needs camera, audio and
 * phone-state permissions. It then asks a session-info receiver (fed from launch params or from
 * the server) for session ids, and either switches to a passcode mode or passes ids, server and
 * credentials to the host through Interface. A background loader queries the typed server on each
 * edit and redraws the form when it finishes. The host activity must implement Interface; it is
 * cast in onAttach and cleared in onDetach.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.api.ApiLoginSimplifier;
import su.nornetia.meeting.api.DegenerateApi;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.login.dto.GetCurrentUserSessionInfo;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.BackHandler;
import su.nornetia.meeting.ui.fragment.login.GidUtils;
import su.nornetia.meeting.ui.fragment.login.joinEventById.dto.JoinEventByIdParams;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfo;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoReceiverBase;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromParams.SessionInfoFromParamsReceiver;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.guest.SessionInfoGuestReceiver;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.organizer.SessionInfoOrganizerReceiver;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.SegmentedRadioGroup;
import su.nornetia.meeting.ui.view.SuggestionListView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.TypefaceUtils;

public class JoinWithGidFormFragment extends Fragment implements
		ActivityCompat.OnRequestPermissionsResultCallback,
		BackHandler,
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		LoaderManager.LoaderCallbacks<UserSessionInfoDTO>,
		SuggestionListView.Listener,
		TextView.OnEditorActionListener {

	/**
	 * Key for the mode's ordinal in saved state; onCreate restores it by indexing Mode.values(),
	 * so reordering the enum constants changes what a saved value means.
	 */
	private static final String EXTRA_MODE = "extra_mode";

	/**
	 * Window after onResume in which onParentFill skips its transition; a fill callback 300 ms
	 * after resume changes the layout at once, one at 600 ms animates.
	 */
	private static final long MIN_TIME_BEFORE_ANIMATION_MS = 500;

	/**
	 * Callbacks the host activity must provide; onAttach casts the context to this type without a
	 * check, so a host that does not implement it fails with ClassCastException.
	 */
	public interface Interface {
		/**
		 * The first entry is used as the default server when the server field is hidden (login) or
		 * left empty (getSessionInfoAndJoin).
		 */
		List<String> getServersList();
		/**
		 * Guest variant, called from processGuestSessionInfo with the trimmed guest name.
		 */
		void onJoinWithGid(String sessionId, String systemToken, String server, String guestName, String gidPasscode);
		/**
		 * Organizer variant, called from processOrganizerSessionInfo with the trimmed email and
		 * the untrimmed password.
		 */
		void onJoinWithGid(String sessionId, String systemToken, String server, String email, String password, String gidPasscode);
		Long loadConferenceNumberFromPreferences();
		String loadGuestNameFromPreferences();
		void onCancel();
		boolean isServerSelectionEnabled();
		/**
		 * Every call in this class passes false for negativeButtonVisible.
		 */
		void showPermissionRationale(String permission, boolean negativeButtonVisible);
	}

	/**
	 * Guest path: JOIN_AS_GUEST, then JOIN_AS_GUEST_WITH_PASSCODE if the session needs one.
	 * Organizer path: JOIN_AS_ORGANIZER_1 (credentials), then JOIN_AS_ORGANIZER_2 after login,
	 * then JOIN_AS_ORGANIZER_WITH_PASSCODE if needed. The ordinal is what gets saved.
	 */
	private enum Mode {
		JOIN_AS_GUEST,
		JOIN_AS_ORGANIZER_1,
		JOIN_AS_ORGANIZER_2,
		JOIN_AS_ORGANIZER_WITH_PASSCODE,
		JOIN_AS_GUEST_WITH_PASSCODE
	}

	/**
	 * Matched in onRequestPermissionsResult so that only this fragment's own request continues the
	 * join.
	 */
	private static final int REQUEST_CODE_FOR_PERMISSIONS = 1;
	/**
	 * All three must be granted before joining; join checks the rationale for each in this array's
	 * order.
	 */
	private static final String[] REQUIRED_PERMISSIONS_FOR_JOIN = { Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE };


	/**
	 * Loads current-session info for the typed server with no user credentials (null email and
	 * password over a DegenerateApi). Being static, it holds no reference to the fragment.
	 */
	public static class JoinInfoLoader extends NewThreadLoader<UserSessionInfoDTO> {
		private final String server;

		JoinInfoLoader(Context context, String server) {
			super(context);
			this.server = server;
		}

		/**
		 * The id argument is not used. An ApiException becomes a null result rather than an error,
		 * and InterruptedException propagates to NewThreadLoader.
		 */
		@Override
		protected UserSessionInfoDTO loadInBackground(int id) throws InterruptedException {
			try {
				final GetCurrentUserSessionInfo params = new GetCurrentUserSessionInfo(server);
				final RegisteredUserCredentials api = new RegisteredUserCredentials(new DegenerateApi(), null, null, server);
				return api.createLoginService().getCurrentUserSessionInfo(params).mReturn;
			} catch (ApiException e) {
				return null;
			}
		}
	}

	/**
	 * Null between onDetach and the next onAttach, which is why handlers check it before use.
	 */
	private Interface anInterface;
	/**
	 * Set in onResume and read only by canAnimate.
	 */
	private long resumeTime;
	/**
	 * Attached to the join button once in onCreateView; updateViews re-points it at the current
	 * mode's required fields and sets their minimum length.
	 */
	private final ButtonLocker locker = new ButtonLocker();
	/**
	 * Launch arguments. When present, the event id field is hidden, the server list is reduced to
	 * the params server, and session info comes from the params instead of the server.
	 */
	private JoinEventByIdParams params;

	private RadioButton radioJoinAsOrganizer;
	private RadioButton radioJoinAsGuest;
	/**
	 * Saved before onParentFill(true) replaces it, so onParentFill(false) can restore the server
	 * field's layout.
	 */
	private LinearLayout.LayoutParams textServerOriginalLayoutParams;
	private ViewGroup containerForm;
	private EditText textGidPasscode;
	private EditText textGid;
	private TextView textHint;
	private EditText textGuestName;
	private EditText textOrganizerEmail;
	private EditText textOrganizerPassword;
	/**
	 * Only its visibility changes: INVISIBLE in guest mode, so it keeps its space, and GONE in
	 * organizer-credentials mode.
	 */
	private EditText textFakeDelimiter;
	private Button buttonJoinOrNext;
	private Button buttonCancel;

	private SuggestionListView textServer;
	private ProgressContainerView progressContainerView;
	/**
	 * Original field margins, restored together with the layout params when the server field stops
	 * filling the form.
	 */
	private int textServerMarginLeft;
	private int textServerMarginRight;

	/**
	 * Current form state; onCreate sets it, and onCreateView may force an organizer mode.
	 */
	private Mode mode;

	public static final String ARGUMENTS = "arguments";

	/**
	 * A fresh start begins in guest mode, and a recreation restores the saved ordinal. Params are
	 * read from the arguments under ARGUMENTS.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.mode = Mode.JOIN_AS_GUEST;
		} else {
			mode = Mode.values()[savedInstanceState.getInt(EXTRA_MODE)];
		}

		Bundle args = getArguments();
		if (args != null) {
			params = args.getParcelable(ARGUMENTS);
		}
	}

	@Override
	public void onAttach (Context context) {
		super.onAttach(context);
		this.anInterface = (Interface)context;
	}

	/**
	 * Inflates the form, looks up and wires its views, decides whether the guest/organizer tabs
	 * are shown, and starts the server loader.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_join_with_gid_form, container, false);
		// A tap anywhere on the background closes the server suggestions list.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (textServer != null) {
					textServer.dismissSuggestionsList();
				}
			}
		});

		containerForm = contentView.findViewById(R.id.containerForm);
							   SegmentedRadioGroup segmentedRadioGroup = contentView.findViewById(R.id.containerSegmentedRadio);
		// Without params, or when params allow guests, both tabs stay visible. Otherwise organizer
		// mode is forced and the tabs are hidden. The check listeners are only set in onResume, so
		// this toggle does not go through setMode; the mode is assigned directly.
		if (params == null) {
			segmentedRadioGroup.setVisibility(View.VISIBLE);
		} else if (params.isGuestAllowed()) {
			segmentedRadioGroup.setVisibility(View.VISIBLE);
		} else {
			RadioButton radioJoinAsOrganizer = contentView.findViewById(R.id.radioJoinAsOrganizer);
			radioJoinAsOrganizer.toggle();
			mode = Mode.JOIN_AS_ORGANIZER_1;
			segmentedRadioGroup.setVisibility(View.GONE);
		}
		radioJoinAsGuest = contentView.findViewById(R.id.radioJoinAsGuest);
		this.radioJoinAsOrganizer = contentView.findViewById(R.id.radioJoinAsOrganizer);

		progressContainerView = contentView.findViewById(R.id.containerProgress);
		progressContainerView.setCustomProgressView(new HexagonLoadingView(getContext()));

		this.textGid = contentView.findViewById(R.id.editTextGid);
		GidUtils.attachGidTextWatcher(textGid, false);

		textGidPasscode = contentView.findViewById(R.id.editTextGidPasscode);
		// Passcode input is numeric and masked.
		textGidPasscode.setInputType(InputType.TYPE_CLASS_NUMBER);
		textGidPasscode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		this.textHint = (TextView)contentView.findViewById(R.id.textHint);

		this.textGuestName = contentView.findViewById(R.id.editTextGuestName);
		this.textOrganizerEmail = contentView.findViewById(R.id.editTextOrganizerEmail);
		this.textOrganizerPassword = contentView.findViewById(R.id.editTextOrganizerPassword);

		textFakeDelimiter = contentView.findViewById(R.id.editTextFakeDelimiter);
		this.buttonCancel = contentView.findViewById(R.id.buttonCancel);
		this.buttonCancel.setVisibility(View.VISIBLE);
		this.buttonCancel.setOnClickListener(this);
		this.buttonJoinOrNext = contentView.findViewById(R.id.buttonLoginOrNext);
		this.buttonJoinOrNext.setOnClickListener(this);
		// Only the button is attached here; text fields are attached per mode in updateViews.
		locker.attachToButtons(buttonJoinOrNext);

		textServer = contentView.findViewById(R.id.suggestionsServer);
		// Captured before any onParentFill call can change them.
		textServerOriginalLayoutParams = (LinearLayout.LayoutParams)textServer.getLayoutParams();
		textServerMarginLeft = textServer.getFieldMarginLeft();
		textServerMarginRight = textServer.getFieldMarginRight();
		textServer.setListener(this);
		if (anInterface != null) {
			List<String> serversList = anInterface.getServersList();
			// Suggestions are set only on a fresh creation with server selection enabled; they are
			// not set again when restoring.
			if (savedInstanceState == null && anInterface.isServerSelectionEnabled()) {
				textServer.setSuggestions(serversList);
			}
			// The loader starts only if the host has at least one server; onCreateLoader still
			// returns null while the field is empty.
			if (!serversList.isEmpty()) {
				getLoaderManager().initLoader(0, null, this);
			}
		}
		// Applies the mode to the views just found. Any earlier updateViews call returned early
		// because textServer was still null.
		updateViews();
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Preferences prefill the form only on a fresh creation; a stored conference number that
		// is null or 0 leaves the id field empty.
		if(savedInstanceState == null) {
			if(anInterface != null) {
				Long conferenceNumber = anInterface.loadConferenceNumberFromPreferences();
				if (conferenceNumber != null && conferenceNumber != 0 && textGid != null) {
					textGid.setText(String.valueOf(conferenceNumber));
				}
				String guestName = anInterface.loadGuestNameFromPreferences();
				if (guestName != null && textGuestName != null) {
					textGuestName.setText(guestName);
				}
			}
		}

		// With params, the only suggestion offered is the params server.
		if (params != null) {
			List<String> serversList = new ArrayList<>();
			serversList.add(params.getServer());
			textServer.setSuggestions(serversList);
		}
		// Applied after onCreateView so every view exists; the hint is looked up again from the
		// root view.
		applyCustomTypeface(
				TypefaceUtils.getCustomTypeface(getContext()),
				radioJoinAsGuest,
				this.radioJoinAsOrganizer,
				this.textGid,
				textGidPasscode,
				this.textGuestName,
				this.textOrganizerEmail,
				this.textOrganizerPassword,
				this.buttonCancel,
				this.buttonJoinOrNext,
				getView() == null ? null : (TextView) getView().findViewById(R.id.textHint)
		);
	}

	/**
	 * Does nothing when no custom typeface is available, and skips null views.
	 */
	private static void applyCustomTypeface(Typeface customTypeface, TextView... textViews) {
		if (customTypeface == null) {
			return;
		}
		for (TextView textView : textViews) {
			if (textView != null) {
				textView.setTypeface(customTypeface);
			}
		}
	}

	/**
	 * The check listeners are attached here, after any restore of the radio state, so restored or
	 * programmatic checks made during view creation do not call setMode.
	 */
	@Override
	public void onResume () {
		resumeTime = System.currentTimeMillis();
		radioJoinAsGuest.setOnCheckedChangeListener(this);
		radioJoinAsOrganizer.setOnCheckedChangeListener(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as an ordinal and read back by index in onCreate.
		outState.putInt(EXTRA_MODE, this.mode.ordinal());
	}

	/**
	 * Nulling the views makes the handlers that test textServer == null return without doing
	 * anything after the view is gone. The locker is released, and an open invalid-id alert is
	 * dismissed so it is not left behind.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.radioJoinAsOrganizer = null;
		this.radioJoinAsGuest = null;
		this.textServerOriginalLayoutParams = null;
		this.containerForm = null;
		this.textGidPasscode = null;
		this.textGid = null;
		this.textHint = null;
		this.textGuestName = null;
		this.textOrganizerPassword = null;
		this.textOrganizerEmail = null;
		this.buttonJoinOrNext = null;
		this.buttonCancel = null;
		this.textServer = null;
		this.progressContainerView = null;
		locker.detachFromButtons();
		locker.detachFromTextFields();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.anInterface = null;
	}

	/**
	 * The server field is visible only without params, and only when server selection is enabled
	 * or no host is attached. For example, with params it is GONE, and without params but with
	 * selection disabled it is also GONE.
	 */
	private int getServerFieldVisibility() {
		if (anInterface == null || anInterface.isServerSelectionEnabled()) {
			return params != null ? View.GONE : View.VISIBLE;
		} else {
			return  View.GONE;
		}
	}

	/**
	 * The event id comes from params when they exist, so the field is shown only without them.
	 */
	private int getEventIdFieldVisibility(){
		if(params != null){
			return View.GONE;
		} else {
			return View.VISIBLE;
		}
	}

	/**
	 * Redraws only on a real change. login's success callback assigns mode directly and so
	 * bypasses this redraw.
	 */
	private void setMode (Mode mode) {
		if (this.mode != mode) {
			this.mode = mode;
			updateViews();
		}
	}

	/**
	 * Returns early until onCreateView has found the views. It detaches the locker's fields first
	 * so the previous mode's fields stop gating the button.
	 */
	private void updateViews () {
		if (textServer == null) {
			return;
		}

		locker.detachFromTextFields();
		switch (mode) {
			case JOIN_AS_GUEST:
				applyVisibility(View.VISIBLE, radioJoinAsGuest, this.radioJoinAsOrganizer);
				applyVisibility(View.VISIBLE, textGuestName);
				applyVisibility(getEventIdFieldVisibility(), textGid);
				// INVISIBLE rather than GONE keeps the delimiter's space in the guest layout.
				applyVisibility(View.INVISIBLE, textFakeDelimiter);
				applyVisibility(getServerFieldVisibility(), textServer);
				applyVisibility(
						View.GONE,
						this.textOrganizerEmail,
						this.textOrganizerPassword,
						textGidPasscode
				);
				// With params the event id is not typed, so only the guest name is required.
				if(params != null){
					locker.attachToTextFields(textGuestName);
				}else{
					locker.attachToTextFields(textGid, textGuestName);
				}
				locker.setMinAllowedLength(1);
				// The server text is required only while the field is shown.
				if (getServerFieldVisibility() == View.VISIBLE) {
					locker.attachToTextFields(textServer.getTextField());
				}
				cleanEditText(textGidPasscode);
				requestFocusAndSelectAll(textGid);
				textHint.setText(R.string.joinEventViaId);
				break;
			// Credentials step. The event id field stays visible here when there are no params, so
			// it can be filled before logging in.
			case JOIN_AS_ORGANIZER_1:
				applyVisibility(View.VISIBLE, radioJoinAsGuest, this.radioJoinAsOrganizer);
				applyVisibility(View.VISIBLE, this.textOrganizerEmail, this.textOrganizerPassword);
				applyVisibility(getEventIdFieldVisibility(), textGid);
				applyVisibility(View.GONE, textFakeDelimiter);
				applyVisibility(getServerFieldVisibility(), textServer);
				applyVisibility(View.GONE, textGidPasscode, textGuestName);
				locker.attachToTextFields(this.textOrganizerEmail, this.textOrganizerPassword);
				locker.setMinAllowedLength(1);
				if (getServerFieldVisibility() == View.VISIBLE) {
					locker.attachToTextFields(textServer.getTextField());
                }
				cleanEditText(textGidPasscode);
				requestFocusAndSelectAll(this.textOrganizerEmail);
				this.textHint.setText(R.string.joinEventViaId);
				break;
			// Event-id-only step reached after login; the tabs and server are hidden and the hint
			// text changes.
			case JOIN_AS_ORGANIZER_2:
				applyVisibility(View.GONE, radioJoinAsGuest, this.radioJoinAsOrganizer);
				applyVisibility(View.VISIBLE, textGid);
				applyVisibility(
						View.GONE,
						this.textGuestName,
						this.textOrganizerEmail,
						this.textOrganizerPassword,
						this.textServer,
						textGidPasscode
				);
				locker.attachToTextFields(textGid);
				locker.setMinAllowedLength(1);
				if (getServerFieldVisibility() == View.VISIBLE) {
					locker.attachToTextFields(textServer.getTextField());
                }
				cleanEditText(textGidPasscode);
				requestFocusAndSelectAll(textGid);
				this.textHint.setText(R.string.joinEventViaIdEnter);
				break;
			// Both passcode modes share one layout. The passcode needs at least 4 characters, and
			// the server field is not attached.
			case JOIN_AS_GUEST_WITH_PASSCODE:
			case JOIN_AS_ORGANIZER_WITH_PASSCODE:
				applyVisibility(View.GONE, radioJoinAsGuest, this.radioJoinAsOrganizer);
				applyVisibility(View.VISIBLE, textGidPasscode);
				applyVisibility(
						View.GONE,
						textGid,
						this.textGuestName,
						this.textOrganizerEmail,
						this.textOrganizerPassword,
						this.textServer
				);
				locker.attachToTextFields(textGidPasscode);
				locker.setMinAllowedLength(4);
				requestFocusAndSelectAll(textGidPasscode);
				this.textHint.setText(R.string.enterPassword);
				break;
		}
		// Must run after the visibility changes above, since the chain is built only from visible
		// fields.
		updateTraverseOrder();
	}

	/**
	 * Null entries are skipped, so views that are not yet found or already released are harmless.
	 */
	private static void applyVisibility(int visibility, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	private static void applyText(int text, TextView view) {
		if (view != null) {
			view.setText(text);
		}
	}

	private static void cleanEditText(EditText editText) {
		if (editText != null) {
			editText.setText("");
		}
	}

	/**
	 * Also asks the input method to show the keyboard implicitly for the focused field.
	 */
	private void requestFocusAndSelectAll(EditText editText) {
		if (editText != null) {
			editText.requestFocus();
			editText.selectAll();
			((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Builds the keyboard chain from the fields that are visible and whose parent is visible, in a
	 * fixed order: id, passcode, email, password, guest name, then server. For guest mode without
	 * params and with the server shown, the chain is id → name → server: id and name get Next, and
	 * server gets Go and this listener.
	 */
	private void updateTraverseOrder () {
		EditText[] editTexts = {
				this.textGid,
				this.textGidPasscode,
				this.textOrganizerEmail,
				this.textOrganizerPassword,
				this.textGuestName,
				(this.textServer != null && this.textServer.getVisibility() == View.VISIBLE) ? this.textServer.getTextField() : null };
		final List<EditText> actualEditTexts = new ArrayList<>(editTexts.length);
		for (EditText editText : editTexts) {
		    if (editText != null && editText.getVisibility() == View.VISIBLE && ((View)editText.getParent()).getVisibility() == View.VISIBLE) {
				actualEditTexts.add(editText);
			}
		}
		for (int i = 0; i < actualEditTexts.size() - 1; ++i) {
			EditText actualEditText = actualEditTexts.get(i);
			actualEditText.setNextFocusDownId(actualEditTexts.get(i + 1).getId());
			actualEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			actualEditText.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
            // Clears the listener a field may have had when it was last in a previous mode, so
            // only the final field submits.
            actualEditText.setOnEditorActionListener(null);
		}
		EditText lastActualEditText = actualEditTexts.get(actualEditTexts.size() - 1);
		lastActualEditText.setNextFocusDownId(0);
		lastActualEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
		lastActualEditText.setImeActionLabel(getString(R.string.login_verb), EditorInfo.IME_ACTION_GO);
		lastActualEditText.setOnEditorActionListener(this);
	}

	/**
	 * Ignored once the host is detached or the view is destroyed.
	 */
	@Override
	public void onClick(View view) {
		if (anInterface == null) {
			return;
		}
		if (textServer == null) {
			return;
		}

		final int id = view.getId();
		switch (id) {
			case R.id.buttonLoginOrNext:
				performLoginOrFormSwitchToNext();
				break;
			case R.id.buttonCancel:
				performFormSwitchToPrevious();
				break;
		}
	}

	/**
	 * Always consumes back; leaving the form goes through the host's onCancel in
	 * performFormSwitchToPrevious.
	 */
	@Override
	public boolean onBack() {
		performFormSwitchToPrevious();
		return true;
	}

	/**
	 * The first forms cancel to the host. Organizer step 2 clears the password, logs off and
	 * returns to the credentials step. The passcode steps return to the previous step without
	 * params; with params there is no earlier step, so they cancel.
	 */
	private void performFormSwitchToPrevious() {
		switch (mode) {
		case JOIN_AS_ORGANIZER_1:
		case JOIN_AS_GUEST:
			anInterface.onCancel();
			break;
		case JOIN_AS_ORGANIZER_2:
			cleanEditText(this.textOrganizerPassword);
			logoff();
			setMode(Mode.JOIN_AS_ORGANIZER_1);
			break;
		case JOIN_AS_GUEST_WITH_PASSCODE:
			if (params == null) {
				setMode(Mode.JOIN_AS_GUEST);
			} else {
				anInterface.onCancel();
			}
			break;
		case JOIN_AS_ORGANIZER_WITH_PASSCODE:
			if (params == null) {
				setMode(Mode.JOIN_AS_ORGANIZER_2);
				break;
			} else {
				anInterface.onCancel();
			}
		}
	}

	/**
	 * Only the credentials step logs in first; every other mode goes straight to join.
	 */
	private void performLoginOrFormSwitchToNext() {
		switch (mode) {
		case JOIN_AS_ORGANIZER_1:
			login();
			break;
		case JOIN_AS_GUEST:
		case JOIN_AS_ORGANIZER_2:
		case JOIN_AS_GUEST_WITH_PASSCODE:
		case JOIN_AS_ORGANIZER_WITH_PASSCODE:
			join();
			break;
		}
	}

	// Permissions

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		// If the request code differs or the grants fail checkGrantResults, nothing happens and
		// the user stays on the form.
		if (requestCode == REQUEST_CODE_FOR_PERMISSIONS && PermissionUtils.checkGrantResults(grantResult)) {
			getSessionInfoAndJoin();
		}
	}

	// Etc.

	private static void logoff () {
		final Api api = Locator.locate(Api.class);
		api.logoff(true);
	}

	/**
	 * Logs the organizer in. The server comes from the field when it is shown, otherwise from the
	 * host's first server. The server is validated, and on success the join continues.
	 */
	private void login () {
		if (textServer == null) {
			return;
		}
		final String server;
		if (this.getServerFieldVisibility() == View.VISIBLE) {
			server = Strings.indemnify(this.textServer.getValue()).trim();
		} else {
			if (this.anInterface != null) {
				List<String> serversList = this.anInterface.getServersList();
				server = serversList.get(0);
			} else {
				server = null;
			}
		}
		final String email;
		final String password;
		try {
			Validator.validate(server, R.string.server, Validator.TYPE_SERVER);
		} catch (final ValidationException e) {
			Validator.showAlert(getActivity(), e);
			return;
		}
		// The email is trimmed, but the password is kept exactly as typed, since spaces in it may
		// matter.
		email = Strings.indemnify(this.textOrganizerEmail).trim();
		password = Strings.indemnify(this.textOrganizerPassword);
		final Api api = Locator.locate(Api.class);
		final RegisteredUserCredentials credentials = new RegisteredUserCredentials(api, email, password, server);
		// ApiLoginSimplifier drives the progress overlay through onProgress and reports the
		// outcome through onLoginFinished.
		new ApiLoginSimplifier().login(credentials, new ApiLoginSimplifier.Interface() {

			@Override
			public void onProgress (boolean progress) {
				if (progressContainerView != null) {
					progressContainerView.setProgress(progress);
				}
			}

			@Override
			public void onLoginFinished (boolean success) {
				if (success) {
					// Set directly rather than through setMode, so the form is not redrawn and
					// join uses the event id already typed on the credentials form.
					mode = Mode.JOIN_AS_ORGANIZER_2;
					join();
				}
			}

			@Override
			public Context getContext () {
				return getActivity();
			}
		});
	}

	/**
	 * If every permission is held, the join proceeds. Otherwise the first of camera, audio and
	 * phone state that needs a rationale is handed to the host, and nothing more happens here. If
	 * none needs a rationale, all three are requested and the result arrives in
	 * onRequestPermissionsResult.
	 */
	private void join () {
		Log.d("LOGIN_BUG", "join()");
		if (PermissionUtils.checkPermissions(getContext(), REQUIRED_PERMISSIONS_FOR_JOIN)) {
			getSessionInfoAndJoin();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
			if (anInterface != null) {
				anInterface.showPermissionRationale(Manifest.permission.CAMERA, false);
			}
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
			if (anInterface != null) {
				anInterface.showPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
			}
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
			if (anInterface != null) {
				anInterface.showPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
			}
		} else {
			requestPermissions(REQUIRED_PERMISSIONS_FOR_JOIN, REQUEST_CODE_FOR_PERMISSIONS);
		}
	}

	/**
	 * An empty server field falls back to the host's first server; for example, a hidden field
	 * with servers ["a", "b"] uses "a". A guest without a name stops silently. The passcode modes
	 * validate the passcode and show an alert on failure. JOIN_AS_ORGANIZER_1 matches no case, so
	 * it never reaches joinFinal.
	 */
	private void getSessionInfoAndJoin() {
		if (textServer == null) {
			return;
		}

		final String guestName = Strings.indemnify(textGuestName).trim();
		final String gidPasscode = Strings.indemnify(textGidPasscode).trim();
		final String fieldServer = Strings.indemnify(this.textServer.getValue()).trim();
		final String server;
		if (fieldServer.isEmpty() && anInterface != null && !anInterface.getServersList().isEmpty()) {
			server = anInterface.getServersList().get(0);
		} else {
			server = fieldServer;
		}
		// The guest name is only entered (and required) when joining as a guest
		if (guestName.isEmpty() && (mode == Mode.JOIN_AS_GUEST || mode == Mode.JOIN_AS_GUEST_WITH_PASSCODE)) {
			return;
		}

		switch (mode) {
			case JOIN_AS_ORGANIZER_2:
			case JOIN_AS_GUEST:
				joinFinal(server, gidPasscode);
				break;
			case JOIN_AS_ORGANIZER_WITH_PASSCODE:
			case JOIN_AS_GUEST_WITH_PASSCODE:
				try {
					Validator.validate(
							gidPasscode,
							R.string.password,
							Validator.TYPE_GID_PASSWORD
					);
				} catch (final ValidationException e) {
					Validator.showAlert(getActivity(), e);
					return;
				}
				joinFinal(server, gidPasscode);
				break;
		}
	}

	// OnEditorActionListener

	@Override
	public boolean onEditorAction (final TextView view, final int actionId, final KeyEvent event) {
		// A soft keyboard action or a key down, whatever its id, submits. Only the last field in
		// the chain has this listener.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			performLoginOrFormSwitchToNext();
		}
		// Returning true consumes the action, including the key-up that follows a handled
		// key-down.
		return true;
	}

	// OnCheckedChangeListener

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

		// Only the newly checked button acts; the matching uncheck of the other button is ignored,
		// so one tab switch causes one setMode.
		if (b) {
			final int id = compoundButton.getId();
			switch (id) {
				case R.id.radioJoinAsGuest:
					setMode(Mode.JOIN_AS_GUEST);
					break;
				case R.id.radioJoinAsOrganizer:
					setMode(Mode.JOIN_AS_ORGANIZER_1);
					break;
			}
		}
	}

	// LoaderManager.LoaderCallbacks

	@Override
	public Loader<UserSessionInfoDTO> onCreateLoader (final int id, final Bundle args) {
		// No loader is created while the server field is empty or the view is gone.
		if (textServer != null && Strings.isNotNullOrEmpty(textServer.getValue())) {
			return new JoinInfoLoader(getActivity(), this.textServer.getValue());
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<UserSessionInfoDTO> loader, UserSessionInfoDTO userSessionInfoDTO) {
		// The result itself is not used. The redraw is skipped while the server field has focus,
		// because updateViews moves focus and would interrupt typing.
		if (textServer != null && !textServer.getTextField().hasFocus()) {
			updateViews();
		}
	}

	@Override
	public void onLoaderReset(Loader<UserSessionInfoDTO> loader) {
	}

	// SuggestionListView.Listener

	public void onTextChanged (String text) {
		// Each edit restarts loader 0, so only the query for the latest text delivers a result.
		// initLoader covers the case where no loader was started in onCreateView.
		LoaderManager loaderManager = getLoaderManager();
		Loader loader = (Loader)loaderManager.getLoader(0);
		if (loader != null) {
			loaderManager.restartLoader(0, null, this);
		} else {
			loaderManager.initLoader(0, null, this);
		}
	}

	// Lets the server field take the whole form while filling, hiding the other fields
	public void onParentFill (final boolean fill) {

		// The transition runs over containerProgress for 200 ms. The container background is
		// removed when filling starts and restored when unfilling ends.
		if (canAnimate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final AutoTransition autoTransition = new AutoTransition();
			autoTransition.setDuration(200);
			autoTransition.addListener(new Transition.TransitionListener() {

				@Override
				public void onTransitionStart (Transition transition) {
					if (fill && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getActivity().findViewById(R.id.enterViaIdFormContainer).setBackground(null);
					}
				}

				@Override
				public void onTransitionEnd (Transition transition) {
					if (!fill && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						getActivity().findViewById(R.id.enterViaIdFormContainer).setBackgroundResource(R.drawable.img_login_tabs_border);
					}
				}

				@Override
				public void onTransitionCancel (Transition transition) {
				}

				@Override
				public void onTransitionPause (Transition transition) {
				}

				@Override
				public void onTransitionResume (Transition transition) {
				}
			});
			TransitionManager.beginDelayedTransition((ViewGroup)getActivity().findViewById(R.id.containerProgress), autoTransition);
		}
		// Every form control, the hint, the version text and the logo are hidden while filling and
		// all shown again when unfilling.
		applyVisibility(
				fill ? View.GONE : View.VISIBLE,
				this.textGid,
				this.textGidPasscode,
				this.textGuestName,
				this.textOrganizerEmail,
				this.textOrganizerPassword,
				this.buttonCancel,
				this.buttonJoinOrNext,
				getView().findViewById(R.id.textHint),
				getActivity().findViewById(R.id.textVersion),
				getActivity().findViewById(R.id.brandingLogo));
		applyVisibility(!fill ? View.VISIBLE : View.GONE, getView().findViewById(R.id.containerSegmentedRadio));
		if (!fill) {
			// Needed because the blanket VISIBLE above shows fields that the current mode hides.
			updateViews();
		}
		final int serverMarginLeft;
		final int serverMarginRight;
		final LinearLayout.LayoutParams serverLayoutParams;
		if (fill) {
			// The margin is 16 times the getPixelsInDip value, and the top margin is half of it: a
			// value of 2.0 gives 32 px on each side and 16 px on top.
			serverMarginLeft = (int)((AndroidUtils.getPixelsInDip(getActivity())) * 16);
			serverMarginRight = serverMarginLeft;
			serverLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			serverLayoutParams.topMargin = serverMarginLeft / 2;
		} else {
			serverMarginLeft = this.textServerMarginLeft;
			serverMarginRight = this.textServerMarginRight;
			serverLayoutParams = this.textServerOriginalLayoutParams;
		}
		this.textServer.setFieldMargins(serverMarginLeft, serverMarginRight);
		this.textServer.setLayoutParams(serverLayoutParams);
		// The parent relayout applies the new margins and layout params at once.
		this.textServer.getParent().requestLayout();

		// The keyboard is hidden while the server field fills the form.
		if (fill) {
			((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textServer.getWindowToken(), 0);
		}
	}

	// Joining

	private void joinFinal (final String server, final String gidPasscode) {
		// The receiver is chosen from params or the mode. The event id is passed as typed, without
		// trimming, and the server and passcode are carried into the success handlers.
		getSessionInfoReceiver(Strings.indemnify(textGid), server).getSessionInfo(new SessionInfoCallbacks() {

            @Override
            public void onSuccess(SessionInfo sessionInfo) {
                // The mode at the time of the response decides which path runs: guest modes go to
                // the guest path, all others to the organizer path.
                if (mode == Mode.JOIN_AS_GUEST || mode == Mode.JOIN_AS_GUEST_WITH_PASSCODE) {
                    processGuestSessionInfo(sessionInfo, server, gidPasscode);
                } else {
                    processOrganizerSessionInfo(sessionInfo, server, gidPasscode);
                }
            }

			@Override
			public void onReceivingStarted () {
				if (progressContainerView != null) {
					progressContainerView.setProgress(true);
				}
			}

			@Override
			public void onReceivingCompleted () {
				if (progressContainerView != null) {
					progressContainerView.setProgress(false);
				}
			}

			@Override
			public void onServerValidationError (ValidationException e) {
				Validator.showAlert(getActivity(), e);
			}

			@Override
			public void onConferenceIdValidationError () {
				showIncorrectGidAlert();
			}

			@Override
			public void onApiError(ApiException e) {
				final ApiExceptionAlertBuilder b = new ApiExceptionAlertBuilder(getActivity(), e);
				b.show();
			}
		});
	}

	/**
	 * True once more than MIN_TIME_BEFORE_ANIMATION_MS has passed since the last onResume.
	 */
	private boolean canAnimate () {
		long currentTime = System.currentTimeMillis();
		return currentTime - resumeTime > MIN_TIME_BEFORE_ANIMATION_MS;
	}

	/**
	 * Only the invalid-id alert is kept, so onDestroyView can dismiss it.
	 */
	private AlertDialog alertDialog;
	private void showIncorrectGidAlert(){
		final AlertDialog.Builder b = AlertDialogsHelper.createBuilder(getActivity());
		b.setMessage(R.string.invalidGidMessage);
		b.setPositiveButton(R.string.ok, null);
		alertDialog = b.show();
	}

	/**
	 * Params win regardless of mode. Otherwise the guest modes use the guest receiver and the
	 * organizer step 2 and passcode modes use the organizer receiver. getSessionInfoAndJoin never
	 * sends JOIN_AS_ORGANIZER_1 here, so the throwing branch is not reached from the calls shown.
	 */
	private SessionInfoReceiverBase getSessionInfoReceiver(String gid, String server) {
		if (params != null) {
			return new SessionInfoFromParamsReceiver(params);
		}

		switch (mode) {
			case JOIN_AS_GUEST:
			case JOIN_AS_GUEST_WITH_PASSCODE:
				return new SessionInfoGuestReceiver(gid, server);

			case JOIN_AS_ORGANIZER_2:
			case JOIN_AS_ORGANIZER_WITH_PASSCODE:
				return new SessionInfoOrganizerReceiver(gid, server);

			default:
				throw new UnsupportedOperationException("This mode is not supported: " + mode);
		}
	}

	/**
	 * A null passcode flag counts as not required. The first response that requires a passcode
	 * switches to the passcode mode for the user to fill in; the next join from that mode goes
	 * through with the entered passcode. The guest name is read again from the field.
	 */
	private void processGuestSessionInfo(SessionInfo sessionInfo, String server, String gidPasscode) {
		final boolean needAskPasscode = sessionInfo.isPasscodeRequired() != null &&
				sessionInfo.isPasscodeRequired() &&
				mode != Mode.JOIN_AS_GUEST_WITH_PASSCODE;
		if (needAskPasscode) {
			setMode(Mode.JOIN_AS_GUEST_WITH_PASSCODE);
		} else {
			final String guestName = Strings.indemnify(textGuestName).trim();

			if (anInterface != null) {
				anInterface.onJoinWithGid(sessionInfo.getConferenceSessionId(), sessionInfo.getConferenceSystemToken(), server, guestName, gidPasscode);
			}
		}
	}

	/**
	 * Same flow as the guest path, but it ends with the organizer's trimmed email and untrimmed
	 * password.
	 */
	private void processOrganizerSessionInfo(SessionInfo sessionInfo, String server, String gidPasscode) {
		final boolean needAskPasscode = sessionInfo.isPasscodeRequired() != null &&
				sessionInfo.isPasscodeRequired() &&
				mode != Mode.JOIN_AS_ORGANIZER_WITH_PASSCODE;
		if (needAskPasscode) {
			setMode(Mode.JOIN_AS_ORGANIZER_WITH_PASSCODE);
		} else {
			final String email = Strings.indemnify(textOrganizerEmail).trim();
			final String password = Strings.indemnify(textOrganizerPassword);

			if (anInterface != null) {
				anInterface.onJoinWithGid(sessionInfo.getConferenceSessionId(), sessionInfo.getConferenceSystemToken(), server, email, password, gidPasscode);
			}
		}
	}
}
