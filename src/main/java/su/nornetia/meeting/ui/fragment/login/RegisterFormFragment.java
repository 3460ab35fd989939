/*
 * Collects email, name, phone and optional company and registers a new user on the server passed
 * to create. The fragment retains its instance, so the domain info fetched through
 * GetDomainInfoTask survives activity recreation. It is fetched on resume until it arrives, and
 * once more on a register tap if it is still missing. Its phone length limits then drive phone
 * validation. RegisterUserTask sets guest credentials on the shared Api found through Locator,
 * calls registerUserWithDetails, and clears those credentials in onPostExecute. On success it
 * notifies the host and shows a confirmation; on failure it maps the SOAP fault reason to an
 * alert. The hosting context must implement Interface, because onAttach casts it.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import org.ksoap2.SoapFault;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.api.GuestCredentials;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.RegisterUserWithDetails;
import su.nornetia.meeting.soap.login.dto.RegistrationFaultReason;
import su.nornetia.meeting.tasks.GetDomainInfoTask;
import su.nornetia.meeting.ui.fragment.ActivityToFragmentInterface;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.XML;

public class RegisterFormFragment extends Fragment
{
    /**
     * Only the server is passed in. It serves both as the domain host for the guest credentials
     * and as the domain value reported to the host on success.
     */
    private static final String EXTRA_SERVER = "extra_server";

    private Interface anInterface;
    private EditText userEmail;
    private EditText userName;
    private EditText userPhone;
    private EditText userCompany;
    private ProgressContainerView progressContainerView;
    /**
     * Reattached in each onCreateView and detached in onDestroyView. The same instance lives on
     * across views because the fragment is retained.
     */
    private final ButtonLocker buttonLocker = new ButtonLocker();
    /**
     * Cached domain info, whose phone limits feed validation. It is set only from non-null task
     * results, and onResume stops fetching once it is set.
     */
    private DomainDTO domainDto;
    private AlertDialog alertDialog;

    public static RegisterFormFragment create(String server)
    {
        RegisterFormFragment result = new RegisterFormFragment();
        result.setArguments(new Bundle());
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

        anInterface = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so domainDto and any running task's
        // reference to this fragment survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_register_user, container, false);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToMain();
            }
        });
        final Button registerUserButton = (Button) view.findViewById(R.id.buttonRegister);
        registerUserButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startRegistration();
            }
        });

        userEmail = (EditText) view.findViewById(R.id.editTextEmail);
        userName = (EditText) view.findViewById(R.id.editTextName);
        userPhone = (EditText) view.findViewById(R.id.editTextPhone);
        userCompany = (EditText) view.findViewById(R.id.editTextCompany);

        // The company field is not attached because it is optional: an empty value simply makes
        // the request non-corporate.
        buttonLocker.attachToTextFields(userEmail, userName, userPhone);
        buttonLocker.attachToButtons(registerUserButton);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        progressContainerView = null;

        userCompany = null;
        userPhone = null;
        userName = null;
        userEmail = null;

        buttonLocker.detachFromButtons();
        buttonLocker.detachFromTextFields();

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

        requestFocusAndSelectAll(userEmail);

        // Each resume while the domain is still unknown starts a new lookup. A null result is
        // ignored, so the next resume or register tap tries again.
        if (domainDto == null)
        {
            // Built with the located Api and the server, without a user name or the fourth value.
            GuestCredentials guestCredentials = new GuestCredentials(
                Locator.locate(Api.class),
                getArguments().getString(EXTRA_SERVER),
                null,
                null
            );

            GetDomainInfoTask task = new GetDomainInfoTask();
            task.setResultListener(new GetDomainInfoTask.Listener()
            {
                @Override
                public void onResultArrived(DomainDTO domainDto)
                {
                    if (domainDto != null)
                    {
                        RegisterFormFragment.this.domainDto = domainDto;
                    }
                }
            });
            task.execute(guestCredentials);
        }
    }

    public interface Interface extends ActivityToFragmentInterface
    {
        void onCancel();

        /**
         * domain receives the server string from EXTRA_SERVER, and organization receives the raw
         * trimmed company text, which may be empty.
         */
        void onRegistrationSuccess(
            String domain,
            String email,
            String name,
            String phone,
            String organization
        );
    }

    private void goToMain()
    {
        if (anInterface != null)
        {
            anInterface.onCancel();
        }
    }

    /**
     * Registration needs the domain limits. If they are not cached yet, they are fetched first and
     * validation runs in the callback; a null result shows the common failure message instead.
     */
    private void startRegistration()
    {
        if (domainDto != null)
        {
            validateValuesAndRegisterUser();
        }
        else
        {
            // fetch domain info
            GuestCredentials c = new GuestCredentials(Locator.locate(Api.class), getArguments().getString(EXTRA_SERVER), null, null);

            GetDomainInfoTask task = new GetDomainInfoTask();
            task.setResultListener(new GetDomainInfoTask.Listener()
            {
                @Override
                public void onResultArrived(DomainDTO domainDto)
                {
                    if (domainDto != null)
                    {
                        RegisterFormFragment.this.domainDto = domainDto;

                        validateValuesAndRegisterUser();
                    }
                    else
                    {
                        showRegistrationFailedAlert(R.string.registrationFailCommon);
                    }
                }
            });
            task.execute(c);
        }
    }

    private void validateValuesAndRegisterUser()
    {
        try
        {
            // Each field is trimmed before validation, and the first invalid field throws and
            // stops the remaining checks.
            String email = Strings.indemnify(userEmail).trim();

            Validator.validate(email, R.string.email, Validator.TYPE_PROFILE_EMAIL);

            String userNameStr = Strings.indemnify(userName).trim();

            Validator.validate(userNameStr, R.string.registrationName, Validator.TYPE_PROFILE_NAME);

            String userPhoneStr = Strings.indemnify(userPhone).trim();

            // Phone length bounds come from the domain. For example, mMinPhoneLength 10 and
            // mMaxPhoneLength 12 give new Validator.Type(10, 12).
            Validator.validate
            (
                userPhoneStr,
                R.string.registrationPhone,
                domainDto != null
                    ? new Validator.Type(domainDto.mMinPhoneLength, domainDto.mMaxPhoneLength)
                    : Validator.TYPE_PROFILE_PHONE
            );

            // The company is trimmed but not validated.
            String userCompanyStr = Strings.indemnify(userCompany).trim();

            doRegisterUser(email, userNameStr, userPhoneStr, userCompanyStr);
        }
        catch (ValidationException e)
        {
            Validator.showAlert(getContext(), e);
        }
    }

    private void doRegisterUser(String email, String userNameStr, String userPhoneStr, String userCompanyStr)
    {
        String server = getArguments().getString(EXTRA_SERVER);
        new RegisterUserTask(server, email, userNameStr, userPhoneStr, userCompanyStr).execute();
    }

    /**
     * The values are copied in at construction, so the background thread never touches the
     * EditText views.
     */
    private class RegisterUserTask extends AsyncTask<Void, Void, ApiException>
    {
        private String server;
        private String email;
        private String name;
        private String phone;
        private String company;

        public RegisterUserTask(final String server, final String email, final String name, final String phone, final String company)
        {
            this.server = server;
            this.email = email;
            this.name = name;
            this.phone = phone;
            this.company = company;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (progressContainerView != null)
            {
                progressContainerView.setProgress(true);
            }
        }

        @Override
        protected ApiException doInBackground(Void ... params)
        {
            try
            {
                RegisterUserWithDetails request = new RegisterUserWithDetails();
                request.mDomainHost = server;
                request.mFullName = name;
                // A company of "" gives mIsCorporate false and mOrganization null; a company of
                // "X" gives true and "X".
                request.mIsCorporate = Strings.isNotNullOrEmpty(company);
                request.mLogin = email;
                request.mPhone = phone;
                request.mOrganization = Strings.isNotNullOrEmpty(company) ? company : null;

                Api api = Locator.locate(Api.class);

                // The shared Api needs guest credentials for this server before getLoginService
                // can be called; onPostExecute resets them to null.
                api.setCredentials(new GuestCredentials(api, server, name, null));

                api.getLoginService().registerUserWithDetails(request);
            }
            catch (ApiException e)
            {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiException result)
        {
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(false);
            }

            Api api = Locator.locate(Api.class);

            // Credentials are cleared on both outcomes, so the shared Api does not keep the guest
            // login after registration.
            api.setCredentials(null);

            if (result == null)
            {
                // The host hears of success before the alert appears. The alert's OK button then
                // calls goToMain, which fires onCancel.
                if (anInterface != null)
                {
                    anInterface.onRegistrationSuccess(server, email, name, phone, company);
                }
                showRegistrationSuccessAlert();

                Debug.log(RegisterFormFragment.class, "Registration successful");
            }
            else
            {
                Debug.log(RegisterFormFragment.class, "Registration failed");

                // Only a fault attached to an ApiError is examined; anything else falls to the
                // generic API alert below.
                final SoapFault f = result.getApiError() == null ? null : result.getApiError().getFault();
                if (f != null)
                {
                    // With no detail or no registrationException node, the block breaks out to the
                    // generic alert. Once that node exists, the result is always one of the two
                    // registration messages.
                    obtain_reason:
                    {
                        if (f.detail == null)
                        {
                            break obtain_reason;
                        }

                        XML xml = new XML(f.detail);
                        XML.Node detail = xml.root();

                        XML.Node faultNode = detail.node("registrationException");

                        if (!faultNode.exists())
                        {
                            break obtain_reason;
                        }

                        XML.Node reason = faultNode.node("reason");

                        if (reason.exists())
                        {
                            // Compared against the enum's toString, so the server's reason text
                            // must match that string exactly.
                            if (reason.value().equals(RegistrationFaultReason.Value.USER_ALREADY_EXIST.toString()))
                            {
                                showRegistrationFailedAlert(R.string.registrationFailUserAlreadyExists);
                                return;
                            }
                        }

                        // show common message
                        showRegistrationFailedAlert(R.string.registrationFailCommon);

                        return;
                    }
                }

                // Handles non-fault errors and faults without a registration exception.
                new ApiExceptionAlertBuilder(getActivity(), result)
                    .show();
            }
        }
    }

    private void requestFocusAndSelectAll(EditText text)
    {
        if (text != null)
        {
            text.requestFocus();
            text.selectAll();

            // getActivity is not null-checked here; the caller runs from onResume while the
            // fragment is attached.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void showRegistrationSuccessAlert()
    {
        // Skipped when the fragment is no longer attached, since the dialog builder needs a
        // Context.
        if (getContext() == null)
        {
            return;
        }

        alertDialog = AlertDialogsHelper
            .createBuilder(getContext())
            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    goToMain();
                }
            })
            .setMessage(R.string.registrationSuccess)
            .show();
    }

    /**
     * Shared by the domain-fetch failure and the fault handling. OK only closes the dialog, so the
     * user stays on the form and can retry.
     */
    private void showRegistrationFailedAlert(int textId)
    {
        if (getActivity() != null)
        {
            alertDialog = AlertDialogsHelper
                .createBuilder(getActivity())
                .setNeutralButton(R.string.ok, null)
                .setMessage(textId)
                .show();
        }
    }
}
