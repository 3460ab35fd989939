/*
 * Shows a form where a guest types a display name, prefilled by the host activity, and logs in
 * with credentials the host builds from that name. The host activity must implement the nested
 * Interface, because onAttach casts the context to it. The login button and the keyboard Go action
 * both call login. login hides the keyboard, shows progress and runs ApiLoginSimplifier; when that
 * succeeds, it asks the host to check the passcode and join. View references are cleared in
 * onDestroyView and the host in onDestroy, so callbacks that arrive later check each one for null.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import su.nornetia.meeting.api.ApiLoginSimplifier;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.ui.view.HexagonLoadingView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.TypefaceUtils;

public class GuestNameFormFragment
        extends Fragment
        implements TextView.OnEditorActionListener {

    /**
     * A single simplifier per fragment instance serves every login attempt made from this form.
     */
    private final ApiLoginSimplifier apiLoginSimplifier = new ApiLoginSimplifier();
    private EditText editTextName;
    private Interface anInterface;
    private ProgressContainerView progressContainerView;

    /**
     * Attached to the name field and login button in onCreateView and detached in onDestroyView;
     * keep the attach and detach calls paired when the view is recreated.
     */
    private final ButtonLocker buttonLocker = new ButtonLocker();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement Interface.
        anInterface = (Interface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_with_uri_guest_name, container, false);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        if (progressContainerView != null) {
            // The progress container is optional in the layout, so it and every later use of it
            // are null-checked.
            progressContainerView.setCustomProgressView(new HexagonLoadingView(getContext()));
        }

        editTextName = (EditText) view.findViewById(R.id.textGuestName);
        // Makes the keyboard offer a Go action, which is delivered to onEditorAction below.
        editTextName.setImeOptions(EditorInfo.IME_ACTION_GO);
        editTextName.setOnEditorActionListener(this);
        if (anInterface != null) {
            // Prefill runs after onAttach, so the host has normally been set by the time the view
            // is built.
            String name = anInterface.loadGuestNameFromPreferences();
            editTextName.setText(name);
        }
        buttonLocker.attachToTextFields(editTextName);

        Button loginButton = (Button) view.findViewById(R.id.buttonLoginWithSelectedName);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the name reaches the host, so "  Ann " is
                // submitted as "Ann".
                login(Strings.indemnify(editTextName).trim());
            }
        });
        buttonLocker.attachToButtons(loginButton);

        Button buttonBack = (Button) view.findViewById(R.id.buttonBackToTicket);
        // Forced visible on this form, so the user can always leave the name step and go back to
        // the ticket.
        buttonBack.setVisibility(View.VISIBLE);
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
        // Each lookup falls back to null when there is no view, and applyCustomTypeface skips null
        // entries.
        applyCustomTypeface(
                customTypeface,
                editTextName,
                (getView() == null) ? null : (TextView) getView().findViewById(R.id.textHint),
                (getView() == null) ? null : (TextView) getView().findViewById(R.id.buttonBackToTicket),
                (getView() == null) ? null : (TextView) getView().findViewById(R.id.buttonLoginWithSelectedName)
        );
    }

    /**
     * A null typeface leaves every view unchanged; null views in the list are skipped one by one.
     */
    private void applyCustomTypeface(Typeface typeface, TextView... views) {
        if (typeface != null) {
            for (TextView tv : views) {
                if (tv != null) {
                    tv.setTypeface(typeface);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the prefilled name is selected and the first keystroke replaces
        // it.
        requestFocusAndSelectAll(editTextName);
    }

    /**
     * Without a host this only hides the keyboard; no request is made and no progress is shown.
     */
    private void login(String guestName) {
        hideKbd();
        if (anInterface != null) {
            GuestCredentials apiCredentials = anInterface.onGuestNameSelected(guestName);
            if (progressContainerView != null) {
                // Progress is shown before the request starts and hidden in onLoginFinished
                // whatever the outcome.
                progressContainerView.setProgress(true, false);
            }
            apiLoginSimplifier.login(apiCredentials, new ApiLoginSimplifier.Interface() {

                @Override
                public Context getContext() {
                    // Returns the current activity, which is null once the fragment is detached.
                    return GuestNameFormFragment.this.getActivity();
                }

                @Override
                public void onProgress(boolean in) {
                }

                @Override
                public void onLoginFinished(boolean isSuccess) {
                    if (progressContainerView != null) {
                        progressContainerView.setProgress(false);
                    }
                    // On failure only the progress indicator is hidden; this fragment shows no
                    // message of its own.
                    if (isSuccess && anInterface != null) {
                        anInterface.checkPasscodeAndJoin();
                    }
                }
            });
        }
    }

    private void hideKbd() {
        if (getActivity() != null) {
            // The input manager is obtained from the Application located through Locator, not from
            // the activity.
            InputMethodManager inputManager = (InputMethodManager) Locator.locate(Application.class).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void requestFocusAndSelectAll(EditText et) {
        if (et != null) {
            et.requestFocus();
            et.selectAll();
            // Needs a non-null activity, which holds on the onResume path that calls this method.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a login callback arriving after the view is gone skips the progress
        // view.
        progressContainerView = null;
        buttonLocker.detachFromTextFields();
        buttonLocker.detachFromButtons();
        editTextName = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        anInterface = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When a host is present, any actionId and any event start a login and the action is
        // consumed.
        if (anInterface != null) {
            login(Strings.indemnify(editTextName).trim());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks the hosting activity supplies: cancelling, the saved name, building guest
     * credentials, and continuing to the passcode and join step.
     */
    public interface Interface {
        void onCancel();
        String loadGuestNameFromPreferences();
        GuestCredentials onGuestNameSelected(String guestName);
        void checkPasscodeAndJoin();
    }
}
