/*
 * Phone-layout version of the combined contact list: a company loader and an address-book loader
 * each fill their own list, and the adapter gets a merged payload only after both have delivered.
 * The search text comes from the base fragment's getQuery. onApplyQuery starts a new load pass, as
 * do server events whose messages start with "contact" and a granted READ_CONTACTS request. The
 * add-contact action lives in the custom action view. Progress is shown without animation when a
 * pass starts and hidden with animation when both results are in.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.Manifest;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.ui.AddContactActivity;
import su.nornetia.meeting.ui.fragment.BaseMainPhoneFragment;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class ContactListFragmentPhone extends BaseMainPhoneFragment
        implements LoaderManager.LoaderCallbacks<List<MobileContactDtoWrapper>>,
                   ContactListAdapter.AvatarLoaderSource, ActivityCompat.OnRequestPermissionsResultCallback,
                   Api.CometListener {

    private static final int LOADER_CONTACTS_COMPANY = 0;
    private static final int LOADER_CONTACTS_LOCAL = 1;
    /**
     * Request code checked in onRequestPermissionsResult. Its value is compared only against
     * permission results, never against the loader ids.
     */
    private static final int REQUEST_PERMISSION_READ_CONTACTS = 1;

    /**
     * Built with this fragment as its AvatarLoaderSource, so rows get the loader through
     * getAvatarLoader.
     */
    private final ContactListAdapter contactListAdapter = new ContactListAdapter(this);

    private ListView listView;
    private ProgressContainerView progressContainerView;
    private NoResultsView noResultsView;
    private AvatarImageLoader avatarImageLoader;

    /**
     * Replaced by each loader's result in onLoadFinished, where the local result may be null.
     */
    private List<MobileContactDtoWrapper> companyContacts = new ArrayList<>();
    private List<MobileContactDtoWrapper> localContacts = new ArrayList<>();

    /**
     * updateAdapter waits until both flags are true; restartLoaders clears them.
     */
    private boolean localContactsLoaded;
    private boolean companyContactsLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Api api = Locator.locate(Api.class);
        // Registers for server events; the listener is removed in onDetach.
        api.addCometListener(this);
        // Created before onCreateMainView runs, because the scroll listener is built with it.
        avatarImageLoader =
                new AvatarImageLoader(getActivity(), R.dimen.avatarWidth, R.color.ivcsDimFg);
    }

    @Override
    protected View onCreateMainView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nl_contact_list, container, false);
        progressContainerView = (ProgressContainerView) v.findViewById(R.id.containerProgress);
        listView = (ListView) v.findViewById(R.id.listContacts);
        // Do not show scroller initially, will change state when data is available
        listView.setFastScrollAlwaysVisible(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(contactListAdapter);
        listView.setOnScrollListener(new AvatarLoadingControlListener(avatarImageLoader));
        listView.setOnItemClickListener(
                new ContactEntryClickListener(getActivity(), contactListAdapter));
        noResultsView = (NoResultsView) v.findViewById(R.id.emptyView);
        // Progress is shown at once, without animation, until updateAdapter hides it.
        setProgress(true, false);
        // initLoader reconnects to existing loaders and their last results when the view is
        // rebuilt, instead of starting new loads.
        getLoaderManager().initLoader(LOADER_CONTACTS_COMPANY, null, this);
        getLoaderManager().initLoader(LOADER_CONTACTS_LOCAL, null, this);
        return v;
    }

    @Override
    protected void onSearchViewCreated(EditText searchView) {
        searchView.setHint(R.string.searchContact);
    }

    @Override
    protected void onCreateCustomActionViewItems(CustomActionView customActionView) {
        super.onCreateCustomActionViewItems(customActionView);
        customActionView.addIcon(R.drawable.selector_action_new, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-contact screen is opened only when ClickTracker allows the click.
                if (ClickTracker.isClickAllowed()) {
                    startActivity(new Intent(getActivity(), AddContactActivity.class));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // View references are dropped before super.onDestroyView. setProgress, updateNoResultsView
        // and the posted runnable all check them for null.
        progressContainerView = null;
        noResultsView = null;
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // getAvatarLoader returns null after this point.
        avatarImageLoader = null;
        Api api = Locator.locate(Api.class);
        api.removeCometListener(this);
        super.onDetach();
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Any event with a message prefixed "contact" reloads both sources.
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
        if (getContext().getResources().getBoolean(R.bool.enableAddressBookIntegration)) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_CONTACTS);

            // Loaders always reload; without the permission the local loader returns null. When a
            // rationale should be shown, nothing is requested.
            restartLoaders();
            if (permissionCheck != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_CONTACTS)) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_PERMISSION_READ_CONTACTS);
            }
        } else {
            restartLoaders();
        }
    }

    @Override
    protected void onApplyQuery(String query) {
        // The query is not stored here, because updateAdapter and updateNoResultsView read
        // getQuery when the new results arrive.
        checkPermissionsAndRestartLoaders();
    }

    @Override
    public AvatarImageLoader getAvatarLoader() {
        return avatarImageLoader;
    }

    /**
     * The null check is needed because loads can finish or restart after the view has been
     * destroyed.
     */
    private void setProgress(boolean progress, boolean animate) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(progress, animate);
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
    public void onLoadFinished(Loader<List<MobileContactDtoWrapper>> loader,
                               List<MobileContactDtoWrapper> data) {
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

    private void updateAdapter() {
        // Returns early until the second loader has finished, so the list is never shown from only
        // one source.
        if (!localContactsLoaded || !companyContactsLoaded) {
            return;
        }

        // Hides progress with animation, unlike the unanimated show in restartLoaders.
        setProgress(false, true);

        List<MobileContactDtoWrapper> merged = mergeContactLists(companyContacts, localContacts);
        // The query is read at merge time, so the payload uses the text that is current when both
        // loads finish.
        ContactListAdapterPayload payload = new ContactListAdapterPayload(merged, getQuery());
        contactListAdapter.setPayload(payload);
        updateNoResultsView();

        if (listView != null && !merged.isEmpty()) {
            // Posted so that the visible range is read after the list has taken the new payload.
            // Example: 8 rows, all on screen (positions 0 to 7, count 8), hide the fast scroller
            // and scroll bar; 30 rows with positions 0 to 11 visible show them.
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

    private static List<MobileContactDtoWrapper> mergeContactLists(
            List<MobileContactDtoWrapper> companyContacts,
            List<MobileContactDtoWrapper> localContacts) {
        // Company contacts go first and local contacts follow; a null source adds nothing.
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
        if (noResultsView != null) {
            // Uses the adapter's count after the payload has been set, not the size of the merged
            // list.
            noResultsView.setVisibility(
                    contactListAdapter.getCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
            // With an empty query the message says the list is empty; with a query it says that
            // nothing matched.
            noResultsView.setText(Strings.isNullOrEmpty(getQuery()) ?
                    R.string.contactListIsEmpty : R.string.noResultsFound);
        }
    }

    private void restartLoaders() {
        // Both flags go false first so that updateAdapter waits for two new results.
        localContactsLoaded = false;
        companyContactsLoaded = false;
        // Either list may hold null, because onLoadFinished stores each result exactly as
        // delivered.
        if (companyContacts != null) {
            companyContacts.clear();
        }
        if (localContacts != null) {
            localContacts.clear();
        }
        setProgress(true, false);
        // forceLoad is called on each new loader so that both begin loading right away.
        getLoaderManager().restartLoader(LOADER_CONTACTS_COMPANY, null, this).forceLoad();
        getLoaderManager().restartLoader(LOADER_CONTACTS_LOCAL, null, this).forceLoad();
    }
}
