/*
 * Binds a contact to a list row with name, company, presence status and avatar. Local contacts get
 * their picture from a LoadLocalContactImageTask, and server contacts from the shared
 * AvatarImageLoader. The placeholder is set first and any pending loader request is aborted, so a
 * reused row never shows an earlier contact's image.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.contact.dto.PresentStatus;
import su.nornetia.meeting.ui.fragment.contacts.MobileContactDtoWrapper;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;
import su.nornetia.meeting.util.image.LoadLocalContactImageTask;

public class ContactItemView extends FrameLayout {
    private final AvatarImageLoader loader;

    private final TextView textName;
    private final TextView textCompanyName;
    private final ImageView imageAvatar;
    private final TextView textStatus;
    private final View divider;

    public ContactItemView(Context context, AvatarImageLoader loader) {
        super(context);
        this.loader = loader;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_list_contact, this);
        textName = (TextView) findViewById(R.id.textName);
        textCompanyName = (TextView) findViewById(R.id.textCompany);
        imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
        textStatus = (TextView) findViewById(R.id.textStatus);
        divider = findViewById(R.id.containerDivider);
    }

    public void setData(MobileContactDtoWrapper contactWrapper) {
        setNameText(contactWrapper.mName);
        setCompanyName(contactWrapper.mCompany);

        imageAvatar.setImageDrawable(loader.getNoAvatarDrawable());

        // A local contact aborts the shared loader's request for this view, so an earlier server
        // avatar cannot land on top of the local picture. Without a local id it keeps the
        // placeholder.
        if (contactWrapper.isLocalContact) {
            textStatus.setSelected(false);
            textStatus.setText(R.string.localContactStatus);
            loader.abortLoading(imageAvatar);

            if (Strings.isNotNullOrEmpty(contactWrapper.localContactId)) {
                new LoadLocalContactImageTask<>(
                        imageAvatar, contactWrapper.localContactId, getContext()).execute();
            }
        } else {
            boolean isOnline = (contactWrapper.mPresentStatus.mValue == PresentStatus.Value.ONLINE);
            // The selected state marks the contact as online, so the status view's state-dependent
            // styling can distinguish online from offline.
            textStatus.setSelected(isOnline);
            textStatus.setText(isOnline ? R.string.userOnline : R.string.userOffline);

            if (contactWrapper.mAvatarResource != null) {
                loader.requestLoad(imageAvatar, contactWrapper.mAvatarResource.mId, null);
            } else {
                // With no avatar resource the placeholder stays, and any earlier load for this
                // reused view is cancelled.
                loader.abortLoading(imageAvatar);
            }
        }
    }

    private void setNameText(String name) {
        textName.setText(name);
    }

    private void setCompanyName(String companyName) {
        // Null-checked because the layout may lack a company field.
        if (textCompanyName != null) {
            textCompanyName.setText(companyName);
        }
    }

    public void setDividerVisible(boolean isVisible) {
        if (divider != null) {
            // INVISIBLE rather than GONE, so the row keeps the same height whether or not the
            // divider shows.
            divider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
