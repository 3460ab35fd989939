/*
 * Shows the conferences of one selected day in a filterable list, together with a countdown to the
 * next upcoming event and, when the layout includes one, an embedded calendar that marks days with
 * events. Three loaders feed the screen: one for the selected day's sessions, one for the next
 * session and one for the days with sessions in the calendar's visible range, and onLoadFinished
 * routes each result by loader id. The chosen day is held in displayDay; date picks, restored
 * state and the calendar controller update it before the day loader is restarted. Conference
 * pushes, a new login, a committed edit and the end of the countdown all reload data through
 * restartAllLoaders.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.controller.calendar.CalendarController;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.CalendarCardActivity;
import su.nornetia.meeting.ui.ConferenceCardActivity;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditFragment;
import su.nornetia.meeting.ui.view.CalendarView;
import su.nornetia.meeting.ui.view.ConferenceView;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.TimerView;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.FilterableListAdapter;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.MergeAdapter;
import su.nornetia.meeting.util.SingleViewAdapter;
import su.nornetia.meeting.util.Strings;

/**
 * Registers itself with Api and CalendarController from onAttach until onDetach, so callbacks can
 * arrive while no view exists; for that reason every view field is null-checked before use.
 */
public class ConferenceListFragment extends IVCSFragment implements LoaderManager.LoaderCallbacks, Api.CometListener, Api.Listener, ConferenceCreateOrEditFragment.Interface, CalendarController.DataFlowListener {

    protected static final int PAGE_SIZE = 20;

    /**
     * In day-list bundles these two keys carry date strings, but in month bundles they carry
     * serialized calendars, so onCreateLoader reads them according to the loader id.
     */
    public static final String EXTRA_DATE_START = "extra_date_start";
    public static final String EXTRA_DATE_END = "extra_date_end";
    /**
     * Used both as the saved-state key for displayDay and inside the back intent built by
     * goToVideo; the selected conference key is read once from the fragment arguments after the
     * day list loads.
     */
    public static final String EXTRA_SELECTED_DAY = "selected_day";
    public static final String EXTRA_SELECTED_CONFERENCE = "selected_conference";
    /**
     * When true, onCreateLoader empties the list and shows progress before loading;
     * restartAllLoaders passes false so the old rows stay visible during a refresh.
     */
    private static final String EXTRA_DISCARD_EXISTING_DATA = "extra_discard_existing_data";

    private static final String EXTRA_FILTER_VALUE = "extra_filter_value";

    /**
     * Loader ids must stay distinct: onCreateLoader and onLoadFinished switch on them, and an
     * unknown id throws in onCreateLoader.
     */
    private static final int LOADER_CONFERENCES_IN_A_DAY = 2;
    private static final int LOADER_NEXT_EVENT_DATE = 3;

    private static final int LOADER_MONTH_EVENTS = 4; // Loader for all events in months

    /**
     * The host activity, cast in onAttach, so a host that does not implement Interface fails there
     * with a ClassCastException; it is cleared in onDetach.
     */
    private Interface anInterface;

    // The selected calendar day
    private final Calendar todayDay = new GregorianCalendar();
    /**
     * Starts at local midnight today; the day-list bundle uses only its year, month and day, so
     * any time of day it later carries does not change the requested range.
     */
    private Calendar displayDay = new GregorianCalendar();

    private ConferenceListAdapter conferencesListAdapter;
    private CalendarView mCalendarView;
    private CalendarStyleAdapter mDayStyleAdapter;
    /**
     * Created once per fragment and kept across view recreation; onCreateView rebuilds its views,
     * and onDestroyView releases its timer.
     */
    private NextEventViewAdapter nextEventViewAdapter = new NextEventViewAdapter();

    /**
     * Truncating to midnight makes displayDay match the day starts that the date pickers and the
     * day-list range work with.
     */
    public ConferenceListFragment() {
        // Clean clock data
        displayDay.setTimeInMillis(System.currentTimeMillis());
        displayDay.set(Calendar.MILLISECOND, 0);
        displayDay.set(Calendar.SECOND, 0);
        displayDay.set(Calendar.MINUTE, 0);
        displayDay.set(Calendar.HOUR_OF_DAY, 0);
        // Must do the same for todayDay
        todayDay.setTimeInMillis(displayDay.getTimeInMillis());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listeners below are removed in onDetach; registering here, before any view exists,
        // is why the loader and listener callbacks check view fields for null.
        anInterface = (Interface) context;
        // Create list adapter
        conferencesListAdapter = new ConferenceListAdapter();
        Locator.locate(Api.class).addCometListener(this);
        Locator.locate(Api.class).addWeakListener(this);
        Locator.locate(CalendarController.class).addDataFlowListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter text cannot be applied yet because the search view only exists after
        // onCreateOptionsMenu, which consumes pendingFilterValue.
        if (savedInstanceState != null) {
            pendingFilterValue = savedInstanceState.getString(EXTRA_FILTER_VALUE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.events);
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach, so no listener keeps calling into a detached fragment.
        anInterface = null;
        Locator.locate(Api.class).removeCometListener(this);
        Locator.locate(Api.class).removeListener(this);
        Locator.locate(CalendarController.class).removeDataFlowListener(this);
        super.onDetach();
    }

    /**
     * Builds a half-open one-day range for the day loader; for a displayDay of 14 March the range
     * is 14 March 00:00 to 15 March 00:00, each formatted by Utils.convertDateToString.
     */
    private Bundle getUpdateConferenceListParams(boolean discardExistingData) {
        Calendar dateStart = new GregorianCalendar(displayDay.get(Calendar.YEAR), displayDay.get(Calendar.MONTH), displayDay.get(Calendar.DAY_OF_MONTH));
        Calendar dateEnd = new GregorianCalendar(displayDay.get(Calendar.YEAR), displayDay.get(Calendar.MONTH), displayDay.get(Calendar.DAY_OF_MONTH));
        // Adding to DATE rolls over month and year boundaries, so 31 December yields 1 January of
        // the next year as the end.
        dateEnd.add(Calendar.DATE, 1);
        Bundle bundledParams = new Bundle();
        String strDateStart = Utils.convertDateToString(dateStart.getTime());
        String strDateEnd = Utils.convertDateToString(dateEnd.getTime());

        bundledParams.putString(EXTRA_DATE_START, strDateStart);
        bundledParams.putString(EXTRA_DATE_END, strDateEnd);
        // Read back in onCreateLoader to decide whether the current rows are cleared before
        // loading.
        bundledParams.putBoolean(EXTRA_DISCARD_EXISTING_DATA, discardExistingData);
        return bundledParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Date precedence is: the date last selected through the controller, then saved instance
        // state, then the constructor's today.
        CalendarController calendarController = Locator.locate(CalendarController.class);

        // Prefer the date last selected through the calendar controller
        if (calendarController.getLastDateSelected() != null) {
            // Resetting consumes the controller's date, so a later view recreation falls back to
            // saved state instead of reapplying it.
            displayDay.setTime(calendarController.getLastDateSelected().getTime());
            calendarController.resetLastDateSelected();
        }
        // Or apply saved instance state
        else if (savedInstanceState != null) {
            long restoredDay = savedInstanceState.getLong(EXTRA_SELECTED_DAY);
            displayDay.setTimeInMillis(restoredDay);
        }

        View view = inflater.inflate(R.layout.fragment_conference_list, container, false);

        mCalendarView = (CalendarView) view.findViewById(R.id.calendar);
        // The calendar is embedded in this layout, so no external one is needed
        if (mCalendarView != null) {
            // Tells the controller that this layout has its own calendar; phone layouts without
            // R.id.calendar skip this and every calendar-related step.
            calendarController.notifyNoNeedInExternalCalendar();
            // Starts with no marked days; the month loader later fills the set through
            // updateMeetingDays.
            mDayStyleAdapter = new CalendarStyleAdapter(getActivity(), new HashSet<Calendar>());
            mCalendarView.setDateStyleAdapter(mDayStyleAdapter);
            mCalendarView.setDate(displayDay.getTimeInMillis(), false, false);
            mCalendarView.setOnDateChangeListener(new MyOnDateChangeListener());
        }

        mEmptyView = (NoResultsView) view.findViewById(R.id.emptyViewText);
        // Kept hidden until the first list result lets updateNoResultsView decide between showing
        // it and hiding it.
        mEmptyView.setVisibility(View.INVISIBLE);
        mConferencesView = (ListView) view.findViewById(R.id.listEvents);
        ViewGroup conferencesHeader = (ViewGroup) view.findViewById(R.id.containerNextEvent);
        // Next event is shown as the first list item
        if (conferencesHeader == null) {
            // With no separate container, the next-event view becomes row 0 of the list, which
            // shifts every conference position by one in the click handler and in
            // tryToSelectConferenceInList.
            mConferencesView.setAdapter(new MergeAdapter(
                    nextEventViewAdapter,
                    conferencesListAdapter
            ));
            nextEventViewAdapter.setListenYourself(false);
        }
        // Next event is shown in its own container
        else {
            // The next-event view lives outside the list, so list positions map straight to
            // conference indices.
            conferencesHeader.addView(nextEventViewAdapter.createView(
                    conferencesHeader, R.layout.view_next_event
            ));
            mConferencesView.setAdapter(conferencesListAdapter);
            nextEventViewAdapter.setListenYourself(true);
        }
        mConferencesView.setOnItemClickListener(new MyOnItemClickListener());
        mProgressContainerView = (ProgressContainerView) view.findViewById(R.id.progressContainer);
        // Progress stays on until the day loader delivers, when onLoadFinished turns it off.
        mProgressContainerView.setProgress(true);

        // Calendar scroll buttons
        View buttonScrollUp = view.findViewById(R.id.buttonScrollUp);
        if (buttonScrollUp != null) {
            // Scrolling changes the visible date range, so the month loader is restarted with a
            // bundle read from the scrolled calendar.
            buttonScrollUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCalendarView != null) {
                        mCalendarView.scrollUp();
                        getLoaderManager().restartLoader(LOADER_MONTH_EVENTS, getUpdateMonthEventsBundle(), ConferenceListFragment.this);
                    }
                }
            });
        }

        View buttonScrollDown = view.findViewById(R.id.buttonScrollDown);
        if (buttonScrollDown != null) {
            buttonScrollDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCalendarView != null) {
                        mCalendarView.scrollDown();
                        getLoaderManager().restartLoader(LOADER_MONTH_EVENTS, getUpdateMonthEventsBundle(), ConferenceListFragment.this);
                    }
                }
            });
        }

        // No next event until it is loaded
        updateNextEventTimer(null);

        // initLoader reuses a loader that already exists for the id, so recreating the view does
        // not refetch, and a loader that already holds data delivers it to onLoadFinished again.
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager != null) {
            loaderManager.initLoader(LOADER_CONFERENCES_IN_A_DAY, getUpdateConferenceListParams(true), this);
            // The next-event loader needs no arguments, so it is the only one created with a null
            // bundle.
            loaderManager.initLoader(LOADER_NEXT_EVENT_DATE, null, this);
            if (mCalendarView != null)
                loaderManager.initLoader(LOADER_MONTH_EVENTS, getUpdateMonthEventsBundle(), this);
        }

        return view;
    }

    /**
     * Reloads only when the day actually changes; picking the displayed day again does nothing.
     */
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {
        boolean same = displayDay.get(Calendar.DAY_OF_MONTH) == dayOfMonth
                && displayDay.get(Calendar.MONTH) == monthOfYear
                && displayDay.get(Calendar.YEAR) == year;
        if (!same) {
            displayDay.set(Calendar.YEAR, year);
            displayDay.set(Calendar.MONTH, monthOfYear);
            displayDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                // Passing true clears the old day's rows immediately, and forceLoad starts the
                // request without waiting for the loader to be started.
                loaderManager.restartLoader(LOADER_CONFERENCES_IN_A_DAY, getUpdateConferenceListParams(true), this).forceLoad();
            }
        }
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        // Adapts the Calendar form from CalendarController.DataFlowListener to the field-based
        // overload.
        onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private class MyOnDateChangeListener implements CalendarView.OnDateChangeListener {

        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            onDateSelected(year, month, dayOfMonth);
        }

        @Override
        public void onDisplayedMonthChanged(Calendar monthToDisplay) {
            // A new displayed month changes which days may be marked, so the visible range is
            // fetched again.
            getLoaderManager().restartLoader(LOADER_MONTH_EVENTS, getUpdateMonthEventsBundle(), ConferenceListFragment.this);
        }
    }

    /**
     * Requires mCalendarView to be non-null, and every caller checks that first; the range covers
     * all days the calendar shows, which can reach into neighbouring months.
     */
    private Bundle getUpdateMonthEventsBundle() {
        IVCSCalendar dateStart = mCalendarView.getFirstShownDate();
        IVCSCalendar dateEnd = mCalendarView.getLastShownDate();

        Bundle bundledParams = new Bundle();

        bundledParams.putSerializable(EXTRA_DATE_START, dateStart);
        bundledParams.putSerializable(EXTRA_DATE_END, dateEnd);

        return bundledParams;
    }

    /**
     * A null event puts the adapter into its no-events state, which onCreateView uses until the
     * next-event loader delivers.
     */
    private void updateNextEventTimer(MobileConferenceSessionInfoDTO nextEvent) {
        nextEventViewAdapter.setItem(nextEvent);
    }

    /**
     * Builds a back intent that reopens MainActivity on the events screen with today's date and
     * this conference's id, so the day list scrolls to the conference when the user returns;
     * CLEAR_TOP drops activities stacked above that MainActivity.
     */
    private void goToVideo(MobileConferenceSessionInfoDTO conferenceItem) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Filling extra
        intent.putExtra("extra_required_fragment", "events");
        Bundle args = new Bundle();
        args.putLong(EXTRA_SELECTED_DAY, IVCSCalendar.today().getTimeInMillis());
        args.putString(EXTRA_SELECTED_CONFERENCE, conferenceItem.mId.mId);
        intent.putExtra("extra_required_fragment_args", args);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Go
        Locator.locate(Crossroad.class)
                .from(getActivity())
                .toActivity(SessionStartActivity.class)
                .withExtra("conference_session_id", conferenceItem.mId.mId)
                .withExtra("conference_session_name", conferenceItem.mName)
                .withExtra("extra_back_intent", intent)
                .go();
    }

    /**
     * Opens the detail card for the session id; planned sessions also pass their session number
     * through the PlannedConferenceSessionId cast.
     */
    private void showConferenceCard(MobileConferenceSessionInfoDTO itemToCreateCardFor) {
        Intent intent = new Intent(getActivity(), ConferenceCardActivity.class);
        intent.putExtra("extra_session_id", itemToCreateCardFor.mId.mId);

        if (Utils.isPlanned(itemToCreateCardFor.mId)) {
            intent.putExtra("extra_session_number", ((PlannedConferenceSessionId) itemToCreateCardFor.mId).mSessionNumber);
        }

        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mConferencesView = null;
        mCalendarView = null;
        mProgressContainerView = null;
        mEmptyView = null;
        mFilterView = null;
        // Detaches the countdown listener so a timer from the destroyed view cannot trigger
        // reloads.
        nextEventViewAdapter.recycle();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        switch (id) {
            case LOADER_CONFERENCES_IN_A_DAY: {
                // On a discard the list is emptied, the progress indicator shown and the empty
                // view hidden, so the previous day's rows never appear under the new date.
                if (args.getBoolean(EXTRA_DISCARD_EXISTING_DATA, false)) {
                    conferencesListAdapter.setItems(Collections.<MobileConferenceSessionInfoDTO>emptyList());
                    if (mProgressContainerView != null)
                        mProgressContainerView.setProgress(true);
                    if (mEmptyView != null)
                        mEmptyView.setVisibility(View.INVISIBLE);
                }
                loader = new ConferenceListLoader(getActivity(), args.getString(EXTRA_DATE_START), args.getString(EXTRA_DATE_END));
                break;
            }
            case LOADER_NEXT_EVENT_DATE: {
                loader = new NextEventLoader(getActivity());
                break;
            }
            // Loader for all events in month
            case LOADER_MONTH_EVENTS: {
                Calendar dateStart = (Calendar) args.getSerializable(EXTRA_DATE_START);
                Calendar dateEnd = (Calendar) args.getSerializable(EXTRA_DATE_END);
                loader = new MonthSessionsLoader(getActivity(), dateStart, dateEnd);
                break;
            }
            default:
                // Reaching this means a loader id was used without a matching case here.
                throw new IllegalArgumentException("Unexpected loader id, should not reach here");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_CONFERENCES_IN_A_DAY:
                List<MobileConferenceSessionInfoDTO> conferenceItems = (List<MobileConferenceSessionInfoDTO>) data;
                // A null result (a failed request) leaves the rows shown unchanged.
                if (conferenceItems != null)
                    conferencesListAdapter.setItems(conferenceItems);
                // The selected-conference argument is applied once and then removed, so later
                // reloads of the same day do not jump back to it.
                if (getArguments() != null && getArguments().containsKey(EXTRA_SELECTED_CONFERENCE)) {
                    tryToSelectConferenceInList(getArguments().getString(EXTRA_SELECTED_CONFERENCE));
                    getArguments().remove(EXTRA_SELECTED_CONFERENCE);
                }
                // Progress is turned off even when the result is null, so a failed load does not
                // leave the spinner running.
                if (mProgressContainerView != null) {
                    mProgressContainerView.setProgress(false);
                }
                break;
            case LOADER_NEXT_EVENT_DATE:
                updateNextEventTimer((MobileConferenceSessionInfoDTO) data);
                break;
            case LOADER_MONTH_EVENTS:
                // Each Calendar in the set marks one day that has at least one session.
                Set<Calendar> allConferencesDays = (Set<Calendar>) data; // List of days
                if (allConferencesDays != null)
                    updateMeetingDays(allConferencesDays);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onErrorOccurred(ApiError error) {
    }

    /**
     * Marks the given days and redraws every week row so the new styling appears at once;
     * mDayStyleAdapter exists whenever mCalendarView does.
     */
    private void updateMeetingDays(Set<Calendar> allConferencesDays) {
        if (mCalendarView != null) {
            mDayStyleAdapter.setConferenceDays(allConferencesDays);
            mCalendarView.invalidateAllWeekViews();
        }
    }

    /**
     * Scrolls the list to the first conference whose id equals the given one; nothing happens if
     * no id matches.
     */
    private void tryToSelectConferenceInList(String conferenceGUID) {
        if (mConferencesView == null) {
            return;
        }

        List<MobileConferenceSessionInfoDTO> mobileConferenceSessionInfoDTOs = conferencesListAdapter.getItems();
        for (int i = 0, size = mobileConferenceSessionInfoDTOs.size(); i < size; i++) {
            MobileConferenceSessionInfoDTO mobileConferenceSessionInfoDTO = mobileConferenceSessionInfoDTOs.get(i);

            if (mobileConferenceSessionInfoDTO.mId != null && mobileConferenceSessionInfoDTO.mId.mId != null
                    && mobileConferenceSessionInfoDTO.mId.mId.equals(conferenceGUID)) {
                // With the merged adapter the next-event row sits at position 0, so a match at
                // index 2 is selected at position 3.
                final int position = mConferencesView.getAdapter() instanceof MergeAdapter ? i + 1 : i;
                // Posting defers the selection until the list has processed the items just set, so
                // setSelection targets the updated rows.
                mConferencesView.post(new Runnable() {
                    @Override
                    public void run() {
                        mConferencesView.setSelection(position);
                    }
                });
                break;
            }
        }
    }

    // UI

    private ProgressContainerView mProgressContainerView;
    private NoResultsView mEmptyView;
    private ListView mConferencesView;
    private FilterView mFilterView;

    /**
     * Opens a card for sessions that are not running and the session start screen for every other
     * state.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ClickTracker gates clicks, so a tap it rejects does nothing.
            if (ClickTracker.isClickAllowed()) {
                if (mConferencesView.getAdapter() instanceof MergeAdapter) {
                    // Removes the next-event row from the count; tapping that row gives -1, which
                    // returns at once because that view handles its own clicks.
                    position--;
                }
                if (position < 0) {
                    return;
                }
                MobileConferenceSessionInfoDTO itemToCreateCardFor = conferencesListAdapter.getItem(position);
                // Process it
                switch (itemToCreateCardFor.mState.mValue) {
                    case NO_STARTED:
                    case STOPPED:
                        showConferenceCard(itemToCreateCardFor);
                        break;
                    default:
                        goToVideo(itemToCreateCardFor);
                }
            }
        }
    }

    @Override
    public void onConferenceCommited() {
        restartAllLoaders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the day and the filter text lets onCreateView and onCreate restore them after
        // recreation.
        outState.putLong(EXTRA_SELECTED_DAY, displayDay.getTimeInMillis());
        if (mFilterView != null) {
            outState.putString(EXTRA_FILTER_VALUE, mFilterView.getText());
        }
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Only pushes with messages starting with "conference" trigger a reload; returning false
        // leaves the push unconsumed as far as this fragment is concerned.
        if (comet.hasMessagesStartsWith("conference")) {
            restartAllLoaders();
        }
        return false;
    }

    @Override
    public void onStateChange(Api.StateType stateType, UserSessionInfoDTO loginData) {
        // After a login the earlier results may belong to another session, so everything is
        // reloaded.
        if (stateType == Api.StateType.LOGGED_IN) {
            restartAllLoaders();
        }
    }

    /**
     * Refreshes without discarding rows, so the list stays visible while new data loads; the month
     * loader is restarted without forceLoad, and only when the embedded calendar exists.
     */
    private void restartAllLoaders() {
        try {
            LoaderManager loaderManager = getLoaderManager();
            if (loaderManager != null) {
                loaderManager.restartLoader(LOADER_CONFERENCES_IN_A_DAY, getUpdateConferenceListParams(false), this).forceLoad();
                loaderManager.restartLoader(LOADER_NEXT_EVENT_DATE, null, this).forceLoad();
                if (mCalendarView != null)
                    loaderManager.restartLoader(LOADER_MONTH_EVENTS, getUpdateMonthEventsBundle(), this);
            }
        } catch (IllegalStateException e) {
            // Ignored: the fragment may not be attached
        }
    }

    // Action bar

    private String pendingFilterValue;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_search, menu);
        inflater.inflate(R.menu.fragment_conference_list, menu);

        // Filter setup
        mFilterView = (FilterView) menu.findItem(R.id.action_search).getActionView();
        // Each text change refilters the list by name and updates the empty-view message.
        mFilterView.setHint(getString(R.string.eventName));
        mFilterView.setListener(new FilterView.Listener() {
            @Override
            public void onTextChanged(String text) {
                conferencesListAdapter.setFilter(text);
            }
        });
        // The restored value is applied once and cleared, so a later menu rebuild does not
        // overwrite what the user typed.
        if (!Strings.isNullOrEmpty(pendingFilterValue)) {
            mFilterView.setText(pendingFilterValue);
            pendingFilterValue = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_conference: {
                // Passes the currently displayed day to the host activity, which handles creating
                // the event.
                anInterface.createEvent(displayDay);
                return true;
            }
            case R.id.action_show_calendar: {
                showCalendarActivity();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void showCalendarActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CalendarCardActivity.class);
            // The calendar screen opens on the displayed day; the activity null check avoids
            // starting it while the fragment is detached.
            intent.putExtra("EXTRA_INITIAL_DATE", Utils.convertDateToString(displayDay));
            activity.startActivity(intent);
        }
    }

    /**
     * Implemented by the host activity and cast in onAttach; createEvent receives the day shown in
     * the list.
     */
    public interface Interface {
        void createEvent(Calendar day);
    }

    // Adapter

    private class ConferenceListAdapter extends FilterableListAdapter<MobileConferenceSessionInfoDTO> {

        @Override
        public void setItems(List<MobileConferenceSessionInfoDTO> items) {
            super.setItems(items);
            updateNoResultsView();
        }

        @Override
        public void setFilter(String filter) {
            super.setFilter(filter);
            updateNoResultsView();
        }

        /**
         * Shows the empty view when no rows pass the filter, choosing the "no results" text when a
         * filter is set and the "no events scheduled" text otherwise.
         */
        private void updateNoResultsView() {
            if (mEmptyView == null) {
                return;
            }
            List<MobileConferenceSessionInfoDTO> filteredItems = getFilteredItems();
            // A null filtered list is treated as empty, so the empty view still appears.
            boolean shouldBeEmpty = filteredItems == null || filteredItems.isEmpty();
            boolean filterExists = !Strings.isNullOrEmpty(getFilter());
            mEmptyView.setVisibility(shouldBeEmpty ? View.VISIBLE : View.INVISIBLE);
            mEmptyView.setText(filterExists ? R.string.noResultsFound : R.string.noEventsScheduled);
        }

        @Override
        protected boolean acceptItem(MobileConferenceSessionInfoDTO item, String filter) {
            return item.mName != null && item.mName.toLowerCase().contains(filter.toLowerCase());
        }

        @Override
        protected View createView(View convertView, int position) {
            return new ConferenceView(getContext());
        }

        @Override
        protected void updateView(MobileConferenceSessionInfoDTO item, View view) {
            ((ConferenceView) view).setDto(item);
        }
    }

    /**
     * Drives the next-event view: a live countdown for an event today, a day count for a later
     * one, or a no-events message; it can serve as a list row or as a standalone view.
     */
    private class NextEventViewAdapter extends SingleViewAdapter<MobileConferenceSessionInfoDTO> implements View.OnClickListener, TimerView.OnTickListener {

        private TimerView timerNextEvent;
        private TextView textNextEvent;
        private View imageArrow;
        private View container;

        /**
         * Calls recycle first so the timer of a previously built view stops reporting ticks before
         * the new one takes over.
         */
        protected View createView(ViewGroup parent, int layout) {
            recycle();
            View view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            textNextEvent = (TextView) view.findViewById(R.id.textNextEvent);
            timerNextEvent = (TimerView) view.findViewById(R.id.timerNextEvent);
            imageArrow = view.findViewById(R.id.imageArrow);
            container = view;
            timerNextEvent.setOnTickListener(this);
            return view;
        }

        /**
         * Safe to call before any view exists, since it acts only when a timer has been built.
         */
        protected void recycle() {
            if (timerNextEvent != null) {
                timerNextEvent.setOnTickListener(null);
                timerNextEvent.setStartTime(null);
            }
        }

        @Override
        public void onTick(int h, int m, int s) {
            if (h == 0 && m == 0 && s == 1) {
                restartAllLoaders();
            }
        }

        @Override
        protected View createView(ViewGroup parent) {
            return createView(parent, R.layout.view_next_event_as_list_item);
        }

        @Override
        protected void applyItem(View view, MobileConferenceSessionInfoDTO item) {
            if (item != null) {
                container.setOnClickListener(this);
                textNextEvent.setText(R.string.nextEventIn);
                textNextEvent.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.selector_text_bright_clickable));
                timerNextEvent.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.VISIBLE);
                IVCSCalendar startTime = IVCSCalendar.fromSoapTime(item.mStartDate);
                // Only an event today gets a running countdown; otherwise the timer is cleared and
                // shows text, for example an event three days ahead reads "3 days".
                if (startTime.isToday()) {
                    timerNextEvent.setStartTime(startTime);
                } else {
                    timerNextEvent.setStartTime(null);
                    int days = startTime.getDaysAfterToday();
                    timerNextEvent.setText(getDaysText(days));
                }
            } else {
                container.setOnClickListener(null);
                textNextEvent.setText(R.string.noEventsForThisMonth);
                textNextEvent.setTextColor(ContextCompat.getColor(getActivity(), R.color.ivcsDimFg));
                timerNextEvent.setVisibility(View.GONE);
                imageArrow.setVisibility(View.GONE);
            }
        }


        private String getDaysText(int days) {
            // R.bool.isRus selects Russian plural forms; every other locale uses the English
            // singular or plural.
            if (getResources().getBoolean(R.bool.isRus)) {
                return "" + days + " " + getDayStringRu(days);
            } else {
                return "" + days + " " + getDayStringEn(days);
            }
        }

        @Override
        public void onClick(View v) {
            IVCSCalendar calendar = IVCSCalendar.fromSoapTime(getItem().mStartDate);
            if (mCalendarView != null) {
                mCalendarView.setDate(calendar.getTimeInMillis());
            } else {
                onDateSelected(calendar);
            }
            showConferenceCard(getItem());
        }

        /**
         * Singular only for exactly 1; 0 and any larger count read "days".
         */
        private String getDayStringEn(int days) {
            if (days == 1) {
                return "day";
            } else {
                return "days";
            }
        }

        /**
         * Chooses the Russian noun form by count: 1, 21 and 31 give "день", 2–4, 22–24 and 32 give
         * "дня", and all other counts, such as 5, 11 or 25, give "дней".
         */
        private String getDayStringRu(int days) {
            switch (days) {
                case 1:
                case 21:
                case 31:
                    return "день";

                case 2:
                case 3:
                case 4:
                case 22:
                case 23:
                case 24:
                case 32:
                    return "дня";

                default:
                    return "дней";
            }
        }
    }
}
