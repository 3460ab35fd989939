/*
 * Runs the conference list screen: it swaps the event list between an endless list and a day-paged
 * list, shows a sliding month calendar and a search field in the action bar, and hides the bottom
 * controls while the list scrolls down. Each list is a FakeFragment that this class builds and
 * drives through its whole lifecycle by hand, and its saved state is handed over through
 * savedFragmentState. ConferenceListController holds the selected day and the search query, and it
 * calls back here when its state changes. The calendar is a ViewPager with one page per month
 * since 1970, and a loader fetches the days with conferences for the visible six-week range.
 * onViewCreated must run before onResume, because doChangeMode only builds a list once getView()
 * is non-null.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.conferenceList.ConferenceListController;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.controller.conferenceList.TimeChangeBroadcastReceiver;
import su.nornetia.meeting.ui.BackHandler;
import su.nornetia.meeting.ui.fakefragments.FakeFragment;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.ui.view.MonthView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.Throttler;
import su.nornetia.meeting.util.ViewPagerAdapter;

/**
 * Acts as listener for the controller, for clicks on its own buttons, for back presses, for time
 * changes and for the conference-days loader, so all of these callbacks run on this one retained
 * instance.
 */
public class ConferenceListHostFragment
    extends IVCSFragment
    implements ConferenceListController.Listener, View.OnClickListener,
    BackHandler, TimeChangeBroadcastReceiver.Listener,
    LoaderManager.LoaderCallbacks {

  /**
   * Bundle key for the list fragment's state: written in onSaveInstanceState, read in onCreate,
   * and consumed by the next list fragment that doChangeMode builds.
   */
  private static final String EXTRA_SAVED_FAKE_FRAGMENT_STATE = "extra_saved_fake_fragment_state";
  /**
   * The mode is stored as Mode.ordinal(), so reordering the Mode constants changes what stored
   * values mean.
   */
  private static final String PREFERENCES_NAME = "event_list_preferences";
  private static final String KEY_PREFERRED_MODE = "preferred_mode";
  /**
   * Both range keys carry serialized IVCSCalendar objects that onCreateLoader reads back as
   * Calendar.
   */
  private static final String EXTRA_START_DATE = "EXTRA_START_DATE";
  private static final String EXTRA_END_DATE = "EXTRA_END_DATE";
  private static final int CONFERENCE_DAYS_LOADER_ID = 1;

  private ViewGroup containerControls;
  private ImageButton buttonListEndless;
  private ImageButton buttonListDay;
  private ImageButton buttonListMonth;
  private ViewPager calendarViewPager;
  private TextView calendarMonthName;
  private ViewGroup containerCalendar;
  private CustomActionView actionView;
  private FakeFragment fakeFragment;
  private View containerCalendarCloser;
  /**
   * Holds list state across view recreation; it is set to null as soon as one list fragment has
   * been created from it.
   */
  private Bundle savedFragmentState;
  private ConferenceListController conferenceListController;

  /**
   * Stays null until the first onResume loads the stored mode, and updateButtonsState skips the
   * list buttons while it is null.
   */
  private Mode mode;
  private ConferenceListHostFragment.Interface anInterface;

  /**
   * "LLLL" gives the standalone month name in the default locale, and updateMonthText capitalises
   * its first letter.
   */
  private final DateFormat monthDateFormat = new SimpleDateFormat("LLLL yyyy");
  private boolean isControlsShown = true;
  private boolean isCalendarShown;
  private int mSelectedCalendarPage;
  private CalendarPagerAdapter mCalendarPagerAdapter;

  /**
   * Search text changes go through this throttler before they reach the controller's query.
   */
  private final Throttler throttler = new Throttler(500);
  /**
   * Bound to the looper of the thread that constructs the fragment; showSearch uses it to post the
   * dimming step.
   */
  private final Handler handler = new Handler();

  /**
   * Set by a time zone change so that the next onResume rebuilds the list even when the mode is
   * unchanged.
   */
  private boolean forceChangeModeAfterResume = false;

  /**
   * The delayed runnable of an animated mode change; a later mode change removes it, so only the
   * latest change builds a list.
   */
  private Runnable pendingModeChange;

  /**
   * The hosting activity must implement this; onAttach throws at attach time if it does not.
   */
  public interface Interface extends HostInterface {

    void notifyScrollStateEvent(ScrollStateEvent event);

    void joinWithGid();

    void createEvent(Calendar initialDate);

  }

  /**
   * This interface should be implemented by fragments which are able and welcomed to dim themselves.
   * Interface defines styles it should support, and logic behind styles comes from ConferenceListHostFragment.
   */
  public interface DimCapable {

    /**
     * All possible styles for dimmed background.
     */
    enum Style {
      /**
       * No dimming.
       */
      NORMAL,

      /**
       * Dimmed background behind the calendar or the search.
       */
      DIMMED,

      /**
       * Used when the calendar is shown full screen.
       */
      CLEAR_VIEWPORT
    }

    /**
     * Should perform all necessary work to apply style for interface.
     *
     * @param style desired style
     * @param animate should use animations (if any) or not
     */
    void dimItself(Style style, boolean animate);
  }

  /**
   * Only these two modes exist, and createListFragment maps each one to its list class.
   */
  private enum Mode {
    /**
     * Single endless list of events
     */
    ENDLESS,
    /**
     * Implying that fragment will display the events which are scheduled to selected day only
     */
    DAILY
  }

  public enum ScrollStateEvent {
    SCROLLING_UP,
    SCROLLING_DOWN,
    BOTTOM_REACHED
  }

  /**
   * setRetainInstance keeps this object across configuration changes, so mode, isCalendarShown and
   * isSearchShown survive, and onCreate does not run again for the same instance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TimeChangeBroadcastReceiver.DISPATCHER.addWeakListener(this);
    if (savedInstanceState != null) {
      savedFragmentState = savedInstanceState.getBundle(EXTRA_SAVED_FAKE_FRAGMENT_STATE);
    } else {
      savedFragmentState = null;
    }
    setRetainInstance(true);
  }

  /**
   * Casts the host context once, so every later host call depends on this cast; onDetach sets the
   * field back to null, which is why callers check it.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      anInterface = (Interface)context;
    } catch (ClassCastException e) {
      throw new RuntimeException("Hosting activity should implement "
          + Interface.class.getName() + "interface", e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The custom action view is put into the activity's action bar before the layout is inflated,
    // so the activity must have an action bar.
    actionView = createCustomActionView();
    getActivity().getActionBar().setCustomView(
        actionView,
        createCustomActionViewLayoutParams()
    );

    return inflater.inflate(R.layout.fragment_conference_list_host, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // A controller is obtained each time a view is created, and its listener is removed again in
    // onDestroyView.
    conferenceListController =
        Locator.locate(ConferenceListControllerFactory.class).obtain();
    conferenceListController.addListener(this);
    // Removing before adding keeps a single registration when the retained fragment builds a new
    // view, since onCreate registered it once and onDestroyView unregisters it.
    TimeChangeBroadcastReceiver.DISPATCHER.removeListener(this);
    TimeChangeBroadcastReceiver.DISPATCHER.addWeakListener(this);

    view.findViewById(R.id.buttonToday).setOnClickListener(this);
    view.findViewById(R.id.buttonPreviousMonth).setOnClickListener(this);
    view.findViewById(R.id.buttonNextMonth).setOnClickListener(this);

    calendarMonthName = (TextView)view.findViewById(R.id.textMonth);
    calendarViewPager = (ViewPager)view.findViewById(R.id.calendarPager);
    // The page margin resource is doubled, so neighbouring month pages are spaced twice that width
    // apart.
    calendarViewPager.setPageMargin(getActivity().getResources()
        .getDimensionPixelSize(R.dimen.nlCalendarPageMargin) * 2);
    mCalendarPagerAdapter = new CalendarPagerAdapter();
    calendarViewPager.setAdapter(mCalendarPagerAdapter);
    calendarViewPager.addOnPageChangeListener(new CalendarPageChangedListener());

    buttonListEndless = (ImageButton)view.findViewById(R.id.buttonEventListEndless);
    buttonListEndless.setOnClickListener(this);
    buttonListDay = (ImageButton)view.findViewById(R.id.buttonEventListDay);
    buttonListDay.setOnClickListener(this);
    buttonListMonth = (ImageButton)view.findViewById(R.id.buttonEventListMonth);
    buttonListMonth.setOnClickListener(this);

    this.containerControls = (ViewGroup)view.findViewById(R.id.containerControls);

    containerCalendar = (ViewGroup)view.findViewById(R.id.containerCalendar);

    containerCalendarCloser = view.findViewById(R.id.containerCalendarCloseTapDetector);

    // force re-applies the retained calendar flag to the new views; until the container has a
    // height, the work waits for layout.
    showCalendar(this.isCalendarShown, false, true);

    // Restores search mode when the retained flag says search was open before the view was
    // recreated.
    if (this.isSearchShown) {
      showSearch(true, false, true);
    }

    // Replays the controller's current state, so an ERROR reached while no view existed still
    // shows its dialog now.
    onConferenceListControllerStateChanged(conferenceListController);
    updateButtonsState();
    updateMonthText(conferenceListController.getSelectedDayTime());

    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Loads the stored mode on first resume, then builds the list without animation; after view
   * recreation fakeFragment is null, so the list is rebuilt even without force.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (mode == null) {
      loadPreferredMode();
    }

    doChangeMode(mode, false, forceChangeModeAfterResume);
    // The flag is cleared after use, so a time zone change forces exactly one rebuild.
    forceChangeModeAfterResume = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (fakeFragment != null) {
      outState.putBundle(EXTRA_SAVED_FAKE_FRAGMENT_STATE, fakeFragment.saveInstanceState());
    }
  }

  /**
   * Saves the list state into the field before tearing down, so the list built for the next view
   * restores it; teardown runs in reverse lifecycle order, from pause to detach.
   */
  @Override
  public void onDestroyView() {
    showMenuAccessor(true);
    calendarViewPager = null;
    calendarMonthName = null;
    buttonListEndless = null;
    buttonListMonth = null;
    buttonListDay = null;
    containerControls = null;
    actionView = null;
    if (fakeFragment != null) {
      savedFragmentState = fakeFragment.saveInstanceState();
      fakeFragment.pause();
      fakeFragment.stop();
      fakeFragment.destroyView();
      fakeFragment.destroy();
      fakeFragment.detach();
      fakeFragment = null;
    }
    TimeChangeBroadcastReceiver.DISPATCHER.removeListener(this);
    conferenceListController.removeListener(this);
    // If the error dialog is still showing with its dismiss listener, dismissing it here also
    // resets the controller to idle.
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    anInterface = null;
  }

  /**
   * Handles the buttons bound in onViewCreated and the dim overlay, which dimBackground makes
   * clickable.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonEventListDay:
        doChangeMode(Mode.DAILY, true, false);
        break;
      case R.id.buttonEventListEndless:
        doChangeMode(Mode.ENDLESS, true, false);
        break;
      case R.id.buttonEventListMonth:
        // The month button toggles the calendar, hiding it if it is already shown.
        showCalendar(!isCalendarShown, true, false);
        break;
      // A tap on the dim overlay closes both the calendar and the search, whichever of them is
      // open.
      case R.id.containerCalendarCloseTapDetector:
        showCalendar(false, true, false);
        showSearch(false, true, false);
        break;
      case R.id.buttonNextMonth: {
        // Pages are indexed by months since 1970, so moving one page moves exactly one month.
        calendarViewPager.setCurrentItem(calendarViewPager.getCurrentItem() + 1, true);
        break;
      }
      case R.id.buttonPreviousMonth: {
        calendarViewPager.setCurrentItem(calendarViewPager.getCurrentItem() - 1, true);
        break;
      }
      case R.id.buttonToday: {
        conferenceListController.setVisibleDayTime(IVCSCalendar.today(), v);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Back closes the calendar first, then the search; returning false lets the host handle the
   * press when neither is open.
   */
  public boolean onBack() {
    if (isCalendarShown) {
      showCalendar(false, true, false);
      return true;
    }
    if (isSearchShown) {
      showSearch(false, true, false);
      return true;
    }
    return false;
  }

  /**
   * Any change of selected day, whether from the calendar, the Today button or elsewhere, closes
   * the calendar.
   */
  public void onSelectedDayChanged(ConferenceListController controller, Object source) {
    showCalendar(false, true, false);
  }

  /**
   * Counts months from January 1970 with a zero-based MONTH; for example YEAR 1972 with MONTH 5
   * gives 2 * 12 + 5 = 29, which is the pager index of that month.
   */
  private static int getMonthsSinceUnixEra(IVCSCalendar dateTime) {
    return (dateTime.get(Calendar.YEAR) - 1970) * 12
        + dateTime.get(Calendar.MONTH);
  }

  private AlertDialog alertDialog;

  /**
   * Only the ERROR state shows a dialog, and only while attached to a host. OK, cancel and the
   * back key all end in the dismiss listener, which resets the controller to idle; Retry removes
   * that listener before the dialog closes, so the retry that was just started is not reset.
   */
  public void onConferenceListControllerStateChanged(final ConferenceListController controller) {
    if (anInterface != null) {
      ConferenceListController.State state = controller.getState();
      switch (state) {
        case ERROR:
          alertDialog = AlertDialogsHelper.createBuilder(getActivity())
              .setMessage(R.string.unexpectedServerError)
              .setNeutralButton(R.string.ok, null)
              .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                  controller.retryLoading();
                  ((AlertDialog)dialog).setOnDismissListener(null);
                }
              })
              .setCancelable(true)
              .create();

          alertDialog.setOnDismissListener(
              new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                  controller.resetToIdle();
                }
              }
          );

          alertDialog.show();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Scrolling up or reaching the bottom shows the controls and scrolling down hides them; during
   * search the events are ignored.
   */
  public void notifyScrollStateEvent(ScrollStateEvent event) {
    if (isSearchShown) {
      // Controls stay hidden while searching
      return;
    }

    switch (event) {
      case BOTTOM_REACHED:
      case SCROLLING_UP:
        showControls(true, true, false);
        break;
      case SCROLLING_DOWN:
        showControls(false, true, false);
        break;
      default:
        break;
    }
  }

  /**
   * Slides the controls down by their own height to hide them; for example, with a height of 120
   * px, hiding sets translationY to 120 and showing sets it to 0. Before layout the height is
   * zero, so the call is repeated once on the next layout change, without animation.
   */
  private void showControls(final boolean isShown, final boolean animate, final boolean force) {

    if (containerControls == null) {
      return;
    }

    if (containerControls.getHeight() <= 0) {
      containerControls.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

        public void onLayoutChange(View v,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int oldLeft,
                                   int oldTop,
                                   int oldRight,
                                   int oldBottom) {
          showControls(isShown, false, force);
          // The layout listener removes itself, so the deferred call runs only once.
          v.removeOnLayoutChangeListener(this);
        }
      });
    } else if (isShown != isControlsShown || force) {
      // The flag is updated before the animation starts, so another event with the same value
      // during the animation does nothing.
      isControlsShown = isShown;

      int translation = isShown ? 0 : containerControls.getHeight();
      if (animate) {
        containerControls.animate().translationY(translation);
      } else {
        containerControls.setTranslationY(translation);
      }
    }
  }

  /**
   * Uses the same wait-for-layout and slide-by-own-height pattern as showControls. Showing the
   * calendar jumps the pager to the selected month, marks the selected day on every live month
   * view and reports the pager to the host, which is told again when it hides.
   */
  private void showCalendar(final boolean isShown, final boolean animate, final boolean force) {
    if (containerCalendar == null) {
      return;
    }

    if (containerCalendar.getHeight() <= 0) {
      containerCalendar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        public void onLayoutChange(View v,
                                   int left,
                                   int top,
                                   int right,
                                   int bottom,
                                   int oldLeft,
                                   int oldTop,
                                   int oldRight,
                                   int oldBottom) {
          showCalendar(isShown, false, force);
          v.removeOnLayoutChangeListener(this);
        }
      });
    } else if (isShown != isCalendarShown || force) {
      isCalendarShown = isShown;

      if (isShown) {
        IVCSCalendar dateTime = conferenceListController.getSelectedDayTime();
        int monthsSinceUnixEra = getMonthsSinceUnixEra(dateTime);
        // The jump is not animated, so the pager does not scroll through every month in between.
        calendarViewPager.setCurrentItem(monthsSinceUnixEra, false);
        mCalendarPagerAdapter.updateSelectedDate(dateTime, null);
        if (anInterface != null) {
          anInterface.notifyHorizontalScrollingViewShown(calendarViewPager);
        }
      } else if (anInterface != null) {
        anInterface.notifyHorizontalScrollingViewHidden(calendarViewPager);
      }

      DimCapable.Style style = DimCapable.Style.NORMAL;
      if (isShown) {
        // A resource flag picks the style: CLEAR_VIEWPORT for a full-screen calendar, DIMMED
        // otherwise.
        style = getResources().getBoolean(R.bool.nlUseFullScreenCalendar) ?
            DimCapable.Style.CLEAR_VIEWPORT : DimCapable.Style.DIMMED;
      }

      dimBackground(style, animate);

      int translation = isShown ? 0 : containerCalendar.getHeight();
      if (animate) {
        containerCalendar.animate().translationY(translation);
      } else {
        containerCalendar.setTranslationY(translation);
      }

      updateButtonsState();

      // initLoader reuses an existing loader with this id and ignores the new arguments, so after
      // the first call the range is changed only by restartLoader in the page listener.
      getLoaderManager().initLoader(
          CONFERENCE_DAYS_LOADER_ID,
          getConferenceDaysLoaderBundle(conferenceListController.getSelectedDayTime()),
          this);
    }
  }

  /**
   * Adds the three action icons in this order: search, join by id, new event.
   */
  private CustomActionView createCustomActionView() {
    CustomActionView customActionView = new CustomActionView(getActivity());

    customActionView.addIcon(R.drawable.selector_action_search, new SearchStartListener());
    customActionView.addIcon(R.drawable.selector_action_join_by_gid, new JoinByGidListener());
    customActionView.addIcon(R.drawable.selector_action_new, new CreateNewEventListener());

    return customActionView;
  }

  private ActionBar.LayoutParams createCustomActionViewLayoutParams() {
    return new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
  }

  private boolean isSearchShown;

  /**
   * Opening search puts an EditText in the action bar, hides the calendar and controls, switches
   * to the endless list at once and hides the home and up buttons. Closing clears the query,
   * restores the action view, removes dimming, shows the controls and hides the keyboard.
   */
  private void showSearch(final boolean isSearchShown, final boolean animate, final boolean force) {
    if (this.isSearchShown != isSearchShown || force) {
      this.isSearchShown = isSearchShown;

      if (isSearchShown) {
        if (actionView != null) {
          actionView.setMainView(this.createSearchView(), true, animate);
        }

        // Hiding the calendar resets dimming to NORMAL, so the DIMMED style posted below has to
        // come after it.
        showCalendar(false, animate, force);
        showControls(false, animate, force);
        doChangeMode(Mode.ENDLESS, false, false);

        // The background is dimmed only while the query is empty, matching
        // SearchTextChangedListener.
        if (Strings.isNullOrEmpty(conferenceListController.getQuery())) {
          handler.post(new Runnable() {
            public void run() {
              dimBackground(DimCapable.Style.DIMMED, animate);
            }
          });
        }
        showMenuAccessor(false);
      } else {
        conferenceListController.setQuery(null);

        if (actionView != null) {
          actionView.clearMainView(true);
        }

        dimBackground(DimCapable.Style.NORMAL, animate);
        showControls(true, animate, force);

        if (getView() != null) {
          ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        showMenuAccessor(true);
      }
    }
  }

  /**
   * Toggles both the home icon and the up arrow; with no activity or action bar it does nothing.
   */
  private void showMenuAccessor(boolean isShown) {
    if ((getActivity() != null) && (getActivity().getActionBar() != null)) {
      getActivity().getActionBar().setDisplayShowHomeEnabled(isShown);
      getActivity().getActionBar().setDisplayHomeAsUpEnabled(isShown);
    }
  }

  /**
   * Every style other than NORMAL makes the overlay visible and routes its taps to onClick, which
   * closes the calendar and the search. The style is also forwarded to the current list if it
   * implements DimCapable.
   */
  private void dimBackground(DimCapable.Style style, boolean animate) {
    // screen dimming stuff
    if (style != DimCapable.Style.NORMAL) {
      containerCalendarCloser.setOnClickListener(this);
      containerCalendarCloser.setVisibility(View.VISIBLE);
    } else {
      containerCalendarCloser.setOnClickListener(null);
      containerCalendarCloser.setClickable(false);
      containerCalendarCloser.setVisibility(View.GONE);
    }

    if (fakeFragment instanceof DimCapable) {
      ((DimCapable)fakeFragment).dimItself(style, animate);
    }
  }

  /**
   * Rebuilds the list when the mode differs, when there is no list, or when forced. The old list
   * is torn down at once and the new one is built at once, or 300 ms later when animated. Without
   * a view only the mode is stored, and onResume builds the list later because fakeFragment is
   * then null.
   */
  private void doChangeMode(final Mode newMode, final boolean animate, final boolean force) {

    if ((mode != newMode) || (fakeFragment == null) || force) {
      this.mode = newMode;

      updateButtonsState();

      if (fakeFragment != null) {
        fakeFragment.pause();
        fakeFragment.stop();
        fakeFragment.destroyView();
        fakeFragment.destroy();
        fakeFragment.detach();
        fakeFragment = null;
      }

      if (getView() != null) {
        if (pendingModeChange != null) {
          getView().removeCallbacks(pendingModeChange);
          pendingModeChange = null;
        }
        Runnable runnable = new Runnable() {
          public void run() {
            // Reads the mode field when the runnable runs rather than newMode, so a delayed build
            // uses whatever mode is current at that moment.
            fakeFragment = createListFragment(mode);
            ViewGroup containerFragment = (ViewGroup)getView().findViewById(R.id.containerList);
            fakeFragment.attach(getActivity());
            fakeFragment.create(savedFragmentState);

            fakeFragment.createView(LayoutInflater.from(getActivity()), containerFragment);
            fakeFragment.start();
            fakeFragment.resume();

            // Old views are removed only after the new view exists, then the new view is added to
            // the empty container.
            containerFragment.removeAllViews();
            containerFragment.addView(fakeFragment.getView());

            // Cleared so the restored state applies to one list only, not to later mode switches.
            savedFragmentState = null;

            savePreferredMode();
          }
        };

        if (!animate) {
          runnable.run();
        } else {
          pendingModeChange = runnable;
          getView().postDelayed(runnable, 300);
        }
      }
    }
  }

  /**
   * The button of the current mode is selected and disabled, and the other one is enabled; the
   * month button is selected while the calendar is open. The buttons must already be bound.
   */
  private void updateButtonsState() {
    if (mode != null) {
      buttonListEndless.setSelected(mode == Mode.ENDLESS);
      buttonListEndless.setEnabled(mode == Mode.DAILY);
      buttonListDay.setSelected(mode == Mode.DAILY);
      buttonListDay.setEnabled(mode == Mode.ENDLESS);
    }
    buttonListMonth.setSelected(isCalendarShown);
  }

  /**
   * DAILY builds the paged day lists and ENDLESS the single list; any other value throws.
   */
  private FakeFragment createListFragment(Mode mode) {
    switch (mode) {
      case DAILY:
        return new PaginatedDayListsFragment();
      case ENDLESS:
        return new EndlessEventListFragment();
      default:
        throw new RuntimeException("Not implemented");
    }
  }

  private void updateMonthText(Calendar calendar) {
    calendarMonthName.setText(Strings.capitaliseFirst(monthDateFormat.format(calendar.getTime())));
  }

  /**
   * Calls the host only when ClickTracker allows the click and a host is attached;
   * CreateNewEventListener uses the same check.
   */
  private class JoinByGidListener implements View.OnClickListener {

    public void onClick(View v) {
      if (ClickTracker.isClickAllowed() && anInterface != null) {
        anInterface.joinWithGid();
      }
    }
  }

  private class SearchStartListener implements View.OnClickListener {

    public void onClick(View v) {
      showSearch(true, true, false);
    }
  }

  private class CreateNewEventListener implements View.OnClickListener {

    public void onClick(View v) {
      if (ClickTracker.isClickAllowed() && anInterface != null) {
        anInterface.createEvent(conferenceListController.getSelectedDayTime());
      }
    }
  }

  /**
   * The text starts with the controller's current query, so reopening search shows the last query.
   * The left padding is 16 times the value returned by AndroidUtils.getPixelsInDip.
   */
  private View createSearchView() {
    EditText searchText = new EditText(getActivity());
    searchText.setText(Strings.indemnify(conferenceListController.getQuery()));
    searchText.addTextChangedListener(new SearchTextChangedListener());
    searchText.setGravity(Gravity.CENTER_VERTICAL);
    searchText.setPadding((int)(AndroidUtils.getPixelsInDip(getActivity()) * 16.0f), 0, 0, 0);
    searchText.setBackgroundColor(Color.TRANSPARENT);
    searchText.setHint(R.string.eventName);
    searchText.setMaxLines(1);
    searchText.setSingleLine();
    searchText.setEllipsize(TextUtils.TruncateAt.END);
    searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    searchText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.nlDisabledText));

    return searchText;
  }

  private class SearchTextChangedListener implements TextWatcher {

    /**
     * Tracks the last style this watcher applied, so dimBackground runs only when emptiness flips.
     */
    private boolean backgroundDimmed = false;

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(final CharSequence s, int start, int before, int count) {
      throttler.run(new Runnable() {
        public void run() {
          // The query is passed through Strings.indemnify before it is set, the same call used
          // when the field is filled.
          conferenceListController.setQuery(Strings.indemnify(s));
        }
      });

      // For example, typing "a" into an empty field switches to NORMAL, and deleting it again
      // switches back to DIMMED.
      boolean shouldDimBackground = Strings.isNullOrEmpty(Strings.indemnify(s));
      if (shouldDimBackground != backgroundDimmed) {
        backgroundDimmed = shouldDimBackground;
        dimBackground(shouldDimBackground ? DimCapable.Style.DIMMED : DimCapable.Style.NORMAL, true);
      }
    }

    public void afterTextChanged(Editable s) {
    }
  }

  /**
   * Any failure, such as having no activity, is only logged, so the stored mode may fall behind
   * the current one.
   */
  private void savePreferredMode() {
    try {
      getActivity()
          .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
          .edit()
          .putInt(KEY_PREFERRED_MODE, mode.ordinal())
          .apply();
    } catch (Throwable t) {
      Debug.log(t);
    }
  }

  /**
   * With no stored value index 0, ENDLESS, is used; an index outside Mode.values() throws and
   * falls back to ENDLESS.
   */
  private void loadPreferredMode() {
    try {
      int preferredModeIndex = getActivity()
          .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
          .getInt(KEY_PREFERRED_MODE, 0);

      mode = Mode.values()[preferredModeIndex];
    } catch (Throwable t) {
      mode = Mode.ENDLESS;
      Debug.log(t);
    }
  }

  /**
   * Only sets a flag; the list is rebuilt on the next onResume.
   */
  public void onTimeZoneChanged() {
    forceChangeModeAfterResume = true;
  }

  private final class CalendarPageChangedListener implements ViewPager.OnPageChangeListener {

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Intentionally left blank
    }

    /**
     * The page is stored for onLoadFinished, which finds the month view by this tag. The loader is
     * restarted so that its range follows the page.
     */
    public void onPageSelected(int position) {
      mSelectedCalendarPage = position;

      // Uses the same date expression as CalendarPagerAdapter.getView, so the month title and the
      // page content come from one date.
      IVCSCalendar calendar = IVCSCalendar.unixEraStart().shift(Calendar.MONTH, position).shift(Calendar.DAY_OF_YEAR, 1);
      updateMonthText(calendar);

      getLoaderManager().restartLoader(CONFERENCE_DAYS_LOADER_ID,
          getConferenceDaysLoaderBundle(calendar),
          ConferenceListHostFragment.this);
    }

    public void onPageScrollStateChanged(int state) {
      // Intentionally left blank
    }
  }

  /**
   * Supplies one inflated MonthView per month page and keeps the live ones in a list, so a
   * selection change can reach every page the pager has built.
   */
  private class CalendarPagerAdapter
      extends ViewPagerAdapter
      implements MonthView.Listener {

    /**
     * The page count is twice the year of IVCSCalendar.unixEraStart(), times 12 months.
     */
    private final int monthsTotal = IVCSCalendar.unixEraStart()
        .get(Calendar.YEAR) * 2 * 12;
    /**
     * Views are added in getView and removed in destroyItem, so the list holds only pages the
     * pager still keeps.
     */
    private final List<MonthView> views = new LinkedList<>();
    private MonthView mCurrentItem;

    public View getView(int position, ViewPager container) {

      Context context = container.getContext();
      View convertView = LayoutInflater.from(context)
          .inflate(R.layout.view_calendar_lightweight_page, container, false);

      MonthView monthView = (MonthView)convertView.findViewById(R.id.viewMonth);
      views.add(monthView);

      IVCSCalendar monthStartDate = IVCSCalendar.unixEraStart()
          .shift(Calendar.MONTH, position)
          .shift(Calendar.DAY_OF_YEAR, 1);

      // The position tag lets onLoadFinished find this page with
      // findViewWithTag(mSelectedCalendarPage).
      monthView.setTag(position);
      monthView.setMonth(monthStartDate);
      monthView.setDayActivated(IVCSCalendar.today());
      // The hour field is stripped from the selected day before marking it.
      monthView.setDaySelected(
          conferenceListController
              .getSelectedDayTime()
              .strip(Calendar.HOUR)
      );

      monthView.setListener(this);

      return convertView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);

      View root = (View)object;
      mCurrentItem = (MonthView)root.findViewById(R.id.viewMonth);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      View root = (View)object;
      views.remove(root.findViewById(R.id.viewMonth));
    }

    public int getCount() {
      return this.monthsTotal;
    }

    /**
     * The controller gets the adapter as its source, and then the selection is pushed to every
     * other live month view.
     */
    public void onDaySelected(IVCSCalendar date) {
      conferenceListController.setVisibleDayTime(date, this);
      updateSelectedDate(date, mCurrentItem);
    }

    /**
     * A null source updates every view; otherwise the view equal to source is skipped.
     */
    public void updateSelectedDate(IVCSCalendar date, Object source) {
      for (MonthView tmp : views) {
        if (tmp != source) {
          tmp.setDaySelected(date);
        }
      }
    }
  }

  /**
   * Reads the range that getConferenceDaysLoaderBundle stored; any other id yields no loader.
   */
  public Loader onCreateLoader(int id, Bundle args) {
    switch (id) {
      case CONFERENCE_DAYS_LOADER_ID:
        return new MonthSessionsLoader(
            getActivity(),
            (Calendar)args.getSerializable(EXTRA_START_DATE),
            (Calendar)args.getSerializable(EXTRA_END_DATE)
        );
      default:
        return null;
    }
  }

  /**
   * The result goes only to the month view whose tag matches the selected page, and it is dropped
   * if that view is not built yet.
   */
  public void onLoadFinished(Loader loader, Object data) {
    switch (loader.getId()) {
      case CONFERENCE_DAYS_LOADER_ID:
        final Set conferenceDays = (Set)data;
        MonthView currentMonth = (MonthView)calendarViewPager.findViewWithTag(mSelectedCalendarPage);
        if (currentMonth != null) {
          currentMonth.setConferenceDays(conferenceDays);
        }
        break;
    }
  }

  /**
   * When the corrected day-of-week index is above zero, the date moves back that many days, so the
   * range starts on a week boundary. The range ends 42 days later. For example, an index of 3
   * moves back 3 days. The argument itself is shifted in place and becomes the range end, while
   * the range start is a copy.
   */
  private Bundle getConferenceDaysLoaderBundle(IVCSCalendar dateTime) {
    int dayOfWeek = IVCSCalendar.correctDayOfWeekIndex(dateTime.get(Calendar.DAY_OF_WEEK));
    if (dayOfWeek > 0) {
      dateTime.shift(Calendar.DAY_OF_YEAR, -dayOfWeek);
    }
    IVCSCalendar rangeStart = dateTime.copy();
    IVCSCalendar rangeEnd = dateTime.shift(Calendar.DAY_OF_YEAR, 42); // six weeks of days
    Bundle bundle = new Bundle();
    bundle.putSerializable(EXTRA_START_DATE, rangeStart);
    bundle.putSerializable(EXTRA_END_DATE, rangeEnd);

    return bundle;
  }

  /**
   * Model changes need no action here; the list fragments display the data.
   */
  public void onConferenceListControllerModelChanged(
      ConferenceListController controller, ConferenceListController.Transaction transaction) {
    // Intentionally left blank
  }

  /**
   * Nothing is held from the loader's data, so there is nothing to release.
   */
  public void onLoaderReset(Loader loader) {
    // Intentionally left blank
  }
}
