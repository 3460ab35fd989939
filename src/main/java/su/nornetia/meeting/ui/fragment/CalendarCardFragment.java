/*
 * Holds a registration with the shared CalendarController from onCreate to onDestroy, so
 * onViewDisabled can close the card while its view is gone. onCreateCardView builds a
 * CalendarView, positions it on the start date and listens for day taps. A tap reports the date to
 * the controller and goes back, and the Close button also goes back.
 */
package su.nornetia.meeting.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.calendar.CalendarController;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.ui.fragment.conference.CalendarStyleAdapter;
import su.nornetia.meeting.ui.view.CalendarView;
import su.nornetia.meeting.util.Locator;

/**
 * A card with a month calendar for picking the day of the event list. It opens on
 * EXTRA_INITIAL_DATE (a string in the Utils.convertDateToString format), or today. The picked day
 * goes to the CalendarController, and the card closes. It also closes when the event list reports
 * through the controller that it has a calendar of its own.
 */
public class CalendarCardFragment extends CardFragment implements CalendarView.OnDateChangeListener,
        CalendarController.ControlFlowListener {

    public static final String EXTRA_INITIAL_DATE = "EXTRA_INITIAL_DATE";

    private CalendarView calendarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the controller stops calling this fragment once
        // it is destroyed.
        Locator.locate(CalendarController.class).addControlFlowListener(this);
    }

    @Override
    public void onDestroy() {
        Locator.locate(CalendarController.class).removeControlFlowListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarView = new CalendarView(container.getContext());
        // The style adapter gets an empty set, so it starts with no dates in it.
        calendarView.setDateStyleAdapter(new CalendarStyleAdapter(getActivity(), new HashSet<Calendar>()));
        // Defaults to the current moment in the default time zone when no date string is given.
        Calendar initialDate = new GregorianCalendar();
        if (getArguments() != null && getArguments().getString(EXTRA_INITIAL_DATE) != null) {
            initialDate = Utils.convertStringToCalendar(getArguments().getString(EXTRA_INITIAL_DATE));
        }
        calendarView.setDate(initialDate.getTimeInMillis(), false, true);
        calendarView.setOnDateChangeListener(this);
        return calendarView;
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
    public void onDestroyView() {
        super.onDestroyView();
        calendarView = null;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        // The year, month and day from the view go straight into GregorianCalendar, whose months
        // count from 0. The card closes right after the controller is notified.
        Locator.locate(CalendarController.class).notifyDateSelected(new GregorianCalendar(year, month, dayOfMonth));
        goBack();
    }

    @Override
    public void onDisplayedMonthChanged(Calendar monthToDisplay) {
    }

    @Override
    public void onViewDisabled() {
        // Called by the controller when the event list has its own calendar, which makes this card
        // unnecessary.
        goBack();
    }
}
