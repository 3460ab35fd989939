/*
 * Base for contact cards: it inflates the shared contact card layout, binds its nine info rows,
 * the avatar switcher and the progress container, and opens with the progress indicator showing.
 * Subclasses fill these protected fields after onCreateCardView and may set avatarLoader, which
 * this class never assigns but aborts in onDestroyView. getAllFormItems returns the rows in a
 * fixed order, and every entry in it is null once onDestroyView has run.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.FormInfoView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Base contact card fragment
 */
public abstract class BaseContactCardFragment extends CardFragment {
    protected FormInfoView nameItem;
    protected FormInfoView emailItem;
    protected FormInfoView phoneOrVVoIPItem;
    protected FormInfoView extraItem;
    protected FormInfoView companyItem;
    protected FormInfoView divisionItem;
    protected FormInfoView tagsItem;
    protected FormInfoView noteItem;
    protected FormInfoView aboutItem;
    protected ImageSwitcher imageAvatar;
    /**
     * Not assigned in this class; when it is non-null, its loading is aborted as the view is
     * destroyed.
     */
    protected AvatarImageLoader avatarLoader;
    protected ProgressContainerView progressContainerView;

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View result = li.inflate(R.layout.fragment_contact_card, container, false);

        nameItem = (FormInfoView) result.findViewById(R.id.formItemName);
        emailItem = (FormInfoView) result.findViewById(R.id.formItemEmail);
        phoneOrVVoIPItem = (FormInfoView) result.findViewById(R.id.formItemPhoneOrVVoIP);
        boolean outputCallAvalilable = false;
        // The phone row's title and layout depend on whether the domain allows outgoing calls, and
        // a missing domain or a null flag counts as not allowed. For example, a null
        // getDomainInfo() gives phoneNoVVoIP with the value on the same line.
        DomainDTO domainDTO = Locator.locate(Api.class).getDomainInfo();
        if(domainDTO != null && Boolean.TRUE.equals(domainDTO.mOutgoingCallAvailable)){
            outputCallAvalilable = true;
        }
        phoneOrVVoIPItem.setTitle(outputCallAvalilable ? R.string.phoneOrVVoIP : R.string.phoneNoVVoIP);
        phoneOrVVoIPItem.setValueOnNewLine(outputCallAvalilable);
        extraItem = (FormInfoView) result.findViewById(R.id.formItemExtra);
        companyItem = (FormInfoView) result.findViewById(R.id.formItemOrganization);
        divisionItem = (FormInfoView) result.findViewById(R.id.formItemDivision);
        tagsItem = (FormInfoView) result.findViewById(R.id.formItemTags);
        noteItem = (FormInfoView) result.findViewById(R.id.formItemNote);
        aboutItem = (FormInfoView) result.findViewById(R.id.formItemAbout);
        imageAvatar = (ImageSwitcher) result.findViewById(R.id.imageAvatar);
        progressContainerView = (ProgressContainerView) result.findViewById(R.id.progressContainer);
        // The card opens in its loading state, and nothing in this class turns that state off.
        progressContainerView.setProgress(true);

        return result;
    }

    protected FormInfoView[] getAllFormItems() {
        // Builds a new array on each call, so a caller can loop over every row at once.
        return new FormInfoView[] {nameItem, emailItem, phoneOrVVoIPItem, extraItem, companyItem, divisionItem, tagsItem, noteItem, aboutItem};
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // avoid leaks & free some memory
        nameItem = null;
        emailItem = null;
        phoneOrVVoIPItem = null;
        extraItem = null;
        companyItem = null;
        divisionItem = null;
        tagsItem = null;
        noteItem = null;
        aboutItem = null;
        // Pending avatar work is aborted before the switcher reference is dropped; the loader
        // field itself is not cleared.
        if (avatarLoader != null) {
            avatarLoader.abortLoading();
        }
        progressContainerView = null;
        imageAvatar = null;
    }

    @Override
    public boolean isModal() {
        // Non-modal, unlike the password card.
        return false;
    }

}
