/*
 * Lets a signed-in user write a message to support and sends it off the main thread together with
 * device and account details. The card builds three text fields and prefills the sender with the
 * account login. ButtonLocker is attached to those fields here and to the send button in
 * onSetupButtons. Pressing send trims and validates the fields, builds a context block, and starts
 * SendFeedbackAsyncTask, whose callbacks show progress and close the card on success. Because the
 * task can finish after the view is gone, onDestroyView nulls the view fields and the task checks
 * them before use.
 */
package su.nornetia.meeting.ui.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.user.dto.MailDTO;
import su.nornetia.meeting.soap.user.dto.SendMailToSupport;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class SendFeedbackCardFragment extends CardFragment {
    private static final String UNDEFINED = "undefined";

    private EditText textFrom;
    private EditText textSubject;
    private EditText textMessage;
    private ProgressContainerView progressContainerView;

    private final ButtonLocker sendButtonLocker = new ButtonLocker();

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        textFrom = (EditText) view.findViewById(R.id.textFrom);
        // The login comes from the Api credentials; when they can't be read, getCredentials yields
        // null and the field starts empty.
        textFrom.setText(getCredentials() != null ? getCredentials().getLogin() : "");

        textSubject = (EditText) view.findViewById(R.id.textSubject);
        textSubject.requestFocus();

        textMessage = (EditText) view.findViewById(R.id.textMessage);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        progressContainerView.setProgress(false, false);

        // The same locker also gets the send button in onSetupButtons, and onDestroyView detaches
        // it from both the fields and the button.
        sendButtonLocker.attachToTextFields(textFrom, textSubject, textMessage);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets a SendFeedbackAsyncTask that is still running see
        // through its null checks that the layout is gone.
        textFrom = null;
        textSubject = null;
        textMessage = null;
        progressContainerView = null;
        sendButtonLocker.detachFromTextFields();
        sendButtonLocker.detachFromButtons();
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton().setText(R.string.cancel).displayAsHome().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        getPositiveButton().setText(R.string.send).displayAsAction(0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFeedback();
                    }
                });

        sendButtonLocker.attachToButtons(getPositiveButton());
    }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * Validation runs in the order sender, subject, message, and the first failure throws, so only
     * that field is reported in the alert and nothing is sent.
     */
    private void sendFeedback() {
        String from = Strings.indemnify(textFrom).trim();
        String subject = Strings.indemnify(textSubject).trim();
        String message = Strings.indemnify(textMessage).trim();

        try {
            Validator.validate(from, R.string.from_who, Validator.TYPE_PROFILE_EMAIL);
            Validator.validate(subject, R.string.subject, Validator.TYPE_SUPPORT_SUBJECT);
            Validator.validate(message, R.string.message, Validator.TYPE_SUPPORT_MESSAGE);
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
            return;
        }

        String context = collectContext();
        // A null context means the fragment is detached or there are no registered credentials;
        // the send then stops without any message to the user.
        if (context == null) {
            return; // TODO Maybe disable send button in this case?
        }

        // Parameter order matters: doInBackground reads the subject as params[0], the message as
        // [1], the sender as [2] and the context as [3].
        new SendFeedbackAsyncTask().execute(subject, message, from, context);
    }

    /**
     * Sends the mail on a background thread; the result is whatever sendMailToSupport returns, and
     * null stands for any failure.
     */
    private class SendFeedbackAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressContainerView != null) {
                progressContainerView.setProgress(true);
            }
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                CrashlyticsService.sendReport(params[0]);

                SendMailToSupport sms = new SendMailToSupport();
                Api api = Locator.locate(Api.class);
                // Blocks this background thread until a session token is available; an
                // interruption ends the task with null.
                api.getSessionTokenOrWaitForIt();
                // Without domain info nothing is sent, and the task returns null just as it does
                // on an ApiException.
                if (api.getDomainInfo() != null) {
                    sms.mDomainName = api.getDomainInfo().mName;
                    // MailDTO gets the subject, message, sender and context in the task's
                    // parameter order, plus an empty list.
                    sms.mMail = new MailDTO(params[0], params[1], params[2], params[3], new ArrayList());
                    return api.getUserService().sendMailToSupport(sms);
                }
            } catch (InterruptedException | ApiException e) {
                // A failed send is reported by returning null
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressContainerView != null) {
                progressContainerView.setProgress(false);
            }
            // On a null result only the progress stops, and the card stays open with its text so
            // the user can press send again; getActivity() is checked because the fragment may
            // have been detached while the task ran.
            if (result != null && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.feedbackSent, Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }

    /**
     * Builds six lines of diagnostics, for example "OS: Android 6.0" then the device name, app
     * version, server, login and the current time in SOAP form. The instanceof test also fails for
     * null credentials.
     */
    private String collectContext() {
        FragmentActivity activity = getActivity();
        RegisteredUserCredentials credentials = getCredentials();
        if (activity != null && credentials instanceof RegisteredUserCredentials) {

            String context = "OS: " + getOsVersion() + "\n"
                    + "Device name: " + getDeviceName() + "\n"
                    + "App version: " + getAppVersion() + "\n"
                    + "Host: " + credentials.getServer() + "\n"
                    + "Primary email: " + credentials.getLogin() + "\n"
                    + "Time: " + IVCSCalendar.now().toSoapString();
            return context;
        } else {
            return null;
        }
    }

    /**
     * Returns the Api's credentials cast to RegisteredUserCredentials, or null when the Api throws
     * ApiException.
     */
    private RegisteredUserCredentials getCredentials() {
        try {
            return (RegisteredUserCredentials) Locator.locate(Api.class).getCredentials();
        } catch (ApiException e) {
            return null;
        }
    }

    private String getDeviceName() {
        // For example, manufacturer "Acme", product "p1" and model "M1" give "Acme p1 (M1)".
        return Build.MANUFACTURER + " " + Build.PRODUCT + " (" + Build.MODEL + ")";
    }

    private String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    private String getAppVersion() {
        // The version sent to support is this fixed string; it is not read from the installed
        // package.
        return "1.9(191)";
    }
}
