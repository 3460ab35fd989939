/*
 * Shows the conference model's participants as a filterable list, ordered by role and then by
 * name, with menu actions to add a participant or open permission settings. onCreate and
 * onModelChanged feed the model's participant list into the adapter, which copies and sorts it.
 * The filter view pushes its text to the adapter, whose acceptItem matches on name, email or
 * phone. Tapping a row wraps the DTO in a ParticipantAggregator, adds its avatar resource and
 * opens a participant card. The adapter's role mask both orders the rows and is passed to each row
 * view.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRoleType;
import su.nornetia.meeting.ui.fragment.ParticipantsSearchFragment;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.ParticipantView;
import su.nornetia.meeting.util.FilterableListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class ParticipantsListCardFragment extends BaseConferenceEditFragment {
    private ListView participantsList;
    private FilterView filterView;

    /**
     * Created with the fragment rather than with its view, so items and filter outlive view
     * recreation; onCreateCardView reattaches it and copies its filter back into the field.
     */
    private ParticipantListAdapter participantsListAdapter = new ParticipantListAdapter();

    public static ParticipantsListCardFragment create(ConferenceModel model) {
        ParticipantsListCardFragment fragment = new ParticipantsListCardFragment();
        fragment.setModel(model);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fills the adapter straight away from the model set in create, without waiting for a
        // change notification.
        onModelChanged(getModel());
    }

    @Override
    protected void onModelChanged(ConferenceModel model) {
        // Roles must be switched on before setItems, because the sort inside setItems uses
        // computeRoleMask, which returns 0 for every participant while showRoles is false.
        participantsListAdapter.setShowRoles(true);
        participantsListAdapter.setItems(getModel().getConferenceParticipants());
    }

    @Override
    public View onCreateCardView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = LayoutInflater.from(container.getContext()).inflate(
                R.layout.fragment_participant_list,
                container,
                false
        );

        participantsList = (ListView) view.findViewById(R.id.listParticipants);
        participantsList.setAdapter(participantsListAdapter);
        participantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through the adapter by position rather than in the model's
                // list.
                onShowParticipant(participantsListAdapter.getItem(position));
            }
        });

        filterView = (FilterView) view.findViewById(R.id.textQuery);
        filterView.clearFocus();
        filterView.setListener(new FilterView.Listener() {
            @Override
            public void onTextChanged(String newText) {
                // Every text change refilters the adapter with the view's current text.
                participantsListAdapter.setFilter(filterView.getText());
            }
        });

        // Puts the adapter's filter back into the field when the view is recreated.
        filterView.setText(participantsListAdapter.getFilter());

        DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
        // Missing domain info and a null or false flag all select the hint without VVoIP; only
        // Boolean.TRUE selects the other hint.
        boolean outgoingCallAvailable =
                domainInfo != null ? Boolean.TRUE.equals(domainInfo.mOutgoingCallAvailable) : false;
        filterView.setHint(outgoingCallAvailable ?
                getString(R.string.emailOrPhoneOrVVoIP) :
                getString(R.string.emailOrPhoneNoVVoIP)
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.participants);
    }

    @Override
    public void onSetupButtons() {
        getNegativeButton()
                .displayAsHome()
                .setText(R.string.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_participants_list_card, menu);
        // The settings action is hidden for a conference meant for fast creation.
        menu.findItem(R.id.action_settings).setVisible(!getModel().isIntendedToBeFastCreated());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_participant:
                onAddParticipant();
                return true;
            case R.id.action_settings:
                ConferencePermissionsFragment editHighlightedMembersFragment =
                        new ConferencePermissionsFragment();
                // The arguments bundle is set first so that getArguments returns it; the current
                // action bar title goes in under EXTRA_PRESERVED_TITLE.
                editHighlightedMembersFragment.setArguments(new Bundle());
                editHighlightedMembersFragment.getArguments().putString(
                        "EXTRA_PRESERVED_TITLE",
                        getActivity().getActionBar().getTitle().toString()
                );
                showFragment(editHighlightedMembersFragment);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are dropped with the view; the adapter and its filter remain with the
        // fragment.
        participantsList = null;
        filterView = null;
    }

    private void onAddParticipant() {
        ParticipantsSearchFragment fragment = new ParticipantsSearchFragment();
        showFragment(fragment);
    }

    private void onShowParticipant(AbstractParticipantDTO participantDTO) {
        ParticipantAggregator aggregator = new ParticipantAggregator();
        aggregator.aggregate(participantDTO);
        // The avatar resource is looked up only when the DTO carries a profile id; otherwise the
        // aggregator keeps what aggregate gave it.
        if (participantDTO.mProfileId != null) {
            aggregator.setAvatarResource(
                    getModel().findAvatarResourceByProfileId(participantDTO.mProfileId.mId));
        }

        showFragment(ParticipantCardFragment.newInstance(aggregator));
    }

    /**
     * Supplies both the row views and the sort order; setItems sorts with this adapter as the
     * comparator.
     */
    private class ParticipantListAdapter
            extends FilterableListAdapter<AbstractParticipantDTO>
            implements Comparator<AbstractParticipantDTO> {
        private boolean showRoles;
        private AvatarImageLoader loader;

        public void setShowRoles(boolean showRoles) {
            this.showRoles = showRoles;
        }

        @Override
        public void setItems(List<AbstractParticipantDTO> items) {
            // Sorts a new list, so the order of the list passed in is left as it was.
            ArrayList<AbstractParticipantDTO> itemList =
                    new ArrayList<AbstractParticipantDTO>();
            itemList.addAll(items);

            Collections.sort(itemList, this);

            super.setItems(itemList);
        }

        /**
         * A higher role mask sorts first, and equal masks fall back to comparing names. Example:
         * moderator plus attendee gives mask 5 and a speaker gives mask 2; since 5 > 2 the method
         * returns -1 and the moderator comes first.
         */
        @Override
        public int compare(AbstractParticipantDTO lhs, AbstractParticipantDTO rhs) {
            int leftRole = computeRoleMask(lhs.mRoles);
            int rightRole = computeRoleMask(rhs.mRoles);

            if (leftRole > rightRole) {
                return -1;
            } else if (leftRole < rightRole) {
                return 1;
            } else {
                return Strings.indemnify(lhs.mName).compareTo(Strings.indemnify(rhs.mName));
            }
        }

        @Override
        protected boolean acceptItem(AbstractParticipantDTO item, String filter) {
            // Case-insensitive substring match on name, email or phone, skipping null fields. An
            // empty filter matches any item with at least one non-null field, because every string
            // contains the empty string.
            return (item.mName != null
                    && item.mName.toLowerCase().contains(filter.toLowerCase()))

                    || (item.mEmail != null
                    && item.mEmail.toLowerCase().contains(filter.toLowerCase()))

                    || (item.mPhone != null
                    && item.mPhone.toLowerCase().contains(filter.toLowerCase()));
        }

        @Override
        protected View createView(View convertView, int index) {
            // Built once, on the first row, and then shared by every ParticipantView this adapter
            // creates.
            if (loader == null) {
                loader = new AvatarImageLoader(
                        getActivity(),
                        R.dimen.avatarHeightSmall,
                        R.color.ivcsLightFg
                );
                loader.loadByProfileId(true);
            }
            return new ParticipantView(getContext(), loader);
        }

        @Override
        protected void updateView(AbstractParticipantDTO item, View convertView) {
            ParticipantView view = (ParticipantView) convertView;

            // Rows without a profile id get a null avatar.
            if (item.mProfileId == null) {
                view.setAvatar(null);
            } else {
                view.setAvatar(item.mProfileId.mId);
            }
            view.setName(item.mName);
            view.setRole(computeRoleMask(item.mRoles));
        }

        // Role bits: attendee = 1, speaker = 2, moderator = 4
        private int computeRoleMask(List<ConferenceRoleType> roles) {
            // Bits are OR-ed together, so moderator plus speaker gives 6, a repeated role changes
            // nothing, and any other role value adds nothing.
            int result = 0;

            if (showRoles) {
                for (ConferenceRoleType role : roles) {
                    switch (role.mValue) {
                        case MODERATOR:
                            result |= 4;
                            break;
                        case SPEAKER:
                            result |= 2;
                            break;
                        case ATTENDEE:
                            result |= 1;
                            break;
                    }
                }
            }

            return result;
        }
    }
}
