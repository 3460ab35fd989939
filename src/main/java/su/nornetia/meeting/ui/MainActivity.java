/*
 * MainActivity hosts the app's main screen: a sliding drawer switches the central fragment between
 * the conference, contact and room lists. A phone or tablet factory, chosen from a resource flag,
 * builds each list fragment. While started, the activity registers one Api listener: it shows a
 * non-cancelable recovery dialog whenever the Api reports LOGGED_OUT and hides it on LOGGED_IN.
 * Logout clears the task and opens the login screen; if the activity cannot start it at that
 * moment, it retries on the next resume. Each attached dialog fragment pins the screen orientation
 * until it detaches, and the list fragments reach other activities through the host callbacks at
 * the bottom.
 */
package su.nornetia.meeting.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.fragment.conference.ConferenceListFragment;
import su.nornetia.meeting.ui.fragment.conference.ConferenceListHostFragment;
import su.nornetia.meeting.ui.fragment.conference.EndlessEventListFragment;
import su.nornetia.meeting.ui.fragment.conference.HostInterface;
import su.nornetia.meeting.ui.fragment.conference.OneDayConferenceListFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditActivity;
import su.nornetia.meeting.ui.fragment.contacts.ContactListFragment;
import su.nornetia.meeting.ui.fragment.contacts.ContactListFragmentPhone;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.ui.fragment.login.joinEventById.JoinWithGidActivity;
import su.nornetia.meeting.ui.fragment.profile.UserProfileActivity;
import su.nornetia.meeting.ui.fragment.room.RoomListFragment;
import su.nornetia.meeting.ui.fragment.room.RoomsListFragmentPhone;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.ServiceInformer;

/**
 * Implements the callback interfaces of the list fragments, so those fragments ask this activity
 * to open details, create events or rooms, and toggle drawer gesture areas instead of navigating
 * themselves.
 */
public class MainActivity extends NotificationHostActivity implements SlidingMenu.StateChangeListener,
        HostInterface, ConferenceListHostFragment.Interface, OneDayConferenceListFragment.Interface,
        EndlessEventListFragment.Interface, ConferenceListFragment.Interface, RoomsListFragmentPhone.Interface,
        View.OnClickListener {

    /**
     * Read only on a fresh create (no saved state): names the fragment tag to show first,
     * replacing the default conference list.
     */
    public static final String EXTRA_REQUIRED_FRAGMENT = "extra_required_fragment";
    /**
     * Optional Bundle passed as arguments to the fragment named by EXTRA_REQUIRED_FRAGMENT; when
     * absent the fragment gets null arguments.
     */
    public static final String EXTRA_REQUIRED_FRAGMENT_ARGS = "extra_required_fragment_args";
    /**
     * Used as a saved-state key; onCreate reads it only from savedInstanceState, never from the
     * launching intent.
     */
    public static final String EXTRA_MENU_ENABLED = "extra_menu_enabled";

    /**
     * These tags serve as fragment-manager tags, factory keys and keys for updateNavigation. The
     * factories build fragments only for rooms, contacts and events.
     */
    public static final String FRAGMENT_ROOMS = "rooms";
    public static final String FRAGMENT_CONTACTS = "contacts";
    public static final String FRAGMENT_ABOUT = "about";
    public static final String FRAGMENT_CONFERENCES = "events";
    public static final String FRAGMENT_SETTINGS = "settings";
    public static final String FRAGMENT_PROFILE = "profile";

    /**
     * Action recognised by onNewIntent; the static goToVideo builds intents with it together with
     * EXTRA_SESSION_ID and EXTRA_NAME.
     */
    public static final String ACTION_GO_TO_VIDEO = "action_go_to_video";
    public static final String EXTRA_SESSION_ID = "extra_session_id";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * Saved-state keys for the highlighted drawer item's view id and whether the drawer was open.
     */
    private static final String EXTRA_SELECTED_NAV_ITEM_ID = "selected_nav_item_id";
    private static final String EXTRA_IS_MENU_OPEN = "is_menu_open";

    private ViewGroup navigationItemsContainer;

    private SlidingMenu slidingMenu;
    /**
     * Defaults to true and is restored from saved state; it decides whether the options menu is
     * inflated and whether the action bar home button opens the drawer.
     */
    private boolean isSlidingMenuEnabled = true;

    /**
     * Drawer entries whose activated state marks the current screen; settings and logout are not
     * included, so they are never highlighted.
     */
    private View[] navViews;
    private Dialog manualRecoveringDialog;
    /**
     * The single Api listener owned by this activity, kept so setApiListener and logout can remove
     * it before replacing it or logging off.
     */
    private Api.Listener currentListener;

    /**
     * Maps a fragment tag to a new fragment instance; both implementations return null for tags
     * they do not handle.
     */
    private static interface FragmentFactory {
        Fragment createFragment(String fragmentType);
    }

    private FragmentFactory fragmentFactory;
    /**
     * True only between onResume and onPause; showAlert and showToastAlert do nothing while it is
     * false.
     */
    private boolean isActive;
    /**
     * Set when starting the login screen threw IllegalStateException; onResume retries logoutUi
     * while it remains set.
     */
    private boolean isPendingLogout;
    private AlertDialog alertDialog;
    /**
     * Counts attached dialog fragments; the orientation stays pinned while it is above zero.
     */
    private int rotationLocks = 0;
    /**
     * Holds a title that arrived before the custom title view existed, applied later in
     * onAttachedToWindow.
     */
    private CharSequence pendingTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isPhone boolean resource picks the factory once per creation, so a configuration
        // change can switch between phone and tablet fragments.
        if (getResources().getBoolean(R.bool.isPhone)) {
            fragmentFactory = new PhoneFragmentFactory();
        } else {
            fragmentFactory = new TabletFragmentFactory();
        }

        setContentView(R.layout.activity_main);
        // The sliding menu must exist before the saved open state is applied just below.
        setupSlidingMenu();

        // A fresh start always enables the drawer; a recreated activity keeps the previously saved
        // flag.
        isSlidingMenuEnabled = savedInstanceState == null || savedInstanceState.getBoolean(EXTRA_MENU_ENABLED, true);
        if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_IS_MENU_OPEN, false)) {
            slidingMenu.showMenu(false);
        }
        // setupActionBar reads isSlidingMenuEnabled, so it has to run after the flag is restored.
        setupActionBar();
        // navViews must be filled before onRestoreInstanceState or onFragmentResumed call
        // setSelectedNavView.
        collectNavViews();
        bindButtonWithMainFragment(R.id.navEvents, FRAGMENT_CONFERENCES);
        bindButtonWithMainFragment(R.id.navContacts, FRAGMENT_CONTACTS);
        bindButtonWithMainFragment(R.id.navRooms, FRAGMENT_ROOMS);
        findViewById(R.id.navProfile).setOnClickListener(this);
        findViewById(R.id.navFeedback).setOnClickListener(this);
        findViewById(R.id.navSettings).setOnClickListener(this);
        findViewById(R.id.navAbout).setOnClickListener(this);
        findViewById(R.id.navLogout).setOnClickListener(this);

        Intent intent = getIntent();

        // On recreation the fragment manager restores the previous fragment itself, so an initial
        // fragment is added only on a fresh start. It is not put on the back stack, so Back from
        // it leaves the activity.
        if (savedInstanceState == null) {
            String defaultTag = FRAGMENT_CONFERENCES;
            Bundle defaultArgs = null;
            if (intent != null && intent.hasExtra(EXTRA_REQUIRED_FRAGMENT)) {
                defaultTag = intent.getStringExtra(EXTRA_REQUIRED_FRAGMENT);
                defaultArgs = intent.getBundleExtra(EXTRA_REQUIRED_FRAGMENT_ARGS);
            }
            Fragment fragment = fragmentFactory.createFragment(defaultTag);
            fragment.setArguments(defaultArgs);
            setMainFragment(defaultTag, fragment, false);
        }

        // Clears any stored ticket on each creation of this screen.
        discardCredentialsTicketInfo();

        ServiceInformer serviceInformer = new ServiceInformer(this, Locator.locate(Api.class));
        serviceInformer.showAlertsAboutAppUpdate();
        serviceInformer.showAlertsAboutLicenseOrMaintenance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing retained dialogs here keeps them from outliving the destroyed activity's
        // window.
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }

        if(manualRecoveringDialog != null){
            manualRecoveringDialog.dismiss();
            manualRecoveringDialog = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        Api api = Locator.locate(Api.class);
        // Checks the Api state directly on every start; the listener registered next reacts to
        // later state changes.
        if (api.getState() == Api.StateType.LOGGED_OUT) {
            showManualRecoveringDialog();
        }

        // The listener is registered only between onStart and onStop; onStop passes null to remove
        // it.
        setApiListener(new LoggedInStateListener());
    }

    @Override
    protected void onStop() {
        setApiListener(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Finishes a logout that failed earlier with IllegalStateException, now that the activity
        // is in the foreground again.
        if (isPendingLogout) {
            logoutUi(null);
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies a title that setTitle could not place because the custom title view was not yet
        // in the window.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the highlight; when nothing was saved the default 0 matches no view id, so
        // every item ends up deactivated.
        setSelectedNavView(savedInstanceState.getInt(EXTRA_SELECTED_NAV_ITEM_ID, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the drawer the activity shows no menu items, but it still returns true so the
        // menu is displayed.
        if (isSlidingMenuEnabled) {
            getMenuInflater().inflate(R.menu.activity_main, menu);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the video action is handled here. Other intents delivered to this instance are
        // ignored.
        if (ACTION_GO_TO_VIDEO.equals(intent.getAction())) {
            goToVideo(intent.getStringExtra(EXTRA_SESSION_ID), intent.getStringExtra(EXTRA_NAME));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the drawer state and the first activated drawer item; if none is activated, no
        // id is stored.
        outState.putBoolean(EXTRA_IS_MENU_OPEN, slidingMenu.isMenuShowing());
        outState.putBoolean(EXTRA_MENU_ENABLED, isSlidingMenuEnabled);
        for (View view : navViews) {
            if (view.isActivated()) {
                outState.putInt(EXTRA_SELECTED_NAV_ITEM_ID, view.getId());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the drawer before opening any secondary screen or logging out.
        slidingMenu.showContent();
        switch (v.getId()) {
            case R.id.navProfile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;
            case R.id.navAbout:
                startActivity(new Intent(this, AboutCardActivity.class));
                break;
            case R.id.navSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.navLogout:
                logout();
                break;
            case R.id.navFeedback:
                startActivity(new Intent(this, SendFeedbackCardActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When ClickTracker refuses the click, the item is consumed and no action runs.
        if (!ClickTracker.isClickAllowed()) {
            return true;
        }

        switch (item.getItemId()) {
            // Home opens the drawer and then, unlike the join item, still falls through to the
            // superclass.
            case android.R.id.home:
                slidingMenu.showMenu();
                break;
            case R.id.action_join_with_gid:
                joinWithGid();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Offers Back to each resumed fragment implementing BackHandler; the first one returning
        // true consumes it, otherwise the default Back behaviour runs.
        for (Fragment fragment : getResumedFragments()) {
            if (fragment instanceof BackHandler) {
                BackHandler handler = (BackHandler) fragment;
                boolean intercepted = handler.onBack();
                if (intercepted) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Each attached dialog fragment adds one rotation lock; onFragmentDetached removes it, so
        // nested dialogs keep the orientation pinned until the last one detaches.
        if (fragment instanceof DialogFragment) {
            lockRotation();
        }
        super.onFragmentAttached(fragment);
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        super.onFragmentResumed(fragment);

        // Highlights the drawer entry matching the resumed fragment's tag; tags that match no
        // entry leave the highlight unchanged.
        updateNavigation(fragment.getTag());
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        if (fragment instanceof DialogFragment) {
            unlockRotation();
        }
        super.onFragmentDetached(fragment);
    }

    /**
     * Clears a stored ticket and persists the change, only when a ticket id is present; an
     * ApiException is swallowed so startup continues regardless.
     */
    private void discardCredentialsTicketInfo() {
        try {
            Api api = Locator.locate(Api.class);
            ApiCredentials credentials = api.getCredentials();
            if (credentials.getTicketId() != null) {
                credentials.setTicket(null, null, null, null);
                credentials.save(this);
            }
        } catch (ApiException e) {
            // ignore
        }
    }

    private void collectNavViews() {
        navViews = new View[]{
                findViewById(R.id.navAbout),
                findViewById(R.id.navContacts),
                findViewById(R.id.navEvents),
                findViewById(R.id.navFeedback),
                findViewById(R.id.navProfile),
                findViewById(R.id.navRooms)
        };
    }

    /**
     * Replaces the standard title with a custom view; home and up are shown only while the drawer
     * is enabled, and the title padding follows the same flag.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.view_actionbar_title_with_sidebar);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(isSlidingMenuEnabled);
        actionBar.setDisplayHomeAsUpEnabled(isSlidingMenuEnabled);
        actionBar.setHomeButtonEnabled(isSlidingMenuEnabled);

        updateTitlePadding(isSlidingMenuEnabled);
    }


    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(0);
        slidingMenu.setShadowWidthRes(R.dimen.navShadowWidth);
        slidingMenu.setShadowDrawable(R.drawable.ic_nav_shadow);
        slidingMenu.setFadeDegree(0.8f);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.attachToActivity(this, 0);
        slidingMenu.setMenu(R.layout.view_navigation_bar);
        slidingMenu.setBehindWidthRes(R.dimen.navigationBarWidth);
        // The showAbout resource hides the About entry in the drawer when false.
        int visibility = getResources().getBoolean(R.bool.showAbout) ? View.VISIBLE : View.GONE;
        slidingMenu.getMenu().findViewById(R.id.navAbout).setVisibility(visibility);
        slidingMenu.setStateChangeListener(this);
        // Found through the activity because setMenu has just attached the navigation layout.
        navigationItemsContainer = (ViewGroup) findViewById(R.id.containerNavigationItems);
        moveNavItemsLeft();
    }

    /**
     * Slides each item back to translation 0 over 200 ms, staggered by index: child 4 starts after
     * 40 ms, child 10 after 100 ms.
     */
    private void animateNavItemsRight() {
        View view;
        for (int i = 0; i < navigationItemsContainer.getChildCount(); i++) {
            view = navigationItemsContainer.getChildAt(i);
            view.animate()
                    .translationX(0)
                    .setStartDelay(i * 10)
                    .setDuration(200);
        }
    }

    /**
     * Offsets every item left by the container's current width, the start position that
     * animateNavItemsRight slides back from.
     */
    private void moveNavItemsLeft() {
        View view;
        for (int i = 0; i < navigationItemsContainer.getChildCount(); i++) {
            view = navigationItemsContainer.getChildAt(i);
            view.setTranslationX(-navigationItemsContainer.getWidth());
        }
    }

    private void bindButtonWithMainFragment(int btnId, final String fragmentId) {
        View btnClicked = findViewById(btnId);
        btnClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling closes the open drawer; the fragment is replaced only when one with the
                // same tag is not already resumed, which avoids stacking duplicate entries.
                slidingMenu.toggle();
                if (!containsResumedFragment(fragmentId)) {
                    setMainFragment(fragmentId, fragmentFactory.createFragment(fragmentId), true);
                }
            }
        });
    }

    /**
     * Compares by tag only, so this returns true for any resumed fragment carrying that tag,
     * dialogs included.
     */
    private boolean containsResumedFragment(String fragmentTag) {
        for (Fragment fragment : getResumedFragments()) {
            if (fragmentTag.equals(fragment.getTag())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes an existing fragment with the same tag in the same transaction and puts the new
     * dialog on the back stack under that tag, so Back dismisses it.
     */
    @Override
    public void showDialogFragment(String tag, DialogFragment dialogFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(tag);
        dialogFragment.show(ft, tag);
    }

    /**
     * Despite its name, animate only decides whether the replacement goes on the back stack; the
     * tag is what containsResumedFragment and updateNavigation later match.
     */
    private void setMainFragment(String fragmentType, Fragment fragment, boolean animate) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            fragmentTransaction.addToBackStack(fragmentType);
        }
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, fragmentType);
        fragmentTransaction.commit();
    }

    /**
     * Activates the entry with exactly this id and clears every other entry, so at most one stays
     * highlighted.
     */
    private void setSelectedNavView(int viewId) {
        for (View view : navViews) {
            view.setActivated(view.getId() == viewId);
        }
    }

    @Override
    public void onSlidingMenuStateChanged(SlidingMenu slidingMenu, SlidingMenu.State prevState, SlidingMenu.State newState) {}

    /**
     * Launches the session screen with the id and name as extras; the static overload reaches this
     * through onNewIntent.
     */
    @Override
    public void goToVideo(String sessionId, String name) {
        Crossroad crossroad = Locator.locate(Crossroad.class);
        crossroad.from(this).toActivity(SessionStartActivity.class)
                .withExtra("conference_session_id", sessionId)
                .withExtra("conference_session_name", name)
                .go();
    }

    /**
     * Removes the activity's listener before logging off, so its LOGGED_OUT branch cannot raise
     * the recovery dialog in response to this deliberate logout.
     */
    public void logout() {
        Api api = Locator.locate(Api.class);
        if (currentListener != null) {
            api.removeListener(currentListener);
        }
        api.logoff(true);
        logoutUi(null);
    }

    /**
     * The flags clear the whole task, leaving the login screen as the only activity. An
     * IllegalStateException leaves isPendingLogout set so onResume retries; an error message is
     * passed on only when an error is supplied.
     */
    private void logoutUi(ApiError error) {
        try {
            dismissAllDialogFragments();
            Intent intent = new Intent(this, DefaultLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (error != null) {
                intent.putExtra("extra_error", error.getLocalizedMessage(this));
            }
            startActivity(intent);
            isPendingLogout = false;
        } catch (IllegalStateException ignored) {
            isPendingLogout = true;
        }
    }

    /**
     * Works on a copy so dismissals cannot change the list being walked, newest last;
     * dismissAllowingStateLoss still works after the state has been saved.
     */
    private void dismissAllDialogFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.addAll(getAttachedFragments());
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void joinWithGid() {
        Crossroad crossroad = Locator.locate(Crossroad.class);
        crossroad.from(this).toActivity(JoinWithGidActivity.class).go();
    }




    /**
     * Falls back to a generic string when the error has no localized message.
     */
    private String getErrorMessage(ApiError error) {
        String msg = error.getLocalizedMessage(this);
        if (msg == null) {
            msg = getString(R.string.unknownErrorOccurred);
        }
        return msg;
    }

    /**
     * Shown only while resumed; a BadTokenException from a vanished window is ignored. A newer
     * alert replaces the stored reference, so onDestroy dismisses only the latest one.
     */
    private void showAlert(ApiError error) {
        if (isActive) {
            try {
                String msg = getErrorMessage(error);
                alertDialog = AlertDialogsHelper.createBuilder(this)
                        .setNeutralButton(R.string.ok, null)
                        .setMessage(msg)
                        .show();
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    private void showToastAlert(ApiError error) {
        if (isActive) {
            try {
                String msg = getErrorMessage(error);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    /**
     * Settings has no mapping, so showing it leaves the previous highlight in place.
     */
    private void updateNavigation(String fragmentTag) {
        if (FRAGMENT_CONFERENCES.equals(fragmentTag)) {
            setSelectedNavView(R.id.navEvents);
        }
        if (FRAGMENT_CONTACTS.equals(fragmentTag)) {
            setSelectedNavView(R.id.navContacts);
        }
        if (FRAGMENT_ABOUT.equals(fragmentTag)) {
            setSelectedNavView(R.id.navAbout);
        }
        if (FRAGMENT_ROOMS.equals(fragmentTag)) {
            setSelectedNavView(R.id.navRooms);
        }
        if (FRAGMENT_PROFILE.equals(fragmentTag)) {
            setSelectedNavView(R.id.navProfile);
        }
    }

    /**
     * Increments the lock count and re-applies the orientation.
     */
    public void lockRotation() {
        rotationLocks++;
        updateRotationLock();
    }

    /**
     * Never lets the counter drop below zero, so an unmatched unlock only re-applies the
     * orientation.
     */
    public void unlockRotation() {
        if (rotationLocks >= 1) {
            rotationLocks--;
        }
        updateRotationLock();
    }

    /**
     * While any lock is held, the current orientation family is pinned: landscape keeps both
     * landscape directions through the sensor, anything else keeps portrait. Example: two dialogs
     * give 2, one detaching leaves 1 and the screen stays pinned; at 0 the orientation is
     * released.
     */
    private void updateRotationLock() {
        if (rotationLocks > 0) {
            int rotation = getResources().getConfiguration().orientation;
            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Removes the previous listener first, then registers the new one; passing null only removes
     * the old one.
     */
    public void setApiListener(Api.Listener listener) {
        Api api = Locator.locate(Api.class);
        if (currentListener != null) {
            api.removeListener(currentListener);
        }
        currentListener = listener;
        if (listener != null) {
            api.addWeakListener(listener);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        setTitle(getString(titleResId));
    }

    /**
     * Writes into the custom action bar title when that view can be found, otherwise stores the
     * title for onAttachedToWindow; a successful write clears any pending title.
     */
    @Override
    public void setTitle(CharSequence title) {
        boolean titleReset = false;
        if (getWindow() != null && getWindow().getDecorView() != null) {
            TextView titleTextView = (TextView) getWindow().getDecorView().findViewById(R.id.customActionBarTitle);
            if (titleTextView != null) {
                titleTextView.setText(title);
                titleReset = true;
            }
        }
        if (titleReset) {
            pendingTitle = null;
        } else {
            pendingTitle = title;
        }
    }

    /**
     * Finishes the calling activity and starts this one with SINGLE_TOP, so an instance already on
     * top receives the request in onNewIntent. A null caller does nothing.
     */
    public static void goToVideo(Activity from, String sessionId, String name) {
        if (from != null) {
            Intent intent = new Intent(ACTION_GO_TO_VIDEO, null, from, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_NAME, name);
            intent.putExtra(MainActivity.EXTRA_SESSION_ID, sessionId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            from.finish();
            from.startActivity(intent);
        }
    }

    /**
     * At most one recovery dialog exists at a time. It cannot be cancelled, so the user must pick
     * retry or logout. Both buttons clear the reference, allowing a later LOGGED_OUT to show a new
     * dialog.
     */
    private void showManualRecoveringDialog() {
        if (manualRecoveringDialog == null) {
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    manualRecoveringDialog = null;
                    Api api = Locator.locate(Api.class);
                    api.login(true);
                }
            };
            manualRecoveringDialog = AlertDialogsHelper.createBuilder(this)
                    .setMessage(R.string.networkConnectionLost)
                    .setNeutralButton(R.string.retry, retryListener)
                    .setNegativeButton(R.string.logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manualRecoveringDialog = null;
                            logout();
                        }
                    })
                    .setCancelable(false)
                    .create();
            manualRecoveringDialog.show();
        }
    }

    /**
     * The restored-connection toast appears only if a recovery dialog was showing, so repeated
     * LOGGED_IN events do not repeat it.
     */
    private void hideManualRecoveringDialog() {
        if (manualRecoveringDialog != null) {
            manualRecoveringDialog.dismiss();
            manualRecoveringDialog = null;
            Toast.makeText(this, R.string.connectionRestored, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without the drawer there is no home icon, so the title gets demoImagePaddingSmall of left
     * padding; with the drawer the padding is 0.
     */
    private void updateTitlePadding(boolean menuEnabled) {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            TextView titleTextView = (TextView) getWindow().getDecorView().findViewById(R.id.customActionBarTitle);
            if (titleTextView != null) {
                int demoPadding = getResources().getDimensionPixelSize(R.dimen.demoImagePaddingSmall);
                int paddingLeft = menuEnabled ? 0 : demoPadding;
                titleTextView.setPadding(paddingLeft, 0, 0, 0);
            }
        }
    }

    /**
     * Forwards the event to a visible conference host fragment, if there is one.
     */
    @Override
    public void notifyScrollStateEvent(ConferenceListHostFragment.ScrollStateEvent event) {
        ConferenceListHostFragment listHostFragment = findFragment(ConferenceListHostFragment.class);
        if (listHostFragment != null) {
            listHostFragment.notifyScrollStateEvent(event);
        }
    }

    /**
     * Returns the first attached fragment that is an instance of the class and visible, or null;
     * the cast is unchecked.
     */
    private <T> T findFragment(Class<? extends T> fragmentClass) {
        for (Fragment fragment : getAttachedFragments()) {
            if (fragmentClass.isInstance(fragment) && fragment.isVisible()) {
                return (T) fragment;
            }
        }
        return null;
    }

    /**
     * Ignored views keep their horizontal swipes instead of dragging the drawer open; the hidden
     * callback removes them again.
     */
    @Override
    public void notifyHorizontalScrollingViewShown(View... scrollingViews) {
        if (scrollingViews != null) {
            for (View scrollingView : scrollingViews) {
                slidingMenu.addIgnoredView(scrollingView);
            }
        }
    }

    @Override
    public void notifyHorizontalScrollingViewHidden(View... scrollingViews) {
        if (scrollingViews != null) {
            for (View scrollingView : scrollingViews) {
                slidingMenu.removeIgnoredView(scrollingView);
            }
        }
    }

    @Override
    public void createRoom() {
        Crossroad crossroad = Locator.locate(Crossroad.class);
        crossroad.from(this).toActivity(ConferenceCreateOrEditActivity.class)
                .withExtra("extra_type", "extra_type_room")
                .go();
    }

    /**
     * A start date earlier than today, or today itself, becomes the current moment with fast
     * create set. A later date keeps its day but takes its hour and minute fields from now.
     */
    @Override
    public void createEvent(Calendar startCal) {
        Calendar dateTime;
        boolean isFastCreate = false;
        if (IVCSCalendar.today().after(startCal) || new IVCSCalendar(startCal).isToday()) {
            dateTime = IVCSCalendar.now();
            isFastCreate = true;
        } else {
            IVCSCalendar now = IVCSCalendar.now();
            dateTime = new IVCSCalendar(startCal);
            dateTime.set(Calendar.HOUR, now.get(Calendar.HOUR));
            dateTime.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        }
        Crossroad crossroad = Locator.locate(Crossroad.class);
        crossroad.from(this).toActivity(ConferenceCreateOrEditActivity.class)
                .withExtra("extra_time", Utils.convertDateToString(dateTime))
                .withExtra("extra_is_fast_create", isFastCreate)
                .go();
    }

    @Override
    public void showRoomDetails(String sessionId) {
        Intent openRoom = new Intent(this, ConferenceCardActivity.class);
        openRoom.putExtra("extra_session_id", sessionId);
        openRoom.putExtra("extra_room", true);
        startActivity(openRoom);
    }

    /**
     * A negative sessionNumber means none, so the extra is left out.
     */
    @Override
    public void showEventDetails(String sessionId, int sessionNumber) {
        Intent intent = new Intent(this, ConferenceCardActivity.class);
        intent.putExtra("extra_session_id", sessionId);
        if (sessionNumber >= 0) {
            intent.putExtra("extra_session_number", sessionNumber);
        }
        startActivity(intent);
    }

    /**
     * Toggles the recovery dialog on login state changes and turns API errors into alerts or
     * toasts; other states are ignored.
     */
    private class LoggedInStateListener implements Api.Listener {
        @Override
        public void onStateChange(Api.StateType newState, UserSessionInfoDTO userSessionInfo) {
            switch (newState) {
                case LOGGED_IN:
                    hideManualRecoveringDialog();
                    break;
                case LOGGED_OUT:
                    showManualRecoveringDialog();
                    break;
            }
        }

        @Override
        public void onErrorOccurred(ApiError error) {
            boolean handled = handleApiError(error);
            if (handled) {
                Debug.log(MainActivity.class, "Error handled: " + error);
            } else {
                Debug.log(MainActivity.class, "Error ignored: " + error);
            }
        }

        /**
         * Level 1 errors that allow a retry are left unhandled; other level 1 errors get a modal
         * alert, level 4 errors get a toast, and any other level stays unhandled. The result only
         * chooses the log message.
         */
        private boolean handleApiError(ApiError error) {
            boolean handled = false;
            switch (error.getLevel()) {
                case 1: {
                    if (error.isRetryPossible()) {
                        handled = false;
                    } else {
                        showAlert(error);
                        handled = true;
                    }
                }
                break;
                case 4: {
                    showToastAlert(error);
                    handled = true;
                }
                break;
            }
            return handled;
        }
    }

    /**
     * Resets the conference controller factory each time a conference host fragment is created,
     * before it is built.
     */
    private class PhoneFragmentFactory implements FragmentFactory {
        @Override
        public Fragment createFragment(String fragmentType) {
            Fragment fragment = null;
            switch (fragmentType) {
                case FRAGMENT_CONFERENCES:
                    Locator.locate(ConferenceListControllerFactory.class).reset();
                    fragment = new ConferenceListHostFragment();
                    break;
                case FRAGMENT_ROOMS:
                    fragment = new RoomsListFragmentPhone();
                    break;
                case FRAGMENT_CONTACTS:
                    fragment = new ContactListFragmentPhone();
                    break;
            }
            return fragment;
        }
    }

    /**
     * Builds the tablet list fragments for the same three tags, without resetting any controller.
     */
    private class TabletFragmentFactory implements FragmentFactory {
        @Override
        public Fragment createFragment(String fragmentType) {
            Fragment fragment = null;
            switch (fragmentType) {
                case FRAGMENT_CONFERENCES:
                    fragment = new ConferenceListFragment();
                    break;
                case FRAGMENT_ROOMS:
                    fragment = new RoomListFragment();
                    break;
                case FRAGMENT_CONTACTS:
                    fragment = new ContactListFragment();
                    break;
            }
            return fragment;
        }
    }
}
