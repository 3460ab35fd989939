/*
 * Controls the chat button: a click asks the hosting activity, which must implement Interface, to
 * toggle the chat, and the button's counter shows the unread message count from the located
 * ChatController. It subscribes to ChatController when the first button is attached and
 * unsubscribes once the last one is detached, refreshing the count whenever messages change.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.app.Activity;

import su.nornetia.meeting.controller.chat.ChatController;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;

/**
 * Controller for chat button.
 */
public class ChatButtonController extends SessionButtonController implements ChatController.Listener {

    private Interface anInterface;

    private ChatController chatController = Locator.locate(ChatController.class);

    public ChatButtonController() {
        setSupportsCounting(true);
    }

    @Override
    protected void onActivityAttached(Activity activity) {
        super.onActivityAttached(activity);
        // Throws ClassCastException if the activity does not implement Interface.
        anInterface = (Interface) activity;
    }

    @Override
    protected void onActivityDetaching(Activity activity) {
        super.onActivityDetaching(activity);
        anInterface = null;
    }

    @Override
    public void onClick(float animationProgress) {
        // The field is null while no activity is attached, so such clicks are ignored.
        if (anInterface != null) {
            anInterface.onToggleChat(animationProgress);
        }
    }

    @Override
    public void attachButton(ControlWithCounterInterface button) {
        // Checked before super.attachButton, so the listener is added only for the first button.
        if (!isAnyButtonAttached()) {
            chatController.addListener(this);
        }
        super.attachButton(button);
        // Gives the newly attached button the current unread count without waiting for a change
        // event.
        updateButtonsText(chatController);
    }

    @Override
    public void detachButton(ControlWithCounterInterface button) {
        super.detachButton(button);
        // Checked after super.detachButton, so the listener is removed only when the last button
        // is gone.
        if (!isAnyButtonAttached()) {
            chatController.removeListener(this);
        }
    }

    private void updateButtonsText(ChatController chatController) {
        setCount(chatController.getUnreadMessagesCount());
    }

    @Override
    public void onChatControllerStateChanged(ChatController chatController) {
    }

    @Override
    public void onRecipientChanged(ChatController chatController) {
    }

    @Override
    public void onSomeMessageChanged(ChatController chatController) {
        updateButtonsText(chatController);
    }

    @Override
    public void onMessageSetChanged(ChatController chatController) {
        updateButtonsText(chatController);
    }

    @Override
    public void onMessageSent(boolean success) {
    }

    public interface Interface {

        void onToggleChat(float animationProgress);
    }
}
