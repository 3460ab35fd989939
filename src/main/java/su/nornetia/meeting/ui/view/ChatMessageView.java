/*
 * Renders one chat message as a bubble and its caption. The constructor picks the own or foreign
 * layout and prebuilds one coloured header span per entry of the header colour array. setDto then
 * runs in a fixed order: it sets the message text, derives a colour index from the moderation
 * state and role, and uses that index for the bubble background, text colours and status span. It
 * then fills the author, status and timestamp caption and starts the avatar load. A long press on
 * the message text also swallows the touch release that follows it.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Format;
import java.util.Calendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.chat.ChatMessage;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.chat.dto.MobileChatMessageDTO;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Views are found once in the constructor. Every later setDto call rebinds all of them, so one
 * instance can be reused for different messages.
 */
public class ChatMessageView extends FrameLayout {
    private ImageView mAvatarView;
    private TextView mAuthorView;
    private TextView mMessageView;
    private TextView mStatusView;
    private TextView mTimeStampView;
    private boolean mForCurrentUser;
    private ChatMessage mMessage;
    private ChatMessage.Role mRole;
    private AvatarImageLoader mAvatarLoader;
    /**
     * Set by the long-click listener and read by the touch listener, so that the release ending a
     * long press is not also handled as a tap.
     */
    private boolean mIsLongClick;

    private Format dateFormat;
    private Format timeFormat;

    private TextAppearanceSpan appearanceMain;
    /**
     * One span per entry of bubbleHeaderColors, indexed by the colour index from
     * selectColorAndImageIndex.
     */
    private TextAppearanceSpan[] secondaryHeaderAppearances;

    public ChatMessageView(Context context, boolean isOwnMessage,
                           AvatarImageLoader avatarImageLoader) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(isOwnMessage ? R.layout.view_chat_message_own
                : R.layout.view_chat_message_foreign, this);
        mForCurrentUser = isOwnMessage;
        mAuthorView = (TextView) findViewById(R.id.textAuthor);
        mMessageView = (TextView) findViewById(R.id.textMessage);
        mStatusView = (TextView) findViewById(R.id.textStatus);
        mTimeStampView = (TextView) findViewById(R.id.textTimestamp);
        mAvatarView = (ImageView) findViewById(R.id.imageAvatar);

        appearanceMain = new TextAppearanceSpan(context, R.style.bubbleHeaderMainAppearance);
        int[] headerColors = context.getResources().getIntArray(R.array.bubbleHeaderColors);
        secondaryHeaderAppearances = new TextAppearanceSpan[headerColors.length];
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.bubbleHeaderSecondaryAppearance);
        for (int i = 0; i < headerColors.length; i++) {
            // Each copy keeps the family, style, size and link colour of the secondary style. Its
            // text colour is a ColorStateList whose only state set is WILD_CARD, so the single
            // header colour applies in every view state.
            secondaryHeaderAppearances[i] = new TextAppearanceSpan(span.getFamily(), span.getTextStyle(), span.getTextSize(), new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{headerColors[i]}), span.getLinkTextColor());
        }

        mMessageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click not consumed by this listener; only the
                // flag records that it happened.
                mIsLongClick = true;
                return false;
            }
        });

        mMessageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After a long press, the ACTION_UP is consumed here and never reaches the
                // TextView's own touch handling, so the press does not also count as a click.
                if (event.getAction() == MotionEvent.ACTION_UP && mIsLongClick) {
                    mIsLongClick = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new gesture clears the flag, so a long press that ended without an
                    // ACTION_UP here cannot swallow the next tap.
                    mIsLongClick = false;
                }
                return v.onTouchEvent(event);
            }
        });

        dateFormat = DateFormat.getDateFormat(getContext());
        timeFormat = DateFormat.getTimeFormat(getContext());
        mAvatarLoader = avatarImageLoader;
    }

    /**
     * The content must be set before the colour index is used. The same index drives the
     * background level, the text colours and the status span, so all three always agree.
     */
    public void setDto(ChatMessage message, ChatMessage.Role role) {
        mMessage = message;
        mRole = role;
        setupMessageContent(message);
        int colorIndex = selectColorAndImageIndex(message, role);
        setupBackgroundAndColors(colorIndex);
        setupCaption(message, role, colorIndex);
        // The own-message layout may have no avatar view. When it exists, the placeholder is set
        // before the load request, so a reused view does not keep the previous author's picture
        // while the new one loads.
        if (mAvatarView != null) {
            mAvatarView.setImageDrawable(mAvatarLoader.getNoAvatarDrawable());
            mAvatarLoader.requestLoad(mAvatarView, message.getDto().mAuthorProfileId.mId, null);
        }
    }

    public ChatMessage getMessage() {
        return mMessage;
    }

    public ChatMessage.Role getRole() {
        return mRole;
    }

    public boolean isForCurrentUser() {
        return mForCurrentUser;
    }

    private void setupCaption(ChatMessage message, ChatMessage.Role role, int colorIndex) {
        String senderName = createAuthorText(message);
        String status = createStatusText(message, role);
        String sentTime = createTimestampText(message);
        setCombinedText(senderName, status, sentTime, colorIndex);
    }

    private void setupMessageContent(ChatMessage message) {
        MobileChatMessageDTO dto = message.getDto();
        // A deleted message still shows its text; its removal is reported in the status caption
        // instead. A blocked message hides its text only from other users, while the author sees
        // their own text with a "blocked" status.
        if (message.isDeleted()) {
            mMessageView.setText(dto.mMessage);
        } else if (dto.mModerated && dto.mBlocked && !mForCurrentUser){
            mMessageView.setText(R.string.messageBlockedByModerator);
        } else {
            mMessageView.setText(dto.mMessage);
        }
    }

    private void setupBackgroundAndColors(int colorIndex) {
        // setting resource level to choose appropriate background
        mMessageView.getBackground().setLevel(colorIndex);
        // setting correct text colors
        mMessageView.setTextColor(getResources().getIntArray(R.array.bubbleColors)[colorIndex]);
        mMessageView.setLinkTextColor(getResources().getIntArray(R.array.bubbleColors)[colorIndex]);
    }

    /**
     * Indexes 0 to Role count minus 1 mean an approved message, by role. The Role count itself
     * means a message awaiting moderation, and the Role count plus 1 means a deleted or blocked
     * message. With three roles, for example, a pending message gets 3 and a blocked one gets 4.
     * bubbleColors, bubbleHeaderColors and the background levels therefore need at least Role
     * count plus 2 entries.
     */
    private int selectColorAndImageIndex(ChatMessage message, ChatMessage.Role role) {
        if (message.isDeleted()) {
            return ChatMessage.Role.values().length + 1;
        } else if (message.getDto().mModerated && !message.getDto().mBlocked){
            return role.ordinal();
        } else if (message.getDto().mModerated){
            return ChatMessage.Role.values().length + 1;
        } else {
            return ChatMessage.Role.values().length;
        }
    }

    /**
     * When the name is hidden (the flag is null or false), only the target is shown, as the big
     * "for" prefix plus the target name, or nothing. When the name is shown, the target is
     * appended in brackets after the author name.
     */
    private String createAuthorText(ChatMessage message) {
        MobileChatMessageDTO dto = message.getDto();
        String senderString;
        if (dto.mShowName == null || !dto.mShowName) {
            senderString = "";
            if (!Strings.isNullOrEmpty(dto.mTargetName)) {
                senderString = getResources().getString(R.string._for_big);
                senderString += " " + dto.mTargetName;
            }
        } else {
            senderString = dto.mAuthorName;
            if (!Strings.isNullOrEmpty(dto.mTargetName)) {
                senderString += " (" + getResources().getString(R.string._for) + " " + dto.mTargetName + ")";
            }
        }
        return senderString;
    }

    private String createStatusText(ChatMessage message, ChatMessage.Role role) {
        MobileChatMessageDTO dto = message.getDto();
        String status;
        // An unmoderated message always reads as awaiting moderation. This is the only status that
        // is not lower-cased.
        if (dto.mModerated) {
            if (message.isDeleted()) {
                status = getResources().getString(R.string.messageRemovedByModerator).toLowerCase();
            } else if (mForCurrentUser && dto.mBlocked) {
                status = getResources().getString(R.string.messageBlockedByModerator).toLowerCase();
            } else {
                int resId = role.getNameStringResourceId();
                // A role with no name resource reports 0. That gives an empty status, which
                // setCombinedText then leaves out entirely.
                status = (resId == 0) ? "" : getResources().getString(resId).toLowerCase();
            }
        } else {
            status = getResources().getString(R.string.onModeration);
        }
        return status;
    }

    private String createTimestampText(ChatMessage message) {
        String date = message.getDto().mSendDate;
        StringBuilder sentTimeBuilder = new StringBuilder();
        Calendar sentTimeCalendar = Utils.convertStringToCalendar(date);
        Calendar today = Calendar.getInstance();
        // "Today" means the same calendar year, month and day as the device clock, not within the
        // last 24 hours.
        boolean isToday = sentTimeCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && sentTimeCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && sentTimeCalendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

        // Both branches end with " at " and the local time format. Only the leading part differs:
        // the word for today, or the locale date.
        if(isToday) {
            sentTimeBuilder.append(getResources().getString(R.string.today))
                    .append(" ").append(getResources().getString(R.string.at))
                    .append(" ").append(timeFormat.format(sentTimeCalendar.getTime()));
        } else {
            sentTimeBuilder.append(dateFormat.format(sentTimeCalendar.getTime()))
                    .append(" ").append(getResources().getString(R.string.at))
                    .append(" ").append(timeFormat.format(sentTimeCalendar.getTime()));
        }
        return sentTimeBuilder.toString();
    }

    private void setCombinedText(String senderName, String status, String sentTime, int colorIndex) {
        // update views
        if (Strings.isNullOrEmpty(senderName)) {
            mAuthorView.setText("");
        } else {
            // The trailing ", " joins the author to the status and timestamp that follow in the
            // same row.
            SpannableString spannableString = new SpannableString(senderName + ", ");
            spannableString.setSpan(appearanceMain, 0, spannableString.length(), 0);
            mAuthorView.setText(spannableString);
        }

        if (Strings.isNullOrEmpty(status)) {
            mStatusView.setText("");
        } else {
            status += ", ";
            SpannableString spannableStatus = new SpannableString(status);
            // colorIndex must be within secondaryHeaderAppearances, so bubbleHeaderColors must be
            // as long as the range described at selectColorAndImageIndex.
            spannableStatus.setSpan(secondaryHeaderAppearances[colorIndex], 0, status.length(), 0);
            mStatusView.setText(spannableStatus);
        }

        mTimeStampView.setText(sentTime);

        // fix text wrapping after span
        ViewGroup layout = (ViewGroup) mAuthorView.getParent();
        // The three caption views must share mAuthorView's parent. Any other child of that parent
        // is dropped here, and the three are re-added in the fixed order author, status,
        // timestamp.
        layout.removeAllViews();
        layout.addView(mAuthorView);
        layout.addView(mStatusView);
        layout.addView(mTimeStampView);
    }

    public TextView getMessageView() {
        return mMessageView;
    }
}
