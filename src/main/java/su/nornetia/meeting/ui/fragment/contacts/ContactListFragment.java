/*
 * Shows one list built from two background loaders, one for company contacts and one for the
 * device address book, and keeps it in step with a search filter typed in the options menu. Each
 * load pass clears both "loaded" flags, and the adapter only gets a new payload once both loaders
 * have reported back, with company contacts placed before local ones. Server events whose messages
 * start with "contact", a change of filter text and a granted READ_CONTACTS request all start a
 * new pass. The avatar loader is created on attach, shared with the adapter and the scroll
 * listener, and released on detach.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.ui.AddContactActivity;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class ContactListFragment extends IVCSFragment
        implements Api.CometListener, LoaderManager.LoaderCallbacks<List<MobileContactDtoWrapper>>,
                   ContactListAdapter.AvatarLoaderSource, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Loader ids. onCreateLoader maps each id to its loader class, while onLoadFinished tells the
     * results apart by loader class rather than by id.
     */
    private static final int LOADER_CONTACTS_COMPANY = 0;
    private static final int LOADER_CONTACTS_LOCAL = 1;
    /**
     * Request code checked in onRequestPermissionsResult. It shares the value 1 with
     * LOADER_CONTACTS_LOCAL, but the two values are used in separate calls and never compared with
     * each other.
     */
    private static final int REQUEST_PERMISSION_READ_CONTACTS = 1;
    /**
     * Bundle key under which the filter text survives recreation of the fragment.
     */
    private static final String EXTRA_FILTER_TEXT = "filter_text";

    /**
     * Built with this fragment as its AvatarLoaderSource, so the adapter gets the current avatar
     * loader from getAvatarLoader. That loader is null before onAttach and after onDetach.
     */
    private final ContactListAdapter contactListAdapter = new ContactListAdapter(this);

    private ListView listView;
    private ProgressContainerView progressContainerView;
    private NoResultsView emptyView;
    private AvatarImageLoader avatarImageLoader;

    /**
     * Latest result of each loader. onLoadFinished replaces each list with whatever its loader
     * delivered, which for local contacts may be null, so merging and clearing check for null.
     */
    private List<MobileContactDtoWrapper> companyContacts = new ArrayList<MobileContactDtoWrapper>();
    private List<MobileContactDtoWrapper> localContacts = new ArrayList<>();

    /**
     * Trimmed filter text. It is null until it is restored from saved state or typed, and it is
     * handed to every new adapter payload.
     */
    private String filter;

    /**
     * Each flag is set when its loader delivers. restartLoaders clears both, and updateAdapter
     * waits until both are true.
     */
    private boolean localContactsLoaded;
    private boolean companyContactsLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for server events so that contact changes reload the list. The listener is
        // removed again in onDetach.
        Api api = Locator.locate(Api.class);
        api.addCometListener(this);
        // Created here rather than in onCreateView because the scroll listener and the adapter
        // need it while the view is being built.
        avatarImageLoader =
                new AvatarImageLoader(getActivity(), R.dimen.avatarWidth, R.color.ivcsDimFg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the filter typed before recreation. onCreateOptionsMenu later puts it back
            // into the FilterView.
            this.filter = savedInstanceState.getString(EXTRA_FILTER_TEXT, "");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_list, container, false);
        listView = (ListView) v.findViewById(R.id.listContacts);
        // Do not show scroller initially, will change state when data is available
        listView.setFastScrollAlwaysVisible(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new ContactEntryClickListener(getActivity(), contactListAdapter));
        listView.setAdapter(contactListAdapter);
        listView.setOnScrollListener(new AvatarLoadingControlListener(avatarImageLoader));
        progressContainerView = (ProgressContainerView) v.findViewById(R.id.progressContainer);
        // The spinner stays on until updateAdapter has both results.
        progressContainerView.setProgress(true);
        emptyView = (NoResultsView) v.findViewById(R.id.emptyView);
        // initLoader reconnects to loaders that already exist, along with their last results, when
        // the view is rebuilt. restartLoaders is the path that forces fresh loads.
        getLoaderManager().initLoader(LOADER_CONTACTS_COMPANY, null, this);
        getLoaderManager().initLoader(LOADER_CONTACTS_LOCAL, null, this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        activity.setTitle(R.string.contacts);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate so the filter outlives recreation.
        outState.putString(EXTRA_FILTER_TEXT, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references. The posted runnable and requeryFilteredList check listView
        // for null so they skip their work once the view is gone.
        listView = null;
        progressContainerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Api api = Locator.locate(Api.class);
        api.removeCometListener(this);
        // Stops pending avatar loads before the loader is released. getAvatarLoader returns null
        // from this point on.
        avatarImageLoader.abortLoading();
        avatarImageLoader = null;
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Any event with a message prefixed "contact" reloads both sources, not only the one that
        // changed.
        if (comet.hasMessagesStartsWith("contact")) {
            checkPermissionsAndRestartLoaders();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reloads only when the contacts request was granted, so that the local loader can now
        // read the address book.
        if (requestCode == REQUEST_PERMISSION_READ_CONTACTS &&
            PermissionUtils.checkGrantResults(grantResults)) {
            restartLoaders();
        }
    }

    private void checkPermissionsAndRestartLoaders() {
        // With address-book integration switched off, the permission is neither checked nor
        // requested, and only the reload runs.
        if (getContext().getResources().getBoolean(R.bool.enableAddressBookIntegration))  {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_CONTACTS);

            // Loaders always reload; without the permission the local loader returns null. If the
            // system says a rationale should be shown, nothing is requested.
            restartLoaders();
            if (permissionCheck != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_CONTACTS)) {
                // If you get false but not having asked for the permission yet, request the permission
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_PERMISSION_READ_CONTACTS);
            }
        } else {
            restartLoaders();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_contact_list, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search item's action view is a FilterView. It is seeded with the stored filter so
        // that the visible text matches the list after recreation.
        FilterView filterView = (FilterView) menuItem.getActionView();
        filterView.setText(filter);
        filterView.setListener(new FilterView.Listener() {
            @Override
            public void onTextChanged(String filter) {
                // The text goes through Strings.indemnify and trim before it is stored, so typing
                // "  ann " filters as "ann".
                requeryFilteredList(Strings.indemnify(filter).trim());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_contact:
                startActivity(new Intent(getActivity(), AddContactActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only the add-contact item is consumed here; every other item is passed to the
        // superclass.
        return true;
    }

    private void requeryFilteredList(String filter) {
        // Filter changes that arrive while there is no view are ignored, which leaves both the
        // stored filter and the loaders untouched.
        if (listView != null) {
            this.filter = filter;
            checkPermissionsAndRestartLoaders();
        }
    }

    @Override
    public AvatarImageLoader getAvatarLoader() {
        return avatarImageLoader;
    }

    private void updateAdapter() {
        // Returns early until the second loader has finished, so the list is never shown
        // half-built from only one source.
        if (!localContactsLoaded || !companyContactsLoaded) {
            return;
        }

        if (progressContainerView != null) {
            progressContainerView.setProgress(false);
        }

        // A new list is merged on each pass from the two current results.
        List<MobileContactDtoWrapper> merged = mergeContactLists(companyContacts, localContacts);
        // The payload carries the filter text together with the merged list.
        ContactListAdapterPayload payload = new ContactListAdapterPayload(merged, filter);
        contactListAdapter.setPayload(payload);
        updateNoResultsView();

        // For an empty merge the scroller keeps whatever state it already had.
        if (listView != null && !merged.isEmpty()) {
            // Posted so that the visible range is read after the list has taken the new payload.
            // Example: with 30 rows and positions 0 to 11 on screen, entireListVisible is false,
            // so the fast scroller and scroll bar are shown. With 8 rows all on screen (positions
            // 0 to 7, count 8), both are hidden.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Proceed only if listView hasn't gone by now
                    if (listView != null) {
                        boolean entireListVisible =
                                listView.getFirstVisiblePosition() == 0
                                && listView.getLastVisiblePosition() == listView.getCount() - 1;
                        listView.setFastScrollAlwaysVisible(!entireListVisible);
                        listView.setVerticalScrollBarEnabled(!entireListVisible);
                    }
                }
            });
        }
    }

    private static List<MobileContactDtoWrapper> mergeContactLists(List<MobileContactDtoWrapper> companyContacts,
                                                       List<MobileContactDtoWrapper> localContacts) {
        // Company contacts go first and local contacts follow; a null source adds nothing. With 3
        // company and 0 local contacts, the result has 3 entries.
        List<MobileContactDtoWrapper> mergedContacts = new java.util.ArrayList<>();
        if (companyContacts != null) {
            mergedContacts.addAll(companyContacts);
        }
        if (localContacts != null) {
            mergedContacts.addAll(localContacts);
        }

        return mergedContacts;
    }

    private void updateNoResultsView() {
        if (emptyView != null) {
            // Uses the adapter's count after the payload has been set, not the size of the merged
            // list.
            emptyView.setVisibility(contactListAdapter.getCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
            // With no filter the message says the list is empty; with a filter it says that
            // nothing matched.
            emptyView.setText(Strings.isNullOrEmpty(filter) ? R.string.contactListIsEmpty : R.string.noResultsFound);
        }
    }

    @Override
    public Loader<List<MobileContactDtoWrapper>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CONTACTS_LOCAL:
                return new LocalContactListLoader(getContext());
            case LOADER_CONTACTS_COMPANY:
                return new CompanyContactListLoader(getContext());
        }
        // Only the two ids above are ever passed, and any other id yields no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<MobileContactDtoWrapper>> loader, List<MobileContactDtoWrapper> data) {
        // Results are told apart by loader class, so each result fills its own list and its own
        // flag.
        if (loader instanceof CompanyContactListLoader) {
            companyContacts = data;
            companyContactsLoaded = true;
        } else if (loader instanceof LocalContactListLoader) {
            localContacts = data;
            localContactsLoaded = true;
        }

        updateAdapter();
    }

    @Override
    public void onLoaderReset(Loader<List<MobileContactDtoWrapper>> loader) {
        // Empties the adapter when a loader's data is discarded.
        contactListAdapter.setPayload(null);
    }

    private void restartLoaders() {
        // Both flags go false first so that updateAdapter waits for two new results and does not
        // reuse one from the previous pass.
        localContactsLoaded = false;
        companyContactsLoaded = false;
        // Empties the lists kept from the last pass. localContacts can be null after a load made
        // without permission.
        companyContacts.clear();
        if (localContacts != null) {
            localContacts.clear();
        }
        if (progressContainerView != null) {
            progressContainerView.setProgress(true);
        }
        // forceLoad is called on each new loader so that both begin loading right away.
        getLoaderManager().restartLoader(LOADER_CONTACTS_COMPANY, null, this).forceLoad();
        getLoaderManager().restartLoader(LOADER_CONTACTS_LOCAL, null, this).forceLoad();
    }
}
