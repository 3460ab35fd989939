/*
 * Setting row for the conference's subscription plan, with its limits shown as details. Owners, or
 * a null model, get the subscription from findSubscription and can press the row only when more
 * than one filtered subscription exists. Other users see the model's own subscription read-only.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionDTO;

class SubscriptionSettingView extends ConferenceSettingView {
    public SubscriptionSettingView(Context context, int resourceLayoutId) {
        super(context, resourceLayoutId, R.string.plan);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        if (model == null || model.isOwner()) {
            // A null model goes straight to the unavailable text with details hidden.
            SubscriptionDTO subscription = model != null ? model.findSubscription() : null;
            if (subscription == null) {
                setStateText(getResources().getString(R.string.unavailable));
                setDetailsShown(false);
            }
            else {
                setStateText(subscription.mName);
                setDetails(getDetailsText(subscription));
                setDetailsShown(true);
            }
            // With one or no filtered subscription there is nothing to switch to, so the row is
            // not pressable.
            return model != null && model.getFilteredSubscriptions().size() > 1;
        }
        else {
            SubscriptionDTO subscription = model.getSubscription();
            // A missing subscription leaves the row's previous text and details untouched.
            if (subscription != null) {
                setStateText(subscription.mName);
                setDetailsShown(true);
                setDetails(getDetailsText(subscription));
            }
            return !PRESSABLE;
        }
    }

    /**
     * Builds the same three limit lines as the selection list's caption, without the name.
     */
    private String getDetailsText(SubscriptionDTO subscription) {
        String limitSubscribers = getResources().getQuantityString(R.plurals.subscriptionInfoParticipants, subscription.mMaxUsersPerConference, subscription.mMaxUsersPerConference);
        String limitSpeakers = getResources().getQuantityString(R.plurals.subscriptionInfoActiveSpeakers, subscription.mMaxSpeakers, subscription.mMaxSpeakers);
        String limitConferences = getResources().getQuantityString(R.plurals.subscriptionInfoActiveConferences, subscription.mTotalConference, subscription.mTotalConference);
        return limitSubscribers + "\n" + limitSpeakers + "\n" + limitConferences;
    }
}
