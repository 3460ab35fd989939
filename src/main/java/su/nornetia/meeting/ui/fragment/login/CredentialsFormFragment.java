/*
 * Login form with login and password fields and an optional server picker. The host activity must
 * implement Interface, which onAttach casts to. That host supplies the visibility flags, the
 * initial values and the server list, and it receives the login, register, recover and cancel
 * actions. Views are wired in onCreateView, filled from the host only on the first resume after a
 * fresh creation, and released in onDestroyView. The host reference is cleared in onDetach. Login
 * runs from the button or the keyboard Go action and validates the server before calling the host.
 * When the suggestion list reports that it fills its parent, the other views are hidden and the
 * server view expands.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.ui.view.SuggestionListView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Strings;

/**
 * Common form for login & register
 */
public class CredentialsFormFragment extends Fragment implements SuggestionListView.Listener,
        TextView.OnEditorActionListener {

    /**
     * onParentFill animates only when more than 500 ms have passed since the last resume, so
     * layout changes made right after resume appear without a transition.
     */
    private static final long MIN_TIME_BEFORE_ANIMATION_MS = 500;
    private EditText textLogin;
    private EditText textPassword;
    private SuggestionListView textServer;
    private TextView textHeader;
    /**
     * Attached to both text fields and the login button in onCreateView, and detached in
     * onDestroyView.
     */
    private final ButtonLocker buttonLocker = new ButtonLocker();
    /**
     * Null before onAttach and after onDetach, so every use checks it first.
     */
    private Interface callbacks;
    /**
     * True only when the view was created without saved state. onResume fills the initial values
     * once, so restored input is not overwritten.
     */
    private boolean isFirstLaunch;
    /**
     * Time of the last onResume, read by canAnimate.
     */
    private long resumeTime;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement Interface.
        callbacks = (Interface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_login_as_organizer, container, false);
        isFirstLaunch = savedInstanceState == null;
        // Tapping the empty form area closes the server suggestion list.
        fragmentRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textServer != null) {
                    textServer.dismissSuggestionsList();
                }
            }
        });
        textHeader = (TextView) fragmentRootLayout.findViewById(R.id.textLoginAsOrganizer);
        textLogin = (EditText) fragmentRootLayout.findViewById(R.id.editTextLogin);
        textPassword = (EditText) fragmentRootLayout.findViewById(R.id.editTextPassword);
        textServer = (SuggestionListView) fragmentRootLayout.findViewById(R.id.suggestionsServer);
        // With no host, each optional control is hidden. Server and Cancel use GONE, which removes
        // them from the layout, while Register and Recover use INVISIBLE, which keeps their space.
        textServer.setVisibility((callbacks != null && callbacks.isServerSelectionEnabled()) ? View.VISIBLE : View.GONE);
        textServer.setListener(this);
        Button buttonLogin = (Button) fragmentRootLayout.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });
        Button buttonRegister = (Button) fragmentRootLayout.findViewById(R.id.buttonRegister);
        buttonRegister.setVisibility((callbacks != null && callbacks.isRegisterEnabled()) ? View.VISIBLE : View.INVISIBLE);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    try {
                        // The server is validated before the host is called. On failure an alert
                        // is shown and onRegister is not called.
                        String server = Strings.indemnify(textServer.getValue());
                        Validator.validate(server, R.string.server, Validator.TYPE_SERVER);
                        callbacks.onRegister(server);
                    } catch (ValidationException exc) {
                        Validator.showAlert(getActivity(), exc);
                    }
                }
            }
        });
        Button buttonRecoverPassword = (Button) fragmentRootLayout.findViewById(R.id.buttonRecoverPassword);
        buttonRecoverPassword.setVisibility((callbacks != null && callbacks.isPasswordRecoveryEnabled()) ? View.VISIBLE : View.INVISIBLE);
        buttonRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    try {
                        String server = Strings.indemnify(textServer.getValue());
                        Validator.validate(server, R.string.server, Validator.TYPE_SERVER);
                        // Recovery passes the current login text together with the validated
                        // server.
                        callbacks.onRecoverPassword(Strings.indemnify(textLogin), server);
                    } catch (ValidationException exc) {
                        Validator.showAlert(getActivity(), exc);
                    }
                }
            }
        });
        Button buttonCancel = (Button) fragmentRootLayout.findViewById(R.id.buttonCancel);
        buttonCancel.setVisibility((callbacks != null && callbacks.isCancelEnabled()) ? View.VISIBLE : View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onCancel();
                }
            }
        });

        buttonLocker.attachToTextFields(textLogin, textPassword);
        buttonLocker.attachToButtons(buttonLogin);

        // Focus moves from login to password, then to the server field when it is shown.
        textLogin.setNextFocusForwardId(textPassword.getId());
        textLogin.setNextFocusDownId(textPassword.getId());
        // The Go action and its "login" label go on the last visible field: the server field when
        // selection is enabled, otherwise the password field.
        if (callbacks != null && callbacks.isServerSelectionEnabled()) {
            textPassword.setNextFocusForwardId(textServer.getId());
            textPassword.setNextFocusDownId(textServer.getId());
            textServer.getTextField().setImeOptions(EditorInfo.IME_ACTION_GO);
            textServer.getTextField().setImeActionLabel(getString(R.string.login_verb), EditorInfo.IME_ACTION_GO);
            textServer.getTextField().setOnEditorActionListener(this);
        } else {
            textPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
            textPassword.setImeActionLabel(getString(R.string.login_verb), EditorInfo.IME_ACTION_GO);
            textPassword.setOnEditorActionListener(this);
        }
        return fragmentRootLayout;
    }

    @Override
    public void onResume() {
        // Recorded on every resume, so the animation delay restarts each time the fragment
        // returns.
        resumeTime = System.currentTimeMillis();
        super.onResume();
        // The view checks guard against a resume that happens without a created view.
        if (isFirstLaunch && callbacks != null && textLogin != null && textPassword != null && textServer != null) {
            textLogin.setText(callbacks.getInitialLogin());
            textPassword.setText(callbacks.getInitialPassword());
            textServer.setSuggestions(callbacks.getServersList());
            isFirstLaunch = false;
        }
        // Every resume focuses the login field, selects its text and asks for the soft keyboard
        // implicitly.
        requestFocusAndSelectAll(textLogin);
    }

    private void requestFocusAndSelectAll(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.selectAll();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are dropped with the view hierarchy. performLogin and the root click listener
        // check for null because of this.
        buttonLocker.detachFromButtons();
        buttonLocker.detachFromTextFields();
        textPassword = null;
        textLogin = null;
        textServer = null;
        textHeader = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Called by the suggestion list. When isFilled is true, the version text and every sibling of
     * the server view are hidden, the server view takes MATCH_PARENT height and the keyboard is
     * hidden. When false, those views are shown again and the height returns to WRAP_CONTENT.
     */
    @Override
    public void onParentFill(boolean isFilled) {
        int otherViewsVisibility = (isFilled ? View.GONE : View.VISIBLE);
        if (canAnimate()) {
            // This transition API exists only on KitKat and later. On older versions the change is
            // applied without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(R.id.containerProgress));
            }
        }
        getActivity().findViewById(R.id.textVersion).setVisibility(otherViewsVisibility);
        ViewGroup parent = (ViewGroup) textServer.getParent();
        for (int i = 0; i < parent.getChildCount(); ++i) {
            if (parent.getChildAt(i) != textServer) {
                parent.getChildAt(i).setVisibility(otherViewsVisibility);
            }
        }

        ViewGroup.LayoutParams params = textServer.getLayoutParams();
        params.height = (isFilled ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        // Requesting layout on the parent applies the changed height.
        textServer.getParent().requestLayout();
        if (isFilled) {
            InputMethodManager mgr =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(
                    textServer.getWindowToken(),
                    0
            );
        }
    }

    private boolean canAnimate() {
        return System.currentTimeMillis() - resumeTime > MIN_TIME_BEFORE_ANIMATION_MS;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        performLogin();
        return true;
    }

    private void performLogin() {
        if (callbacks != null && textLogin != null && textPassword != null && textServer != null) {
            // Login and server are trimmed, but the password is passed untrimmed, so its
            // surrounding spaces are kept.
            String login = Strings.indemnify(textLogin).trim();
            String server = textServer.getValue().trim();
            try {
                Validator.validate(server, R.string.server, Validator.TYPE_SERVER);
                callbacks.login(login, Strings.indemnify(textPassword), server);
            } catch (ValidationException exc) {
                Validator.showAlert(getActivity(), exc);
            }
        }
    }

    /**
     * Contract the host activity implements. The serverWebBase arguments always carry a server
     * value that has passed validation.
     */
    public interface Interface {
        void onCancel();

        void onRegister(String serverWebBase);

        void onRecoverPassword(String login, String serverWebBase);

        void login(String login, String password, String serverWebBase);

        boolean isRegisterEnabled();

        boolean isPasswordRecoveryEnabled();

        boolean isCancelEnabled();

        boolean isServerSelectionEnabled();

        List<String> getServersList();

        String getInitialLogin();

        String getInitialPassword();
    }
}
