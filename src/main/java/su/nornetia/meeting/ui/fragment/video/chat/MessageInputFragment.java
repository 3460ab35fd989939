/*
 * Runs the chat input bar: an edit field whose text is mirrored into ChatController as the draft,
 * a send button, and a recipient picker shown through a RecipientSelector drop-down. updateUiLock
 * recomputes which buttons are enabled whenever the text, the session state, the session model or
 * the chat controller state changes. A send starts from the button or the keyboard's send action
 * and goes through sendMessage, filterOutgoingMessage, the permission checks and Validator before
 * chatController.sendMessageDraft. Reply events from the Otto bus preset the recipient or prefill
 * the text. Listeners and the bus registration made while the view is built are removed in
 * onDestroyView.
 */
package su.nornetia.meeting.ui.fragment.video.chat;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.chat.ChatController;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.ui.KbdHidingBaseActivity;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.KeyboardHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class MessageInputFragment extends GeneralDisplayFragment implements SessionController.Listener, ChatController.Listener, TextWatcher,
        TextView.OnEditorActionListener, View.OnClickListener {

    private final ChatController chatController = Locator.locate(ChatController.class);
    private final SessionController sessionController = Locator.locate(SessionController.class);
    private EditText messageText;
    private View selectRecipientButton;
    private View sendMessageButton;
    /**
     * Holds the last permission alert shown by sendMessage so that onDestroyView can dismiss it;
     * validation alerts are not kept here.
     */
    private AlertDialog alertDialog;
    private TextView recipientNameTextView;
    private RecipientSelector recipientSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_message_input, container, false);

        messageText = (EditText) fragmentView.findViewById(R.id.textMessage);
        // The draft is restored before the watcher is added, so this setText does not call back
        // into setMessageDraft.
        messageText.setText(chatController.getMessageDraft());
        messageText.addTextChangedListener(this);
        messageText.setImeActionLabel(getString(R.string.send), EditorInfo.IME_ACTION_SEND);
        messageText.setOnEditorActionListener(this);

        selectRecipientButton = fragmentView.findViewById(R.id.buttonSelectRecipient);
        selectRecipientButton.setOnClickListener(this);
        KbdHidingBaseActivity.preventKbdHidingOnClick(selectRecipientButton);

        sendMessageButton = fragmentView.findViewById(R.id.buttonSend);
        sendMessageButton.setOnClickListener(this);
        KbdHidingBaseActivity.preventKbdHidingOnClick(sendMessageButton);

        recipientNameTextView = (TextView) fragmentView.findViewById(R.id.textSelectedRecipient);
        // In layouts without a separate recipient label, the select button itself shows the
        // recipient name when it is a TextView.
        if (recipientNameTextView == null && selectRecipientButton instanceof TextView)
            recipientNameTextView = (TextView) selectRecipientButton;
        if (recipientNameTextView != null)
            recipientNameTextView.setOnClickListener(this);

        // These calls bring the UI in line with the current state before the listeners are
        // registered. The flags value -1 has every bit set, so the bit-4 branch in onModelChanged
        // also runs here.
        onModelChanged(sessionController.getModel(), -1);
        onSessionStateChanged(sessionController, null);
        onRecipientChanged(chatController);

        sessionController.addWeakListener(this);
        chatController.addListener(this);

        // Only the selector's shown flag comes back from the bundle, so a drop-down that was open
        // is reopened once the anchor is attached.
        if (savedInstanceState != null) {
            recipientSelector = (RecipientSelector) savedInstanceState.getParcelable("recipientSelector");
        }

        if (recipientSelector == null)
            recipientSelector = new RecipientSelector();

        View containerRecipient = fragmentView.findViewById(R.id.containerRecipient);
        // Falls back to the select button as the anchor when the layout has no recipient
        // container.
        View anchor = (containerRecipient != null) ? containerRecipient : selectRecipientButton;
        recipientSelector.attachAnchor(anchor, ArrowSide.BOTTOM, ArrowSide.LEFT);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers for ReplyToMessage events, which arrive in onReplyToMessageReceived; the
        // registration is undone in onDestroyView.
        Locator.locate(Bus.class).register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        if (recipientSelector != null)
            outState.putParcelable("recipientSelector", recipientSelector);
    }

    private void onSelectRecipient() {
        if (recipientSelector != null && !recipientSelector.isShown()) {
            recipientSelector.setShown(true);
        }
    }

    @Override
    public void onDestroyView() {
        // detachAnchor runs before the selector reference is cleared, so its dialog is dismissed
        // and its session listener removed. Any open permission alert is dismissed together with
        // the view.
        super.onDestroyView();
        if (recipientSelector != null)
            recipientSelector.detachAnchor();
        Locator.locate(Bus.class).unregister(this);
        recipientSelector = null;
        sessionController.removeListener(this);
        chatController.removeListener(this);
        messageText = null;
        selectRecipientButton = null;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Subscribe
    public void onReplyToMessageReceived(ChatFragment.ReplyToMessage replyToMessage) {
        // PRIVATE keeps the current text and only sets the author as recipient. PUBLIC switches to
        // send-to-all and replaces the text with a header naming the author plus a space. The
        // caret is put after that space, and setText also updates the draft through onTextChanged.
        switch (replyToMessage.getReplyType()) {
            case PRIVATE: {
                chatController.setMessageRecipientId(replyToMessage.getChatMessage().getDto().mAuthorId.mId);
                requestFocusAndShowKeyboard(messageText);
                break;
            }

            case PUBLIC: {
                String tmpMsg = getResources().getString(R.string.chatReplyToMessageHeader, replyToMessage.getChatMessage().getDto().mAuthorName) + " ";
                chatController.setMessageRecipientId(null);
                messageText.setText(tmpMsg);
                messageText.setSelection(tmpMsg.length());
                requestFocusAndShowKeyboard(messageText);
                break;
            }
        }
    }

    private void requestFocusAndShowKeyboard(View view) {
        view.requestFocus();
        // A new KeyboardHelper is created and attached to the current activity on each call.
        KeyboardHelper keyboardHelper = new KeyboardHelper();
        keyboardHelper.attach(getActivity());
        keyboardHelper.showKeyboard(view);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit overwrites the controller's draft, and onCreateView reads that draft back
        // when the view is rebuilt.
        chatController.setMessageDraft((s == null) ? null : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated after each edit because empty text must disable the send button.
        updateUiLock();
    }

    public void show() {
        if (messageText != null)
            messageText.requestFocus();
    }

    /**
     * Left empty; hiding goes through show(boolean, boolean, float).
     */
    public void hide() {

    }

    @Override
    public void show(boolean isShown, boolean isFullScreenMode, float maxAlpha) {
        super.show(isShown, isFullScreenMode, 0);
        // Visibility toggles only once the view and the edit field exist.
        if (isShown)
            showUi();
        else
            hideUi();
    }

    private void showUi() {
        if (messageText != null && getView() != null) {
            getView().setVisibility(View.VISIBLE);
            messageText.requestFocus();
        }
    }

    private void hideUi() {
        if (messageText != null && getView() != null) {
            getView().setVisibility(View.GONE);
            messageText.clearFocus();
        }
    }

    private void updateUiLock() {
        if (sendMessageButton != null) {
            // Sending is allowed only while the session is ACTIVE or UPDATE and the chat
            // controller is IDLE. Non-empty text is required as well.
            boolean canSendMessage =
                    (sessionController.getStateType() == SessionController.State.ACTIVE ||
                            sessionController.getStateType() == SessionController.State.UPDATE) &&
                            (chatController.getState() == ChatController.State.IDLE);

            sendMessageButton.setEnabled(
                    canSendMessage && Strings.indemnify(messageText).length() > 0);
        }
        // The recipient button's state is left untouched until a session model exists.
        if (selectRecipientButton != null && sessionController.getModel() != null) {
            selectRecipientButton.setEnabled(isCanSendPrivateMessage());
        }
    }

    private boolean isCanSendPrivateMessage() {
        // Private messages need CHAT_SEND_WITHOUT_PREMODERATION; a missing model counts as
        // allowed.
        SessionModel model = sessionController.getModel();
        return model == null ||
                model.userHasPermission(ConferencePermissionType.Value.CHAT_SEND_WITHOUT_PREMODERATION);
    }

    private void sendMessage() {
        FragmentActivity activity = getActivity();
        SessionModel model = sessionController.getModel();

        // Nothing happens without the edit field, a model and an attached activity.
        if (messageText != null && model != null && activity != null) {
            boolean publishMessages = model.userHasPermission(ConferencePermissionType.Value.PUBLISH_MESSAGES_IN_CHAT);
            boolean publishLinks = model.userHasPermission(ConferencePermissionType.Value.PUBLISH_HTTP_REFERENCE_IN_CHAT);

            String text = filterOutgoingMessage(Strings.indemnify(messageText));
            // Text that is empty after filtering, such as whitespace only, just clears the field.
            if (text == null) {
                messageText.setText("");
            } else if (!publishMessages) {
                alertDialog = AlertDialogsHelper.createBuilder(activity).setMessage(R.string.publicationDisabledByModerator).setNegativeButton(R.string.ok, null).show();
            } else if (!publishLinks && Strings.isContainsUrlOrEmail(text)) {
                alertDialog = AlertDialogsHelper.createBuilder(activity).setMessage(R.string.linksPublicationIsForbiddenByModerator).setNeutralButton(R.string.ok, null).show();
            } else {
                try {
                    // Validation runs before the field is cleared, so the user's text stays in the
                    // field when validation fails.
                    Validator.validate(text, R.string.message, Validator.TYPE_CHAT_MESSAGE);
                    // The order matters: setText("") sets the draft to "" through onTextChanged,
                    // then the draft is overwritten with the filtered text and sent.
                    messageText.setText("");
                    chatController.setMessageDraft(text);
                    chatController.sendMessageDraft();
                } catch (ValidationException ve) {
                    Validator.showAlert(activity, ve);
                }
            }
        }
    }

    /**
     * Splits on every \n or \r, trims each line, drops empty ones and joins the rest with \n. For
     * example, "  hi \r\n\r\n there " gives "hi\nthere". Returns null when nothing remains.
     */
    private String filterOutgoingMessage(String text) {
        if (Strings.isNullOrEmpty(text))
            return null;

        StringBuilder builder = new StringBuilder();
        String[] textLines = text.split("\\n|\\r");
        String textLine;
        for (String textLineSrc : textLines) {
            textLine = textLineSrc.trim();
            if (textLine.length() > 0)
                builder.append(textLine).append('\n');
        }
        return Strings.isNullOrEmpty(text = builder.toString().trim()) ? null : text;
    }

    @Override
    public void onSessionStateChanged(SessionController sender, Object data) {
        updateUiLock();
    }

    @Override
    public void onModelChanged(SessionModel model, int flags) {
        updateUiLock();

        // Uses the same flag bit that RecipientSelector uses to rebuild its list. A private
        // recipient is reset to send-to-all once the user no longer has the private-message
        // permission.
        if (model != null && (flags & 4) > 0) {
            String recipientId = chatController.getMessageRecipientId();
            boolean canSendPrivate = isCanSendPrivateMessage();
            if (recipientId != null && !canSendPrivate)
                chatController.setMessageRecipientId(null);
        }
    }

    @Override
    public void onRecipientChanged(ChatController sender) {
        SessionModel model = sessionController.getModel();
        // The label is not updated until a session model exists.
        if (recipientNameTextView != null && model != null) {

            String recipientId = chatController.getMessageRecipientId();
            boolean toAllUsers = Strings.isNullOrEmpty(recipientId);

            if (toAllUsers) {
                recipientNameTextView.setText(R.string.sendToAll);
            } else {
                ParticipantAggregator participant = model.findParticipantById(recipientId);
                if (participant != null)
                    recipientNameTextView.setText(participant.getName());
                else
                    recipientNameTextView.setText("");
            }

            // The label/button swap applies only when the label is a separate view, not when it
            // fell back to the select button.
            if (recipientNameTextView.getId() == R.id.textSelectedRecipient && selectRecipientButton != null) {
                recipientNameTextView.setVisibility(toAllUsers ? View.GONE : View.VISIBLE);
                selectRecipientButton.setVisibility(toAllUsers ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onMessageSent(boolean result) {

    }

    @Override
    public void onMessageSetChanged(ChatController sender) {

    }

    @Override
    public void onSomeMessageChanged(ChatController sender) {

    }

    @Override
    public void onChatControllerStateChanged(ChatController sender) {
        updateUiLock();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's send action is consumed; returning false leaves other actions to
        // their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The select button and the separate recipient label both open the selector.
        switch (v.getId()) {
            case R.id.buttonSelectRecipient: {
                onSelectRecipient();
                break;
            }

            case R.id.buttonSend: {
                sendMessage();
                break;
            }

            case R.id.textSelectedRecipient: {
                onSelectRecipient();
                break;
            }
        }
    }

}
