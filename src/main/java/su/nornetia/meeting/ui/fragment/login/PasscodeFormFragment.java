/*
 * Asks for a conference passcode when needed and then joins with credentials from the host
 * activity. Once the activity is created, a loader uses the host's join value and user type to ask
 * the server whether the session needs a passcode; progress stays visible until it answers. If a
 * passcode is needed, the passcode fields are revealed. Otherwise credentials built with a null
 * passcode go straight to joinWithCredentials. A typed passcode is validated, prepared for the
 * join on a background AsyncTask, then stored and passed to joinWithCredentials.
 * joinWithCredentials joins only after camera, microphone and phone-state permissions are all
 * granted, and re-enters after a permission request.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfo;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.ui.fragment.login.joinEventByUri.JoinWithUriActivity;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.TypefaceUtils;

public class PasscodeFormFragment
        extends Fragment
        implements TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<Pair<Boolean, ApiException>> {

    /**
     * All three must be granted before joining; the order also sets which rationale is shown
     * first.
     */
    private static final String[] REQUIRED_PERMISSIONS_FOR_JOIN = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own
     * request.
     */
    private static final int REQUEST_CODE_FOR_PERMISSIONS = 1;

    private EditText editTextPasscode;
    private View passcodeViewsContainer;
    private Interface anInterface;
    private ProgressContainerView progressContainerView;
    private Button joinButton;
    /**
     * Set either from the loader result (no passcode needed) or by a successful BindTicketTask. It
     * is read by joinWithCredentials, including after a permission round trip.
     */
    private ApiCredentials credentials;

    private final ButtonLocker buttonLocker = new ButtonLocker();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement Interface.
        anInterface = (Interface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_with_uri_passcode, container, false);
        passcodeViewsContainer = view.findViewById(R.id.containerPasscode);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        if (progressContainerView != null) {
            progressContainerView.setCustomProgressView(new HexagonLoadingView(getContext()));
            // Shown at once because the passcode-info loader starts in onActivityCreated;
            // onLoadFinished hides it.
            progressContainerView.setProgress(true, false);
        }

        editTextPasscode = (EditText) view.findViewById(R.id.textPasscode);
        editTextPasscode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only, and masked as they are typed.
        editTextPasscode.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editTextPasscode.setImeOptions(EditorInfo.IME_ACTION_GO);
        editTextPasscode.setOnEditorActionListener(this);
        buttonLocker.attachToTextFields(editTextPasscode);
        buttonLocker.setMinAllowedLength(4);

        joinButton = (Button)view.findViewById(R.id.buttonJoinWithPasscode);
        joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boolean result of checkPasscode matters only for editor actions and is
                // ignored here.
                checkPasscode();
            }
        });
        buttonLocker.attachToButtons(joinButton);

        Button buttonBack = (Button) view.findViewById(R.id.buttonBackToTicket);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (anInterface != null) {
                    anInterface.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Typeface customTypeface = TypefaceUtils.getCustomTypeface(getContext());
        applyCustomTypeface(
                customTypeface,
                editTextPasscode,
                joinButton,
                (getView() == null) ? null : (TextView) getView().findViewById(R.id.labelGidPasscodeNeeded),
                (getView() == null) ? null : (TextView) getView().findViewById(R.id.buttonBackToTicket)
        );
    }

    /**
     * A null typeface leaves every view unchanged; null views are skipped.
     */
    private static void applyCustomTypeface(Typeface typeface, TextView... views) {
        if (typeface != null) {
            for (TextView tv : views) {
                if (tv != null) {
                    tv.setTypeface(typeface);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager lm = getLoaderManager();
        if (lm != null) {
            // initLoader reuses an existing loader with id 0 and redelivers its last result, so
            // recreating the view does not query the server again.
            lm.initLoader(0, getArguments(), this);
        }
    }

    @Override
    public Loader<Pair<Boolean, ApiException>> onCreateLoader(int id, Bundle args) {
        if (anInterface != null) {
            // The loader takes the join value and user type from the host at creation time.
            return new PasscodeInfoLoader(getContext(), anInterface.getJoin(), anInterface.getUserType());
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Pair<Boolean, ApiException>> loader, Pair<Boolean, ApiException> data) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(false);
        }
        // Three outcomes: (true, null) reveals the passcode fields, (false, null) joins with no
        // passcode, and a result carrying an exception shows an alert.
        if (data.first != null && data.second == null) {
            if (data.first) {
                requestPasscode();
            } else {
                if (anInterface != null) {
                    // Null is passed because this session needs no passcode.
                    credentials = anInterface.getCredentialsForPasscodeCheck(null);
                    joinWithCredentials();
                }
            }
        } else {
            ApiExceptionAlertBuilder b = new ApiExceptionAlertBuilder(getActivity(), data.second);
            b.show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<Boolean, ApiException>> loader) {

    }

    private void requestPasscode() {
        if (passcodeViewsContainer != null) {
            passcodeViewsContainer.setVisibility(View.VISIBLE);
        }
        // Focuses the now-visible field and raises the keyboard so the user can type immediately.
        requestFocusAndSelectAll(editTextPasscode);
    }

    private void requestFocusAndSelectAll(EditText et) {
        if (et != null) {
            et.requestFocus();
            et.selectAll();
            // Needs a non-null activity; callers reach this only while the view exists.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        buttonLocker.detachFromTextFields();
        buttonLocker.detachFromButtons();
        editTextPasscode = null;
        passcodeViewsContainer = null;
        progressContainerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so task and loader results that arrive later skip every host call.
        anInterface = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A key up after a handled key down is consumed without a second check. Returns false
        // when validation fails, leaving the event to default handling.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        return checkPasscode();
    }

    private boolean checkPasscode() {
        // Validation failure shows an alert and returns false, so an editor action is left to
        // default handling.
        String passcode = Strings.indemnify(editTextPasscode).trim();
        try {
            Validator.validate(passcode, R.string.password, Validator.TYPE_GID_PASSWORD);
        } catch (ValidationException ve) {
            Validator.showAlert(getActivity(), ve);
            return false;
        }
        hideKbd();
        if (anInterface != null) {
            // The host turns the typed passcode into credentials, and the task prepares them off
            // the main thread.
            ApiCredentials apiCredentials = anInterface.getCredentialsForPasscodeCheck(passcode);
            BindTicketTask bindTicketTask = new BindTicketTask(apiCredentials);
            bindTicketTask.execute();
        }
        return true;
    }

    private void hideKbd() {
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) Locator.locate(Application.class).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs prepareForJoin on a background thread and returns any ApiException instead of throwing
     * it, so onPostExecute can show it on the main thread. A null result means success.
     */
    private class BindTicketTask extends AsyncTask<Void, Void, ApiException> {

        private final ApiCredentials credentials;

        BindTicketTask(ApiCredentials credentials) {
            this.credentials = credentials;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (joinButton != null) {
                // Disabled while the task runs and re-enabled in onPostExecute, unless the
                // fragment has lost its activity by then.
                joinButton.setEnabled(false);
            }
            if (progressContainerView != null) {
                progressContainerView.setProgress(true);
            }
        }

        @Override
        protected ApiException doInBackground(Void... params) {
            try {
                if (credentials != null) {
                    credentials.prepareForJoin(credentials.getConferenceSessionId());
                } else {
                    // Null credentials are reported through the same alert path as a server error.
                    throw new ApiException(new ApiError(1, true, R.string.unknownErrorOccurred));
                }
                return null;
            } catch (ApiException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(ApiException result) {
            // If the activity is gone, the result is dropped and the progress and button are left
            // as they are.
            if (getActivity() == null) {
                return;
            }
            if (progressContainerView != null) {
                progressContainerView.setProgress(false);
            }
            if (joinButton != null) {
                joinButton.setEnabled(true);
            }
            if (result != null) {
                new ApiExceptionAlertBuilder(getActivity(), result).show();
            } else {
                // Only credentials that passed prepareForJoin are kept for joinWithCredentials and
                // any later permission callback.
                PasscodeFormFragment.this.credentials = credentials;
                joinWithCredentials();
            }
        }
    }

    /**
     * Joins only when all permissions are granted. Otherwise it asks the host for a rationale for
     * the first permission, in array order, that Android says needs one, or else requests all
     * three. For example, camera granted and microphone denied with rationale gives
     * showPermissionRationale(RECORD_AUDIO, true).
     */
    private void joinWithCredentials() {
        if (PermissionUtils.checkPermissions(PasscodeFormFragment.this.getContext(), REQUIRED_PERMISSIONS_FOR_JOIN)) {
            if (credentials != null && anInterface != null) {
                anInterface.join(credentials);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(PasscodeFormFragment.this.getActivity(), Manifest.permission.CAMERA)) {
            if (anInterface != null) {
                anInterface.showPermissionRationale(Manifest.permission.CAMERA, true);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(PasscodeFormFragment.this.getActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (anInterface != null) {
                anInterface.showPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(PasscodeFormFragment.this.getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            if (anInterface != null) {
                anInterface.showPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
            }
        } else {
            // Requests the whole set even if some are already granted; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(REQUIRED_PERMISSIONS_FOR_JOIN, REQUEST_CODE_FOR_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_FOR_PERMISSIONS) {
            // Re-runs the whole check only once every required permission is granted, so a
            // denial does not re-issue the request.
            if (PermissionUtils.checkPermissions(getContext(), REQUIRED_PERMISSIONS_FOR_JOIN)) {
                joinWithCredentials();
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment. It picks the service by user type:
     * REGISTERED_USER uses the conference service and any other type uses the login service.
     */
    public static class PasscodeInfoLoader extends NewThreadLoader<Pair<Boolean, ApiException>> {

        private final String ticketToken;
        private final JoinWithUriActivity.UserType userType;

        PasscodeInfoLoader(Context ctx, String ticketToken, JoinWithUriActivity.UserType userType) {
            super(ctx);
            this.userType = userType;
            this.ticketToken = ticketToken;
        }

        @Override
        protected Pair<Boolean, ApiException> loadInBackground(int id) throws InterruptedException {
            try {
                switch (userType) {
                    case REGISTERED_USER: {
                        GetConferenceSessionInfo request = new GetConferenceSessionInfo(ticketToken);
                        MobileConferenceSessionInfoDTO response = Locator.locate(Api.class).getConferenceService().getConferenceSessionInfo(request).mReturn;
                        return new Pair<Boolean, ApiException>(response.mIsPasscodeRequired, null);
                    }
                    default: {
                        // Fully qualified because the login-service DTOs share simple names with
                        // the imported conference-service ones.
                        su.nornetia.meeting.soap.login.dto.GetConferenceSessionInfo request = new su.nornetia.meeting.soap.login.dto.GetConferenceSessionInfo(ticketToken);
                        su.nornetia.meeting.soap.login.dto.MobileConferenceSessionInfoDTO response = Locator.locate(Api.class).getLoginService().getConferenceSessionInfo(request).mReturn;
                        return new Pair<Boolean, ApiException>(response.mIsPasscodeRequired, null);
                    }
                }
            } catch (ApiException e) {
                // An ApiException becomes (null, e), which onLoadFinished turns into an alert;
                // other exceptions are not caught here.
                return new Pair<Boolean, ApiException>(null, e);
            }
        }
    }

    /**
     * Callbacks the hosting activity supplies: the join value and user type for the loader,
     * building credentials, showing a rationale, joining and cancelling.
     */
    public interface Interface {
        String getJoin();
        JoinWithUriActivity.UserType getUserType();
        ApiCredentials getCredentialsForPasscodeCheck(String passcode);
        void showPermissionRationale(String permission, boolean shouldConfirm);
        void join(ApiCredentials credentials);
        void onCancel();
    }
}
