/*
 * Shows one contact's card and lets the user join a conversation with, call, edit or remove that
 * contact. A loader with id 0 fetches the contact in the background, either from the device
 * address book or from the contact service plus the public profile service. onLoadFinished then
 * fills the base card's fields and avatar. Phone and tablet differences are delegated to an Agent
 * created in onAttach and used by onCreateCardView, onViewCreated, onStart and onLoadFinished, so
 * it has to exist before the view is built; onDetach clears it. After a successful edit, the card
 * is reloaded by restarting the loader, or later in onAttach if no activity is present at that
 * moment.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.Collections;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactId;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.GetContact;
import su.nornetia.meeting.soap.contact.dto.RemoveContact;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.soap.user.UserWebServiceSoapBinding;
import su.nornetia.meeting.soap.user.dto.GetPublicProfile;
import su.nornetia.meeting.soap.user.dto.ProfileId;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.fragment.conference.editing.CreationConferenceModel;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.LocalContactsHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;
import su.nornetia.meeting.util.image.LoadLocalContactImageTask;

public class ContactCardFragment extends BaseContactCardFragment implements LoaderManager.LoaderCallbacks<ParticipantAggregator>, ContactEditCardFragment.TargetFragmentInterface {

    /**
     * Argument keys read back in onCreateLoader, onOptionsItemSelected and onLoadFinished;
     * newInstance is the place that fills all three.
     */
    public static final String EXTRA_CONTACT_ID = "contact_id";
    public static final String EXTRA_IS_LOCAL = "extra_is_local";
    public static final String EXTRA_LOCAL_CONTACT_ID = "extra_local_contact_id";

    /**
     * Scope value passed to every scoped getter on the aggregator, both when filling the fields
     * and when deciding whether the contact can be called.
     */
    private static final int SCOPE = 1;
    /**
     * Result of the latest successful load; it stays null until the first load finishes, and join,
     * edit, remove and the call check do nothing while it is null.
     */
    private ParticipantAggregator contact;
    /**
     * Set when reload() runs with no activity; onAttach sees it and repeats the reload.
     */
    private boolean pendingReload;

    private Agent agent;

    private Button centerButton;

    /**
     * Most recently shown dialog, kept so onDestroyView can dismiss it; each newly shown dialog
     * overwrites the reference, so only the last one is tracked.
     */
    private AlertDialog alertDialog;

    public static ContactCardFragment newInstance(String contactId, boolean isLocal, String localContactId) {
        ContactCardFragment fragment = new ContactCardFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTACT_ID, contactId);
        args.putBoolean(EXTRA_IS_LOCAL, isLocal);
        args.putString(EXTRA_LOCAL_CONTACT_ID, localContactId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isPhone boolean resource picks the agent: PhoneAgent for true, TabletAgent
        // otherwise.
        agent = context.getResources().getBoolean(R.bool.isPhone) ? new PhoneAgent() : new TabletAgent();
        if (pendingReload) {
            reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created before the loader starts, because onLoadFinished uses avatarLoader for remote
        // contacts and skips the avatar request while it is null.
        avatarLoader = new AvatarImageLoader(this.getActivity(), R.dimen.avatarWidthBig, R.color.ivcsBrightFg);
        // Id 0 is shared with reload() and with the destroyLoader call in removeContact. On
        // re-creation, initLoader reconnects to an existing loader instead of starting a new load.
        getLoaderManager().initLoader(0, null, this);
        // When a contact is already held, the progress indicator is turned off at once instead of
        // waiting for another load.
        if (contact != null) {
            if (progressContainerView != null) {
                progressContainerView.setProgress(false);
            }
        }
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = super.onCreateCardView(inflater, container, savedInstanceState);

        if (avatarLoader != null && imageAvatar != null) {
            imageAvatar.setImageDrawable(avatarLoader.getNoAvatarDrawable());
        }

        centerButton = (Button) card.findViewById(R.id.buttonCenter);
        centerButton.setText(R.string.join_conversation);
        centerButton.setVisibility(View.VISIBLE);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a contact has loaded.
                if (contact == null) {
                    return;
                }

                // A NOTE-type contact with no email can only be invited when the domain allows
                // outgoing calls and the session is an audio conference; otherwise an alert is
                // shown and no conference starts.
                if (contact.getContactType() == ContactType.Value.NOTE && Strings.isNullOrEmpty(contact.getEmail())) {
                    if (!canStartConferenceWithoutEmail()) {
                        showCannotStartConferenceWithoutEmail();
                        return;
                    }
                }

                startConferenceNow();
            }
        });
        // The name row is visible on phones and hidden on tablets, where TabletAgent puts the best
        // name in the title instead.
        nameItem.setVisibility(agent.getNameFormVisibility());

        return card;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The agent looks up views such as the call button through getView(), so it runs only
        // after super.onViewCreated has the view in place.
        agent.onSetupButtons();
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
    public void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener and the reference together with the view; the next onCreateCardView
        // finds and wires a new button.
        if (centerButton != null) {
            centerButton.setOnClickListener(null);
            centerButton = null;
        }

        // Dismissed here so a shown dialog does not outlive the fragment's view.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach; the next onAttach creates a new agent for the new
        // context.
        agent = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_contact_card, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Contacts from the device address book can be neither removed nor edited from this card,
        // so both actions show an explanatory dialog for them.
        boolean isLocal = getArguments().getBoolean(EXTRA_IS_LOCAL);

        switch (item.getItemId()) {
            case R.id.action_remove:
                if (isLocal) {
                    alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                            .setMessage(R.string.canNotDeleteLocalContact)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, null)
                            .show();

                } else {
                    removeContact();
                }
                return true;
            case R.id.action_edit:
                if (isLocal) {
                    alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                            .setMessage(R.string.canNotEditLocalContact)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    editContact();
                }
                return true;
            default:
                // Returning false lets other handlers process menu items this fragment does not
                // own.
                return false;
        }
    }

    @Override
    public Loader<ParticipantAggregator> onCreateLoader(int id, Bundle args) {
        String contactId = getArguments().getString(EXTRA_CONTACT_ID);
        boolean isLocal = getArguments().getBoolean(EXTRA_IS_LOCAL);
        String localContactId = getArguments().getString(EXTRA_LOCAL_CONTACT_ID);
        return new ContactInfoLoader(getActivity(), contactId, isLocal, localContactId);
    }

    @Override
    public void onLoadFinished(Loader<ParticipantAggregator> loader, final ParticipantAggregator data) {
        // A null result comes from ContactInfoLoader catching an ApiException, so a failed load
        // closes the card.
        if (data == null) {
            goBack();
        } else {
            contact = data;
            // Если мы еще не проинициализировали все нужные поля, то придется подождать
            if (emailItem == null) {
                doWhenViewCreated(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(null, data);
                    }
                });
                return;
            }
            nameItem.setValue(data.getName());
            emailItem.setValue(data.getEmail(SCOPE));
            phoneOrVVoIPItem.setValue(data.getPhone(SCOPE));
            extraItem.setValue(data.getExtraContact(SCOPE));
            companyItem.setValue(data.getCompany());
            divisionItem.setValue(data.getDivision());
            // Tags are joined with a comma and a space, e.g. ["work", "team"] becomes "work,
            // team".
            tagsItem.setValue(TextUtils.join(", ", data.getTags()));
            noteItem.setValue(data.getNote());
            aboutItem.setValue(data.getAbout());
            // Local contacts load their picture from the device by the local contact id. Remote
            // ones request the avatar by resource id, or pass null when the contact has no avatar
            // resource.
            if (getArguments().getBoolean(EXTRA_IS_LOCAL)) {
                new LoadLocalContactImageTask<>(imageAvatar, getArguments().getString(EXTRA_LOCAL_CONTACT_ID), getContext()).execute();
            } else if (avatarLoader != null) {
                if (data.getAvatarResource() != null) {
                    avatarLoader.requestLoad(
                            imageAvatar,
                            data.getAvatarResource().mId,
                            null);
                } else {
                    avatarLoader.requestLoad(
                            imageAvatar,
                            null,
                            null);
                }
            }
            // Lets the agent refresh call availability now that the contact is known; the tablet
            // agent also sets the title here.
            agent.onLoadFinishedSuccessfully(data);

            if (progressContainerView != null) {
                progressContainerView.setProgress(false);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ParticipantAggregator> loader) {

    }

    @Override
    public void onSaveSuccess() {
        reload();
    }

    @Override
    public void onSaveFailed(Throwable cause) {

    }

    /**
     * restartLoader replaces loader 0 with a new one built by onCreateLoader, and forceLoad makes
     * it fetch right away. Without an activity the loader manager is not usable, so the request is
     * remembered in pendingReload and replayed in onAttach.
     */
    private void reload() {
        if (getActivity() != null) {
            pendingReload = false;
            Loader<ParticipantAggregator> loader = getLoaderManager().restartLoader(0, null, ContactCardFragment.this);
            if (loader != null) {
                loader.forceLoad();
            }
        } else {
            pendingReload = true;
        }
    }

    private void editContact() {
        if (contact != null) {
            // Passing this fragment as the target routes the save result back to onSaveSuccess or
            // onSaveFailed.
            showFragment(ContactEditCardFragment.create(contact, ContactCardFragment.this));
        }
    }

    private void removeContact() {
        if (contact == null) {
            return;
        }
        this.alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setTitle(R.string.contactRemoving)
                .setMessage(R.string.doYouReallyWantToRemoveThisContact)
                .setCancelable(true)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loader 0 is destroyed first so no further result for the deleted contact
                        // arrives. The removal is then started in the background, and the card
                        // closes without waiting for the server's answer.
                        ContactCardFragment.this.getLoaderManager().destroyLoader(0);
                        doRemoveContact();
                        ContactCardFragment.this.goBack();
                    }
                })
                .show();
    }

    private void doRemoveContact() {
        // contact is non-null here because removeContact returns early when it is null.
        new RemoveContactAsyncTask().execute(contact.getContactId().mId);
    }

    /**
     * Static, so the task holds no reference to the fragment. Failures are only logged; the user
     * gets no message.
     */
    private static class RemoveContactAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            final Api api = Locator.locate(Api.class);
            final ContactId contactId = new ContactId();
            contactId.mId = params[0];
            // The service takes a list of ids; this removes exactly one.
            final RemoveContact removeContact = new RemoveContact(Collections.singletonList(contactId));
            try {
                api.getContactService().removeContact(removeContact);
            } catch (ApiException e) {
                Debug.log(e);
            } catch (InterruptedException e) {
                Debug.log(e);
            }
            return null;
        }
    }

    /**
     * Shows progress, then does all server work off the main thread. It builds a conference model
     * starting now, loads it, adds the contact as a participant and starts the conference
     * immediately. The background step returns a Runnable describing the UI follow-up: open the
     * video session, or show the no-subscription alert. onPostExecute runs that Runnable on the
     * main thread and always hides the progress.
     */
    private void startConferenceNow() {
        if (progressContainerView != null) {
            progressContainerView.setProgress(true);
        }

        new AsyncTask<Void, Void, Runnable>() {
            @Override
            protected Runnable doInBackground(Void... params) {
                try {
                    String startTime = Utils.convertDateToString(IVCSCalendar.now());
                    final CreationConferenceModel model = new CreationConferenceModel(startTime);
                    model.load();
                    final ConferenceTemplateDTO template = model.getConferenceTemplate();
                    // With no subscription nothing is created; the template, possibly null, is
                    // passed on only to choose the alert text.
                    if (model.getSubscriptionId() == null) {
                        return new Runnable() {
                            @Override
                            public void run() {
                                showNoSubscriptionsFoundAlert(template);
                            }
                        };
                    } else {
                        // A local contact has no server contact id, so a participant is built from
                        // the aggregated data; remote contacts are added by their contact id.
                        if (contact.isLocalContact()) {
                            model.addConferenceParticipant(CreationConferenceModel.createParticipantFromAggregator(contact));
                        } else {
                            model.addParticipantByContactId(contact.getContactId().mId);
                        }
                        // The conference takes its name from the template, and the same name is
                        // passed to the video screen.
                        model.setName(template.mName);
                        final String sessionId = model.startImmediately();
                        return new Runnable() {
                            @Override
                            public void run() {
                                goToVideo(sessionId, template.mName);
                            }
                        };
                    }
                } catch (ApiException | InterruptedException e) {

                    // On a service error or interruption there is no follow-up, so the progress
                    // indicator is simply hidden with no message.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Runnable runnable) {
                if (runnable != null) {
                    runnable.run();
                }
                if (progressContainerView != null) {
                    progressContainerView.setProgress(false);
                }
            }
        }.execute();
    }

    /**
     * Opens SessionStartActivity with the new session's id and name, then finishes the current
     * activity. Does nothing if the fragment is no longer attached.
     */
    private void goToVideo(String sessionId, String sessionName) {
        if (getActivity() != null) {
            Locator.locate(Crossroad.class).from(getActivity())
                    .toActivity(SessionStartActivity.class)
                    .withExtra("conference_session_id", sessionId)
                    .withExtra("conference_session_name", sessionName)
                    .go();
            getActivity().finish();
        }
    }

    private void showNoSubscriptionsFoundAlert(ConferenceTemplateDTO template) {
        if (getActivity() == null) {
            return;
        }

        String messageText;

        // Without a template the generic message is shown; with one, the message names the
        // template.
        if (template == null) {
            messageText = getResources().getString(R.string.noActiveSubscriptionsFound);
        } else {
            messageText = getResources().getString(R.string.noSubscriptionsAvailableFor, template.mName);
        }

        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(messageText)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * True only when the domain allows outgoing calls and the current session model is an audio
     * conference. A missing domain info or session model surfaces as a NullPointerException and
     * counts as false.
     */
    private static boolean canStartConferenceWithoutEmail() {
        final DomainDTO domain = Locator.locate(Api.class).getDomainInfo();
        final SessionModel sessionModel = Locator.locate(SessionController.class).getModel();

        try {
            return domain.mOutgoingCallAvailable && sessionModel.isAudioConference();
        } catch (NullPointerException e) {
            return false;
        }
    }

    private void showCannotStartConferenceWithoutEmail() {
        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setMessage(R.string.cannotInviteToEventWithoutEmail)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * A contact can be called only when all of these hold. It is loaded, and its phone or extra
     * contact is a phone number. The SIM is ready, and some installed activity handles the dial
     * intent. The intent checked is built from the scoped phone when the unscoped getPhone() is
     * non-empty, otherwise from the extra contact.
     */
    private boolean canCallContact() {
        if (contact == null) {
            return false;
        }

        if (!Strings.isPhoneNumber(contact.getPhone(SCOPE)) && !Strings.isPhoneNumber(contact.getExtraContact(SCOPE))) {
            return false;
        }

        // Without a telephony service the contact is treated as not callable.
        final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return false;
            }

            return !getActivity()
                    .getPackageManager()
                    .queryIntentActivities(
                            Strings.isNotNullOrEmpty(contact.getPhone())
                                    ? createCallIntent(contact.getPhone(SCOPE))
                                    : createCallIntent(contact.getExtraContact(SCOPE)),
                            PackageManager.GET_RESOLVED_FILTER)
                    .isEmpty();
        }

        return false;
    }

    /**
     * Only the main phone gets a leading '+' added, e.g. "79001234567" becomes "+79001234567"; the
     * extra contact is used as stored. With both numbers present the user chooses from a list,
     * with one it is dialed directly, and with none nothing happens.
     */
    private void callContact() {
        String phone = null;
        String extraPhone = null;

        if (Strings.isPhoneNumber(contact.getPhone(SCOPE))) {
            phone = contact.getPhone(SCOPE);
        }

        if (phone != null && !phone.startsWith("+")) {
            phone = "+" + phone;
        }

        if (Strings.isPhoneNumber(contact.getExtraContact(SCOPE))) {
            extraPhone = contact.getExtraContact(SCOPE);
        }

        if (Strings.isNotNullOrEmpty(phone) && Strings.isNotNullOrEmpty(extraPhone)) {
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getActivity(),
                    android.R.layout.simple_list_item_1
            );

            arrayAdapter.add(phone);
            arrayAdapter.add(extraPhone);

            AlertDialog dialog = AlertDialogsHelper.createBuilder(getActivity())
                    .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String phoneNumber = arrayAdapter.getItem(which);
                            callPhone(phoneNumber);
                        }
                    })
                    .setCancelable(true)
                    .create();

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // The width is changed after show(), when the window exists, and set to 80% of the
            // activity's decor view width, e.g. 1080 px gives 864.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            double visibleFrameWidth = getActivity().getWindow().getDecorView().getWidth();
            params.width = (int) (visibleFrameWidth * 0.8d);
            dialog.getWindow().setAttributes(params);

        } else if (Strings.isNotNullOrEmpty(phone)) {
            callPhone(phone);
        } else if (Strings.isNotNullOrEmpty(extraPhone)) {
            callPhone(extraPhone);
        }

    }

    private void callPhone(String phoneNumber) {
        Intent intent = createCallIntent(phoneNumber);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private static Intent createCallIntent(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    /**
     * Holds the phone/tablet differences: the title on start, which control offers calling, how
     * call availability is refreshed after a load, and whether the name row is shown.
     */
    private interface Agent {

        void onStart();

        void onSetupButtons();

        void onLoadFinishedSuccessfully(ParticipantAggregator contact);

        int getNameFormVisibility();
    }

    /**
     * Phone layout: a dedicated call button inside the card and a fixed "contact" title.
     */
    private class PhoneAgent implements Agent {

        private Button callButton;

        @Override
        public void onStart() {
            ContactCardFragment.this.setTitle(R.string.contact);
        }

        @Override
        public void onSetupButtons() {
            // getView() is non-null here because onSetupButtons is reached from onViewCreated.
            callButton = (Button) getView().findViewById(R.id.buttonCall);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactCardFragment.this.callContact();
                }
            });
            // Runs at setup, usually before any contact is loaded, so the button starts hidden and
            // is updated again after the load.
            updateCallButtonVisibility();
        }

        @Override
        public void onLoadFinishedSuccessfully(ParticipantAggregator contact) {
            updateCallButtonVisibility();
        }

        private void updateCallButtonVisibility() {
            callButton.setVisibility(canCallContact() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getNameFormVisibility() {
            return View.VISIBLE;
        }
    }

    /**
     * Tablet layout: calling uses the host's positive button, and the contact's best name becomes
     * the title once loaded.
     */
    private class TabletAgent implements Agent {
        @Override
        public void onStart() {

        }

        @Override
        public void onSetupButtons() {
            getPositiveButton()
                    .setText(R.string.outgoingCallCallLabel)
                    .setVisible(canCallContact())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactCardFragment.this.callContact();
                        }
                    });
        }

        @Override
        public void onLoadFinishedSuccessfully(ParticipantAggregator contact) {
            String bestName = contact.getBestName();
            setTitle(bestName);
            getPositiveButton().setVisible(canCallContact());
        }

        @Override
        public int getNameFormVisibility() {
            return View.GONE;
        }
    }

    /**
     * Static, and holds the context only through a weak reference, so a pending load does not keep
     * the fragment or activity alive.
     */
    private static class ContactInfoLoader extends NewThreadLoader<ParticipantAggregator> {

        private final WeakReference<Context> contextWeakReference;
        private final ContactId id = new ContactId();
        private final boolean isLocal;
        private final String localContactId;

        private ContactInfoLoader(Context context, String contactId, boolean isLocal, String localContactId) {
            super(context);
            this.contextWeakReference = new WeakReference<>(context);
            this.id.mId = contactId;
            this.isLocal = isLocal;
            this.localContactId = localContactId;
        }

        @Override
        protected ParticipantAggregator loadInBackground(int which) throws InterruptedException {
            final ParticipantAggregator aggregator;
            try {
                aggregator = new ParticipantAggregator();

                if (isLocal) {
                    // Without READ_CONTACTS the empty aggregator is still returned, not null, so
                    // the card shows blank fields instead of closing.
                    if (ActivityCompat.checkSelfPermission(contextWeakReference.get(), Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {

                        ContentResolver cr = contextWeakReference.get().getContentResolver();
                        String name = LocalContactsHelper.getName(localContactId, cr);
                        aggregator.aggregate(LocalContactsHelper.createMobileContactDtoWrapper(localContactId, name, cr));
                    }
                } else {
                    // Сначала получаем контакт
                    final Api api = Locator.locate(Api.class);
                    ContactWebServiceSoapBinding contactService = api.getContactService();
                    contactService.suppressErrors(4);

                    // The contact comes first because it carries the profile id used for the
                    // second request.
                    aggregator.aggregate(contactService.getContact(new GetContact(this.id)).mReturn);

                    // Если у нас удалось получить ProfileId, идем и получаем данные по нему
                    if (aggregator.getProfileId() != null && Strings.isNotNullOrEmpty(aggregator.getProfileId().mId)) {
                        ProfileId profileId = new ProfileId();
                        profileId.mId = aggregator.getProfileId().mId;
                        UserWebServiceSoapBinding userService = api.getUserService();
                        userService.suppressErrors(4);

                        aggregator.aggregate(userService.getPublicProfile(new GetPublicProfile(profileId)).mReturn);
                    }
                }
                return aggregator;
            } catch (ApiException e) {
                return null;
            }
        }
    }

}
