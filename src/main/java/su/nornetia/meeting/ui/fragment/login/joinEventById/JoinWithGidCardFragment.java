/*
 * Two-step card for joining a conference by its number. Step one takes the number; step two is
 * shown only when the server says a passcode is required, and it takes a numeric passcode. Enter
 * or the keyboard Go action calls getSessionInfoAndJoin, which runs GetSessionInfoAndJoinTask to
 * fetch join info. That task either shows an error, switches to step two, or stores a ticket in
 * the shared credentials and starts BindTicketTask. On a successful bind, the host reached through
 * Interface saves the number and moves on. The mode field decides which field is visible and
 * watched, and it is kept across recreation in the saved state.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionSystemJoinDTO;
import su.nornetia.meeting.ui.BackHandler;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.fragment.login.GidUtils;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class JoinWithGidCardFragment extends CardFragment implements BackHandler
{
    /**
     * Bundle key under which onSaveInstanceState stores the current mode and onCreate reads it
     * back.
     */
    private final static String  EXTRA_MODE = "extra_mode";
    
    /**
     * STEP_2 only hides textGid, so the number typed in step one is still read from that field
     * when the passcode is submitted.
     */
    private enum Mode
    {
        STEP_1,
        STEP_2
    }
    
    private Mode                 mode;
    private Interface            callback;
    private AlertDialog          alertDialog;
    private EditText             textGid;
    private EditText             textGidPasscode;
    private TextView             labelGid;
    private TextView             labelPasscodeNeeded;
    /**
     * Gates the positive button on the length of whichever field updateViews attaches it to.
     */
    private ButtonLocker         locker = new ButtonLocker();
    private TextWatcher          watcher;
    private ProgressContainerView progressContainerView;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host context must implement Interface, or this cast throws ClassCastException when
        // the fragment attaches.
        callback = (Interface) context;
        if (getResources().getBoolean(R.bool.isPhone))
        {
            setTitle(" ");
        }
        else
        {
            setTitle(R.string.joinWithGid);
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            mode = Mode.STEP_1;
        }
        else
        {
            // A restored STEP_2 makes updateViews show the passcode field again after recreation.
            mode = (Mode) savedInstanceState.getSerializable(EXTRA_MODE);
        }
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_join_with_gid_card, container, false);
        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        labelGid = (TextView) view.findViewById(R.id.labelGid);
        textGid = (EditText) view.findViewById(R.id.editTextGid);
        textGid.setImeOptions(EditorInfo.IME_ACTION_GO);
        textGid.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // A soft keyboard action or a key down starts the lookup. Every editor action is
                // consumed, whatever its actionId.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    getSessionInfoAndJoin();
                }
                return true;
            }

        });
        // The returned watcher is kept so onDestroyView can remove it from textGid.
        watcher = GidUtils.attachGidTextWatcher(textGid, false);

        labelPasscodeNeeded = (TextView) view.findViewById(R.id.labelGidPasscodeNeeded);
        textGidPasscode = (EditText) view.findViewById(R.id.editTextGidPasscode);
        // The passcode accepts digits only and is masked while typed.
        textGidPasscode.setInputType(InputType.TYPE_CLASS_NUMBER);
        textGidPasscode.setTransformationMethod(PasswordTransformationMethod.getInstance());
        textGidPasscode.setImeOptions(EditorInfo.IME_ACTION_GO);
        textGidPasscode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    getSessionInfoAndJoin();
                }
                return true;
            }
            
        });
        // Applies the current mode, which may be a restored STEP_2, to the freshly inflated views
        // before they are returned.
        updateViews();
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The field is prefilled only on first creation, so text restored after recreation is not
        // overwritten. A stored 0 counts as no saved number.
        if (savedInstanceState == null && callback != null)
        {
            Long conferenceNumber = callback.loadConferenceNumberFromPreferences();
            if (conferenceNumber != null && conferenceNumber != 0 && textGid != null)
            {
                textGid.setText(String.valueOf(conferenceNumber));
            }
        }
    }
    
    private void setMode(Mode mode)
    {
        // Setting the same mode again does nothing, so focus, selection and the passcode text are
        // left as they are.
        if (this.mode != mode)
        {
            this.mode = mode;
            updateViews();
        }    
    }
    
    private void updateViews()
    {
        // The locker is detached from the previous mode's field before being attached to the
        // current one. The minimum length is 1 for the number and 4 for the passcode.
        locker.detachFromTextFields();
        switch (mode)
        {
            case STEP_1:
                applyVisibility(View.VISIBLE, labelGid, textGid);
                applyVisibility(View.GONE, labelPasscodeNeeded, textGidPasscode);
                // Going back to step one clears the passcode, so a passcode typed for one number
                // is not sent with the ticket for another.
                cleanEditText(textGidPasscode);
                locker.attachToTextFields(textGid);
                locker.setMinAllowedLength(1);
                requestFocusAndSelectAll(textGid);
                break;
            case STEP_2:
                applyVisibility(View.GONE, labelGid, textGid);
                applyVisibility(View.VISIBLE, labelPasscodeNeeded, textGidPasscode);
                locker.attachToTextFields(textGidPasscode);
                locker.setMinAllowedLength(4);
                requestFocusAndSelectAll(textGidPasscode);
                break;
            default:
                break;
        }
        
    }
    
    private void cleanEditText(EditText editText)
    {
        if (editText != null)
        {
            editText.setText("");
        }
    }
    
    private void requestFocusAndSelectAll(EditText editText)
    {
        if (editText != null)
        {
            editText.requestFocus();
            editText.selectAll();
            // Uses getActivity(), so this must only run while the fragment is attached.
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT); 
        }
    }
    
    private void applyVisibility(int visibility, View... views)
    {
        for (View view : views)
        {
            if (view != null)
            {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onSetupButtons()
    {
        // Only phones get a back button. In step two it returns to step one rather than leaving
        // the card.
        if (getResources().getBoolean(R.bool.isPhone))
        {
            getNeutralButton()
            .setText(R.string.back)
            .displayAsHome()
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mode == Mode.STEP_2)
                    {
                        hideKbd();
                        setMode(Mode.STEP_1);
                    }
                    else
                    {
                        goBack();
                    }
                }
            });
        }
        getPositiveButton().setText(R.string.enter)
        .displayAsAction(0)
        .setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                getSessionInfoAndJoin();
            }
             
        });
        // Ties the positive button's enabled state to the length rule set in updateViews.
        locker.attachToButtons(getPositiveButton());
    }

    /**
     * Consumes the back press in step two by returning to step one. Returning false lets the host
     * handle it normally.
     */
    @Override
    public boolean onBack()
    {
        if (mode == Mode.STEP_2)
        {
            setMode(Mode.STEP_1);
            return true;
        }
        return false;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases view references and listeners so the fragment holds none of them once its view
        // is gone.
        progressContainerView = null;
        locker.detachFromButtons();
        locker.detachFromTextFields();
        if (textGid != null && watcher != null)
        {
            textGid.removeTextChangedListener(watcher);
        }
        watcher = null;
        textGidPasscode = null;
        textGid = null;
        labelPasscodeNeeded = null;
        labelGid = null;
        if (alertDialog != null)
        {
            // A dialog still showing is dismissed so it does not outlive the view that raised it.
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_MODE, mode);
    }
    
    /**
     * In step two the passcode is validated first, and a failure shows the validator's alert and
     * stops. In both steps the join info is then fetched again for the number in textGid; the
     * passcode is used only later, when the ticket is set.
     */
    private void getSessionInfoAndJoin()
    {
        if (mode == Mode.STEP_2)
        {
            String password = Strings.indemnify(textGidPasscode).trim();
            try
            {
                Validator.validate(password, R.string.password, Validator.TYPE_GID_PASSWORD);
            }
            catch (ValidationException e)
            {
               Validator.showAlert(getActivity(), e);
               return;
            }
        }        
        hideKbd();
        try
        {
            // Non-digits are stripped before parsing, so "12 345-678" becomes 12345678. Text with
            // no digits, or more digits than a long can hold, throws NumberFormatException and
            // shows the invalid-number alert.
            long conferenceNumber = Long.parseLong(Strings.filter(Strings.DIGITS, Strings.indemnify(textGid)));
            new GetSessionInfoAndJoinTask().execute(conferenceNumber);
        }
        catch (NumberFormatException e)
        {
            showIncorrectGidAlert();
        }
    }
    
    /**
     * Returns a Pair holding either the join info or the error. Each path in doInBackground fills
     * exactly one side.
     */
    private class GetSessionInfoAndJoinTask extends AsyncTask<Long, Void, Pair<MobileConferenceSessionSystemJoinDTO, ApiException>> 
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The positive button stays disabled until onPostExecute runs.
            getPositiveButton().setEnabled(false);
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(true);
            }
        }
    
        @Override
        protected Pair<MobileConferenceSessionSystemJoinDTO, ApiException> doInBackground(Long... params)
        {
            try
            {
                GetConferenceSessionJoinInfo message = new GetConferenceSessionJoinInfo(params[0]);
                MobileConferenceSessionSystemJoinDTO dto = Locator.locate(Api.class)
                        .getConferenceService()
                        .getConferenceSessionJoinInfo(message).mReturn;
                return new Pair<>(dto, null);
            }
            catch (ApiException e)
            {
                return new Pair<>(null, e);
            }
            catch (InterruptedException e)
            {
                // An interrupted call is reported as a generic unknown-error ApiError with code 1.
                ApiError apiError = new ApiError(1, true, R.string.unknownErrorOccurred);
                return new Pair<MobileConferenceSessionSystemJoinDTO, ApiException>(null, new ApiException(apiError));
            }
        }
        
        @Override
        protected void onPostExecute(Pair<MobileConferenceSessionSystemJoinDTO, ApiException> resultOrError)
        {
            // If the fragment is no longer attached to an activity, the result is dropped without
            // touching any view.
            if (getActivity() == null)
            {
                return;
            } 
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(false);
            }
            getPositiveButton().setEnabled(true);
            
            if (resultOrError.second != null)
            {
                ApiExceptionAlertBuilder alertBuilder = new ApiExceptionAlertBuilder(getActivity(), resultOrError.second);
                alertBuilder.show();
            }
            else
            {
                MobileConferenceSessionSystemJoinDTO resultJoinDTO = resultOrError.first;
                // A null result means the number did not resolve to a session.
                if (resultJoinDTO == null)
                {
                    showIncorrectGidAlert();
                }
                else if (resultOrError.first.mConferenceSessionInfo.mIsPasscodeRequired && mode == Mode.STEP_1)
                {
                    // A passcode is required and none has been asked for yet, so the card waits
                    // for it. In step two the same condition falls through to binding.
                    setMode(Mode.STEP_2);
                }
                else
                {
                    try 
                    {
                        // The ticket stores the "t"-prefixed system token with the session id, the
                        // GID source and the passcode text. That text is empty in step one,
                        // because updateViews clears it there.
                        ApiCredentials settings = Locator.locate(Api.class).getCredentials();
                        settings.setTicket("t" + resultJoinDTO.mConferenceSystemToken,
                                resultOrError.first.mConferenceSessionInfo.mId.mId, ApiCredentials.TicketSource.GID, Strings.indemnify(textGidPasscode));
                        // The number and session id travel with the task so its onPostExecute can
                        // report them to the host.
                        new BindTicketTask(resultOrError.first.mConferenceNumber, resultOrError.first.mConferenceSessionInfo.mId.mId).execute(settings);
                    } 
                    catch (ApiException e) 
                    {
                        // A failure while setting the ticket is shown as a generic unknown-error
                        // alert instead of the original exception.
                        ApiExceptionAlertBuilder alertBuilder = new ApiExceptionAlertBuilder(getActivity(), 
                                new ApiException(new ApiError(1, true, R.string.unknownErrorOccurred)));
                        alertBuilder.show();
                    }
                }
            }
        }
    }

    private void showIncorrectGidAlert()
    {
        // The dialog is kept so onDestroyView can dismiss it. Each call replaces the stored
        // reference.
        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(R.string.invalidGidMessage)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
    
    /**
     * Prepares the stored credentials for joining the session. Only on success does it hand the
     * number and session id to the host.
     */
    private class BindTicketTask extends AsyncTask<ApiCredentials, Void, ApiException>
    {
        private final Long conferenceNumber;
        private final String conferenceSessionId;
        
        public BindTicketTask(Long conferenceNumber, String conferenceSessionId)
        {
            super();
            this.conferenceSessionId = conferenceSessionId;
            this.conferenceNumber = conferenceNumber;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            getPositiveButton().setEnabled(false);
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(true);
            }
        }
    
        @Override
        protected ApiException doInBackground(ApiCredentials... params)
        {
            try
            {
                ApiCredentials credentials = params[0];
                // Reads back the session id that setTicket stored just before this task started.
                credentials.prepareForJoin(credentials.getConferenceSessionId());
                return null;
            }
            catch (ApiException e)
            {
                return e;
            }
        }
        
        @Override
        protected void onPostExecute(ApiException resultOrError)
        {
            if (getActivity() == null)
            {
                return;
            } 
            if (progressContainerView != null)
            {
                progressContainerView.setProgress(false);
            }
            getPositiveButton().setEnabled(true);
            // An error leaves the card open with an alert. On success the number is saved before
            // onBindTicketSuccess, which closes the host activity. The session name is passed as
            // null.
            if (resultOrError != null)
            {
                ApiExceptionAlertBuilder alertBuilder = new ApiExceptionAlertBuilder(getActivity(), resultOrError);
                alertBuilder.show();
            }
            else if (callback != null)
            {
                callback.saveConferenceNumberToPreferences(conferenceNumber);
                callback.onBindTicketSuccess(conferenceSessionId, null);
            }
        }
        
    }
    
    @Override
    public boolean isModal() 
    {
        return true;
    }
    
    /**
     * Contract the host activity must implement, as the cast in onAttach requires. A load result
     * of null or 0 leaves the number field empty.
     */
    static interface Interface
    {
        void onBindTicketSuccess(String sessionId, String sessionName);
        void saveConferenceNumberToPreferences(Long conferenceNumber);
        Long loadConferenceNumberFromPreferences();
    }
}
