/*
 * Shows the conference chat as a list of message bubbles, keeps that list in step with a shared
 * chat controller, and offers per-message actions through a long-press popup. The controller calls
 * back through its listener methods; each change replaces the adapter's items, and the fragment
 * first decides whether to scroll to the newest message. Scroll, layout and show events report to
 * the controller which messages were seen and whether the list sits at the bottom. Popup actions
 * either call into the controller, post reply events on the event bus, copy text, or start a
 * background download of the chat history that is then offered through a share chooser. A chat
 * button is added to the external controls on each start and removed on each stop.
 */
package su.nornetia.meeting.ui.fragment.video.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.controller.chat.ChatController;
import su.nornetia.meeting.controller.chat.ChatMessage;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.chat.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.chat.dto.ProfileId;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.ui.fragment.video.controls.ChatButtonController;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControls;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.ChatMessageView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.ui.view.video.popupPositioning.chatPositioning.ChatPositioningBase;
import su.nornetia.meeting.ui.view.video.popupPositioning.chatPositioning.ChatPositioningMainAlg;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.CollectionDifference;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Registered as the chat controller's listener from onCreateView to onDestroyView, and as layout
 * and scroll listener of the message list, so most updates arrive through the callbacks below
 * rather than being pulled.
 */
public class ChatFragment extends GeneralDisplayFragment implements ChatController.Listener, ExternalControls.ControlsHost, View.OnLayoutChangeListener, AbsListView.OnScrollListener {

    /**
     * Request code passed to the storage permission prompt that downloadChatHistory raises when
     * writing to external storage is not yet granted.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CHAT_FRAGMENT = 2;

    /**
     * Shared controller found through the locator; it owns the message list, read state and
     * moderation calls, and this fragment only mirrors it.
     */
    private final ChatController chatController = Locator.locate(ChatController.class);
    /**
     * Bound to the activity in onAttach/onDetach and to the button view in
     * onCreateExternalControls/onExternalControlsDestroyed.
     */
    private final ChatButtonController buttonController = new ChatButtonController();

    /**
     * Created with the fragment instance, so it survives view rebuilds of this retained fragment
     * and is refilled from the controller in onCreateView.
     */
    private ChatAdapter chatAdapter = new ChatAdapter();
    private ListView listMessages;
    private ProgressContainerView progressView;
    private View viewChartButton;
    private ListPopupWindow mPopupWindow;
    /**
     * True from show() of the actions popup until its dismiss listener runs; it blocks a second
     * popup and suppresses automatic scrolling so the popup's anchor does not move.
     */
    private boolean mPopupShown;

    private ChatPositioningBase chatPositioning;
    private boolean charArrowPositionCalculated;

    /**
     * First visible position last seen by onScroll; only a change in it triggers a new read
     * report. The two fields below are stored alongside it.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int totalItemCount;

    /**
     * Exists only while the view exists: created in onViewCreated, aborted and cleared in
     * onDestroyView, and handed to every ChatMessageView the adapter builds.
     */
    private AvatarImageLoader mAvatarLoader;

    public ChatFragment() {
        this.charArrowPositionCalculated = false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        buttonController.attachActivity((Activity) activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        buttonController.detachActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so the adapter, positioning object and
        // button controller outlive the rebuilt view.
        setRetainInstance(true);

        chatPositioning = new ChatPositioningMainAlg();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Flags the positioning for recalculation; the next onResume runs doPositioning again
        // against the container.
        chatPositioning.needRecalculate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the chat arrow position against containerToHide on every resume.
        calculateChatArrowPosition();
    }

    @Override
    protected void performShow(boolean showByTag, boolean animation, Activity activity, float targetAlpha) {
        if (activity == null) {
            return;
        }

        View view = activity.findViewById(containerToHide);
        if (view != null) {
            view.setTag(view.getVisibility());
        }

        super.performShow(showByTag, animation, activity, targetAlpha);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Syncs the controller's visible flag with the fragment's shown state whenever a new view
        // is built.
        chatController.setVisible(isShown());

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        progressView = (ProgressContainerView) view.findViewById(R.id.containerChatProgress);
        // Starts the progress overlay in the state that matches a LOADING controller.
        progressView.setProgress(chatController.getState() == ChatController.State.LOADING, false);

        listMessages = ((ListView) view.findViewById(R.id.listMessages));
        listMessages.setAdapter(chatAdapter);
        // The long-pressed row may be a child of the bubble, so the listener climbs to the
        // ChatMessageView, anchors the popup on its inner message view and aligns it right for the
        // current user's messages, left for others.
        listMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View anchor = view;
                if (!(anchor instanceof ChatMessageView)) {
                    anchor = findChatMessageView(anchor);
                }
                ChatMessage message = chatAdapter.getItem(position);
                ChatMessageView messageView = (ChatMessageView) anchor;
                showActionsPopup(message, messageView.getMessageView(), messageView.isForCurrentUser() ? Gravity.RIGHT : Gravity.LEFT);
                return true;
            }

            // Walks up from the parent of the given view, since the caller already checked the
            // view itself; reaching the root without a ChatMessageView throws a RuntimeException.
            private ChatMessageView findChatMessageView(View view) {
                boolean isChatMesageView = false;
                while (!isChatMesageView && view != null) {
                    view = (View) view.getParent();
                    isChatMesageView = view instanceof ChatMessageView;
                }
                if (!isChatMesageView) {
                    throw new RuntimeException("Cannot find instance of ChatMessageView in view hierarchy");
                }
                return (ChatMessageView) view;
            }
        });

        // Automatic transcript scrolling is off; scrolling to the newest message is done by hand
        // in onMessageSetChanged, show and onLayoutChange.
        listMessages.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        listMessages.setSelection(chatAdapter.getItems().size() - 1);
        // Loads whatever the controller holds now, covering messages that arrived while no view
        // existed.
        chatAdapter.setItems(chatController.getMessages());
        listMessages.addOnLayoutChangeListener(this);
        listMessages.setOnScrollListener(this);

        // Registered only after the view fields are set, so callbacks from the controller can
        // already reach listMessages.
        chatController.addListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        listMessages = null;
        progressView = null;
        mPopupShown = false;

        chatController.setVisible(false);
        chatController.removeListener(this);

        mAvatarLoader.abortLoading();
        mAvatarLoader = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view gets its own avatar loader; the adapter passes it to every message view it
        // creates.
        mAvatarLoader = new AvatarImageLoader(getActivity(), R.dimen.avatarHeightSmall, R.color.ivcsDimFg, false);
        mAvatarLoader.loadByProfileId(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        final ExternalControls controls = getExternals();
        onCreateExternalControls(controls);
    }

    @Override
    public void onStop() {
        super.onStop();
        final ExternalControls controls = getExternals();
        onExternalControlsDestroyed(controls);
    }

    /**
     * Positions the chat arrow relative to the containerToHide view; if the activity has no such
     * view nothing is positioned.
     */
    private void calculateChatArrowPosition() {
        Activity activity = getActivity();
        View mContainerToHide = activity.findViewById(containerToHide);
        if (mContainerToHide != null) {
            chatPositioning.doPositioning(mContainerToHide, activity);
        }
    }

    /**
     * Builds the menu for one message, shows it in a ListPopupWindow anchored to the bubble, and
     * dispatches a click by the item's id before dismissing. For right gravity the offset aligns
     * the popup's right edge with the anchor's: an anchor 600 px wide and a popup 400 px wide give
     * an offset of 200; left gravity uses 0.
     */
    private void showActionsPopup(final ChatMessage chatMessage, final View anchor, final int gravity) {
        // Only one actions popup at a time; a long press while one is open is ignored.
        if (mPopupShown) {
            return;
        }
        List<ChatMenuItem> items = createMenuItems(chatMessage);
        mPopupWindow = new ListPopupWindow(getActivity());

        final ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(items);
        mPopupWindow.setAdapter(adapter);
        mPopupWindow.setAnchorView(anchor);
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMenuItem chatMenuItem = (ChatMenuItem) adapter.getItem(position);
                ChatMessage message = chatMenuItem.getChatMessage();
                switch (chatMenuItem.getId()) {
                    case ChatMenuItem.COPY_ID:
                        copyToClipboard(message);
                        break;
                    case ChatMenuItem.REMOVE_MESSAGE_ID:
                        chatController.removeMessage(message.getDto().mId);
                        break;
                    case ChatMenuItem.REMOVE_ALL_MESSAGES_ID:
                        chatController.removeAllMessagesFromAuthor(message.getDto().mAuthorId, false);
                        break;
                    case ChatMenuItem.REMOVE_ALL_MESSAGES_AND_DENY_PUBLICATION_ID:
                        chatController.removeAllMessagesFromAuthor(message.getDto().mAuthorId, true);
                        break;
                    case ChatMenuItem.REPLY_IN_PUBLIC_CHAT_ID:
                        Locator.locate(Bus.class).post(new ReplyToMessage(message, ReplyToMessage.ReplyType.PUBLIC));
                        break;
                    case ChatMenuItem.REPLY_IN_PRIVATE_CHAT_ID:
                        Locator.locate(Bus.class).post(new ReplyToMessage(message, ReplyToMessage.ReplyType.PRIVATE));
                        break;
                    case ChatMenuItem.ALLOW_ID:
                        chatController.moderateMessage(message.getDto().mId, true);
                        break;
                    case ChatMenuItem.BLOCK_ID:
                        chatController.moderateMessage(message.getDto().mId, false);
                        break;
                    case ChatMenuItem.SAVE_CHAT_HISTORY_ID:
                        downloadChatHistory();
                        break;
                    case ChatMenuItem.CLEAR_CHAT_HISTORY_ID:
                        showClearChatHistoryConfirmation();
                        break;
                }
                // Every choice closes the popup; the dismiss listener then resets mPopupShown.
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupShown = false;
            }
        });
        // Measured before showing so the popup is as wide as its widest label.
        int width = adapter.getContentWidth((ViewGroup) getView());
        mPopupWindow.setContentWidth(width);
        int horizontalOffset = gravity == Gravity.LEFT ? 0 : anchor.getWidth() - mPopupWindow.getWidth();
        mPopupWindow.setHorizontalOffset(horizontalOffset);
        mPopupShown = true;
        mPopupWindow.show();
    }

    /**
     * Copy is always offered. Delete and delete-all appear for the author or a moderator. A
     * moderator on someone else's message also gets delete-all-and-deny (if the author is a guest
     * or a known non-moderator) and allow/block while the message is unmoderated. Replies are
     * offered on any message not the user's own, history actions only to moderators. A moderator
     * pressing an unmoderated guest message sees all ten items.
     */
    private List<ChatMenuItem> createMenuItems(ChatMessage chatMessage) {
        SessionModel sessionModel = Locator.locate(SessionController.class).getModel();
        // With no session model the user is treated as a non-moderator.
        boolean isCurrentUserModerator = sessionModel != null && sessionModel.getUserParticipant().isModerator();
        List<ChatMenuItem> items = new ArrayList<>();
        Resources res = getResources();
        items.add(new ChatMenuItem(res.getString(R.string.chatCopyMessage), ChatMenuItem.COPY_ID, chatMessage));
        boolean isCurrentUserMessageAuthor = chatAdapter.isCurrentUserMessageAuthor(chatMessage);
        if (isCurrentUserMessageAuthor || isCurrentUserModerator) {
            items.add(new ChatMenuItem(res.getString(R.string.chatDeleteMessage), ChatMenuItem.REMOVE_MESSAGE_ID, chatMessage));
            items.add(new ChatMenuItem(res.getString(R.string.chatDeleteAllMessages), ChatMenuItem.REMOVE_ALL_MESSAGES_ID, chatMessage));
        }

        if (isCurrentUserModerator && !isCurrentUserMessageAuthor) {
            // sessionModel is non-null here because isCurrentUserModerator can only be true when
            // it exists.
            ParticipantAggregator messageAuthor = sessionModel.findParticipantById(chatMessage.getDto().mAuthorId.mId);
            // mIsAuthorGuest is a boxed Boolean, so null counts as not a guest; an author not
            // found in the session and not flagged as guest gets no deny option.
            if ((chatMessage.getDto().mIsAuthorGuest != null && chatMessage.getDto().mIsAuthorGuest) || (messageAuthor != null && !messageAuthor.isModerator())) {
                items.add(new ChatMenuItem(res.getString(R.string.chatDeleteAllMessagesDenyInFuture), ChatMenuItem.REMOVE_ALL_MESSAGES_AND_DENY_PUBLICATION_ID, chatMessage));
            }

            if (!chatMessage.getDto().mModerated) {
                items.add(new ChatMenuItem(res.getString(R.string.chatAllowMessage), ChatMenuItem.ALLOW_ID, chatMessage));
                items.add(new ChatMenuItem(res.getString(R.string.chatBlockMessage), ChatMenuItem.BLOCK_ID, chatMessage));
            }
        }

        if (!isCurrentUserMessageAuthor) {
            items.add(new ChatMenuItem(res.getString(R.string.chatReplyPrivate), ChatMenuItem.REPLY_IN_PRIVATE_CHAT_ID, chatMessage));
            items.add(new ChatMenuItem(res.getString(R.string.chatReplyPublic), ChatMenuItem.REPLY_IN_PUBLIC_CHAT_ID, chatMessage));
        }

        if (isCurrentUserModerator) {
            items.add(new ChatMenuItem(res.getString(R.string.chatSaveHistory), ChatMenuItem.SAVE_CHAT_HISTORY_ID, chatMessage));
            items.add(new ChatMenuItem(res.getString(R.string.chatClearHistory), ChatMenuItem.CLEAR_CHAT_HISTORY_ID, chatMessage));
        }

        return items;
    }

    @Override
    public void onCreateExternalControls(ExternalControls controls) {
        // Inflated anew on each start; the counter control inside is handed to the button
        // controller before the view joins the CONTROLS container.
        viewChartButton = View.inflate(getActivity(), R.layout.view_chat_button_fs, null);
        ControlWithCounterInterface buttonShowChat = (ControlWithCounterInterface) viewChartButton.findViewById(R.id.buttonShowChat);
        buttonController.attachButton(buttonShowChat);
        controls.addControlView(ExternalControls.Container.CONTROLS, 3, viewChartButton);
    }

    @Override
    public void onExternalControlsDestroyed(ExternalControls controls) {
        // Buttons are detached from the controller before the view leaves the container, and the
        // reference is dropped so the next start inflates a fresh one.
        buttonController.detachAllButtons();
        controls.removeControlView(ExternalControls.Container.CONTROLS, viewChartButton);
        viewChartButton = null;
    }

    @Override
    public void onMessageSent(boolean success) {
    }

    @Override
    public void onMessageSetChanged(final ChatController chat) {
        // The scroll decision is made before the adapter is updated, so isNeedToBeScrolled can
        // compare the shown items with the new set.
        boolean needToBeScrolled = isNeedToBeScrolled(chat);
        chatAdapter.setItems(chat.getMessages());
        // The adapter is still updated when no view exists or no scroll is needed, so the data
        // stays current.
        if (listMessages == null || !needToBeScrolled) {
            return;
        }

        // Posted so the scroll runs after the list has laid out the new items; the view may be
        // destroyed before then, hence the null check inside.
        listMessages.post(new Runnable() {
            @Override
            public void run() {
                if (listMessages == null) {
                    return;
                }
                listMessages.smoothScrollToPosition(chat.getMessages().size() - 1);
                chatController.setIsScrolledToTheBottom(true);
            }
        });
    }

    @Override
    public void onSomeMessageChanged(ChatController chatController) {
        // Invalidated rather than changed, so every visible row is rebound with the updated
        // message state.
        chatAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onRecipientChanged(ChatController chatController) {
    }

    @Override
    public void onChatControllerStateChanged(ChatController chatController) {
        // progressView is null while no view exists, and the state change is then ignored.
        if (progressView != null) {
            progressView.setProgress(chatController.getState() == ChatController.State.LOADING);
        }
    }

    private void downloadChatHistory() {
        // Only with write permission is the session id wrapped and the download task started with
        // the activity; otherwise the permission prompt is shown and nothing is downloaded in this
        // call.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            SessionController sessionController = Locator.locate(SessionController.class);
            String conferenceSessionId = sessionController.getConferenceSessionId();
            ConferenceSessionId session = new ConferenceSessionId();
            session.mId = conferenceSessionId;

            new DownloadChatHistoryTask(
                    session,
                    Locator.locate(Api.class).getLocalizationToken(),
                    getActivity()).execute();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CHAT_FRAGMENT);
        }
    }

    /**
     * Called before the adapter receives the new set, so its count and items are the old ones. The
     * checks run in order: no view gives false, an empty list gives true, an open popup gives
     * false, an unknown profile gives true, and any new message by the current user gives true.
     * Otherwise it scrolls only if the last visible row is one of the last two: with 20 old items,
     * last visible index 18 scrolls, 17 does not.
     */
    private boolean isNeedToBeScrolled(ChatController chat) {
        if (listMessages == null) {
            return false;
        }

        if (chatAdapter.getCount() <= 0) {
            return true;
        }

        if (mPopupShown) {
            return false;
        }

        // Only the items present in the controller's set but not yet in the adapter are inspected
        // below.
        CollectionDifference chatDiff = CollectionDifference.between(chatAdapter.getItems(), chat.getMessages());

        Api api = Locator.locate(Api.class);
        ProfileDTO currentProfile = api.getProfileInfo();

        if (currentProfile == null) {
            return true;
        }

        String currentId = currentProfile.mId.mId;

        for (Object obj : chatDiff.getNewItems()) {
            ChatMessage message = (ChatMessage) obj;
            // Messages without an author profile id never count as the user's own.
            if (message.getDto().mAuthorProfileId != null && currentId.equals(message.getDto().mAuthorProfileId.mId)) {
                return true;
            }
        }

        return listMessages.getLastVisiblePosition() >= chatAdapter.getCount() - 2;
    }

    @Override
    public void show(boolean showByTap, boolean animation, float targetAlpha) {
        chatController.setVisible(showByTap);
        if (showByTap && chatController.getUnreadMessagesCount() > 0 && listMessages != null) {
            listMessages.setSelection(chatAdapter.getCount() - 1);
            chatController.setIsScrolledToTheBottom(true);
            chatController.setReadMessages(chatAdapter.getItems());
        }
        super.show(showByTap, animation, targetAlpha);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        double scrollThreshold = 0.3;
        float bottomCrop = (Math.abs(oldBottom - bottom) * 1f) / Math.max(oldBottom, bottom);
        if (listMessages != null && bottomCrop > scrollThreshold) {
            // Posted so the selection applies after the new layout; the runnable rechecks the
            // view, the item count and the popup first.
            listMessages.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter.getCount() > 0 && listMessages != null && !mPopupShown) {
                        listMessages.setSelection(chatAdapter.getCount() - 1);
                        chatController.setIsScrolledToTheBottom(true);
                    }
                }
            });
        }
    }

    /**
     * Uses two row types, one for the current user's messages and one for everyone else's, so a
     * recycled row always matches the side of the message it shows.
     */
    private class ChatAdapter extends BaseListAdapter<ChatMessage> {

        private static final int VIEW_FOREIGN = 0;
        private static final int VIEW_OWN = 1;
        private static final int VIEW_COUNT = 2;

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = getItem(position);
            return isCurrentUserMessageAuthor(message) ? VIEW_OWN : VIEW_FOREIGN;
        }

        @Override
        protected View createView(View currentView, int position) {
            // Builds a message view whose side follows the item's row type and which shares the
            // fragment's avatar loader.
            return new ChatMessageView(ChatFragment.this.getContext(), getItemViewType(position) == VIEW_OWN, mAvatarLoader);
        }

        @Override
        protected void updateView(ChatMessage item, View view) {
            // A message without an author id passes a null participant id to getParticipantRole.
            String participantId = null;
            ConferenceSessionParticipantId authorId = item.getDto().mAuthorId;
            if (authorId != null) {
                participantId = authorId.mId;
            }
            ((ChatMessageView) view).setDto(item,
                    chatController.getParticipantRole(participantId));
        }

        @Override
        public long getItemId(int position) {
            return getItem(position > getCount()
                    ? getCount() - 1
                    : position).getDto().mId.mId.hashCode();
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_COUNT;
        }

        /**
         * Compares the current profile id with the message's author profile id; any missing piece
         * yields false, so with no profile every message is shown as someone else's.
         */
        private boolean isCurrentUserMessageAuthor(ChatMessage message) {
            Api api = Locator.locate(Api.class);
            ProfileDTO currentProfile = api.getProfileInfo();
            ProfileId messageAuthor = message.getDto().mAuthorProfileId;
            return messageAuthor != null
                    && currentProfile != null
                    && currentProfile.mId != null
                    && currentProfile.mId.mId != null
                    && currentProfile.mId.mId.equals(messageAuthor.mId);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Pairs a menu label with an action id and the message it acts on; the ids below are the keys
     * of the popup's click switch.
     */
    private static class ChatMenuItem {

        private static final int COPY_ID = 0;
        private static final int REMOVE_MESSAGE_ID = 1;
        private static final int REMOVE_ALL_MESSAGES_ID = 2;
        private static final int REMOVE_ALL_MESSAGES_AND_DENY_PUBLICATION_ID = 3;
        private static final int REPLY_IN_PUBLIC_CHAT_ID = 4;
        private static final int REPLY_IN_PRIVATE_CHAT_ID = 5;
        private static final int ALLOW_ID = 6;
        private static final int BLOCK_ID = 7;
        private static final int SAVE_CHAT_HISTORY_ID = 8;
        private static final int CLEAR_CHAT_HISTORY_ID = 9;

        private int mId;
        private String mText;
        private ChatMessage mChatMessage;

        public ChatMenuItem(String text, int id, ChatMessage chatMessage) {
            mId = id;
            mText = text;
            mChatMessage = chatMessage;
        }

        public int getId() {
            return mId;
        }

        public String getText() {
            return mText;
        }

        public ChatMessage getChatMessage() {
            return mChatMessage;
        }
    }

    /**
     * Renders each menu item as a single TextView and reuses a recycled view only when it already
     * is one.
     */
    private static class ListPopupWindowAdapter extends BaseAdapter {

        private List<ChatMenuItem> mItems;

        public ListPopupWindowAdapter(List<ChatMenuItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            TextView textView;
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else {
                Context context = parent.getContext();
                textView = new TextView(context);
                // The context-free setTextAppearance exists from API 23; older releases need the
                // overload taking a context.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    textView.setTextAppearance(context, R.style.dropdownTextStyle);
                } else {
                    textView.setTextAppearance(R.style.dropdownTextStyle);
                }
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.spinnerTextViewPadding);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(((ChatMenuItem) getItem(i)).getText());
            return textView;
        }

        public void setItems(List<ChatMenuItem> items) {
            mItems = items;
        }

        /**
         * Builds a fresh view for every item, measures it and keeps the largest measured width
         * (held in the variable named padding); an empty list gives 0.
         */
        public int getContentWidth(ViewGroup parent) {
            int padding = 0;
            for (int i = 0; i < getCount(); i++) {
                View view = getView(i, null, parent);
                view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                padding = Math.max(view.getMeasuredWidth(), padding);
            }
            return padding;
        }
    }

    /**
     * In the background it fetches the chat export over HTTPS and writes the body to a timestamped
     * file in external storage, returning that file's Uri or null. On the UI thread it offers the
     * file through a share chooser as text/csv. The context is held weakly so the pending task
     * does not keep the activity alive.
     */
    private static class DownloadChatHistoryTask extends AsyncTask<Void, Void, Uri> {

        private ConferenceSessionId mConferenceSessionId;
        private String mLocalizationToken;
        private WeakReference<Context> mContext;

        public DownloadChatHistoryTask(ConferenceSessionId conferenceSessionId, String localizationToken, Context context) {
            mConferenceSessionId = conferenceSessionId;
            mLocalizationToken = localizationToken;
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            // The session id and localization token are inserted into the query as given, without
            // encoding.
            String path = String.format("/videoconference/saveChat?conferenceSessionId=%s&allSessions=false&locale=%s",
                    mConferenceSessionId.mId,
                    mLocalizationToken);

            Api api = Locator.locate(Api.class);

            InputStream in = null;
            OutputStream out = null;
            HttpsURLConnection urlConnection = null;
            try {
                ApiCredentials credentials = api.getCredentials();
                String host = credentials.getServer();
                int port = credentials.getPortSafe();
                URL url = new URL("https", host, port, path);
                urlConnection = (HttpsURLConnection) url.openConnection();
                // The request is authorized by the user's session id sent in the Session header.
                urlConnection.setRequestProperty("Session", api.getUserSessionInfo().mSessionId.mId);

                int response = urlConnection.getResponseCode();
                // Any response other than 200 falls through to return null, so no file is written.
                if (response == HttpsURLConnection.HTTP_OK) {
                    in = urlConnection.getInputStream();
                    // The file name carries the time down to the second, in
                    // year-month-day-hour-minute-second order.
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
                    String filename = "chat_history_" + timestamp;
                    File file = new File(Environment.getExternalStorageDirectory(), filename);
                    out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read returns no more bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    return Uri.fromFile(file);
                }
            } catch (Exception e) {
                // Any failure is logged and the task returns null; the finally block closes both
                // streams quietly and disconnects in every case.
                Debug.log(e);
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            Context context = mContext.get();
            // Nothing is shown if the download failed or the context has since been collected.
            if (uri != null && context != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("text/csv");
                context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.send)));
            }
        }
    }

    private void showClearChatHistoryConfirmation() {
        // Only the positive button clears the history; the negative button and cancelling just
        // close the dialog.
        AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(R.string.chatClearHistoryConfirmationBody)
                .setCancelable(true)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearChatHistory();
                    }
                }).show();
    }

    private void clearChatHistory() {
        // Clears the messages of the current conference session through the controller.
        SessionController sessionController = Locator.locate(SessionController.class);
        String conferenceSessionId = sessionController.getConferenceSessionId();
        ConferenceSessionId session = new ConferenceSessionId();
        session.mId = conferenceSessionId;
        chatController.removeAllConferenceSessionMessages(session);
    }

    private void copyToClipboard(ChatMessage message) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the message text is copied, under the clip label chatMessage.
        ClipData clip = ClipData.newPlainText("chatMessage", message.getDto().mMessage);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once scrolling stops, the list counts as at the bottom only if the last item is visible
        // and its bottom edge lies within the list's height; any other idle position reports not
        // at bottom.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == chatAdapter.getCount() - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                chatController.setIsScrolledToTheBottom(true);
            } else {
                chatController.setIsScrolledToTheBottom(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a change of the first visible position reports the rows between it and its visible
        // count as read; a change in count alone is not reported.
        boolean visibleItemChanged = currentFirstVisibleItem != firstVisibleItem;
        if (visibleItemChanged) {
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
            List<ChatMessage> visibleItems = new ArrayList<>();
            for (int i = currentFirstVisibleItem; i < currentFirstVisibleItem + currentVisibleItemCount; i++) {
                visibleItems.add(chatAdapter.getItem(i));
            }
            chatController.setReadMessages(visibleItems);
        }
    }

    /**
     * Closes the actions popup if one is open; otherwise nothing happens.
     */
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Event posted on the Otto bus when the user chooses a reply action; it carries the message
     * and whether the reply goes to the public or the private chat, and this fragment only posts
     * it.
     */
    public static class ReplyToMessage {

        public enum ReplyType {
            PUBLIC,
            PRIVATE,
        }

        private final ReplyType mReplyType;
        private final ChatMessage mChatMessage;

        public ReplyToMessage(ChatMessage message, ReplyType replyType) {
            mChatMessage = message;
            mReplyType = replyType;
        }

        public ChatMessage getChatMessage() {
            return mChatMessage;
        }

        public ReplyType getReplyType() {
            return mReplyType;
        }
    }

}
