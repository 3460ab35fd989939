/*
 * Fills a read-only card from a ParticipantAggregator that is built off the main thread. onCreate
 * starts loader 0, and its ProfileLoader merges the argument DTOs and, if it can, the fetched
 * public profile. onLoadFinished then writes the merged values into the inherited card fields and
 * hides the progress indicator. If the result arrives before the card view exists, it is held and
 * replayed once the view is created. The avatar loader made in onCreate supplies both the
 * placeholder drawable and the final avatar request.
 */
package su.nornetia.meeting.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.MobileAbstractParticipantDTO;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.dto.GetPublicProfile;
import su.nornetia.meeting.soap.user.dto.ProfileId;
import su.nornetia.meeting.ui.fragment.contacts.BaseContactCardFragment;
import su.nornetia.meeting.ui.fragment.contacts.MobileContactDtoWrapper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Read-only profile card of a participant or contact. It shows what the DTO passed in the
 * arguments holds, completed by the user's public profile when a profile id is given. Arguments:
 * EXTRA_CARD_NAME (title), EXTRA_PARTICIPANT_DTO or EXTRA_CONTACT_DTO, EXTRA_SCOPE (the
 * ParticipantAggregator scope of the shown fields) and EXTRA_PUBLIC_PROFILE_ID (optional).
 */
public class AggregatedProfileFragment extends BaseContactCardFragment implements LoaderManager.LoaderCallbacks<ParticipantAggregator> {

    public static final String EXTRA_CARD_NAME = "extra_card_name";
    public static final String EXTRA_PARTICIPANT_DTO = "extra_participant_dto";
    public static final String EXTRA_CONTACT_DTO = "extra_contact_dto";
    public static final String EXTRA_SCOPE = "extra_scope";
    public static final String EXTRA_PUBLIC_PROFILE_ID = "extra_public_profile_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initLoader, because onCreateCardView uses it without a null check. It is
        // sized by the big avatar dimension.
        avatarLoader = new AvatarImageLoader(getActivity(), R.dimen.avatarWidthBig, R.color.ivcsBrightFg);
        // The loader gets no args Bundle; onCreateLoader reads its inputs from getArguments
        // instead. initLoader reuses an existing loader with id 0 rather than creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = super.onCreateCardView(inflater, container, savedInstanceState);
        // The no-avatar placeholder stays until onLoadFinished asks for the real avatar.
        if (imageAvatar != null) {
            imageAvatar.setImageDrawable(avatarLoader.getNoAvatarDrawable());
        }
        return card;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Missing arguments or a missing key leave the base card's title unchanged.
        String cardName = getArguments() != null ? getArguments().getString(EXTRA_CARD_NAME) : null;
        if (cardName != null) {
            setTitle(cardName);
        }
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton()
                .setText(R.string.close)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    @Override
    public Loader<ParticipantAggregator> onCreateLoader(int id, Bundle args) {
        // Without arguments, an empty Bundle gives null for all three inputs, so the loader
        // returns an aggregator that has aggregated nothing.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        return new ProfileLoader(getActivity(),
                arguments.getSerializable(EXTRA_PARTICIPANT_DTO),
                arguments.getSerializable(EXTRA_CONTACT_DTO),
                arguments.getString(EXTRA_PUBLIC_PROFILE_ID));
    }

    @Override
    public void onLoadFinished(Loader<ParticipantAggregator> loader, final ParticipantAggregator data) {
        // The fields may not exist yet; the result is shown once they do.
        if (emailItem == null) {
            doWhenViewCreated(new Runnable() {
                @Override
                public void run() {
                    // The loader parameter is not read below, so a null loader makes the replayed
                    // call do the same as a direct one.
                    onLoadFinished(null, data);
                }
            });
            return;
        }
        // Missing arguments or a missing EXTRA_SCOPE both fall back to SCOPE_PUBLIC. The scope is
        // passed only to the e-mail, phone and extra-contact getters.
        int scope = getArguments() != null ? getArguments().getInt(EXTRA_SCOPE, ParticipantAggregator.SCOPE_PUBLIC) : ParticipantAggregator.SCOPE_PUBLIC;
        nameItem.setValue(data.getBestName());
        emailItem.setValue(data.getEmail(scope));
        phoneOrVVoIPItem.setValue(data.getPhone(scope));
        extraItem.setValue(data.getExtraContact(scope));
        companyItem.setValue(data.getCompany());
        divisionItem.setValue(data.getDivision());
        // Tags are joined with ", ", so [a, b] shows as "a, b"; null tags leave the value null.
        tagsItem.setValue(data.getTags() != null ? TextUtils.join(", ", data.getTags()) : null);
        noteItem.setValue(data.getNote());
        aboutItem.setValue(data.getAbout());
        if (avatarLoader != null && imageAvatar != null) {
            // A null id is passed when the aggregator has no avatar resource.
            avatarLoader.requestLoad(imageAvatar, data.getAvatarResource() != null ? data.getAvatarResource().mId : null, null);
        }
        if (progressContainerView != null) {
            // The progress indicator is hidden only after every field has been filled.
            progressContainerView.setProgress(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<ParticipantAggregator> loader) {
    }

    /**
     * Aggregates the given DTO, then the public profile if a profile id is known and can be
     * fetched.
     */
    private static class ProfileLoader extends NewThreadLoader<ParticipantAggregator> {
        /**
         * Kept as Serializable; the concrete type is checked in loadInBackground, and any other
         * type is skipped.
         */
        private final Serializable participantDto;
        private final Serializable contactDto;
        private final String publicProfileId;

        private ProfileLoader(Context context, Serializable participantDto, Serializable contactDto, String publicProfileId) {
            super(context);
            this.participantDto = participantDto;
            this.contactDto = contactDto;
            this.publicProfileId = publicProfileId;
        }

        @Override
        protected ParticipantAggregator loadInBackground(int currentExecuting) throws InterruptedException {
            ParticipantAggregator aggregator = new ParticipantAggregator();
            // Sources are aggregated in a fixed order: participant DTO, then contact DTO, then
            // public profile.
            if (participantDto instanceof MobileAbstractParticipantDTO) {
                aggregator.aggregate((MobileAbstractParticipantDTO) participantDto);
            }
            // The wrapper is tested first, so it reaches its own aggregate overload even if it is
            // also a MobileContactDTO.
            if (contactDto instanceof MobileContactDtoWrapper) {
                aggregator.aggregate((MobileContactDtoWrapper) contactDto);
            } else if (contactDto instanceof MobileContactDTO) {
                aggregator.aggregate((MobileContactDTO) contactDto);
            }
            // A null or empty id skips the network request.
            if (Strings.isNotNullOrEmpty(publicProfileId)) {
                try {
                    ProfileId profileId = new ProfileId();
                    profileId.mId = publicProfileId;
                    UserWebServiceSoapBinding userService = Locator.locate(Api.class).getUserService();
                    userService.suppressErrors(4);
                    // Only the response's mReturn is aggregated. An ApiException from this call
                    // skips it and leaves the earlier aggregation in place.
                    aggregator.aggregate(userService.getPublicProfile(new GetPublicProfile(profileId)).mReturn);
                } catch (ApiException e) {
                    // Without the public profile the card shows what the DTO holds.
                }
            }
            // Delivered to onLoadFinished on the main thread by the loader framework.
            return aggregator;
        }
    }
}
