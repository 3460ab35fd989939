/*
 * Shows one contact row with two click zones. A tap on the body reports onClicked and a tap on the
 * checkbox area reports onChecked, each with the id last given to setId. The avatar comes either
 * from a loader resource or from a local contact image task, with a no-avatar placeholder shown
 * first in both cases. Status and contact-type labels can be shown or hidden separately.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;
import su.nornetia.meeting.util.image.LoadLocalContactImageTask;

public class SelectableContactViewWith2ClickZones extends FrameLayout {

    public interface Listener {
        void onChecked(SelectableContactViewWith2ClickZones view, String id);
        void onClicked(SelectableContactViewWith2ClickZones view, String id);
    }

    private View checkBoxView;
    private TextView textViewName;
    private TextView textStatus;
    private TextView textContactType;
    private ImageView imageView;
    private AvatarImageLoader imageLoader;

    private View containerCheckbox;

    /**
     * The id sent with both callbacks; it stays null until setId is called.
     */
    private String id;

    /**
     * Called without a null check in both click handlers, so the constructor must receive a
     * non-null listener.
     */
    private Listener listener;

    /**
     * Kept in a field so setCheckBoxVisible can attach and detach this same instance.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onChecked(SelectableContactViewWith2ClickZones.this, id);
        }
    };

    public SelectableContactViewWith2ClickZones(Context context, AvatarImageLoader imageLoader, Listener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.view_selectable_contact_two_sides, this);
        checkBoxView = findViewById(R.id.imageCheckbox);
        textViewName = (TextView) findViewById(R.id.textName);

        findViewById(R.id.containerBody).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectableContactViewWith2ClickZones.this.listener.onClicked(SelectableContactViewWith2ClickZones.this, id);
            }
        });

        imageView = (ImageView) findViewById(R.id.imageAvatar);

        containerCheckbox = findViewById(R.id.containerCheckBox);
        containerCheckbox.setOnClickListener(onClickListener);

        textStatus = (TextView) findViewById(R.id.textStatus);
        textContactType = (TextView) findViewById(R.id.textContactType);

        this.imageLoader = imageLoader;
    }

    public void setCheckBoxVisible(boolean isVisible) {
        checkBoxView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // A hidden checkbox also takes away the click handler, so tapping its area no longer
        // reports onChecked.
        containerCheckbox.setOnClickListener(isVisible ? onClickListener : null);
    }

    public void setName(String name) {
        textViewName.setText(name);
    }

    public void setAvatarResource(String resource) {
        // The placeholder is set before the load starts so an earlier picture does not stay
        // visible meanwhile.
        imageView.setImageDrawable(imageLoader.getNoAvatarDrawable());
        imageLoader.requestLoad(imageView, resource, null);
    }

    public void setAvatarContactId(String contactId) {
        imageView.setImageDrawable(imageLoader.getNoAvatarDrawable());
        // Only a non-empty contact id starts the background task; otherwise the placeholder
        // remains.
        if (Strings.isNotNullOrEmpty(contactId)) {
            new LoadLocalContactImageTask<>(imageView, contactId, getContext()).execute(new Void[0]);
        }
    }

    /**
     * Takes a String, so it overloads View.setId(int) instead of replacing it, and only changes
     * the id passed to the listener.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(boolean isOnline) {
        textStatus.setText(isOnline ? R.string.userOnline : R.string.userOffline);
        // The view's selected state follows the online flag, so styles keyed on the selected state
        // can show the two cases differently.
        textStatus.setSelected(isOnline);
    }

    public void setShowStatus(boolean show) {
        textStatus.setVisibility(show ? VISIBLE : GONE);
    }

    public void setContactType(String contactType) {
        textContactType.setText(contactType);
    }

    public void setShowContactType(boolean show) {
        textContactType.setVisibility(show ? VISIBLE : GONE);
    }
}
