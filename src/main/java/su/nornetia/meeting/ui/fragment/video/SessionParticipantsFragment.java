/*
 * Shows the current session's participants in a modal card as a sorted list that can be filtered
 * by name, and lets the user open a participant's card, invite people, change event settings or
 * call everyone with a phone at once. The view registers as a weak listener on the session
 * controller when it is created, renders the current state at once, and unregisters when it is
 * destroyed. An idle or auto-recovering state closes the card, while the active state or a model
 * change carrying flag 4 refills the adapter. That refill also updates the raised-hands counter in
 * the phone title, and a model change rebuilds the buttons and menu. "Call all" gathers the ids of
 * callable participants and sends them in one background request.
 */
package su.nornetia.meeting.ui.fragment.video;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.newMobileApp.dto.CallParticipants;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.fragment.ParticipantsSearchFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferencePermissionsFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ParticipantCardFragment;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.ParticipantView;
import su.nornetia.meeting.util.FilterableListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class SessionParticipantsFragment
    extends CardFragment
    implements SessionController.Listener {

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * Resolved once per fragment instance through the locator. Every permission and callability
     * check below reads the model from it at the moment of the call.
     */
    private SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * Created with the fragment and kept across view recreation. Each update replaces its items,
     * so the list never has to be rebuilt by hand.
     */
    private ParticipantsAdapter adapter = new ParticipantsAdapter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitle(R.string.participants);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_participant_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listParticipants);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position refers to the adapter's sorted and filtered items, so the row
                    // that was tapped always maps to the participant shown in it.
                    ParticipantAggregator participant = adapter.getItem(position);
                    showFragment(ParticipantCardFragment.newInstance(participant));
                }
            }
        );
        listView.setAdapter(adapter);
        FilterView filterEdit = (FilterView) view.findViewById(R.id.textQuery);
        DomainDTO info = Locator.locate(Api.class).getDomainInfo();
        // Boolean.TRUE.equals treats a missing flag the same as false, so the hint without VoIP is
        // used when domain info or the flag is absent.
        boolean isOutgoingAvailable = info != null && Boolean.TRUE.equals(info.mOutgoingCallAvailable);
        filterEdit.setHint(
            getString(
                isOutgoingAvailable ? R.string.emailOrPhoneOrVVoIP : R.string.emailOrPhoneNoVVoIP
            )
        );
        filterEdit.setListener(
            new FilterView.Listener() {
                @Override
                public void onTextChanged(String query) {
                    adapter.setFilter(query);
                }
            }
        );
        // Registers first and then delivers the current state by hand, so the list is filled
        // without waiting for the next event. If the session is already idle, the card closes
        // during view creation.
        sessionController.addWeakListener(this);
        onSessionStateChanged(sessionController, null);
        return view;
    }

    /**
     * Set only on phones, where the custom title is built. It is null on tablets and after the
     * title view is destroyed, and updateItems checks for that.
     */
    private TextView textCounter;

    @Override
    public View onCreateCustomTitleView(LayoutInflater inflater, Context context) {
        // On tablets no custom title view is returned, so the raised-hands counter is never shown
        // there.
        if (getActivity().getResources().getBoolean(R.bool.isPhone)) {
            View view = inflater.inflate(R.layout.view_title_with_counter, null);
            ((TextView) view.findViewById(R.id.textTitle)).setText(R.string.participants);
            this.textCounter = (TextView) view.findViewById(R.id.textCounter);
            view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
            );
            return view;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyCustomTitleView() {
        super.onDestroyCustomTitleView();
        // Once the custom title with its counter is gone, the plain title is restored and the
        // counter reference is dropped so updates stop writing to a detached view.
        setTitle(R.string.participants);
        textCounter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addWeakListener in onCreateCardView, so no state or model callbacks reach a
        // fragment whose views are gone.
        sessionController.removeListener(this);
    }

    @Override
    public void onSetupButtons() {
        getNegativeButton()
            .setText(R.string.close)
            .displayAsHome()
            .setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
            );
        // Visibility comes from canCallAnybody and the enabled state from hasAnyoneToCall. Both
        // are evaluated only when buttons are set up, so onModelChanged and a failed call-all
        // request call setupButtons to refresh them.
        getNeutralButton()
            .setText(R.string.outgoingCallCallAllLabel)
            .displayAsAction(R.drawable.selector_action_call_all)
            .setVisible(canCallAnybody())
            .setEnabled(hasAnyoneToCall())
            .setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCallAll();
                    }
                }
            );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_participants_list_card, menu);
        // Menu item visibility is fixed when the menu is inflated. onModelChanged and a failed
        // call-all request invalidate the options menu so that it is recomputed.
        menu.findItem(R.id.action_add_participant).setVisible(canInviteAnybody());
        menu.findItem(R.id.action_settings).setVisible(canChangeEventSettings());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_add_participant: {
                showFragment(new ParticipantsSearchFragment());
                return true;
            }

            case R.id.action_settings: {
                onChangeEventSettings();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private boolean canChangeEventSettings() {
        SessionModel model = sessionController.getModel();
        // Only a moderator of the current session sees the settings item. With no model it is
        // hidden.
        return model != null && model.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR);
    }

    private void onChangeEventSettings() {
        ConferencePermissionsFragment fragment = new ConferencePermissionsFragment();
        fragment.setArguments(new Bundle());
        // Passes the action bar's current title text to the permissions fragment under this key.
        fragment.getArguments().putString(
            "EXTRA_PRESERVED_TITLE",
            getActivity().getActionBar().getTitle().toString()
        );
        showFragment(fragment);
    }

    /**
     * Builds the same set of callees that hasAnyoneToCall tests for: everyone except the user who
     * passes canCallToParticipant. If nobody qualifies, nothing is sent and the button is left as
     * it is.
     */
    private void onCallAll() {
        SessionModel model = sessionController.getModel();
        if (model != null) {
            List<String> ids = new ArrayList<String>();
            ParticipantAggregator self = model.getUserParticipant();
            for (ParticipantAggregator participant : model.getParticipants()) {
                // Self is excluded by reference identity with the model's user participant, not by
                // id.
                if ((participant != self) && canCallToParticipant(participant)) {
                    ids.add(participant.getId());
                }
            }
            if (ids.size() > 0) {
                // Disabling the button before the request starts prevents duplicate submissions.
                // It becomes enabled again only when setupButtons runs, after a model change or a
                // failed request.
                getNeutralButton().setEnabled(false);
                new CallAllSyncTask(ids).execute();
            }
        }
    }

    /**
     * A participant is callable only with a non-empty phone number and while neither dialing nor
     * already connected to audio.
     */
    private boolean canCallToParticipant(ParticipantAggregator participant) {
        return (participant != null)
            && !Strings.isNullOrEmpty(participant.getPhone())
            && !participant.isDialing()
            && !participant.isConnectedToAudio();
    }

    /**
     * Requires all of these together: outgoing calls enabled for the domain, permission to invite,
     * and an audio conference in the current session.
     */
    private boolean canCallAnybody() {
        SessionModel model = sessionController.getModel();
        DomainDTO info = Locator.locate(Api.class).getDomainInfo();
        return (info != null)
            && (info.mOutgoingCallAvailable != null)
            && info.mOutgoingCallAvailable
            && (model != null)
            && canInviteAnybody()
            && model.getConference().isAudioConference();
    }

    /**
     * Applies the same filter as onCallAll but stops at the first match, so the button is enabled
     * exactly when a call-all would send at least one id.
     */
    private boolean hasAnyoneToCall() {
        SessionModel model = sessionController.getModel();
        if (model != null) {
            ParticipantAggregator self = model.getUserParticipant();
            for (ParticipantAggregator participant : model.getParticipants()) {
                if ((participant != self) && canCallToParticipant(participant)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides both the add-participant menu item and, through canCallAnybody, whether the call-all
     * button is shown.
     */
    private boolean canInviteAnybody() {
        SessionModel model = sessionController.getModel();
        return (model != null) && model.userHasPermission(ConferencePermissionType.Value.INVITING_PARTICIPANTS);
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object data) {
        // States other than these three are ignored, so the list keeps its last contents while the
        // session is in any other state.
        switch (controller.getStateType()) {
            case IDLE:
            case RECOVERING_AUTO:
                goBack();
                break;

            case ACTIVE:
                updateItems(controller.getModel());
                break;
        }
    }

    private void updateItems(SessionModel model) {
        if (model != null) {
            // The list shows the model's visible participants, while call-all iterates over
            // getParticipants.
            adapter.setItems(model.getVisibleParticipants());
            if (this.textCounter != null) {
                // Zero raised hands shows as empty text rather than "0". For example, two other
                // participants with raised hands show "2".
                int count = adapter.getRaisedHandsCount();
                this.textCounter.setText(count > 0 ? String.valueOf(count) : "");
            }
        }
    }

    @Override
    public void onModelChanged(SessionModel model, int details) {
        // only the change flag 4 affects the participant list
        if ((details & 4) > 0) {
            // Updates the list and counter, then rebuilds the buttons, because the callable set
            // and the permissions may have changed with the participants.
            updateItems(model);
            setupButtons();
            // Model callbacks can arrive after the fragment is detached, so the menu is only
            // invalidated while an activity is present.
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Acts as its own comparator, so every setItems call re-sorts participants by role first and
     * then by name.
     */
    private class ParticipantsAdapter
        extends FilterableListAdapter<ParticipantAggregator>
        implements Comparator<ParticipantAggregator> {

        @Override
        public void setItems(List<ParticipantAggregator> items) {
            // Sorts a copy, so the list passed in, which comes from the model, keeps its original
            // order.
            List<ParticipantAggregator> temp = new ArrayList<ParticipantAggregator>();
            temp.addAll(items);
            Collections.sort(temp, this);
            super.setItems(temp);
        }

        @Override
        public int compare(ParticipantAggregator left, ParticipantAggregator right) {
            // A higher role mask sorts first. For example, a moderator with mask 4 comes before a
            // speaker-attendee with mask 3, because 4 > 3 returns -1. Equal masks fall back to
            // comparing names after both pass through Strings.indemnify.
            int leftMask = computeRoleMask(left);
            int rightMask = computeRoleMask(right);
            if (leftMask > rightMask) {
                return -1;
            } else if (leftMask < rightMask) {
                return 1;
            } else {
                return Strings.indemnify(left.getName()).compareTo(
                    Strings.indemnify(right.getName())
                );
            }
        }

        @Override
        protected boolean acceptItem(ParticipantAggregator item, String query) {
            String name = item.getName();
            // The match is a case-insensitive substring test. An item with a null name never
            // matches, and an empty query matches every item that has a non-null name.
            return (name != null) && name.toLowerCase().contains(query.toLowerCase());
        }

        private AvatarImageLoader loader;

        @Override
        protected View createView(View view, int type) {
            // The avatar loader is created lazily when the first row view is built and then shared
            // by all rows of this adapter.
            if (loader == null) {
                loader = new AvatarImageLoader(
                    getActivity(), R.dimen.avatarHeightSmall, R.color.ivcsLightFg
                );
            }
            return new ParticipantView(getContext(), loader);
        }

        @Override
        protected void updateView(ParticipantAggregator item, View view) {
            ParticipantView v = (ParticipantView) view;
            // All setters run between beginUpdate and endUpdate, so the row receives name, status,
            // avatar, role and hand state as one update.
            v.beginUpdate();
            v.setName(item.getName());
            v.setStatus(item.isJoined());
            // A participant without an avatar resource passes a null id to the view.
            v.setAvatar(item.getAvatarResource() == null ? null : item.getAvatarResource().mId);
            v.setRole(computeRoleMask(item));
            v.setHandRaised(isHandRaised(item));
            v.endUpdate();
        }

        private boolean isHandRaised(ParticipantAggregator item) {
            // A hand counts as raised only when web info exists and its hand flag is non-null and
            // true. A missing value counts as lowered.
            return (item.getWebInfo() != null)
                && (item.getWebInfo().mHandState != null)
                && item.getWebInfo().mHandState;
        }

        private int computeRoleMask(ParticipantAggregator participant) {
            // A null role list gives 0. Otherwise the roles are OR-ed as bits: attendee is 1,
            // speaker is 2 and moderator is 4, and any other role value adds nothing. For example,
            // speaker plus moderator gives 6.
            List<ConferenceRoleType> roles = participant.getRoles();
            if (roles == null) {
                return 0;
            } else {
                int roleMask = 0;
                for (ConferenceRoleType role : participant.getRoles()) {
                    switch (role.mValue) {
                        case ATTENDEE:
                            roleMask |= 1;
                            break;

                        case SPEAKER:
                            roleMask |= 2;
                            break;

                        case MODERATOR:
                            roleMask |= 4;
                            break;
                    }
                }
                return roleMask;
            }
        }

        /**
         * Counts raised hands among the adapter's items and skips the user through isMatchesWith.
         * When there is no model, nobody is skipped.
         */
        public int getRaisedHandsCount() {
            SessionModel model = sessionController.getModel();
            ParticipantAggregator me = (model != null) ? model.getUserParticipant() : null;
            int count = 0;
            for (ParticipantAggregator participant : getItems()) {
                if (((me == null) || !me.isMatchesWith(participant)) && isHandRaised(participant)) {
                    ++count;
                }
            }
            return count;
        }

    }

    /**
     * Returns null on success or the caught exception, so that onPostExecute on the UI thread can
     * tell whether the request failed.
     */
    private class CallAllSyncTask extends AsyncTask<Void, Void, Throwable> {

        private final List<String> ids;

        private CallAllSyncTask(List<String> ids) {
            this.ids = ids;
        }

        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                // Each id string is wrapped in its own participant-id object, and all of them go
                // out together in a single callParticipants request.
                List<ConferenceSessionParticipantId> participants = new ArrayList<ConferenceSessionParticipantId>();
                for (String id : ids) {
                    ConferenceSessionParticipantId item = new ConferenceSessionParticipantId();
                    item.mId = id;
                    participants.add(item);
                }
                Locator.locate(Api.class).getNewMobileAppService().callParticipants(
                    new CallParticipants(participants)
                );
                return null;
            } catch (ApiException e) {
                // ApiException and InterruptedException are returned rather than thrown. Any other
                // exception is not caught here.
                return e;
            } catch (InterruptedException e) {
                return e;
            }

        }

        @Override
        protected void onPostExecute(Throwable throwable) {
            super.onPostExecute(throwable);
            // On success nothing is done, and the button stays disabled until the next model
            // change rebuilds it. On failure, and only while the fragment is still attached, the
            // buttons and menu are rebuilt so call-all can be tried again.
            if (isAttached() && (throwable != null)) {
                setupButtons();
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }
}
