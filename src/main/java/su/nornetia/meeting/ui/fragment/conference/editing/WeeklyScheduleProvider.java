/*
 * Converts a weekly repeat rule between ScheduleDTO and a container of seven day checkboxes plus a
 * week-interval field. The constructor looks up the views, setSchedule fills them from a weekly
 * schedule, getSchedule builds a new weekly ScheduleDTO from them, and validate checks the
 * interval and the day choice. calculateFirstDate moves a start date forward to the first selected
 * weekday. Views are looked up only when a container is given, and the methods that read them rely
 * on that.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;
import su.nornetia.meeting.soap.newMobileApp.dto.PeriodicityType;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.IVCSCalendar;

/**
 * Предоставляет данные о недельном Расписании
 */
class WeeklyScheduleProvider extends ScheduleProvider
{
    private EditText everyWeekNumberText;
    /**
     * Index 0 to 6 follows the checkBoxWeek0 to checkBoxWeek6 ids. mapIntToDayOfWeek and
     * mapDayOfWeekToInt translate between these indexes and DayOfWeek values.
     */
    private CheckBox[] weekDays = new CheckBox[7];

    public WeeklyScheduleProvider(ScheduleProvidersSet baseProvider, View weeklyContainer)
    {
        super(baseProvider, weeklyContainer);

        if (weeklyContainer != null)
        {
            for (int i = 0; i < 7; i++)
            {
                // Ids are resolved by name at run time, so the layout must define checkBoxWeek0
                // through checkBoxWeek6 in the app's package.
                weekDays[i] = (CheckBox) weeklyContainer.findViewById(getResources().getIdentifier("checkBoxWeek" + i, "id", getContext().getPackageName()));
            }

            everyWeekNumberText = (EditText) weeklyContainer.findViewById(R.id.textEveryWeek);
        }
    }

    @Override
    public ScheduleDTO getSchedule()
    {
        ScheduleDTO schedule = new ScheduleDTO();
        schedule.mPeriodicityType = new PeriodicityType(PeriodicityType.Value.WEEKLY);

        schedule.mDaysOfWeek = new ArrayList<>(7);

        // Days are added in checkbox index order; with no box checked, the list stays empty.
        for (int i = 0; i < weekDays.length; i++)
        {
            if (weekDays[i].isChecked())
            {
                schedule.mDaysOfWeek.add(new DayOfWeek(mapIntToDayOfWeek(i)));
            }
        }

        schedule.mWeekNumber = getIntFromEditText(everyWeekNumberText);

        return schedule;
    }

    @Override
    public void setSchedule(ScheduleDTO schedule)
    {
        // Null or non-weekly schedules are ignored and leave the views unchanged.
        if (schedule != null && schedule.mPeriodicityType != null && schedule.mPeriodicityType.mValue == PeriodicityType.Value.WEEKLY)
        {
            getBaseProvider().check(R.id.radioRepeatWeekly);

            if (getBaseProvider().getContainer() != null)
            {
                if (schedule.mDaysOfWeek != null)
                {
                    for (DayOfWeek day : schedule.mDaysOfWeek)
                    {
                        if (day.mValue != null)
                        {
                            // Only checks boxes; boxes for days absent from the schedule keep
                            // their current state.
                            weekDays[mapDayOfWeekToInt(day.mValue)].setChecked(true);
                        }
                    }
                }

                if (schedule.mWeekNumber != null)
                {
                    everyWeekNumberText.setText(String.valueOf(schedule.mWeekNumber));
                }
            }
        }
    }

    @Override
    public IVCSCalendar calculateFirstDate(IVCSCalendar beginDate, ScheduleDTO schedule)
    {
        IVCSCalendar result = new IVCSCalendar(beginDate);
        // Неделя начинается с понедельника
        result.setFirstDayOfWeek(IVCSCalendar.MONDAY);

        // days is indexed Monday=0 to Sunday=6, and the loop reads it through mapDayOfWeekToInt,
        // so that mapping must use the same order. contains relies on DayOfWeek equality.
        final boolean[] days = new boolean[7];
        days[0] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.MONDAY));
        days[1] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.TUESDAY));
        days[2] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.WEDNESDAY));
        days[3] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.THURSDAY));
        days[4] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.FRIDAY));
        days[5] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.SATURDAY));
        days[6] = schedule.mDaysOfWeek.contains(new DayOfWeek(DayOfWeek.Value.SUNDAY));

        // Перебираем все 7 дней от начала, проверяем. Если день под условие - выходим, иначе -
        // переносим на 1 день вперёд
        for (int i = 0 ; i < 7; i++)
        {
            // Example: a Wednesday start with Monday and Friday selected advances two days to
            // Friday, while a start whose own day is selected is returned unmoved. With no day
            // selected, the loop ends after seven steps one week later.
            if (days[mapDayOfWeekToInt(result.get(IVCSCalendar.DAY_OF_WEEK))])
                break;
            else
                result.add(IVCSCalendar.DAY_OF_YEAR, 1);
        }

        return result;
    }

    @Override
    public String validate()
    {
        String result;

        try
        {
            // Empty or non-numeric text throws NumberFormatException and yields the
            // periodicity-not-set message.
            int weekNumber = Integer.parseInt(everyWeekNumberText.getText().toString());

            // The accepted interval is 1 to 9 weeks; 0 or 10 gives the range message. This is
            // checked before the weekday selection.
            if (weekNumber < 1 || weekNumber > 9)
            {
                result = getResources().getString(R.string.weekNumberMustBeGreaterThan1AndLessThan10);
            }
            else
            {
                if (isAnyWeekDaySelected())
                {
                    // null means the weekly settings are valid.
                    result = null;
                }
                else
                {
                    result = getResources().getString(R.string.dayOfWeekIsNotSet);
                }
            }
        }
        catch (NumberFormatException ex)
        {
            result = getResources().getString(R.string.eventPeriodicityIsNotSet);
        }

        return result;
    }

    private boolean isAnyWeekDaySelected()
    {
        for (CheckBox weekDay : weekDays)
        {
            if (weekDay.isChecked())
            {
                return true;
            }
        }
        return false;
    }
}
