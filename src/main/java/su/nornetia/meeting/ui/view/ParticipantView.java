/*
 * A participant list row inflated from view_list_participant: setters fill the name, avatar,
 * online status and raised-hand state, and show the moderator and speaker icons from a role bit
 * mask. Changes in the roles container animate through a LayoutTransition when the
 * autoBeautyEnabled resource is set, and beginUpdate and endUpdate bracket a batch of setter calls
 * so that batch does not animate.
 */
package su.nornetia.meeting.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class ParticipantView extends FrameLayout {

    /**
     * Role flags are single bits and may be combined, e.g. ROLE_SPEAKER | ROLE_MODERATOR = 6 shows
     * both icons.
     */
    public static final int ROLE_ATTENDEE = 1;
    public static final int ROLE_SPEAKER = 1 << 1;
    public static final int ROLE_MODERATOR = 1 << 2;

    private final LayoutTransition layoutTransition = new LayoutTransition();
    private TextView textName;
    private TextView textStatus;
    private ImageView imageAvatar;
    private View viewHand;
    private ImageView imageModerator;
    private ImageView imageSpeaker;
    private ViewGroup rolesContainer;

    private AvatarImageLoader avatarLoader;

    public ParticipantView(Context context, AvatarImageLoader avatarLoader) {
        super(context);
        // Clipping is off so children may draw outside their bounds and over this view's padding.
        setClipToPadding(false);
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.view_list_participant, this);

        textName = (TextView) findViewById(R.id.textName);
        textStatus = (TextView) findViewById(R.id.textStatus);
        imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
        viewHand = findViewById(R.id.imageHandRaised);
        imageModerator = (ImageView) findViewById(R.id.imageModerator);
        imageSpeaker = (ImageView) findViewById(R.id.imageSpeaker);
        rolesContainer = (ViewGroup) findViewById(R.id.containerRoles);
        this.avatarLoader = avatarLoader;
    }

    /**
     * Detaches the transition; pair it with endUpdate, which puts it back, so visibility changes
     * made in between apply without animation.
     */
    public void beginUpdate() {
        if (rolesContainer != null && getResources().getBoolean(R.bool.autoBeautyEnabled)) {
            rolesContainer.setLayoutTransition(null);
        }
    }

    public void endUpdate() {
        if (rolesContainer != null && getResources().getBoolean(R.bool.autoBeautyEnabled)) {
            rolesContainer.setLayoutTransition(layoutTransition);
        }
    }

    public void setAvatar(String avatarUrl) {
        // The placeholder goes in first so the view never shows a previous avatar while the new
        // one loads.
        imageAvatar.setImageDrawable(avatarLoader.getNoAvatarDrawable());
        avatarLoader.requestLoad(imageAvatar, avatarUrl, null);
    }

    public void setName(String name) {
        textName.setText(name);
    }

    /**
     * An unset bit hides its icon with GONE, so role 1, attendee only, shows no icons.
     */
    public void setRole(int role) {
        imageModerator.setVisibility((role & ROLE_MODERATOR) != 0 ? View.VISIBLE : View.GONE);
        imageSpeaker.setVisibility((role & ROLE_SPEAKER) != 0 ? View.VISIBLE : View.GONE);
    }

    public void setStatus(boolean isOnline) {
        // The status text is shown on first use and then left visible.
        if (textStatus.getVisibility() != View.VISIBLE) {
            textStatus.setVisibility(View.VISIBLE);
        }
        textStatus.setText(isOnline ? R.string.participantOnline : R.string.participantOffline);
        // Selected state marks online, for state-based styling.
        textStatus.setSelected(isOnline);
    }

    /**
     * Uses INVISIBLE so the icons keep their space; this overrides setRole's visibility, so
     * whichever call runs last wins.
     */
    public void setRoleShown(boolean show) {
        imageModerator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        imageSpeaker.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAvatarShown(boolean show) {
        imageAvatar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setHandRaised(boolean show) {
        viewHand.setVisibility(show ? View.VISIBLE : View.GONE);

        // The avatar's activated state and the row background both follow the hand.
        imageAvatar.setActivated(show);
        Drawable background = ContextCompat.getDrawable(getContext(),
                getResources().getBoolean(R.bool.isPhone)
                        ? R.drawable.ic_nl_activated_card_row_bg
                        : R.drawable.ic_activated_card_row_bg);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            setBackgroundDrawable(show ? background : null);
        } else {
            setBackground(show ? background : null);
        }
    }
}
