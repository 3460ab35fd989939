/*
 * Collects an email address, validates it, and asks the server to send password-recovery
 * instructions for it, on the server passed to create. Tapping send runs
 * validateValuesAndRecoverPassword, then doSendRecoverRequest, which starts SendRecoverTask. In
 * the background the task checks that client and server API versions are compatible, looks up the
 * server's domain name and sends the recovery-token request. It returns null on success or the
 * ApiException, and onPostExecute turns that result into an alert. A fault whose detail reason is
 * "userNotFound" gets its own message; every other failure goes to the generic API error alert.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.ksoap2.SoapFault;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.api.DegenerateApi;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.login.dto.GetDomainInfo;
import su.nornetia.meeting.soap.mobileApp.MobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.mobileApp.dto.GetMobileApiVersion;
import su.nornetia.meeting.soap.userRecovery.dto.SendRecoveryPasswordToken;
import su.nornetia.meeting.ui.fragment.ActivityToFragmentInterface;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VersionNew;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.clientServerApiCheck.ClientServerApiChecker;

public class RecoverPasswordFormFragment extends IVCSFragment
{
    /**
     * Argument keys. create writes both; onCreateView reads the email and doSendRecoverRequest
     * reads the server.
     */
    private static final String EXTRA_EMAIL = "extra_email";
    private static final String EXTRA_SERVER = "extra_server";

    /**
     * Host callback, set in onAttach by casting the context, so a host that does not implement
     * Interface fails there with a ClassCastException.
     */
    private Interface anInterface;
    private EditText emailAddress;
    private ProgressContainerView progressContainerView;
    /**
     * Final and reused across view recreations: onCreateView attaches it to the current field and
     * button, and onDestroyView detaches it.
     */
    private final ButtonLocker buttonLocker = new ButtonLocker();
    /**
     * The last alert shown, kept so onDestroyView can dismiss it together with the view.
     */
    private AlertDialog alertDialog;

    /**
     * Arguments are filled here, so later code calls getArguments() without a null check only when
     * the fragment was built by this method.
     */
    public static RecoverPasswordFormFragment create(String email, String server)
    {
        RecoverPasswordFormFragment result = new RecoverPasswordFormFragment();
        result.setArguments(new Bundle());
        result.getArguments().putString(EXTRA_EMAIL, email);
        result.getArguments().putString(EXTRA_SERVER, server);
        return result;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        anInterface = (Interface) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so goToMain does nothing once the fragment has left its host.
        anInterface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_recover_password, container, false);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToMain();
            }
        });

        final Button sendInstructions = (Button) view.findViewById(R.id.buttonSendInstructions);
        sendInstructions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                validateValuesAndRecoverPassword();
            }
        });

        emailAddress = (EditText) view.findViewById(R.id.editTextEmail);

        buttonLocker.attachToTextFields(emailAddress);
        buttonLocker.attachToButtons(sendInstructions);

        // getString with a default of "" leaves the field empty rather than null when no email was
        // passed.
        if (getArguments() != null && emailAddress != null)
        {
            emailAddress.setText(getArguments().getString(EXTRA_EMAIL, ""));
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // View references are nulled so the task callbacks and requestFocusAndSelectAll, which
        // null-check them, skip work after the view is gone.
        emailAddress = null;

        buttonLocker.detachFromButtons();
        buttonLocker.detachFromTextFields();

        progressContainerView = null;

        // A dialog still showing when the view is destroyed would outlive it, so it is dismissed
        // and forgotten here.
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the email field gets focus and the keyboard each time the form
        // returns to the foreground.
        requestFocusAndSelectAll(emailAddress);
    }

    private void validateValuesAndRecoverPassword()
    {
        try
        {
            // The text is trimmed before validation, so leading or trailing spaces neither fail
            // the email check nor reach the server.
            String email = Strings.indemnify(emailAddress).trim();

            // On a failed check this throws ValidationException, so doSendRecoverRequest is
            // reached only with a valid address.
            Validator.validate(email, R.string.email, Validator.TYPE_PROFILE_EMAIL);

            doSendRecoverRequest(email);
        }
        catch (ValidationException e)
        {
            Validator.showAlert(getContext(), e);
        }
    }

    private void doSendRecoverRequest(String login)
    {
        String server = getArguments().getString(EXTRA_SERVER);
        // The email becomes the login. The task uses these credentials only to create the web
        // services and to read the server and login back.
        RegisteredUserCredentials credentials = new RegisteredUserCredentials
        (
            new DegenerateApi(),
            login,
            null,
            server
        );
        // Each tap starts a fresh task; nothing here cancels or waits for an earlier one.
        new SendRecoverTask().execute(credentials);
    }

    public interface Interface extends ActivityToFragmentInterface
    {
        void onCancel();
    }

    private void goToMain()
    {
        if (anInterface != null)
        {
            anInterface.onCancel();
        }
    }

    /**
     * The OK button has no listener, so the dialog just closes and the user stays on the form to
     * fix the address.
     */
    private void showUserNotRegisteredAlert()
    {
        if (getActivity() != null)
        {
            alertDialog = AlertDialogsHelper
                .createBuilder(getActivity())
                .setNeutralButton(R.string.ok, null)
                .setMessage(R.string.userWithThisEmailIsNotRegistered)
                .show();
        }
    }

    /**
     * OK leads to goToMain, so the host leaves the form only after the user acknowledges the
     * success message.
     */
    private void showRecoveryInstructionsSendSuccessAlert()
    {
        if (getActivity() != null)
        {
            alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        goToMain();
                    }
                })
                .setMessage(R.string.instructionsHasBeenSent)
                .show();
        }
    }

    /**
     * The result type carries the outcome: null means the request went through, and a non-null
     * ApiException is the failure to report.
     */
    private class SendRecoverTask extends AsyncTask<RegisteredUserCredentials, Void, ApiException>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The view may already be destroyed when the task starts, hence the null check.
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(true);
            }
        }

        @Override
        protected ApiException doInBackground(RegisteredUserCredentials ... params)
        {
            try
            {
                RegisteredUserCredentials credentials = params[0];
                MobileAppWebServiceSoapBinding mobileApp = credentials.createMobileAppService();

                GetMobileApiVersion request = new GetMobileApiVersion();
                String serverVersion = mobileApp.getMobileApiVersion(request).mReturn;
                // A null version string from the server is passed to the checker as a null
                // VersionNew rather than being parsed.
                VersionNew server = serverVersion == null ? null : new VersionNew(serverVersion);

                // Only the two obsolete outcomes stop the flow; any other result falls through to
                // the domain lookup.
                switch (ClientServerApiChecker.Check(server, Locator.locate(Api.Defaults.class).getSupportedApiVersionNew()))
                {
                    case OBSOLETE_CLIENT:
                        throw new ApiException(new ApiError(4, false, R.string.clientIsTooOld));
                    case OBSOLETE_SERVER:
                        throw new ApiException(new ApiError(4, false, R.string.serverIsTooOld));
                    default:
                        break;
                }

                // The recovery request needs the domain name, not the server string, so the name
                // is fetched from the login service first.
                GetDomainInfo request1 = new GetDomainInfo(credentials.getServer());
                String domainName = credentials.createLoginService().getDomainInfo(request1).mReturn.mName;

                SendRecoveryPasswordToken sendRecoveryPasswordToken = new SendRecoveryPasswordToken(credentials.getLogin(), domainName);

                // Returning normally from this call leads to the final return null, which
                // onPostExecute reports as success.
                credentials.createUserRecoveryService().sendRecoveryPasswordToken(sendRecoveryPasswordToken);
            }
            catch (InterruptedException e)
            {
                return null; // ignore
            }
            catch (ApiException e)
            {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiException exception)
        {
            // Progress is hidden before either alert, whatever the outcome.
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(false);
            }

            if (exception == null)
            {
                showRecoveryInstructionsSendSuccessAlert();
            }
            else
            {
                // Only faults carried by an ApiError are inspected; an exception without one goes
                // straight to the generic alert.
                SoapFault f = exception.getApiError() == null ? null : exception.getApiError().getFault();

                if (f != null)
                {
                    // The labelled block lets a missing detail skip the XML parsing and fall
                    // through to the generic alert.
                    detail:
                    {
                        if (f.detail == null)
                        {
                            break detail;
                        }

                        XML.Node detail = new XML(f.detail).root();

                        // Reads recoveryPasswordException/reason from the fault detail. A reason
                        // of "userNotFound" shows the not-registered alert and returns; any other
                        // reason falls through to the generic alert.
                        String reason = detail.node("recoveryPasswordException")
                            .node("reason")
                            .value();

                        if (reason.equals("userNotFound"))
                        {
                            showUserNotRegisteredAlert();

                            return;
                        }
                    }
                }

                // Used for version mismatches, network or service errors and every fault not
                // matched above.
                new ApiExceptionAlertBuilder(getActivity(), exception)
                    .show();
            }
        }
    }

    /**
     * Selecting all lets typing replace a prefilled email. SHOW_IMPLICIT asks for the keyboard
     * without forcing it.
     */
    private void requestFocusAndSelectAll(EditText text)
    {
        if (text != null)
        {
            text.requestFocus();
            text.selectAll();

            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
