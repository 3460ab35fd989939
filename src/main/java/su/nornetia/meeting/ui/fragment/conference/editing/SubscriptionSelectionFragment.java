/*
 * Modal list for picking a conference subscription from the model's filtered subscriptions. The
 * list starts with the model's current subscription checked, and rows for subscriptions not usable
 * for planning are disabled and can't be picked. A tap stores the checked subscription in the
 * model, commits it and goes back, while onModelChanged reloads the items so the list follows
 * later model changes.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.view.CardListItemView;
import su.nornetia.meeting.util.BaseListAdapter;

public class SubscriptionSelectionFragment extends BaseConferenceEditFragment {
    public static SubscriptionSelectionFragment create(ConferenceModel model) {
        SubscriptionSelectionFragment fragment = new SubscriptionSelectionFragment();
        fragment.setModel(model);
        return fragment;
    }

    private ListView listView;
    /**
     * The adapter is created with the fragment and attached to each new list in onCreateCardView.
     */
    private SubscriptionsListAdapter subscriptionsListAdapter = new SubscriptionsListAdapter();

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_selector, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(subscriptionsListAdapter);
        // The index is computed from the same filtered list that updateViews loads into the
        // adapter just after.
        listView.setItemChecked(findSelectedSubscriptionIndexInModel(), true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode ListView updates its checked position before calling this
                // listener, so getCheckedItemPosition returns the tapped row.
                setupAndCommitModel();
                goBack();
            }
        });

        updateViews();
        return rootView;
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton().displayAsHome().setText(R.string.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.selectSubscription);
    }

    private void updateViews() {
        subscriptionsListAdapter.setItems(getSubscriptionList());
    }

    private int findSelectedSubscriptionIndexInModel() {
        // With no subscription id in the model, or no row whose wrapped id equals it, row 0 is
        // checked.
        if (getModel().getSubscriptionId() != null) {
            String subscriptionId = getModel().getSubscriptionId().mId;
            List<ConferenceModel.SubscriptionWrapper> subscriptions = getSubscriptionList();
            for (int index = 0; index < subscriptions.size(); ++index) {
                if (subscriptionId.equals(subscriptions.get(index).mId.mId)) {
                    return index;
                }
            }
        }
        return 0;
    }

    private List<ConferenceModel.SubscriptionWrapper> getSubscriptionList() {
        return getModel().getFilteredSubscriptions();
    }

    private void setupAndCommitModel() {
        // listView is null until onCreateCardView has run, and then nothing is stored.
        if (listView != null) {
            getModel().setSubscription(subscriptionsListAdapter.getItem(listView.getCheckedItemPosition()));
            commitModel();
        }
    }

    @Override
    protected void onModelChanged(ConferenceModel model) {
        updateViews();
    }

    @Override
    public boolean isModal() {
        return true;
    }

    private class SubscriptionsListAdapter extends BaseListAdapter<ConferenceModel.SubscriptionWrapper> {
        @Override
        protected View createView(View currentView, int position) {
            return new CardListItemView(getContext());
        }

        @Override
        protected void updateView(ConferenceModel.SubscriptionWrapper subscription, View convertView) {
            CardListItemView cardView = (CardListItemView) convertView;
            cardView.setCaption(getCaptionText(subscription));
            cardView.setEnabled(subscription.isUsableForPlanning());
        }

        /**
         * Returning false makes ListView consult isEnabled per row, which is what blocks taps on
         * unusable subscriptions.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isUsableForPlanning();
        }

        private String getCaptionText(ConferenceModel.SubscriptionWrapper subscription) {
            // Each limit serves both as the plural quantity and as the formatted value; for
            // example, 5 selects the participants plural form for 5 and fills in 5.
            String limitSubscribers = getResources().getQuantityString(R.plurals.subscriptionInfoParticipants, subscription.mMaxUsersPerConference, subscription.mMaxUsersPerConference);
            String limitSpeakers = getResources().getQuantityString(R.plurals.subscriptionInfoActiveSpeakers, subscription.mMaxSpeakers, subscription.mMaxSpeakers);
            String limitConferences = getResources().getQuantityString(R.plurals.subscriptionInfoActiveConferences, subscription.mTotalConference, subscription.mTotalConference);
            // The caption is the name, an empty line, then the three limits on separate lines.
            return subscription.mName + "\n\n" + limitSubscribers + "\n" + limitSpeakers + "\n" + limitConferences;
        }
    }
}
