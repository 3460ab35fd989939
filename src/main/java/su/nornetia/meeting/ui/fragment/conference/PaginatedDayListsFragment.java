/*
 * Shows conference lists one day per page in three linked pagers. The day-list pager and the
 * day-name pager use the day count since IVCSCalendar's Unix era start as the page index, and the
 * week pager's index comes from getWeeksSinceUnixEraStart. A user swipe on any pager reports the
 * new day to the shared ConferenceListController, naming that pager as source.
 * onSelectedDayChanged then hands the day to doChangePage, which moves the other pagers. The week
 * pager sits in the layout or, if the layout lacks it, in the action bar. Day lists share one time
 * of day, so neighbouring pages open at the same scroll time.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.conferenceList.ConferenceListController;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.ui.fakefragments.FakeFragment;
import su.nornetia.meeting.ui.fakefragments.FakeFragmentPagerAdapter;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.ui.view.WeekView;
import su.nornetia.meeting.util.AdvancedOnPageChangeListener;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.ViewPagerAdapter;

public class PaginatedDayListsFragment extends BaseEventListFragment implements ConferenceListController.Listener {
    private static final String EXTRA_VISIBLE_TIME = "extra_visible_time";

    /**
     * Pages run from the era start to as many days past today as today lies after it. Example:
     * today at day 19000 gives 38000 pages, with today's page in the middle. The value is computed
     * once, when the class loads.
     */
    private static final int ITEMS_COUNT = IVCSCalendar.now().getDaysSinceUnixEraStart() * 2;
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Kept as a field because doChangePage calls its updateNearestFragmentsVisibleTime before
     * moving the day pager.
     */
    private final DayListsScrollListener dayListsScrollListener = new DayListsScrollListener();
    /**
     * Outlives each view: onDestroyView only resets its primary view, so a recreated view reuses
     * this adapter.
     */
    private final WeeksAdapter weeksAdapter = new WeeksAdapter();
    /**
     * Obtained once per fragment instance; this fragment is registered as its listener from
     * onCreateView until onDestroyView.
     */
    private final ConferenceListController controller = Locator.locate(ConferenceListControllerFactory.class).obtain();

    /**
     * Created in onAttach from the host context and dropped in onDetach.
     */
    private DayListsAdapter dayListsAdapter;

    private ViewPager dayListsViewPager;
    private ViewPager weeksViewPager;
    private ViewPager dayNamesViewPager;

    private HostInterface anInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement HostInterface; any other context throws
        // ClassCastException here.
        anInterface = (HostInterface) context;
        dayListsAdapter = new DayListsAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller's selected day, as a day count, is the start page for both day pagers
        // and, once converted, for the week pager.
        final int controllerDay = controller.getSelectedDayTime().getDaysSinceUnixEraStart();

        final View layout = inflater.inflate(R.layout.fragment_paginated_day_lists, container, false);
        containerDim = layout.findViewById(R.id.containerDim);

        // init day lists viewPager ------------------------------------------------------------- //
        dayListsViewPager = (ViewPager) layout.findViewById(R.id.pagerDayLists);
        dayListsViewPager.setAdapter(dayListsAdapter);
        dayListsViewPager.setCurrentItem(controllerDay);
        dayListsViewPager.addOnPageChangeListener(dayListsScrollListener);

        // init weeks viewPager ----------------------------------------------------------------- //
        weeksViewPager = (ViewPager) layout.findViewById(R.id.pagerWeeks);
        // Layouts without a week pager get one inflated separately and put in the action bar at
        // half the screen width.
        if (weeksViewPager == null) {
            final View view = inflater.inflate(R.layout.view_weeks_pager, container, false);
            weeksViewPager = (ViewPager) view.findViewById(R.id.pagerWeeks);
            placeViewToActionBar(view, createWeekViewPagerLayoutParams());
        }
        weeksViewPager.setAdapter(weeksAdapter);
        weeksViewPager.setCurrentItem(getWeeksSinceUnixEraStart(controllerDay));
        weeksViewPager.addOnPageChangeListener(new WeeksScrollListener());

        // init dayName viewPager --------------------------------------------------------------- //
        dayNamesViewPager = (ViewPager) layout.findViewById(R.id.pagerDayNameView);
        dayNamesViewPager.setAdapter(new DayNamesAdapter());
        dayNamesViewPager.setCurrentItem(controllerDay);
        dayNamesViewPager.addOnPageChangeListener(new DayNamesScrollListener());

        // The pagers are announced to the host only after their adapters and start pages are set.
        anInterface.notifyHorizontalScrollingViewShown(dayListsViewPager, weeksViewPager, dayNamesViewPager);
        controller.addListener(this);
        setContainerDim(layout.findViewById(R.id.containerDim));
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before the day adapter has reported a primary page; the saved time is
        // read back in DayListsAdapter.getItem.
        if (dayListsAdapter != null && dayListsAdapter.primaryFragment != null) {
            outState.putSerializable(EXTRA_VISIBLE_TIME, dayListsAdapter.primaryFragment.getVisibleTime());
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the pager fields are nulled, because doChangePage
        // dereferences all three pagers.
        clearActionBar();
        controller.removeListener(this);
        anInterface.notifyHorizontalScrollingViewHidden(dayListsViewPager, weeksViewPager, dayNamesViewPager);
        // Clearing the primary week view lets the first week view built for the next view take the
        // controller's selected day again.
        weeksAdapter.reset();
        dayNamesViewPager = null;
        weeksViewPager = null;
        dayListsViewPager = null;
        containerDim = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        anInterface = null;
        dayListsAdapter = null;
        super.onDetach();
    }

    @Override
    public void onSelectedDayChanged(ConferenceListController controller, Object source) {
        // source is the pager that started the change, or any other object the caller passed;
        // doChangePage compares it with each pager.
        doChangePage(source, controller.getSelectedDayTime().getDaysSinceUnixEraStart());
    }

    private ViewGroup.LayoutParams createWeekViewPagerLayoutParams() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;

        // Example: a display 1080 pixels wide gives a week pager 540 pixels wide.
        return new ViewGroup.LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void placeViewToActionBar(View view, ViewGroup.LayoutParams layoutParams) {
        // Without an activity or an action bar, the view is not placed anywhere.
        if (getActivity() == null || getActivity().getActionBar() == null) return;
        final CustomActionView actionBarView = (CustomActionView) getActivity().getActionBar().getCustomView();
        view.setLayoutParams(layoutParams);
        actionBarView.setMainView(view, false, false);
    }

    private void clearActionBar() {
        if (getActivity() == null || getActivity().getActionBar() == null) return;
        ((CustomActionView) getActivity().getActionBar().getCustomView()).clearMainView(false);
    }

    private void doChangePage(Object sender, int position) {
        // A pager equal to the sender already shows the day and is left alone. Before the day
        // pager moves, its neighbouring pages take the current time of day, so the page that
        // slides in opens at the same time.
        if (sender != dayListsViewPager) {
            dayListsScrollListener.updateNearestFragmentsVisibleTime();
            dayListsViewPager.setCurrentItem(position, true);
        }

        // If the user changed the visibleTime using weeksScrollListener, there is no need to update anything.
        if (sender != weeksViewPager) {
            // Example: day 12 gives week 2. The pager moves only when it is on another week, and
            // the day is then highlighted in the primary week view.
            final int position1 = getWeeksSinceUnixEraStart(position);
            if (weeksViewPager.getCurrentItem() != position1) {
                weeksViewPager.setCurrentItem(position1, true);
            }
            weeksAdapter.updateSelectedDay(position);
        }

        if (sender != dayNamesViewPager) {
            dayNamesViewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Week 0 holds days 0 to 4, and each week n from 1 on starts at day 7n - 2. Example: days 5 to
     * 11 give 1, and day 12 gives 2.
     */
    private static int getWeeksSinceUnixEraStart(int days) {
        return days <= 4 ? 0 : (days - 5) / 7 + 1;
    }

    /**
     * Inverse of getWeeksSinceUnixEraStart at week starts: 0 gives 0, 1 gives 5 and 2 gives 12,
     * and getWeeksSinceUnixEraStart(12) returns 2 again.
     */
    private static int getDaysSinceUnixEraStart(int weeks) {
        return weeks == 0 ? 0 : weeks * DAYS_IN_WEEK - 2;
    }

    @Override
    public void onConferenceListControllerModelChanged(ConferenceListController controller, ConferenceListController.Transaction transaction) {
    }

    @Override
    public void onConferenceListControllerStateChanged(ConferenceListController controller) {
    }

    /**
     * Adapter for day names. For example "Пятница, 15 ноября".
     */
    private class DayNamesAdapter extends ViewPagerAdapter {
        /**
         * The pattern gives the weekday name, a comma, the day of month and the month name in the
         * default locale; the year is appended separately.
         */
        private final DateFormat format;

        public DayNamesAdapter() {
            format = new SimpleDateFormat("EEEE',' d MMMM");
        }

        @Override
        public int getCount() {
            return ITEMS_COUNT;
        }

        @Override
        public View getView(int position, ViewPager container) {
            final TextView view = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_day_name, container, false);
            view.setText(getDateTextForDay(position));
            return view;
        }

        /**
         * dayTime is a page index, that is, days after the era start. Today's page shows the
         * R.string.today text instead of a date, and a day from another year gets its year number
         * appended.
         */
        private CharSequence getDateTextForDay(int dayTime) {
            final IVCSCalendar day = IVCSCalendar.unixEraStart()
                    .shift(Calendar.DAY_OF_YEAR, dayTime);
            final IVCSCalendar today = IVCSCalendar.today();
            if (day.isToday()) {
                // pager item corresponds to today's date
                return getResources().getString(R.string.today);
            }
            String result = Strings.capitaliseFirst(format.format(day.getTime()));
            if (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                result += " " + day.get(Calendar.YEAR);
            }
            return result;
        }
    }

    private class DayListsAdapter extends FakeFragmentPagerAdapter {
        /**
         * The page the day pager last reported as primary; its visible time seeds new pages and
         * onSaveInstanceState.
         */
        private OneDayConferenceListFragment primaryFragment;

        public DayListsAdapter(Context context) {
            super(context);
        }

        @Override
        public FakeFragment getItem(int position) {
            // The page index is the day count, so position 0 is the era start day itself.
            final IVCSCalendar dayTime = IVCSCalendar.unixEraStart().shift(Calendar.DAY_OF_YEAR, position);
            final OneDayConferenceListFragment fragment = new OneDayConferenceListFragment();

            final Bundle arguments = new Bundle();
            arguments.putSerializable("arg_day", dayTime);
            fragment.setArguments(arguments);

            final boolean smoothScroll = false;
            // A new page copies the current primary page's visible time without animation. With no
            // primary page, it falls back to the time saved in onSaveInstanceState, if there is
            // one.
            if (primaryFragment != null) {
                fragment.setVisibleTime(primaryFragment.getVisibleTime(), smoothScroll);
            } else if (getSavedInstanceState() != null) {
                final IVCSCalendar visibleTime = (IVCSCalendar) getSavedInstanceState().getSerializable(EXTRA_VISIBLE_TIME);
                if (visibleTime != null) {
                    fragment.setVisibleTime(visibleTime, smoothScroll);
                }
            }

            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Runs only when the primary page changes; if that page shows today, it scrolls
            // smoothly to the current time.
            if (primaryFragment != object) {
                primaryFragment = (OneDayConferenceListFragment) object;
                if (primaryFragment.getDay().isToday()) {
                    primaryFragment.setVisibleTime(IVCSCalendar.now(), true);
                }
            }
        }

        @Override
        public int getCount() {
            return ITEMS_COUNT;
        }

        public OneDayConferenceListFragment getPrimaryFragment() {
            return primaryFragment;
        }
    }

    private class WeeksAdapter extends ViewPagerAdapter implements WeekView.Listener {

        /**
         * Week views the pager has built and not yet destroyed, kept so
         * updateSelectedDay(IVCSCalendar) can reach every one.
         */
        private final List<WeekView> views = new LinkedList<WeekView>();

        private WeekView primaryView;

        @Override
        public int getCount() {
            // Enough weeks to contain the last day page.
            return getWeeksSinceUnixEraStart(ITEMS_COUNT - 1) + 1;
        }

        @Override
        public View getView(int position, ViewPager container) {
            final WeekView view = new WeekView(container.getContext());
            views.add(view);
            // The week's first day is stored as the tag; updateSelectedDay and onDayOfWeekSelected
            // read it back.
            final IVCSCalendar weekStart = IVCSCalendar.unixEraStart()
                    .shift(Calendar.DAY_OF_YEAR, getDaysSinceUnixEraStart(position));
            view.setMondayDate(weekStart);
            view.setTag(weekStart);
            view.setListener(this);

            // Only the first view built after construction or reset is seeded with the
            // controller's selected weekday, without animation; after that, setPrimaryItem tracks
            // the current view.
            if (primaryView == null) {
                primaryView = view;
                final int correctDayOfWeekIndex = IVCSCalendar.correctDayOfWeekIndex(controller.getSelectedDayTime().get(Calendar.DAY_OF_WEEK));
                primaryView.setSelectedDayOfWeek(correctDayOfWeekIndex, false);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            views.remove(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            primaryView = (WeekView) object;
        }

        public void updateSelectedDay(int day) {
            // day is a day count. It becomes a calendar, its Calendar.DAY_OF_WEEK becomes a
            // WeekView cell index, and that cell is highlighted with animation on the primary week
            // view only.
            final int correctDayOfWeekIndex =
                    IVCSCalendar.correctDayOfWeekIndex(
                            IVCSCalendar.unixEraStart()
                                    .shift(Calendar.DAY_OF_YEAR, day).get(Calendar.DAY_OF_WEEK));
            primaryView.setSelectedDayOfWeek(correctDayOfWeekIndex, true);
        }

        /**
         * During scrolling we should animate to selected position.
         */
        public void updateSelectedDay(IVCSCalendar day) {
            // A view whose seven days, from its tag to six days later, contain day gets that day
            // highlighted; all other views get -1.
            for (final WeekView view : views) {
                final IVCSCalendar weekStart = (IVCSCalendar) view.getTag();
                final IVCSCalendar weekEnd = weekStart.copy().shift(Calendar.DAY_OF_WEEK, 6);
                if (day.betweenInclusive(weekStart, weekEnd)) {
                    view.setSelectedDayOfWeek(IVCSCalendar.correctDayOfWeekIndex(day.get(Calendar.DAY_OF_WEEK)), true);
                } else {
                    view.setSelectedDayOfWeek(-1, true);
                }
            }
        }

        public void reset() {
            primaryView = null;
        }

        @Override
        public void onDayOfWeekSelected(int newDayOfWeek) {
            // Ignored until a primary week view exists, since its tag supplies the week start.
            if (primaryView != null) {
                // newDayOfWeek is the cell index 0..6. Example: 0 keeps the week start and 2 adds
                // two days. The work is done on a copy, so the tag is left unchanged.
                final IVCSCalendar weekBegin = (IVCSCalendar) primaryView.getTag();
                controller.setVisibleDayTime(weekBegin.copy().shift(Calendar.DAY_OF_YEAR, newDayOfWeek), weeksViewPager);
            }
        }

    }

    private class DayListsScrollListener extends AdvancedOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Only user swipes report to the controller. Page changes made by doChangePage are not
            // reported back, so the pagers do not loop.
            if (isScrolledByUser()) {
                controller.setVisibleDayTime(IVCSCalendar.unixEraStart().shift(Calendar.DAY_OF_YEAR, position), dayListsViewPager);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);

            // When a drag starts, neighbouring pages take the current time of day, so the page
            // coming into view matches it.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // at this point the user force pager to scroll by touch
                updateNearestFragmentsVisibleTime();
            }
        }

        public void updateNearestFragmentsVisibleTime() {
            // Requires a primary page, so the adapter must already have called setPrimaryItem.
            final OneDayConferenceListFragment primaryFragment = dayListsAdapter.getPrimaryFragment();
            final IVCSCalendar visibleTime = primaryFragment.getVisibleTime();
            final int daysSinceUnixEraStart = visibleTime.getDaysSinceUnixEraStart();
            // Shifting back by the day count leaves only the time of day on the era's first day.
            // Example: day 19000 at 14:30 becomes day 0 at 14:30. Every other page the adapter
            // holds then gets it without animation.
            final IVCSCalendar correctedVisibleTime = visibleTime.copy().shift(Calendar.DAY_OF_YEAR, -daysSinceUnixEraStart);

            for (final FakeFragment fakeFragment : dayListsAdapter.getFragments()) {
                if (fakeFragment instanceof OneDayConferenceListFragment && fakeFragment != primaryFragment) {
                    ((OneDayConferenceListFragment) fakeFragment).setVisibleTime(correctedVisibleTime, false);
                }
            }
        }
    }

    private class DayNamesScrollListener extends AdvancedOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Same rule as for the day lists: only user swipes reach the controller, with the
            // day-name pager as source.
            if (isScrolledByUser()) {
                controller.setVisibleDayTime(IVCSCalendar.unixEraStart().shift(Calendar.DAY_OF_YEAR, position), dayNamesViewPager);
            }
        }

    }

    private class WeeksScrollListener extends AdvancedOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (isScrolledByUser()) {
                // Example: page 1 maps to day 5, which is highlighted and given to the controller.
                final int weekDay = getDaysSinceUnixEraStart(position);
                final IVCSCalendar selectedDay = IVCSCalendar.unixEraStart()
                        .shift(Calendar.DAY_OF_YEAR, weekDay);
                final IVCSCalendar firstDayOfWeek = IVCSCalendar.unixEraStart()
                        .shift(Calendar.DAY_OF_YEAR, weekDay);
                // Both values are the week's first day. It is highlighted across all built week
                // views and reported with the week pager as source, so doChangePage leaves that
                // pager in place.
                weeksAdapter.updateSelectedDay(selectedDay);
                controller.setVisibleDayTime(firstDayOfWeek, weeksViewPager);
            }
        }

    }

}
