/*
 * A card for changing the user's password, with three masked fields, a cancel button that goes
 * back and a save button that validates input locally and then sends the change on a background
 * task. Validation compares the old password with the stored registered credentials, then checks
 * that both new entries match, that they meet a minimum length read from shared preferences and
 * that they pass the profile-password rules. The first failed check stops it with an alert.
 * ChangePasswordTask disables both buttons during the request and, on success, stores the new
 * password in the credentials, shows a toast and finishes the activity. The instance is retained
 * across configuration changes, so the task null-checks the views it touches.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.user.dto.ChangePassword;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Change password card fragment
 */
public class ChangePasswordCardFragment extends CardFragment {
    /**
     * Linked to the three fields in onCreateCardView and to the save button in onSetupButtons.
     * Both links are dropped in onDestroyView, so the retained locker keeps no views from a
     * destroyed layout.
     */
    private ButtonLocker changePasswordButtonLocker = new ButtonLocker();
    private EditText textOldPassword;
    private EditText textNewPassword1;
    private EditText textNewPassword2;
    private ProgressContainerView progressContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, which a running ChangePasswordTask refers to, alive across
        // configuration changes; its views are rebuilt meanwhile, which is why the task checks
        // them for null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_change_password, container, false);

        textOldPassword = (EditText) result.findViewById(R.id.textOldPassword);
        // Each field gets the default typeface and a password transformation, so what is typed is
        // shown masked.
        textOldPassword.setTypeface(Typeface.DEFAULT);
        textOldPassword.setTransformationMethod(new PasswordTransformationMethod());

        textNewPassword1 = (EditText) result.findViewById(R.id.textNewPassword1);
        textNewPassword1.setTypeface(Typeface.DEFAULT);
        textNewPassword1.setTransformationMethod(new PasswordTransformationMethod());

        textNewPassword2 = (EditText) result.findViewById(R.id.textNewPassword2);
        textNewPassword2.setTypeface(Typeface.DEFAULT);
        textNewPassword2.setTransformationMethod(new PasswordTransformationMethod());

        progressContainerView = (ProgressContainerView) result.findViewById(R.id.containerProgress);

        changePasswordButtonLocker.attachToTextFields(textOldPassword, textNewPassword1, textNewPassword2);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.passwordChanging);
    }

    @Override
    public void onSetupButtons() {
        getNegativeButton()
                .setText(R.string.cancel)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
        getPositiveButton()
                .setText(R.string.save)
                .displayAsAction(0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onChangePassword();
                    }
                });

        // Attached only once the buttons are configured, since the positive button is the one the
        // locker controls.
        changePasswordButtonLocker.attachToButtons(getPositiveButton());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // avoid leaks & free some memory
        textOldPassword = null;
        textNewPassword1 = null;
        textNewPassword2 = null;
        progressContainerView = null;

        // Detached together with nulling the fields, because the locker outlives the view through
        // the retained instance.
        changePasswordButtonLocker.detachFromTextFields();
        changePasswordButtonLocker.detachFromButtons();
    }

    private void onChangePassword() {
        try {
            String oldPassword = Strings.indemnify(textOldPassword);
            String newPassword1 = Strings.indemnify(textNewPassword1);
            String newPassword2 = Strings.indemnify(textNewPassword2);
            int minLen = getMinPassLen();
            // validate the old and the new password
            ApiCredentials credentials = Locator.locate(Api.class).getCredentials();
            // The old password is checked only for registered-user credentials; any other
            // credential type goes straight to the new-password checks.
            if (credentials instanceof RegisteredUserCredentials) {
                if (!((RegisteredUserCredentials)credentials).getPassword().equals(oldPassword)) {
                    throw new ValidationException(getString(R.string.invalidOldPassword));
                }
            }
            // The checks run in order and the first failure throws. For example, mismatched
            // entries report passwordsDoNotMatch even if both are also too short.
            if (!newPassword1.equals(newPassword2)) {
                throw new ValidationException(getString(R.string.passwordsDoNotMatch));
            }
            if (newPassword1.length() < minLen) {
                throw new ValidationException(getString(R.string.passwordMinLenError, minLen));
            }
            // The shared Validator's profile-password rules run after the local checks. The task
            // then receives the new password first and the old one second, which matches the
            // ChangePassword argument order in doInBackground.
            Validator.validate(newPassword1, R.string.newPasswordName, Validator.TYPE_PROFILE_PASSWORD);
            // change it on a separate thread
            new ChangePasswordTask().execute(new String[]{newPassword1, oldPassword});
        } catch (ValidationException e) {
            // Shows the message of the first failed check, and nothing is sent.
            Validator.showAlert(getActivity(), e);
        } catch (ApiException e) {
            // nothing to do here
        }
    }

    /**
     * Reads minPasswordLen from the private credentials preferences, with -1 meaning missing. No
     * stored value (or a stored -1) gives 6, while a stored 8 rejects a seven-character password.
     */
    private int getMinPassLen(){
        Application application = Locator.locate(Application.class);
        SharedPreferences store = application.getSharedPreferences("credentials", Context.MODE_PRIVATE);
        int minLen = store.getInt("minPasswordLen", -1);
        if(minLen == -1){
            minLen = 6;
        }
        return minLen;
    }

    /**
     * Runs the change off the main thread. Its params are {new, old}, and its result is the new
     * password on success, or null when the call throws ApiException or is interrupted.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The view may be gone if the card was destroyed while the task was queued or running.
            if (progressContainerView != null) {
                progressContainerView.setProgress(true);
            }
            // Both buttons stay disabled for the rest of the request, so it cannot be resubmitted
            // or cancelled. They are enabled again only if the change fails.
            getNegativeButton().setEnabled(false);
            getPositiveButton().setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is returned only after changePassword completes without an exception,
                // so a non-null result marks success.
                Locator.locate(Api.class).getUserService().changePassword(new ChangePassword(params[0], params[1]));
                return params[0];
            } catch (ApiException e) {
                return null;
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String newPassword) {
            super.onPostExecute(newPassword);
            if (progressContainerView != null) {
                progressContainerView.setProgress(false);
            }
            Application app = Locator.locate(Application.class);
            // On failure the card stays open; the request itself reports a server error to the
            // card's activity, which shows it. The stored credentials are saved only after a
            // successful change, so they never hold an unconfirmed password.
            if (newPassword == null) {
                // Only while the card is still attached to an activity.
                if (getActivity() != null) {
                    getNegativeButton().setEnabled(true);
                    getPositiveButton().setEnabled(true);
                }
                return;
            }
            if (newPassword != null) {
                // update credentials
                try {
                    // Only registered-user credentials get the new password; for any other type
                    // the toast and the finish still happen.
                    ApiCredentials credentials = Locator.locate(Api.class).getCredentials();
                    if (credentials instanceof RegisteredUserCredentials) {
                        ((RegisteredUserCredentials)credentials).setPassword(newPassword);
                        // Saved through the application context, which outlives the activity that
                        // is about to finish.
                        credentials.save(app);
                    }
                } catch (ApiException e) {
                    // nothing to do here
                }
                // notify
                Toast.makeText(app, R.string.passwordSuccessfullyChanged, Toast.LENGTH_SHORT).show();
            }
            // close fragment
            Activity activity = getActivity();
            // Finishing the host activity closes the card; if the fragment is already detached,
            // there is nothing to finish.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean isModal() {
        // Reported as modal, unlike the contact cards.
        return true;
    }
}
