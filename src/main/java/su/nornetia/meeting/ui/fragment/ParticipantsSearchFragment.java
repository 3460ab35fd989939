/*
 * Lets the user pick meeting participants by typing a query that is searched on the server contact
 * directories and, when address-book integration is on, in the device contacts. Two loaders run
 * side by side: one for the server and one for local contacts. Each records its result and a
 * finished flag, and checkLoaderResults waits for both before onSearchComplete sorts the outcome
 * into a current-user, found-nothing or general result and fills the adapter. The directories list
 * carries a contact type and a resume index per entry; it is reset by a new query or search type
 * and replaced from each server reply. Scrolling to the end reruns the search without clearing, so
 * pages add to the accumulated list. On Done the selected listed rows go to the host through
 * Interface.
 */
package su.nornetia.meeting.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.ref.WeakReference;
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
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactDirectoryDTO;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.FindContacts;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.contact.dto.MobileContactSearchResultDTO;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.tasks.GetDomainInfoTask;
import su.nornetia.meeting.ui.fragment.contacts.ContactComparator;
import su.nornetia.meeting.ui.fragment.contacts.MobileContactDtoWrapper;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.SelectableContactViewWith2ClickZones;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.LocalContactsHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VVoIPAddressValidationUtils;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * The host context must implement Interface. The popup-menu listener handles the search-type menu,
 * and the permission callback handles the READ_CONTACTS request.
 */
public class ParticipantsSearchFragment extends CardFragment implements PopupMenu.OnMenuItemClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Bundle key for the selected row identifiers, saved as a string list so a selection survives
     * recreation.
     */
    private static final String EXTRA_SELECTED_IDS = "extra_selected_ids";

    /**
     * These two keys hold parallel arrays that rebuild directories: entry i of the index array
     * pairs with entry i of the contact-type array.
     */
    private static final String EXTRA_ARRAY_CURRENT_INDEXES = "extra_array_current_indexes";
    private static final String EXTRA_ARRAY_CONTACT_TYPES = "extra_array_contact_types";

    /**
     * Each loader id runs its own query, and both loaders must report before results are shown.
     */
    private static final int LOADER_CONTACTS_SERVER = 0;
    private static final int LOADER_CONTACTS_LOCAL = 1;

    /**
     * Request code matched in onRequestPermissionsResult to rerun the search.
     */
    private static final int REQUEST_PERMISSION_READ_CONTACTS = 1;

    /**
     * Chosen in the title popup menu. LOCAL searches only the device contacts, ALL searches both
     * sources, and the other three search only the server with a fixed set of directories.
     */
    private enum SearchType {
        ALL,
        COMPANY,
        PERSONAL,
        DIRECTORY,
        LOCAL;
    }

    /**
     * Picked by getSearchResultType after both loaders finish; it decides which view update runs
     * and whether paging stops.
     */
    private enum SearchResultType {
        CURRENT_USER,
        FOUND_NOTHING,
        GENERAL;
    }

    /**
     * Page size sent as the request limit. A reply with exactly this many server contacts is
     * treated as possibly incomplete, so reaching the list end asks for more.
     */
    private static final int SEARCH_RESULTS_LIMIT = 1000;

    /**
     * Accumulates every contact shown since the last clearing restart, so pages fetched while
     * scrolling add to the list instead of replacing it; restartSearch(true) empties it.
     */
    private final List<MobileContactDtoWrapper> allLoadedContacts = new ArrayList<>();

    /**
     * Created with the fragment and kept by setRetainInstance across view recreation, so the
     * selection it holds is not lost.
     */
    private final SearchResultAdapter adapter = new SearchResultAdapter();
    /**
     * Host callbacks, set in onAttach and cleared in onDetach; every use checks for null.
     */
    private Interface anInterface;
    private ListView listView;
    private FilterView queryView;
    private ProgressContainerView progressContainerView;
    private View progressBar;
    private TextView noContactFoundText;
    private CheckBox checkBoxPerformCall;
    private CheckBox checkBoxInviteBySms;
    private View emptyContactListView;
    /**
     * Null makes the server loader search all four contact types from index 0. Otherwise each
     * entry holds a type and a resume index; the list is replaced by a non-empty server reply and
     * its indexes are reset to 0 on new text.
     */
    private List<ContactDirectoryDTO> directories;
    private SearchType searchType = SearchType.ALL;
    /**
     * Each loader sets its own flag; checkLoaderResults shows results only once both are true,
     * whichever finishes first.
     */
    private boolean isServerContactsLoadFinished;
    private boolean isLocalContactsLoadFinished;
    /**
     * Gates the scroll listener: while false, reaching the list end requests another round.
     */
    private boolean allFoundContactsLoaded;
    /**
     * Latest results of each loader, combined in onSearchComplete.
     */
    private List<MobileContactDtoWrapper> loadedLocalContacts;
    private List<MobileContactDTO> loadedServerContacts;
    /**
     * Filled once by a background task in onResume. When present, its phone length limits decide
     * whether the query counts as a phone number.
     */
    private DomainDTO domainDto;
    Button buttonSearchType;
    /**
     * Kept so onDestroyView can dismiss an error dialog opened by tapping a row checkbox.
     */
    private AlertDialog alertDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host context does not implement Interface.
        anInterface = (Interface) context;
        setTitle(R.string.addParticipants);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields (accumulated contacts, directories, selection) survive
        // configuration changes; only the views are rebuilt, and onDestroyView nulls them.
        setRetainInstance(true);

        // Restores the selection from a saved state; a fresh instance starts with an empty set.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECTED_IDS)) {
            adapter.setSelectedIds(savedInstanceState.getStringArrayList(EXTRA_SELECTED_IDS));
        }

        // Rebuilds directories with their paging indexes. If either array is missing or their
        // lengths differ, directories is left untouched, which for a new instance means null and a
        // search of all types.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ARRAY_CONTACT_TYPES) && savedInstanceState.containsKey(EXTRA_ARRAY_CURRENT_INDEXES)) {
            final int[] currentIds = savedInstanceState.getIntArray(EXTRA_ARRAY_CURRENT_INDEXES);
            final ContactType.Value[] contactTypeValueArray = (ContactType.Value[]) savedInstanceState.getSerializable(EXTRA_ARRAY_CONTACT_TYPES);
            if (currentIds != null && contactTypeValueArray != null && currentIds.length == contactTypeValueArray.length) {
                directories = new ArrayList<>();
                for (int i = 0; i < currentIds.length; i++) {
                    directories.add(new ContactDirectoryDTO(currentIds[i], new ContactType(contactTypeValueArray[i])));
                }
            }
        }
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_participant_search, container, false);

        emptyContactListView = view.findViewById(R.id.viewEmptyList);
        // Shown until the first search completes; onSearchComplete hides it.
        emptyContactListView.setVisibility(View.VISIBLE);

        progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        progressBar = view.findViewById(R.id.containerProgressBar);

        checkBoxInviteBySms = (CheckBox) view.findViewById(R.id.checkSmsNotification);
        checkBoxPerformCall = (CheckBox) view.findViewById(R.id.checkPerformCall);

        listView = (ListView) view.findViewById(R.id.listContacts);
        // The nothing-found text is a list footer, so it sits below any rows and scrolls with
        // them; each search result sets its text and visibility.
        noContactFoundText = (TextView) inflater.inflate(R.layout.view_nothing_found_in_contacts, listView, false);
        listView.addFooterView(noContactFoundText);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        // The scroll listener drives paging when the end of the list comes into view.
        listView.setOnScrollListener(new ListScrollListener());

        queryView = (FilterView) view.findViewById(R.id.textQuery);

        Api api = Locator.locate(Api.class);

        // The hint mentions VVoIP addresses only when domain info says outgoing calls are
        // available; a missing domain counts as unavailable.
        DomainDTO domain = api.getDomainInfo();
        boolean isOutgoingCallAvailable = domain != null && domain.mOutgoingCallAvailable.booleanValue();
        queryView.setHint(getString(isOutgoingCallAvailable ? R.string.nameOrEmailOrPhoneOrVVoIP : R.string.nameOrEmailOrPhoneNoVVoIP));
        queryView.setListener(new FilterView.Listener() {
            @Override
            public void onTextChanged(String input) {
                // New text restarts paging: every directory index goes back to 0, the list jumps
                // to the top, and the search reruns with current results cleared.
                if (directories != null) {
                    for (ContactDirectoryDTO directory : directories) {
                        directory.mCurrentIndex = 0;
                    }
                }
                if (listView != null) {
                    listView.setSelectionAfterHeaderView();
                }
                checkPermissionsAndRestartSearch(true);
            }
        });
        // The email variation gives a keyboard suited to addresses while names and numbers can
        // still be typed; no suggestions keeps the keyboard from altering the query.
        queryView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // initLoader attaches the callbacks to existing loaders with these ids, or creates them; a
        // fresh query is forced only by restartSearch.
        getLoaderManager().initLoader(LOADER_CONTACTS_SERVER, null, searchServerContactsLoaderCallbacks);
        getLoaderManager().initLoader(LOADER_CONTACTS_LOCAL, null, searchLocalContactsLoader);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while domainDto is null. If getCredentials throws ApiException the fetch is
        // skipped, isQueryAPhone falls back to TYPE_PROFILE_PHONE, and the next onResume tries
        // again.
        if (domainDto == null) {
            try {
                final ApiCredentials credentials = Locator.locate(Api.class).getCredentials();
                final GetDomainInfoTask getDomainInfoTask = new GetDomainInfoTask();
                getDomainInfoTask.setResultListener(new GetDomainInfoTask.Listener() {
                    @Override
                    public void onResultArrived(DomainDTO result) {
                        // A null result leaves domainDto null, so the next onResume retries the
                        // fetch.
                        if (result != null) {
                            domainDto = result;
                        }
                    }
                });
                getDomainInfoTask.execute(credentials);
            } catch (ApiException ignore) {
            }
        }
    }

    @Override
    public View onCreateCustomTitleView(LayoutInflater inflater, final Context context) {
        final View actionBarView = inflater.inflate(R.layout.view_title_with_drop_down_icon, null);
        // The address-book item in the popup menu is shown only when this resource flag enables
        // integration.
        final boolean enableAddressBookIntegration = context.getResources().getBoolean(R.bool.enableAddressBookIntegration);
        buttonSearchType = (Button)actionBarView.findViewById(R.id.buttonSearchType);
        buttonSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), actionBarView);
                popupMenu.setOnMenuItemClickListener(ParticipantsSearchFragment.this);
                popupMenu.getMenuInflater().inflate(R.menu.fragment_participants_search, popupMenu.getMenu());
                popupMenu.getMenu().findItem(R.id.action_contact_filter_local).setVisible(enableAddressBookIntegration);
                popupMenu.show();
            }
        });
        // Sets the button text from the current searchType, so a search type kept by the retained
        // instance shows correctly after the title is rebuilt.
        updateContactTypeTitle();

        return actionBarView;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each choice sets searchType and directories. PERSONAL covers NOTE and FOREIGN, COMPANY
        // and DIRECTORY one type each, all from index 0. ALL and LOCAL clear directories: the
        // server loader sends all four types for ALL and skips the request for LOCAL.
        switch (item.getItemId()) {
            case R.id.action_contact_filter_all:
                searchType = SearchType.ALL;
                directories = null;
                break;
            case R.id.action_contact_filter_personal_contacts:
                searchType = SearchType.PERSONAL;
                directories = new ArrayList<>();
                directories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.NOTE)));
                directories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.FOREIGN)));
                break;
            case R.id.action_contact_filter_company_contacts:
                searchType = SearchType.COMPANY;
                directories = new ArrayList<>();
                directories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.COMPANY)));
                break;
            case R.id.action_contact_filter_directory:
                searchType = SearchType.DIRECTORY;
                directories = new ArrayList<>();
                directories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.DIRECTORY)));
                break;
            case R.id.action_contact_filter_local:
                searchType = SearchType.LOCAL;
                directories = null;
                break;
        }
        // Any choice, even the current one, scrolls to the top and restarts the search from
        // scratch.
        updateContactTypeTitle();
        if (listView != null) {
            listView.setSelectionAfterHeaderView();
        }
        checkPermissionsAndRestartSearch(true);
        return true;
    }

    private void updateContactTypeTitle() {
        // The button is null before onCreateCustomTitleView and after onDestroyView.
        if(buttonSearchType != null) {
            switch (searchType) {
                case ALL:
                    buttonSearchType.setText(R.string.contactTypeAll);
                    break;
                case PERSONAL:
                    buttonSearchType.setText(R.string.contactTypePersonal);
                    break;
                case COMPANY:
                    buttonSearchType.setText(R.string.contactTypeCompanyContacts);
                    break;
                case DIRECTORY:
                    buttonSearchType.setText(R.string.contactTypeDirectory);
                    break;
                case LOCAL:
                    buttonSearchType.setText(R.string.contactTypeLocal);
                    break;
            }
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void onSetupButtons() {
        // Cancel leaves without reporting anything to the host.
        getNeutralButton()
                .setText(R.string.cancel)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });

        // Done starts enabled only if a listed contact is already selected, for example after a
        // restore; onChecked re-evaluates it after each toggle.
        getPositiveButton()
                .setText(R.string.done)
                .displayAsAction(0)
                .setEnabled(canEnablePositiveButton())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inviteSelectedParticipants();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_SELECTED_IDS, adapter.getSelectedIds());
        // Example: directories NOTE at 40 and FOREIGN at 12 are saved as indexes [40, 12] and
        // types [NOTE, FOREIGN]. When directories is null nothing is saved, so after a restore all
        // types are searched again.
        if (directories != null) {
            int[] currentIndexes = new int[directories.size()];
            ContactType.Value[] contactTypeValueArray = new ContactType.Value[directories.size()];
            for (int i = 0; i < directories.size(); i++) {
                currentIndexes[i] = directories.get(i).mCurrentIndex;
                contactTypeValueArray[i] = directories.get(i).mContactType.mValue;
            }
            outState.putIntArray(EXTRA_ARRAY_CURRENT_INDEXES, currentIndexes);
            outState.putSerializable(EXTRA_ARRAY_CONTACT_TYPES, contactTypeValueArray);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its views, so these references are dropped; loader
        // callbacks and helpers check them for null before use.
        listView = null;
        queryView = null;
        progressContainerView = null;
        progressBar = null;
        noContactFoundText = null;
        checkBoxPerformCall = null;
        checkBoxInviteBySms = null;
        emptyContactListView = null;
        buttonSearchType = null;
        // Dismissing here keeps an open dialog from outliving the destroyed view.
        if(alertDialog!=null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onDetach() {
        // After detach, the Interface-based checks fall back to false or HIDDEN.
        anInterface = null;
        super.onDetach();
    }

    private void checkLoaderResults() {
        // Called from each loader callback; only the second completion gets past this check. Both
        // progress indicators are hidden before results are shown.
        if (isLocalContactsLoadFinished && isServerContactsLoadFinished) {
            setMainProgress(false);
            setIntermediateProgress(false);
            onSearchComplete();
        }
    }

    private void onSearchComplete() {
        // Once the view is gone, results remain in the loaded fields but are not displayed.
        if (noContactFoundText == null) {
            return;
        }

        // This local list shadows the field of the same name and holds only the current round,
        // with server contacts first and then local ones. updateViewWithGeneralResult merges it
        // into the field.
        List<MobileContactDtoWrapper> allLoadedContacts = new ArrayList<>();
        if (loadedServerContacts != null) {
            for (MobileContactDTO contact : loadedServerContacts) {
                allLoadedContacts.add(new MobileContactDtoWrapper(contact, false, null));
            }
        }
        if (loadedLocalContacts != null) {
            allLoadedContacts.addAll(loadedLocalContacts);
        }

        SearchResultType resultType = getSearchResultType(allLoadedContacts);

        Debug.log(getClass(), "Loaded server contacts number: " + (loadedServerContacts != null ? loadedServerContacts.size() : 0) + ". Query: '" + (queryView != null ? queryView.getText() : "") + "'. Search result type: " + resultType.name());

        switch (resultType) {
            case CURRENT_USER:
                allFoundContactsLoaded = true;
                updateViewWithCurrentUserResult();
                break;
            case FOUND_NOTHING:
                allFoundContactsLoaded = true;
                updateViewWithFoundNothingResult();
                break;
            case GENERAL:
                // Example: 1000 server contacts gives false, so reaching the end fetches more; 37
                // gives true. When there is no server list, for example in a LOCAL search, the
                // value is false.
                allFoundContactsLoaded = loadedServerContacts != null && loadedServerContacts.size() < SEARCH_RESULTS_LIMIT;
                updateViewWithGeneralResult(allLoadedContacts);
                break;
        }

        if (emptyContactListView != null) {
            // The empty placeholder only covers the time before the first search completes.
            emptyContactListView.setVisibility(View.GONE);
        }

        if (checkBoxInviteBySms != null) {
            // inviteSelectedParticipants reads this checkbox only under the same condition, so a
            // hidden box never sends an SMS flag.
            checkBoxInviteBySms.setVisibility(isShowSmsInvitation() ? View.VISIBLE : View.GONE);
        }

        if (checkBoxPerformCall != null) {
            // Both CAN_CALL values show the same checkbox with different labels; HIDDEN hides it,
            // and performCall is then false.
            switch (getCallCheckboxType()) {
                case HIDDEN:
                    checkBoxPerformCall.setVisibility(View.GONE);
                    break;
                case CAN_CALL_NOW:
                    checkBoxPerformCall.setVisibility(View.VISIBLE);
                    checkBoxPerformCall.setText(R.string.outgoingCallLiveEventLabel);
                    break;
                case CAN_CALL_AT_FUTURE:
                    checkBoxPerformCall.setVisibility(View.VISIBLE);
                    checkBoxPerformCall.setText(R.string.outgoingCallScheduleEventLabel);
                    break;
            }
        }
    }

    private SearchResultType getSearchResultType(List<MobileContactDtoWrapper> allLoadedContacts) {
        if (getQuery() != null && !getQuery().isEmpty()) {
            if (allLoadedContacts != null && allLoadedContacts.isEmpty() && getQuery().equals(getCurrentUserEmail().toLowerCase())) {
                return SearchResultType.CURRENT_USER;
            }
            if (allLoadedContacts == null || allLoadedContacts.size() <= 0) {
                return SearchResultType.FOUND_NOTHING;
            }
        }
        return SearchResultType.GENERAL;
    }

    /**
     * Shows one row built from the query and hides the message, so the user's own address appears
     * as a row.
     */
    private void updateViewWithCurrentUserResult() {
        if (noContactFoundText != null) {
            noContactFoundText.setVisibility(View.INVISIBLE);
            adapter.setItems(createDegenerateContactList());
        }
    }

    /**
     * The message depends on the query kind and on fast-creation mode. Email and phone or SIP
     * queries also get one row built from the query so it can be invited directly; any other query
     * gets only the message and an empty list.
     */
    private void updateViewWithFoundNothingResult() {
        if (noContactFoundText != null) {
            noContactFoundText.setVisibility(View.VISIBLE);
            if (isQueryAnEmail()) {
                if (isFastCreateConference()) {
                    noContactFoundText.setText(R.string.emailNotFound);
                } else {
                    noContactFoundText.setText(R.string.emailNotFound_can_invite);
                }
                adapter.setItems(createDegenerateContactList());
            } else if (isQueryAPhoneOrSipNumber()) {
                if (isFastCreateConference()) {
                    noContactFoundText.setText(isQueryASip() ? R.string.sipNotFound : R.string.phoneNotFound);
                } else {
                    // A phone or SIP query that can be reached neither by SMS nor by call gets the
                    // message that an email is needed.
                    if (canInviteWithoutEmail(getQuery())) {
                        noContactFoundText.setText(isQueryASip() ? R.string.sipNotFound_can_invite : R.string.phoneNotFound_can_invite);
                    } else {
                        noContactFoundText.setText(isQueryASip() ? R.string.sipNotFound_invite_no_email : R.string.phoneNotFound_invite_no_email);
                    }
                }
                adapter.setItems(createDegenerateContactList());
            } else {
                Api api = Locator.locate(Api.class);
                DomainDTO domain = api.getDomainInfo();
                boolean isOutgoingCallAvailable = domain != null && domain.mOutgoingCallAvailable.booleanValue();
                noContactFoundText.setText(isOutgoingCallAvailable ? R.string.noContactFoundText : R.string.noContactFoundTextNoVVoIP);
                adapter.setItems(new ArrayList<MobileContactDtoWrapper>());
            }
        }
    }

    private void updateViewWithGeneralResult(List<MobileContactDtoWrapper> contacts) {
        // Already-added contacts are removed from contacts in place and returned, so
        // contacts.size() below counts only new candidates. Example: an email query whose only
        // match is already in the meeting leaves contacts empty and produces the already-in
        // message.
        ArrayList<MobileContactDtoWrapper> alreadyAddedContacts = filterOutContactsWhichAlreadyAdded(contacts);

        if (noContactFoundText != null) {
            if (contacts.size() <= 0) {
                noContactFoundText.setVisibility(View.VISIBLE);
                if (isQueryAnEmail() && hasFullEmailMatch(alreadyAddedContacts)) {
                    noContactFoundText.setText(R.string.participantWithThisEmailAlreadyIn);
                } else if (isQueryAPhoneOrSipNumber() && hasFullPhoneMatch(alreadyAddedContacts)) {
                    noContactFoundText.setText(isQueryASip() ? R.string.participantWithThisSipAlreadyIn : R.string.participantWithThisPhoneAlreadyIn);
                } else {
                    Api api = Locator.locate(Api.class);
                    DomainDTO domain = api.getDomainInfo();
                    boolean isOutgoingCallAvailable = domain != null && domain.mOutgoingCallAvailable.booleanValue();
                    noContactFoundText.setText(isOutgoingCallAvailable ? R.string.noContactFoundText : R.string.noContactFoundTextNoVVoIP);
                }
            } else {
                noContactFoundText.setVisibility(View.GONE);
            }
        }

        // contains relies on MobileContactDtoWrapper equality, so a contact returned again on a
        // later round is not listed twice.
        for (MobileContactDtoWrapper contact : contacts) {
            if (!allLoadedContacts.contains(contact)) {
                allLoadedContacts.add(contact);
            }
        }

        ArrayList<MobileContactDtoWrapper> sortedList = new ArrayList<>(allLoadedContacts);

        // Sorting a copy leaves the accumulated field in arrival order for the next merge.
        Collections.sort(sortedList, new ContactComparator());
        // Outside fast creation, a phone or VVoIP query that matches no listed phone exactly puts
        // a row built from the query at the top, so the number itself can be invited. Example:
        // query "+15550100" with results holding only "+15550199" gets that extra row.
        if ((!isFastCreateConference()) && Strings.isNotNullOrEmpty(getQuery()) && isQueryAPhoneOrSipNumber() && !hasFullPhoneMatch(sortedList)) {
            sortedList.add(0, new MobileContactDtoWrapper(null, getQuery(), false, null));
        }
        adapter.setItems(sortedList);
    }

    /**
     * Returns "" when there is no profile or primary email, so callers compare without null
     * checks; the value is not lowercased here.
     */
    private static String getCurrentUserEmail() {
        final String email;
        final ProfileDTO profile = Locator.locate(Api.class).getProfileInfo();
        if (profile != null && profile.mPrimaryEmail != null) {
            email = profile.mPrimaryEmail.mContent;
        } else {
            email = "";
        }
        return email;
    }

    /**
     * Needs exact equality between the query and the lowercased phone; a substring match does not
     * count.
     */
    private boolean hasFullPhoneMatch(ArrayList<MobileContactDtoWrapper> sourceContacts) {
        for (MobileContactDtoWrapper contact : sourceContacts) {
            if (contact.mPhone != null && getQuery() != null && getQuery().equals(contact.mPhone.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean hasFullEmailMatch(ArrayList<MobileContactDtoWrapper> sourceContacts) {
        for (MobileContactDtoWrapper contact : sourceContacts) {
            if (contact.mEmail != null && getQuery() != null && getQuery().equals(contact.mEmail.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only rows now in the adapter count, so a selected id whose contact is no longer listed after
     * a new query is neither invited nor enables Done. The wrappers are returned as their
     * MobileContactDTO supertype.
     */
    private List<MobileContactDTO> collectContactsToInvite() {
        final ArrayList<MobileContactDTO> invitedContacts = new ArrayList<MobileContactDTO>();
        final int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            final MobileContactDtoWrapper contact = adapter.getItem(i);
            if (adapter.isIdSelected(contact.getIdentifier())) {
                invitedContacts.add(contact);
            }
        }
        return invitedContacts;
    }

    /**
     * While a host is attached the screen closes either way, and the host is called only when at
     * least one listed contact is selected. Each flag is true only when its checkbox was offered
     * and checked.
     */
    private void inviteSelectedParticipants() {
        if (anInterface != null) {
            List<MobileContactDTO> participantsToInvite = collectContactsToInvite();
            if (!participantsToInvite.isEmpty()) {
                boolean inviteBySms = isShowSmsInvitation() && checkBoxInviteBySms != null && checkBoxInviteBySms.isChecked();
                boolean performCall = getCallCheckboxType() != Interface.CallCheckboxType.HIDDEN && checkBoxPerformCall != null && checkBoxPerformCall.isChecked();

                anInterface.onAddContacts(participantsToInvite, inviteBySms, performCall);

                goBack();
            } else {
                goBack();
            }
        }
    }

    /**
     * Null when the view is gone; otherwise the trimmed, lowercased text, which is why matches
     * lowercase the other side.
     */
    private String getQuery() {
        return queryView != null ? Strings.indemnify(queryView.getText()).trim().toLowerCase() : null;
    }

    /**
     * Builds a new empty list on each call, and the request sends it as the already-invited list;
     * already-added contacts are removed on this side by filterOutContactsWhichAlreadyAdded.
     */
    private static List<MobileContactDTO> getAlreadyInvitedContactList() {
        final List<MobileContactDTO> result = new ArrayList<>();
        return result;
    }

    /**
     * Iterator removal allows changes during the walk. The caller's list must be mutable, and
     * onSearchComplete passes a fresh ArrayList.
     */
    private ArrayList<MobileContactDtoWrapper> filterOutContactsWhichAlreadyAdded(List<MobileContactDtoWrapper> sourceContacts) {
        ArrayList<MobileContactDtoWrapper> alreadyAddedList = new ArrayList<>();
        Iterator<MobileContactDtoWrapper> it = sourceContacts.iterator();
        while (it.hasNext()) {
            MobileContactDtoWrapper mobileContactDTO = it.next();
            if (isContactAlreadyAdded(mobileContactDTO)) {
                alreadyAddedList.add(mobileContactDTO);
                it.remove();
            }
        }
        return alreadyAddedList;
    }

    /**
     * Builds one row: the email slot is filled when the query is an email, and the phone slot when
     * it is a phone or VVoIP address. A query that is neither gives both slots null.
     */
    private List<MobileContactDtoWrapper> createDegenerateContactList() {
        List<MobileContactDtoWrapper> result = new ArrayList<>();
        boolean isQueryAnEmail = isQueryAnEmail();
        boolean isQueryAPhoneOrSipNumber = isQueryAPhoneOrSipNumber();
        result.add(new MobileContactDtoWrapper(isQueryAnEmail ? getQuery() : null, isQueryAPhoneOrSipNumber ? getQuery() : null, false, null));
        return result;
    }

    /**
     * Without a host, no contact counts as already added.
     */
    private boolean isContactAlreadyAdded(MobileContactDTO contact) {
        return anInterface != null && anInterface.isAlreadyAdded(contact);
    }

    private boolean isQueryAPhoneOrSipNumber() {
        return isQueryAPhone() || isQueryASip();
    }

    /**
     * Needs both email syntax and a length within the contact email validator's maximum.
     */
    private boolean isQueryAnEmail() {
        String query = getQuery();
        return Strings.isEmail(query) && Strings.indemnify(query).length() <= Validator.TYPE_CONTACT_EMAIL.getMaxLength(query);
    }

    private boolean isQueryAPhone() {
        // Uses the server domain's phone length limits once domainDto is loaded, and the profile
        // phone rule before that.
        return Validator.isValid(getQuery(), domainDto != null
                ? new Validator.Type(domainDto.mMinPhoneLength, domainDto.mMaxPhoneLength, Patterns.PHONE, R.string.phoneNoVVoIP)
                : Validator.TYPE_PROFILE_PHONE);
    }

    /**
     * A VVoIP address joins the phone branch wherever isQueryAPhoneOrSipNumber is used.
     */
    private boolean isQueryASip() {
        return VVoIPAddressValidationUtils.isValidVVoIPAddress(getQuery());
    }

    /**
     * With integration on: if permission is granted, search now. If not granted and no rationale
     * is due, ask, and onRequestPermissionsResult runs the search. If a rationale is due because
     * the user declined before, search without asking; the local loader then sees no permission
     * and returns null. With integration off, search directly.
     */
    private void checkPermissionsAndRestartSearch(boolean needClearCurrentSearchResults) {
        if (getContext().getResources().getBoolean(R.bool.enableAddressBookIntegration)) {
            int permissionCheckSelfPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
            if (permissionCheckSelfPermission == PackageManager.PERMISSION_GRANTED) {
                restartSearch(needClearCurrentSearchResults);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACTS);
            } else {
                restartSearch(needClearCurrentSearchResults);
            }
        } else {
            restartSearch(needClearCurrentSearchResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The search runs once READ_CONTACTS is answered. If it is denied, the local loader
        // returns no contacts and only the server is searched.
        if (requestCode == REQUEST_PERMISSION_READ_CONTACTS) {
            restartSearch(true);
        }
    }

    private void restartSearch(boolean needClearCurrentSearchResults) {
        // Passing false, as the scroll listener does, keeps the accumulated contacts so the next
        // round appends to them. The loaded lists are the previous replies, emptied in place.
        if (needClearCurrentSearchResults) {
            allLoadedContacts.clear();
            if (loadedLocalContacts != null) {
                loadedLocalContacts.clear();
            }
            if (loadedServerContacts != null) {
                loadedServerContacts.clear();
            }
        }

        // Both flags are reset first so checkLoaderResults waits for both new replies.
        isServerContactsLoadFinished = false;
        isLocalContactsLoadFinished = false;
        setMainProgress(true);
        // restartLoader discards the old loader and creates a new one through onCreateLoader,
        // which reads the current searchType, query and directories; forceLoad starts it at once.
        getLoaderManager().restartLoader(LOADER_CONTACTS_SERVER, null, searchServerContactsLoaderCallbacks)
                .forceLoad();
        getLoaderManager().restartLoader(LOADER_CONTACTS_LOCAL, null, searchLocalContactsLoader)
                .forceLoad();
    }

    private void setMainProgress(boolean isInProgress) {
        // Null-checked because a search can finish after the view is destroyed.
        if (progressContainerView != null) {
            progressContainerView.setProgress(isInProgress);
        }
    }

    private void setIntermediateProgress(boolean isInProgress) {
        if (progressBar != null) {
            progressBar.setVisibility(isInProgress ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Contract the host context must meet; the fragment reads every policy decision through it and
     * reports the final selection with onAddContacts.
     */
    public static interface Interface {

        /**
         * Decides the label of the perform-call checkbox, or hides it with HIDDEN.
         */
        public enum CallCheckboxType {
            HIDDEN, CAN_CALL_AT_FUTURE, CAN_CALL_NOW
        }

        public CallCheckboxType getCallCheckboxType();

        /**
         * Contacts this returns true for are removed from general results and counted for the
         * already-in messages.
         */
        public boolean isAlreadyAdded(MobileContactDTO contact);

        public boolean canInviteBySms();

        public boolean outgoingCallAvailable();

        /**
         * Called once on Done with the selected listed contacts and the two checkbox choices.
         */
        public void onAddContacts(Iterable<MobileContactDTO> contacts, boolean inviteBySms, boolean performCall);

        /**
         * In fast creation, rows built from a query cannot be selected and no number row is put at
         * the top.
         */
        public boolean isFastCreateConference();

    }

    private final LoaderManager.LoaderCallbacks<Pair<MobileContactSearchResultDTO, ApiException>> searchServerContactsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Pair<MobileContactSearchResultDTO, ApiException>>() {

        @Override
        public Loader<Pair<MobileContactSearchResultDTO, ApiException>> onCreateLoader(int id, Bundle args) {
            // Query and directories are captured when the loader is created; later changes take
            // effect only through restartSearch.
            return new SearchServerContactsLoader(getContext(), searchType, getQuery(), getAlreadyInvitedContactList(), directories);
        }

        @Override
        public void onLoadFinished(Loader<Pair<MobileContactSearchResultDTO, ApiException>> loader, Pair<MobileContactSearchResultDTO, ApiException> data) {
            // The flag is set even on error, so the round still completes with whatever other data
            // is held.
            isServerContactsLoadFinished = true;
            // On error an alert is shown and loadedServerContacts keeps its earlier value: the
            // emptied list after a clearing restart, or the previous page when paging.
            if (data.second != null) {
                new ApiExceptionAlertBuilder(getActivity(), data.second)
                        .show();
            } else if (data.first != null) {
                loadedServerContacts = data.first.mContacts;
                // A non-empty returned list replaces directories, and with its indexes it is what
                // the next request sends.
                if (data.first.mDirectories != null && !data.first.mDirectories.isEmpty()) {
                    directories = data.first.mDirectories;
                }
            }
            checkLoaderResults();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

    };

    private final LoaderManager.LoaderCallbacks<List<MobileContactDtoWrapper>> searchLocalContactsLoader = new LoaderManager.LoaderCallbacks<List<MobileContactDtoWrapper>>() {
        @Override
        public Loader<List<MobileContactDtoWrapper>> onCreateLoader(int id, Bundle args) {
            return new SearchLocalContactsLoader(getContext(), searchType, getQuery());
        }

        @Override
        public void onLoadFinished(Loader<List<MobileContactDtoWrapper>> loader, List<MobileContactDtoWrapper> data) {
            // Data is null when the local search did not run; onSearchComplete treats that as no
            // local contacts.
            isLocalContactsLoadFinished = true;
            loadedLocalContacts = data;
            checkLoaderResults();
        }

        @Override
        public void onLoaderReset(Loader<List<MobileContactDtoWrapper>> loader) {
        }
    };

    /**
     * Sends one FindContacts request and returns either the reply or the error in a pair, so
     * failures reach onLoadFinished as data instead of being thrown.
     */
    public static class SearchServerContactsLoader extends NewThreadLoader<Pair<MobileContactSearchResultDTO, ApiException>> {

        private final SearchType searchType;
        private final String query;
        private final List<MobileContactDTO> alreadyInvitedContactList;
        private final List<ContactDirectoryDTO> directories;

        SearchServerContactsLoader(Context context, SearchType searchType, String query, List<MobileContactDTO> alreadyInvitedContactList, List<ContactDirectoryDTO> directories) {
            super(context);
            this.searchType = searchType;
            this.query = query;
            this.alreadyInvitedContactList = alreadyInvitedContactList;
            this.directories = directories;
        }

        @Override
        protected Pair<MobileContactSearchResultDTO, ApiException> loadInBackground(int id) throws InterruptedException {
            // A LOCAL search returns (null, null), and the callback then changes nothing.
            if (searchType != SearchType.LOCAL) {
                FindContacts request = new FindContacts();
                request.mQuery = query;
                // A null list is replaced by all four
                // contact types starting at index 0. Any other list is sent as it is, with each
                // entry's mCurrentIndex. So COMPANY sends one directory, PERSONAL sends NOTE and
                // FOREIGN, and ALL sends all four.
                if (directories == null) {
                    request.mDirectories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.NOTE)));
                    request.mDirectories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.FOREIGN)));
                    request.mDirectories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.COMPANY)));
                    request.mDirectories.add(new ContactDirectoryDTO(0, new ContactType(ContactType.Value.DIRECTORY)));
                } else {
                    for (ContactDirectoryDTO directory : directories) {
                        request.mDirectories.add(directory);
                    }
                }
                request.mLimit = SEARCH_RESULTS_LIMIT;
                request.mAlreadyInvited = alreadyInvitedContactList;
                try {
                    final ContactWebServiceSoapBinding service = Locator.locate(Api.class)
                            .getContactService();
                    service.suppressErrors(4);
                    final MobileContactSearchResultDTO reply = service.findContacts(request).mReturn;
                    return new Pair<>(reply, null);
                } catch (InterruptedException e) {
                    return new Pair<>(null, new ApiException(getContext().getString(R.string.unknownErrorOccurred)));
                } catch (ApiException e) {
                    return new Pair<>(null, e);
                }
            }
            return new Pair<>(null, null);
        }
    }

    public static class SearchLocalContactsLoader extends NewThreadLoader<List<MobileContactDtoWrapper>> {

        /**
         * Only the id and display name are read here; the other fields are filled per row by
         * LocalContactsHelper through the resolver.
         */
        private static final String[] PROJECTION = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Data.DISPLAY_NAME
        };

        private final WeakReference<Context> contextWeakReference;
        private final SearchType searchType;
        private final String query;
        private final boolean enableAddressBookIntegration;

        SearchLocalContactsLoader(Context context, SearchType searchType, String query) {
            super(context);
            this.contextWeakReference = new WeakReference<>(context);
            this.searchType = searchType;
            this.query = query;
            // The integration flag is read once when the loader is created.
            this.enableAddressBookIntegration = context.getResources().getBoolean(R.bool.enableAddressBookIntegration);
        }

        @Override
        protected List<MobileContactDtoWrapper> loadInBackground(int id) throws InterruptedException {
            // Runs only when integration is on, the type is ALL or LOCAL, and READ_CONTACTS is
            // granted at load time; otherwise null is returned.
            if (enableAddressBookIntegration && (searchType == SearchType.ALL || searchType == SearchType.LOCAL) && (ContextCompat.checkSelfPermission(contextWeakReference.get(), Manifest.permission.READ_CONTACTS)) == PackageManager.PERMISSION_GRANTED) {
                final ContentResolver contentResolver = contextWeakReference.get().getContentResolver();
                // There is no selection, so every device contact is read and filtered in memory,
                // with one helper call per row.
                final Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);
                if (cursor != null) {
                    List<MobileContactDtoWrapper> mobileContactDtoList = new LinkedList<>();
                    int idField = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int nameField = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    while (cursor.moveToNext()) {
                        MobileContactDtoWrapper mobileContactDTO = LocalContactsHelper.createMobileContactDtoWrapper(cursor.getString(idField), cursor.getString(nameField), contentResolver);
                        // Unnamed rows are dropped, which acceptMobileContactDto needs because it
                        // dereferences mName without a check.
                        if (mobileContactDTO.mName != null) {
                            // A null query, when the view was gone at creation, accepts every
                            // named contact; an empty query also accepts all, since contains("")
                            // is true.
                            if (query != null) {
                                if (acceptMobileContactDto(mobileContactDTO, query)) {
                                    mobileContactDtoList.add(mobileContactDTO);
                                }
                            } else {
                                mobileContactDtoList.add(mobileContactDTO);
                            }
                        }
                    }
                    cursor.close();
                    return mobileContactDtoList;
                }
            }

            return null;
        }

        /**
         * Substring test against a key that getQuery already lowercased, so each field is
         * lowercased too. Example: "ann" matches name "Joanna" or group "Planning". Lists are
         * joined with tabs, so a key without a tab cannot span two group names.
         */
        private static boolean acceptMobileContactDto(MobileContactDtoWrapper mobileContactDTO, String keyString) {
            return
                    mobileContactDTO.mName.toLowerCase().contains(keyString) ||
                            (mobileContactDTO.mEmail != null && mobileContactDTO.mEmail.toLowerCase().contains(keyString)) ||
                            (mobileContactDTO.mNote != null && mobileContactDTO.mNote.toLowerCase().contains(keyString)) ||
                            (mobileContactDTO.mProfileNote != null && mobileContactDTO.mProfileNote.toLowerCase().contains(keyString)) ||
                            (mobileContactDTO.mGroupNames != null && (Strings.join("\t", mobileContactDTO.mGroupNames).toLowerCase().contains(keyString))) ||
                            (mobileContactDTO.mCompany != null && mobileContactDTO.mCompany.toLowerCase().contains(keyString)) ||
                            (mobileContactDTO.mPhone != null && mobileContactDTO.mPhone.toLowerCase().contains(keyString)) ||
                            (mobileContactDTO.mTags != null && (Strings.join("\t", mobileContactDTO.mTags).toLowerCase().contains(keyString)));
        }

    }

    /**
     * Rows are selectable contact views with two tap zones: the checkbox toggles selection in
     * onChecked, and the body opens the profile in onClicked.
     */
    private class SearchResultAdapter extends BaseListAdapter<MobileContactDtoWrapper>
            implements SelectableContactViewWith2ClickZones.Listener, Comparator<MobileContactDtoWrapper> {

        /**
         * Identifiers of selected rows, toggled by onChecked and carried through state saving by
         * getSelectedIds and setSelectedIds.
         */
        private Set<String> selectedIds = new HashSet<>();
        private AvatarImageLoader loader;
        private String userProfileEmail;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void setItems(List<MobileContactDtoWrapper> items) {
            super.setItems(items);
        }

        private void adjustScrollbars() {
            if (listView != null) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            boolean switchOnWholeList = listView.getCount() == 0 || (listView.getFirstVisiblePosition() == 0 && listView.getLastVisiblePosition() == listView.getCount() - 1);
                            listView.setFastScrollAlwaysVisible(!switchOnWholeList);
                            listView.setVerticalScrollBarEnabled(!switchOnWholeList);
                        }
                    }
                });
            }
        }

        @Override
        protected View createView(View convertView, int type) {
            // One avatar loader is created lazily and shared by every row view.
            if (loader == null) {
                loader = new AvatarImageLoader(getActivity(), R.dimen.avatarHeightSmall, R.color.ivcsLightFg, false);
            }
            return new SelectableContactViewWith2ClickZones(getContext(), loader, this);
        }

        private String getUserProfileEmail() {
            // Cached after the first lookup that finds an email; a null result makes the lookup
            // repeat next time.
            if (userProfileEmail == null) {
                ProfileDTO profile = Locator.locate(Api.class).getProfileInfo();
                userProfileEmail = (profile != null && profile.mPrimaryEmail != null) ? profile.mPrimaryEmail.mContent : null;
            }
            return Strings.indemnify(userProfileEmail);
        }

        @Override
        protected void updateView(MobileContactDtoWrapper item, View view) {
            final SelectableContactViewWith2ClickZones contactView = (SelectableContactViewWith2ClickZones) view;
            contactView.setName(item.mName);
            // Local contacts load the avatar by device contact id, and server contacts by avatar
            // resource id, passing null when there is none.
            if (item.isLocalContact) {
                contactView.setAvatarContactId(item.localContactId);
            } else {
                contactView.setAvatarResource(item.mAvatarResource == null ? null : item.mAvatarResource.mId);
            }
            contactView.setId(item.getIdentifier());
            contactView.setActivated(isIdSelected(item.getIdentifier()));
            // Hides the checkbox on any row whose email equals the user's primary email exactly,
            // with case counting.
            contactView.setCheckBoxVisible(!getUserProfileEmail().equals(item.mEmail));
            // Rows built from the query get no contact-type label.
            if (!item.isDegenerative) {
                contactView.setContactType(getContactTypeLabelResId(item.isLocalContact, item.mType));
            }
            contactView.setShowContactType(!item.isDegenerative);
            contactView.setShowStatus(false);
        }

        /**
         * Local contacts get the local label, and NOTE and FOREIGN share the personal label; any
         * other value gives "".
         */
        private String getContactTypeLabelResId(boolean isLocalType, ContactType contactType) {
            if (isLocalType) {
                return getString(R.string.contactTypeLabelLocal);
            } else {
                switch (contactType.mValue) {
                    case NOTE:
                    case FOREIGN:
                        return getString(R.string.contactTypeLabelPersonal);
                    case COMPANY:
                        return getString(R.string.contactTypeLabelCompany);
                    case DIRECTORY:
                        return getString(R.string.contactTypeLabelDirectory);
                }
            }
            return "";
        }

        boolean isIdSelected(String id) {
            return selectedIds.contains(id);
        }

        @Override
        public void onChecked(SelectableContactViewWith2ClickZones view, String id) {
            boolean errorDisplayed = false;
            // Every row with this id is examined; an error on any of them leaves the selection
            // unchanged.
            for (MobileContactDtoWrapper mobileContactDtoWrapper : getItems()) {
                if (mobileContactDtoWrapper.getIdentifier().equals(id)) {
                    int errorResId = 0;
                    if (isFastCreateConference() && mobileContactDtoWrapper.isDegenerative) {
                        if (isQueryAnEmail()) {
                            errorResId = R.string.emailNotFound_fastCreate_error;
                        } else if (isQueryAPhone()) {
                            errorResId = R.string.phoneNotFound_fastCreate_error;
                        } else if (isQueryASip()) {
                            errorResId = R.string.sipNotFound_fastCreate_error;
                        }
                        // A degenerate contact can never be selected during fast conference creation
                        errorDisplayed = true;
                    } else {
                        // Example: a contact with phone "+15550100" and no email, while both SMS
                        // invitations and outgoing calls are off, gets the no-email message and
                        // stays unselected.
                        if (!canInviteWithoutEmail(mobileContactDtoWrapper.mPhone) && Strings.isNullOrEmpty(mobileContactDtoWrapper.mEmail)) {
                            errorResId = R.string.cannotInviteToEventWithoutEmail;
                            errorDisplayed = true;
                        }
                    }

                    // Zero means no message, as in fast creation with a query that is none of the
                    // three kinds; the row is still rejected.
                    if (errorResId > 0) {
                        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                                .setMessage(errorResId)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
            }
            if (!errorDisplayed) {
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                // After the toggle the row shows its new state, the keyboard closes, and Done is
                // re-evaluated against the listed selection.
                view.setActivated(isIdSelected(id));
                hideKeyboard();
                getPositiveButton().setEnabled(canEnablePositiveButton());
            }
        }

        private void hideKeyboard() {
            final Activity activity = getActivity();
            if (activity != null) {
                final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the decor view's window token, so the keyboard closes whichever view holds
                // focus.
                inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        @Override
        public void onClicked(SelectableContactViewWith2ClickZones view, String id) {
            // Rows built from the query are skipped; the first matching row opens its profile
            // card.
            if (id != null) {
                for (MobileContactDtoWrapper mobileContactDtoWrapper : getItems()) {
                    if (!mobileContactDtoWrapper.isDegenerative && id.equals(mobileContactDtoWrapper.getIdentifier())) {
                        AggregatedProfileFragment showFragment = new AggregatedProfileFragment();
                        Bundle fragmentArguments = new Bundle();

                        fragmentArguments.putString("extra_card_name", getString(R.string.participant));
                        fragmentArguments.putInt("extra_scope", 0);

                        // Passes the whole wrapper, plus its public profile id when one exists.
                        fragmentArguments.putSerializable("extra_contact_dto", mobileContactDtoWrapper);
                        if (mobileContactDtoWrapper.mProfileId != null) {
                            fragmentArguments.putSerializable("extra_public_profile_id", mobileContactDtoWrapper.mProfileId.mId);
                        }

                        showFragment.setArguments(fragmentArguments);
                        showFragment(showFragment);
                        break;
                    }
                }
            }
        }

        @Override
        public int compare(MobileContactDtoWrapper o1, MobileContactDtoWrapper o2) {
            return Strings.indemnify(o1.mName).trim().toLowerCase()
                    .compareTo(Strings.indemnify(o2.mName).trim().toLowerCase());
        }

        ArrayList<String> getSelectedIds() {
            // Returns a copy as an ArrayList, the type the Bundle accepts.
            return new ArrayList<>(selectedIds);
        }

        void setSelectedIds(List<String> ids) {
            // Replaces the set with a copy of the restored ids.
            this.selectedIds = new HashSet<>(ids);
        }

    }

    private boolean isShowSmsInvitation() {
        return anInterface != null && anInterface.canInviteBySms();
    }

    private Interface.CallCheckboxType getCallCheckboxType() {
        if (anInterface != null) {
            return anInterface.getCallCheckboxType();
        }
        // With no host the call checkbox is treated as hidden.
        return Interface.CallCheckboxType.HIDDEN;
    }

    /**
     * True only when at least one selected contact is currently listed.
     */
    private boolean canEnablePositiveButton() {
        List<MobileContactDTO> collectedContacts = collectContactsToInvite();
        return collectedContacts != null && !collectedContacts.isEmpty();
    }

    /**
     * SMS needs a phone number and SMS invitations allowed; a call accepts a phone number or VVoIP
     * address and needs outgoing calls. Example: a VVoIP address with calls unavailable gives
     * false even when SMS is allowed.
     */
    private boolean canInviteWithoutEmail(String phone) {
        boolean canInviteBySms = !Strings.isNullOrEmpty(phone) && Strings.isPhoneNumber(phone) && isShowSmsInvitation();
        boolean canInviteByCall = !Strings.isNullOrEmpty(phone) && (Strings.isPhoneNumber(phone) || VVoIPAddressValidationUtils.isValidVVoIPAddress(phone)) && anInterface != null && anInterface.outgoingCallAvailable();
        return canInviteBySms || canInviteByCall;
    }

    private boolean isFastCreateConference() {
        return anInterface != null && anInterface.isFastCreateConference();
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The footer counts in totalItemCount, so this fires when the footer comes into view
            // while more pages may exist. The search then reruns without clearing, so new results
            // append to the list.
            if (firstVisibleItem + visibleItemCount == totalItemCount && !allFoundContactsLoaded) {
                setIntermediateProgress(true);
                checkPermissionsAndRestartSearch(false);
            }
        }

    }

}
