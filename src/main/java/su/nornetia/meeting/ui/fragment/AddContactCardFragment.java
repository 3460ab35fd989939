/*
 * Shows a modal card where the user types a name, email, phone or VVoIP address, searches the
 * server's personal contacts and notes for it, and hands the checked results to the hosting
 * activity. When the view is built, a ContactListLoader fetches the user's own contact list. Once
 * that list arrives, onContactsLoaded stores it and calls restartSearch, which also runs on every
 * text change. restartSearch starts a SearchResultLoader with that list, and the loader drops
 * server hits that are already in it. onSearchComplete sorts the outcome into current user,
 * already in list, nothing found or general, then fills SearchResultAdapter, which sorts items by
 * name and tracks the checked identifiers. The Add button collects the checked items and either
 * opens a note-creation card or passes them to the host through Interface.
 */
package su.nornetia.meeting.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.FindContactAndNoteResultDTO;
import su.nornetia.meeting.soap.contact.dto.FindContactQueryDTO;
import su.nornetia.meeting.soap.contact.dto.FindPersonalContactAndNote;
import su.nornetia.meeting.soap.contact.dto.GetContactList;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.contact.dto.PresentStatus;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.SelectableContactViewWith2ClickZones;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VVoIPAddressValidationUtils;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Card that searches contacts on the server and passes the selected ones to the host via {@link Interface}.
 */
public class AddContactCardFragment extends CardFragment implements
        LoaderManager.LoaderCallbacks<List<AddContactCardFragment.MobileContactDtoWrapper>>
{
    /**
     * Loader ids: onCreateLoader and onLoadFinished switch on them to tell the server search apart
     * from the initial contact-list fetch.
     */
    private static final int LOADER_SEARCH = 1;
    private static final int LOADER_CONTACTS = 2;

    /**
     * Host callback set in onAttach and cleared in onDetach; inviteSelectedParticipants does
     * nothing while it is null.
     */
    private AddContactCardFragment.Interface anInterface;
    private ListView listView;
    /**
     * Footer row under the results that shows the outcome messages; the update methods skip their
     * work while it is null.
     */
    private TextView noContactFoundText;
    private FilterView queryView;
    /**
     * Created with the fragment rather than with the view, so its selection set outlives view
     * recreation; onSaveInstanceState writes that set out.
     */
    private AddContactCardFragment.SearchResultAdapter adapter = new SearchResultAdapter();
    /**
     * The user's own contacts from ContactListLoader; null until that load ends or when it failed,
     * and getContactList turns null into an empty list.
     */
    private List<AddContactCardFragment.MobileContactDtoWrapper> contactList;
    private View emptyContactListView;
    private ProgressContainerView progressContainerView;

    /**
     * Bundle key under which the checked identifiers are saved and restored.
     */
    private static final String EXTRA_SELECTED_IDS = "extra_selected_ids";

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement Interface.
        anInterface = (AddContactCardFragment.Interface) context;
        setTitle(R.string.addContact);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Restores the checked identifiers after recreation; on a fresh start the adapter's set
        // stays empty.
        if (bundle != null && bundle.containsKey(EXTRA_SELECTED_IDS))
        {
            adapter.setSelectedIds(bundle.getStringArrayList(EXTRA_SELECTED_IDS));
        }
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_participant_search, parent, false);
        emptyContactListView = view.findViewById(R.id.viewEmptyList);
        emptyContactListView.setVisibility(View.GONE);
        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        // Progress is shown until onSearchComplete turns it off.
        progressContainerView.setProgress(true, false);
        view.findViewById(R.id.checkSmsNotification).setVisibility(View.GONE);
        view.findViewById(R.id.checkPerformCall).setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.listContacts);
        // The message sits in a list footer, so it scrolls with the results and is still shown
        // when there are no result rows.
        noContactFoundText = (TextView) inflater.inflate(R.layout.view_nothing_found_in_contacts, listView, false);
        listView.addFooterView(noContactFoundText);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        // Fast scroll and the scroll bar start off; SearchResultAdapter.setItems turns them on
        // only when the rows do not all fit on screen.
        listView.setFastScrollAlwaysVisible(false);
        listView.setVerticalScrollBarEnabled(false);
        queryView = (FilterView) view.findViewById(R.id.textQuery);

        // The hint mentions VVoIP addresses only when the domain info reports outgoing calls;
        // missing domain info counts as unavailable.
        DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
        boolean outgoingAvailable = domainInfo != null && domainInfo.mOutgoingCallAvailable;
        queryView.setHint(getString(outgoingAvailable ? R.string.nameOrEmailOrPhoneOrVVoIP : R.string.nameOrEmailOrPhoneNoVVoIP));

        queryView.setListener(new FilterView.Listener()
        {
            @Override
            public void onTextChanged(String query)
            {
                // Each text change reruns the search, or shows the empty state at once when the
                // box is empty.
                restartSearch();
            }
        });
        queryView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); //Email-style input without suggestions
        // Only the contact-list load starts here; the search loader is started later by
        // restartSearch, from onContactsLoaded or a text change.
        getLoaderManager().initLoader(LOADER_CONTACTS, null, this);
        return view;
    }

    @Override
    public void onSetupButtons()
    {
        getNeutralButton()
                .setText(R.string.cancel)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        goBack();
                    }
                });
        getPositiveButton()
                .setText(R.string.add)
                .displayAsAction(0)
                .setEnabled(canEnablePositiveButton())
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        inviteSelectedParticipants();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored as a list copy of the set so onCreate can rebuild it.
        outState.putStringArrayList(EXTRA_SELECTED_IDS, adapter.getSelectedIds());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the view references; loader callbacks and posted runnables that run later check
        // these fields for null.
        listView = null;
        queryView = null;
        progressContainerView = null;
        emptyContactListView = null;
    }

    @Override
    public void onDetach()
    {
        anInterface = null;
        super.onDetach();
    }

    @Override
    public boolean isModal()
    {
        return true;
    }

    @Override
    public Loader<List<AddContactCardFragment.MobileContactDtoWrapper>> onCreateLoader(int id, Bundle bundle)
    {
        switch (id)
        {
            case LOADER_SEARCH:
                // The query and the contact list are captured when the loader is built, so new
                // text needs a new loader. If this runs before the contact list arrives, an empty
                // list is passed and no results are filtered out.
                SearchResultLoader loader = new SearchResultLoader(getActivity(), getQuery(), getContactList());
                return loader;

            case LOADER_CONTACTS:
                return new ContactListLoader(getActivity());

            default:
                throw new IllegalArgumentException("Unknown loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<AddContactCardFragment.MobileContactDtoWrapper>> loader, List<AddContactCardFragment.MobileContactDtoWrapper> mobileContactDTOs)
    {
        switch (loader.getId())
        {
            case LOADER_SEARCH:
                onSearchComplete(mobileContactDTOs);
                break;

            case LOADER_CONTACTS:
                onContactsLoaded(mobileContactDTOs);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    private void onContactsLoaded(List<AddContactCardFragment.MobileContactDtoWrapper> contacts)
    {
        // Stores the list, which is null after an API failure, and reruns the search so results
        // are filtered against it and the classification can see it.
        contactList = contacts;
        restartSearch();
    }

    private void onSearchComplete(List<AddContactCardFragment.MobileContactDtoWrapper> mobileContactDTOs)
    {
        if (noContactFoundText == null)
        {
            // Real view was destroyed while the operation was running.
            return;
        }

        // For example, a single result whose email equals the profile's primary email gives
        // CURRENT_USER, even if the query only matched part of a name.
        AddContactCardFragment.SearchResultType searchResultType = getSearchResultType(mobileContactDTOs);

        switch (searchResultType)
        {
            case CURRENT_USER:
                updateViewWithCurrentUserResult();
                break;

            case USER_ALREADY_IN_LIST:
                updateViewWithUserAlreadyInListResult();
                break;

            case FOUND_NOTHING:
                updateViewWithFoundNothingResult();
                break;

            case GENERAL:
                updateViewWithGeneralResult(mobileContactDTOs);
                break;
        }

        // An empty query while the user has no contacts swaps the footer message for the
        // empty-list view; INVISIBLE keeps the footer's space in the list.
        if (getQuery() != null && getQuery().isEmpty() && (contactList == null || contactList.isEmpty()))
        {
            noContactFoundText.setVisibility(View.INVISIBLE);

            if (emptyContactListView != null)
            {
                emptyContactListView.setVisibility(View.VISIBLE);
            }
        }
        else if (emptyContactListView != null)
        {
            emptyContactListView.setVisibility(View.GONE);
        }

        if (progressContainerView != null)
        {
            // Progress is switched off here for both server results and the empty-query shortcut
            // in restartSearch.
            progressContainerView.setProgress(false);
        }
    }

    private String getCurrentUserEmail()
    {
        ProfileDTO dto = Locator.locate(Api.class).getProfileInfo();
        // Empty string when no profile info is available.
        return dto != null ? dto.mPrimaryEmail.mContent : "";
    }

    // If found single element in search result and email of this element is current user's email.
    private void updateViewWithCurrentUserResult()
    {
        if (noContactFoundText != null)
        {
            noContactFoundText.setVisibility(View.VISIBLE);
            noContactFoundText.setText(R.string.cannotAddCurrentUser);
            // For an email, phone or VVoIP query the typed value is still listed as one degenerate
            // entry; any other query clears the list.
            adapter.setItems(isQueryAnEmail() || isQueryAPhoneOrSipNumber() ? createDegenerateContactList() : new ArrayList<AddContactCardFragment.MobileContactDtoWrapper>());
        }
    }

    // If found nothing because the queried email or phone is already in the contact list.
    private void updateViewWithUserAlreadyInListResult()
    {
        if (noContactFoundText != null)
        {
            noContactFoundText.setVisibility(View.VISIBLE);
            noContactFoundText.setText(R.string.thisUserAlreadyInYourContactList);
            //show this user in list
            final AddContactCardFragment.MobileContactDtoWrapper contactDTO = findExact(getQuery(), getContactList());
            // Double-brace initialisation builds an anonymous ArrayList subclass holding the one
            // contact.
            adapter.setItems(new ArrayList<AddContactCardFragment.MobileContactDtoWrapper>() {{ add(contactDTO);}});
        }
    }

    // If found nothing for a non-empty query.
    private void updateViewWithFoundNothingResult()
    {
        if (noContactFoundText != null)
        {
            noContactFoundText.setVisibility(View.VISIBLE);
            // Email is tested before phone or VVoIP, so a query that passes both tests is treated
            // as an email.
            if (isQueryAnEmail())
            {
                noContactFoundText.setText(R.string.emailNotFound_add_contact_note);
                // The degenerate entry lets the user add the typed address. It carries no profile
                // id, so when it is the only checked item, inviteSelectedParticipants opens note
                // creation for it.
                adapter.setItems(createDegenerateContactList());
            }
            else if (isQueryAPhoneOrSipNumber())
            {
                noContactFoundText.setText(isQueryASip() ? R.string.sipNotFound_add_contact_note : R.string.phoneNotFound_add_contact_note);
                adapter.setItems(createDegenerateContactList());
            }
            else
            {
                DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
                boolean outgoingAvailable = domainInfo != null && domainInfo.mOutgoingCallAvailable;
                noContactFoundText.setText(outgoingAvailable ? R.string.noContactFoundText : R.string.noContactFoundTextNoVVoIP);
                adapter.setItems(new ArrayList<AddContactCardFragment.MobileContactDtoWrapper>());
            }
        }
    }

    /**
     * Found somebody, but can't be sure that this is same user as user inputted.
     */
    private void updateViewWithGeneralResult(List<AddContactCardFragment.MobileContactDtoWrapper> mobileContactDTOs)
    {
        if (noContactFoundText != null)
        {
            ArrayList<AddContactCardFragment.MobileContactDtoWrapper> mobileContactList = new ArrayList<>();

            // getSearchResultType returns GENERAL for an empty list only when the query is null or
            // empty, so this branch covers the empty search box.
            if (mobileContactDTOs.size() <= 0)
            {
                noContactFoundText.setVisibility(View.VISIBLE);

                if (isQueryAnEmail() && hasFullEmailMatch(mobileContactList))
                {
                    noContactFoundText.setText(R.string.participantWithThisEmailAlreadyIn);
                }
                else if (isQueryAPhoneOrSipNumber() && hasFullPhoneMatch(mobileContactList))
                {
                    noContactFoundText.setText(isQueryASip() ? R.string.participantWithThisSipAlreadyIn : R.string.participantWithThisPhoneAlreadyIn);
                }
                else
                {
                    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
                    boolean outgoingAvailable = domainInfo != null && domainInfo.mOutgoingCallAvailable;
                    noContactFoundText.setText(outgoingAvailable ? R.string.noContactFoundText : R.string.noContactFoundTextNoVVoIP);
                }
            }
            else
            {
                // Results exist, so the footer message is hidden.
                noContactFoundText.setVisibility(View.GONE);
            }

            // The adapter copies and sorts the given results.
            adapter.setItems(mobileContactDTOs);
        }
    }

    /**
     * True if any contact's phone, lower-cased, equals the already lower-cased query exactly.
     */
    private boolean hasFullPhoneMatch(ArrayList<AddContactCardFragment.MobileContactDtoWrapper> mobileContactList)
    {
        for (AddContactCardFragment.MobileContactDtoWrapper dto : mobileContactList)
        {
            if (dto.mPhone != null && getQuery() != null && getQuery().equals(dto.mPhone.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any contact's email, lower-cased, equals the already lower-cased query exactly.
     */
    private boolean hasFullEmailMatch(ArrayList<AddContactCardFragment.MobileContactDtoWrapper> mobileContactList)
    {
        for (AddContactCardFragment.MobileContactDtoWrapper dto : mobileContactList)
        {
            if (dto.mEmail != null && getQuery() != null && getQuery().equals(dto.mEmail.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the displayed items, not the whole selection set. A checked identifier whose item is
     * no longer shown after a new search is not collected.
     */
    private List<MobileContactDTO> collectContactsToInvite()
    {
        ArrayList<MobileContactDTO> contactsToInvite = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            AddContactCardFragment.MobileContactDtoWrapper dto = adapter.getItem(i);
            // getIdentifier throws NullPointerException if an item has no contact id, profile id,
            // email or phone.
            if (adapter.isIdSelected(dto.getIdentifier()))
            {
                contactsToInvite.add(dto);
            }
        }
        return contactsToInvite;
    }

    private void inviteSelectedParticipants()
    {
        if (anInterface != null)
        {
            List<MobileContactDTO> contactsToInvite = collectContactsToInvite();

            // A single checked contact without a profile id opens note creation. Two or more
            // checked contacts go to the host as they are, with or without profile ids.
            if (contactsToInvite.size() == 1 && contactsToInvite.get(0).mProfileId == null)
            {
                // Contact has no profile - let's create note for contact.
                showFragment(NoteContactCreateFragment.newInstance(contactsToInvite.get(0)));
            }
            else if (contactsToInvite.size() > 0)
            {
                anInterface.onAddContacts(contactsToInvite);
                goBack();
            }
            else
            {
                // With nothing checked, Add just closes the card.
                goBack();
            }
        }
    }

    private String getQuery()
    {
        // Lower-cased so every comparison in this class works on one casing; null once the view is
        // destroyed.
        return queryView != null ? Strings.indemnify(queryView.getText()).toLowerCase() : null;
    }

    private List<AddContactCardFragment.MobileContactDtoWrapper> getContactList()
    {
        // Never returns null, so loops over the contacts need no null check.
        return contactList == null ? new ArrayList<AddContactCardFragment.MobileContactDtoWrapper>() : contactList;
    }

    private AddContactCardFragment.SearchResultType getSearchResultType(List<AddContactCardFragment.MobileContactDtoWrapper> mobileContactDTOs)
    {
        // Tested in order: a single result with the profile's email comes first, then an empty
        // result whose query is an email or phone already in the user's contacts, then any
        // non-empty result or an empty query; anything else is FOUND_NOTHING. The comparison with
        // the profile email is case-sensitive. For example, an email query with no server hits and
        // a non-NOTE own contact holding that email gives USER_ALREADY_IN_LIST.
        if (mobileContactDTOs != null && mobileContactDTOs.size() == 1 &&
                mobileContactDTOs.get(0).mEmail != null && mobileContactDTOs.get(0).mEmail.equals(getCurrentUserEmail()))
        {
            return AddContactCardFragment.SearchResultType.CURRENT_USER;
        }

        else if(mobileContactDTOs != null && mobileContactDTOs.size() == 0 && isContactAlreadyInList())
        {
            return AddContactCardFragment.SearchResultType.USER_ALREADY_IN_LIST;
        }

        else if((mobileContactDTOs != null && mobileContactDTOs.size() > 0) ||
                (getQuery() == null || getQuery().isEmpty()))
        {
            return AddContactCardFragment.SearchResultType.GENERAL;
        }

        else
        {
            return AddContactCardFragment.SearchResultType.FOUND_NOTHING;
        }
    }

    private boolean isContactAlreadyInList()
    {
        boolean result = false;
        final String normalizedEmailOrPhone = getQuery();

        // Only email, phone and VVoIP queries can match here; any other query leaves the result
        // false.
        if(Strings.isEmail(normalizedEmailOrPhone))
        {
            for(MobileContactDTO contactDTO : getContactList())
            {
                // getQuery is lower-cased, and the stored email is compared ignoring case.
                // Note-type contacts and contacts with no type do not count as already in the list.
                if (normalizedEmailOrPhone.equalsIgnoreCase(contactDTO.mEmail) && contactDTO.mType != null && contactDTO.mType.mValue != ContactType.Value.NOTE)
                {
                    result = true;
                    break;
                }
            }
        }

        else if (Strings.isPhoneNumber(normalizedEmailOrPhone) || VVoIPAddressValidationUtils.isValidVVoIPAddress(normalizedEmailOrPhone))
        {
            for(MobileContactDTO contactDTO : getContactList())
            {
                // Phones are compared exactly against the lower-cased query, so the stored phone
                // must match character for character.
                if (normalizedEmailOrPhone.equals(contactDTO.mPhone) && contactDTO.mType != null && contactDTO.mType.mValue != ContactType.Value.NOTE)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private List<AddContactCardFragment.MobileContactDtoWrapper> createDegenerateContactList()
    {
        ArrayList<AddContactCardFragment.MobileContactDtoWrapper> list = new ArrayList<>();
        boolean isEmail = isQueryAnEmail();
        boolean isPhoneOrVVoIPPhone = isQueryAPhoneOrSipNumber();
        // Builds exactly one entry, carrying the query as its email or as its phone according to
        // which tests it passes.
        list.add(new AddContactCardFragment.MobileContactDtoWrapper(isEmail ? getQuery() : null, isPhoneOrVVoIPPhone ? getQuery() : null));
        return list;
    }

    private boolean isQueryAPhoneOrSipNumber()
    {
        return isQueryAPhone() || isQueryASip();
    }

    private boolean isQueryAnEmail()
    {
        String query = getQuery();
        // The query must both look like an email and fit within the contact-email length limit
        // from Validator.
        return Strings.isEmail(query) && Strings.indemnify(query).length() <= Validator.TYPE_CONTACT_EMAIL.getMaxLength(query);
    }

    private boolean isQueryAPhone()
    {
        return Validator.isValid(getQuery(), Validator.TYPE_PROFILE_PHONE);
    }

    private boolean isQueryASip()
    {
        return VVoIPAddressValidationUtils.isValidVVoIPAddress(getQuery());
    }

    private void restartSearch()
    {
        // An empty query skips the server and completes at once with no results. A null query,
        // once the view is gone, fails this test and falls through to the loader branch.
        if ("".equals(getQuery()))
        {
            onSearchComplete(new LinkedList<AddContactCardFragment.MobileContactDtoWrapper>());
        }
        else
        {
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null)
            {
                if (loaderManager.getLoader(LOADER_SEARCH) == null)
                {
                    // The first search uses initLoader. Later searches call restartLoader, which
                    // builds a fresh SearchResultLoader with the current query through
                    // onCreateLoader, and forceLoad starts it at once.
                    loaderManager.initLoader(LOADER_SEARCH, null, this);
                }
                else
                {
                    loaderManager.restartLoader(LOADER_SEARCH, null, this).forceLoad();
                }
            }
        }
    }

    private boolean canEnablePositiveButton()
    {
        // Add is enabled as soon as at least one displayed item is checked.
        List<MobileContactDTO> contactsToInvite = collectContactsToInvite();
        return contactsToInvite != null && contactsToInvite.size() > 0;
    }

    /**
     * Returns the first contact whose name, phone or email equals the query ignoring case; returns
     * null when none does or when the query is null.
     */
    private MobileContactDtoWrapper findExact(String query, List<MobileContactDtoWrapper> contacts)
    {
        if(query == null)
        {
            return null;
        }

        for(MobileContactDtoWrapper contact : contacts)
        {
            if((contact.mName != null && query.toLowerCase().equals(contact.mName.toLowerCase())) ||
                    (contact.mPhone != null && query.toLowerCase().equals(contact.mPhone.toLowerCase())) ||
                    (contact.mEmail != null && query.toLowerCase().equals(contact.mEmail.toLowerCase())))
            {
                return contact;
            }
        }
        return null;
    }

    /**
     * Outcome classes chosen by getSearchResultType; onSearchComplete maps each one to its own
     * updateView method.
     */
    private static enum SearchResultType
    {
        CURRENT_USER,
        USER_ALREADY_IN_LIST,
        FOUND_NOTHING,
        GENERAL
    }

    /**
     * Implemented by the host context to receive the contacts chosen with Add.
     */
    public static interface Interface
    {
        void onAddContacts(Iterable<MobileContactDTO> contacts);
    }

    /**
     * Runs one server search for a fixed query, then removes results that are already among the
     * user's contacts.
     */
    public static class SearchResultLoader extends NewThreadLoader<List<AddContactCardFragment.MobileContactDtoWrapper>>
    {
        private final String query;
        private final List<AddContactCardFragment.MobileContactDtoWrapper> contactList;

        public SearchResultLoader(Context context, String query, List<MobileContactDtoWrapper> contactList)
        {
            super(context);
            this.query = query;
            this.contactList = contactList;
        }

        @Override
        protected List<AddContactCardFragment.MobileContactDtoWrapper> loadInBackground(int option) throws InterruptedException
        {
            List<AddContactCardFragment.MobileContactDtoWrapper> response;

            // A null or empty response skips the filtering.
            response = findPersonalContactAndNote();
            if (response != null && response.size() > 0)
            {
                removeExistingItemsFromResult(response);
            }
            return response;
        }

        /**
         * Builds sets of contact ids and profile ids from the user's list, then drops any result
         * that shares either one. For example, a result with profile id P is removed if some own
         * contact has profile id P, even when its contact id differs.
         */
        private void removeExistingItemsFromResult(List<MobileContactDtoWrapper> response)
        {
            Set<String> idSet = new HashSet<>();
            Set<String> profileIdSet = new HashSet<>();

            if (contactList != null)
            {
                for (MobileContactDTO dto : contactList)
                {
                    if (dto.mId != null)
                    {
                        idSet.add(dto.mId.mId);
                    }
                    if (dto.mProfileId != null)
                    {
                        profileIdSet.add(dto.mProfileId.mId);
                    }
                }
            }

            Iterator<AddContactCardFragment.MobileContactDtoWrapper> iterator = response.iterator();
            while (iterator.hasNext())
            {
                MobileContactDTO dto = iterator.next();
                boolean removeIt = (dto.mId != null && idSet.contains(dto.mId.mId))
                        || (dto.mProfileId != null && profileIdSet.contains(dto.mProfileId.mId));

                if (removeIt)
                {
                    iterator.remove();
                }
            }
        }

        private List<AddContactCardFragment.MobileContactDtoWrapper> findPersonalContactAndNote()
        {
            // The same query text is passed as both constructor arguments of the query DTO.
            FindContactQueryDTO queryDTO = new FindContactQueryDTO(query, query);
            try
            {
                ContactWebServiceSoapBinding contactService = Locator.locate(Api.class).getContactService();
                contactService.suppressErrors(4);
                return convertResponse(contactService.findPersonalContactAndNote(new FindPersonalContactAndNote(queryDTO)).mReturn);
            }
            catch (InterruptedException e)
            {
                // Both interruption and API failures come back as an empty result, so the card
                // shows a not-found message rather than an error.
                return Collections.emptyList();
            }
            catch (ApiException e)
            {
                return Collections.emptyList();
            }
        }

        private List<AddContactCardFragment.MobileContactDtoWrapper> convertResponse(List<FindContactAndNoteResultDTO> result)
        {
            ArrayList<AddContactCardFragment.MobileContactDtoWrapper> contacts = new ArrayList<>();
            // One wrapper per server result, in server order; the adapter sorts them later.
            for (FindContactAndNoteResultDTO res : result)
            {
                contacts.add(new MobileContactDtoWrapper(res));
            }
            return contacts;
        }
    }

    /**
     * Fetches the user's full contact list once and wraps each entry.
     */
    public static class ContactListLoader extends NewThreadLoader<List<AddContactCardFragment.MobileContactDtoWrapper>>
    {
        /**
         * Private, so only the enclosing fragment's onCreateLoader creates it.
         */
        private ContactListLoader(Context context)
        {
            super(context);
        }

        @Override
        protected List<AddContactCardFragment.MobileContactDtoWrapper> loadInBackground(int option)
                throws InterruptedException
        {
            try
            {
                List<MobileContactDTO> contacts = Locator.locate(Api.class).getContactService().getContactList(new GetContactList()).mReturn;
                List<AddContactCardFragment.MobileContactDtoWrapper> result = new ArrayList<>();
                for (MobileContactDTO contactDTO : contacts)
                {
                    result.add(new MobileContactDtoWrapper(contactDTO));
                }
                return result;
            }
            catch (ApiException e)
            {
                // Returns null on API failure; getContactList treats that as an empty list.
                return null;
            }
        }
    }

    /**
     * MobileContactDTO whose display name falls back to the first non-null of name, email and
     * phone, plus a flag marking entries built straight from the typed query.
     */
    public static class MobileContactDtoWrapper extends MobileContactDTO implements Serializable
    {
        /**
         * True only for entries made from the query text; those entries have no contact id,
         * profile id or presence.
         */
        private final boolean isDegenerative;

        public MobileContactDtoWrapper(String email, String phone)
        {
            // For these entries the phone comes before the email for the display name; the other
            // constructors try the email first.
            mPhone = phone;
            mEmail = email;
            mName = Strings.firstNotNull(mPhone, mEmail);
            isDegenerative = true;
        }

        public MobileContactDtoWrapper(FindContactAndNoteResultDTO res)
        {
            // A profile in the result takes priority over a contact. No contact id is copied, so
            // search results never count as already in the list in updateView.
            if (res.mProfile != null)
            {
                mEmail = (res.mProfile.mPrimaryEmail != null) ? res.mProfile.mPrimaryEmail.mContent : null;
                mPhone = (res.mProfile.mPrimaryPhone != null) ? res.mProfile.mPrimaryPhone.mContent : null;
                mName = Strings.firstNotNull(res.mProfile.mName, mEmail, mPhone);
                mProfileId = res.mProfile.mId;
                mAvatarResource = res.mProfile.mAvatarResource;
            }
            else if (res.mContact != null)
            {
                mEmail = res.mContact.mEmail;
                mPhone = res.mContact.mPhone;
                mName = Strings.firstNotNull(res.mContact.mName, mEmail, mPhone);
                mProfileId = res.mContact.mProfileId;
                mAvatarResource = res.mContact.mAvatarResource;
            }
            isDegenerative = false;

        }

        public MobileContactDtoWrapper(MobileContactDTO contact)
        {
            // Copies every field and changes only the name, through the fallback. mId is kept, so
            // these entries show without a checkbox in the adapter.
            mId = contact.mId;
            mEmail = contact.mEmail;
            mPhone = contact.mPhone;
            mName = Strings.firstNotNull(contact.mName, mEmail, mPhone);
            mNote = contact.mNote;
            mAvatarResource = contact.mAvatarResource;
            mTags = contact.mTags;
            mProfileNote = contact.mProfileNote;
            mType = contact.mType;
            mProfileId = contact.mProfileId;
            mPresentStatus = contact.mPresentStatus;
            mGroupNames = contact.mGroupNames;
            mCompany = contact.mCompany;
            isDegenerative = false;
        }

        /**
         * Takes the first non-null of contact id, profile id, email and phone; selection uses this
         * string as its key. Throws NullPointerException when all four are missing.
         */
        public String getIdentifier()
        {
            if (mId != null)
            {
                return mId.mId;
            }
            else if (mProfileId != null)
            {
                return mProfileId.mId;
            }
            else if (mEmail != null)
            {
                return mEmail;
            }
            else if (mPhone != null)
            {
                return mPhone;
            }
            throw new NullPointerException("No id");
        }

        public boolean isOnline()
        {
            // A null status or null value counts as offline.
            return mPresentStatus != null && mPresentStatus.mValue != null && mPresentStatus.mValue == PresentStatus.Value.ONLINE;
        }


        public boolean isDegenerative()
        {
            return isDegenerative;
        }
    }

    /**
     * Keeps its items sorted by name, builds fast-scroll letters and holds the checked
     * identifiers. It is an inner class because it uses the fragment's listView and buttons.
     */
    private class SearchResultAdapter extends BaseListAdapter<AddContactCardFragment.MobileContactDtoWrapper> implements SelectableContactViewWith2ClickZones.Listener,
            Comparator<AddContactCardFragment.MobileContactDtoWrapper>, SectionIndexer
    {
        private AvatarImageLoader loader;
        private String userProfileEmail;
        private Set<String> selectedIds = new HashSet<>();
        /**
         * One section per item, parallel to the item list, so section and position indices are the
         * same.
         */
        private AddContactCardFragment.SearchResultAdapter.Section[] sections = new Section[0];

        public void setItems(List<AddContactCardFragment.MobileContactDtoWrapper> items)
        {
            ArrayList<AddContactCardFragment.MobileContactDtoWrapper> itemsList = new ArrayList<>();
            itemsList.addAll(items);
            // Sorts a copy and leaves the caller's list unchanged.
            Collections.sort(itemsList, this);
            sections = extractSections(itemsList);
            super.setItems(itemsList);

            if (listView != null)
            {
                // Posted so the check runs after layout, when the first and last visible positions
                // reflect the new items.
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listView != null)
                        {
                            // The count includes the footer. For example, with 5 result rows plus
                            // the footer (count 6) all on screen, first is 0 and last is 5, so
                            // fast scroll stays hidden.
                            boolean allFit = listView.getCount() == 0 ||
                                    (listView.getFirstVisiblePosition() == 0 &&
                                            listView.getLastVisiblePosition() == listView.getCount() - 1);
                            listView.setFastScrollAlwaysVisible(!allFit);
                            listView.setVerticalScrollBarEnabled(!allFit);
                        }
                    }
                });
            }
        }

        private Section[] extractSections(List<AddContactCardFragment.MobileContactDtoWrapper> items)
        {
            AddContactCardFragment.SearchResultAdapter.Section[] result = new Section[items.size()];
            for (int i = 0; i < items.size(); i++)
            {
                AddContactCardFragment.MobileContactDtoWrapper item = items.get(i);
                // Items with a null or empty name leave a null slot in the section array.
                if (item.mName != null && !"".equals(item.mName))
                {
                    result[i] = new Section();
                    result[i].displayedLetter = Character.toUpperCase(Strings.indemnify(item.mName).charAt(0));
                }
            }
            return result;
        }

        @Override
        protected View createView(View convertView, int position)
        {
            // The avatar loader is created on first use and then shared by all rows.
            if (loader == null)
            {
                loader = new AvatarImageLoader(
                        getActivity(),
                        R.dimen.avatarHeightSmall,
                        R.color.ivcsLightFg,
                        false);
            }
            // convertView is not reused; every call builds a new row view.
            return new SelectableContactViewWith2ClickZones(getContext(), loader, this);
        }

        private String getUserProfileEmail()
        {
            if (userProfileEmail == null)
            {
                ProfileDTO dto = Locator.locate(Api.class).getProfileInfo();
                // Cached after the first successful lookup; it stays null and is looked up again
                // while no profile is available.
                userProfileEmail = dto == null ? null : dto.mPrimaryEmail.mContent;
            }
            return Strings.indemnify(userProfileEmail);
        }

        @Override
        protected void updateView(AddContactCardFragment.MobileContactDtoWrapper item, View view)
        {
            SelectableContactViewWith2ClickZones container = (SelectableContactViewWith2ClickZones) view;
            container.setName(item.mName);
            container.setAvatarResource(item.mAvatarResource == null ? null : item.mAvatarResource.mId);
            container.setId(item.getIdentifier());
            container.setActivated(isIdSelected(item.getIdentifier()));
            // Rows for the current user, or for contacts with a contact id (which come from the
            // user's own list), get no checkbox.
            boolean isCurrentUser = getUserProfileEmail().equals(item.mEmail);
            boolean isAlreadyInList = !item.isDegenerative() && item.mId != null;

            container.setCheckBoxVisible(!isCurrentUser && !isAlreadyInList);
            container.setStatus(item.isOnline());
            // Presence is shown only for entries that came from the server.
            container.setShowStatus(!item.isDegenerative());
            container.setShowContactType(false);
        }

        public boolean isIdSelected(String identifier)
        {
            return selectedIds.contains(identifier);
        }

        @Override
        public void onChecked(SelectableContactViewWith2ClickZones view, String id)
        {
            // Toggles the identifier in the selection set, then shows the new state on the row.
            if (selectedIds.contains(id))
            {
                selectedIds.remove(id);
            }
            else
            {
                selectedIds.add(id);
            }
            view.setActivated(isIdSelected(id));

            hideKeyboard();

            // Recomputes the button state from the displayed items after each toggle.
            getPositiveButton().setEnabled(canEnablePositiveButton());
        }

        private void hideKeyboard()
        {
            final Activity activity = getActivity();
            if (activity != null)
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The decor view's token identifies the activity window whose soft keyboard is
                // hidden.
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        @Override
        public void onClicked(SelectableContactViewWith2ClickZones view, String id)
        {
            // Opens the profile card for the first non-degenerate item with this identifier;
            // entries typed by the user have no profile to show.
            if (id != null)
            {
                for (AddContactCardFragment.MobileContactDtoWrapper dto : getItems())
                {
                    if (!dto.isDegenerative() && id.equals(dto.getIdentifier()))
                    {
                        AggregatedProfileFragment contactProfileFragment = new AggregatedProfileFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_card_name", getString(R.string.contact));
                        bundle.putInt("extra_scope", 0);
                        bundle.putSerializable("extra_contact_dto", dto);
                        if (dto.mProfileId != null)
                        {
                            bundle.putSerializable("extra_public_profile_id", dto.mProfileId.mId);
                        }
                        contactProfileFragment.setArguments(bundle);
                        showFragment(contactProfileFragment);
                        break;
                    }
                }
            }
        }

        public int compare(AddContactCardFragment.MobileContactDtoWrapper dto1, AddContactCardFragment.MobileContactDtoWrapper dto2)
        {
            // Names are compared trimmed and lower-cased, after passing through Strings.indemnify.
            return Strings.indemnify(dto1.mName).trim().toLowerCase().compareTo(Strings.indemnify(dto2.mName).trim().toLowerCase());
        }

        @Override
        public int getPositionForSection(int section)
        {
            // Each item is its own section, so the section and position indices are the same.
            return section;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            return position;
        }

        @Override
        public Object[] getSections()
        {
            return sections;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        public ArrayList<String> getSelectedIds()
        {
            // Returns a copy, so the saved list does not change with later toggles.
            return new ArrayList<>(selectedIds);
        }

        public void setSelectedIds(List<String> selectedIds)
        {
            // Replaces the set with a copy of the restored list; any duplicates collapse into one
            // entry.
            this.selectedIds = new HashSet<>(selectedIds);
        }

        /**
         * Fast-scroll label holding the upper-cased first letter of an item's name.
         */
        private class Section
        {
            private char displayedLetter;

            @Override
            public String toString()
            {
                return Character.toString(displayedLetter);
            }
        }
    }
}
