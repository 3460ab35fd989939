/*
 * Monthly repetition option of the schedule editor, with two modes. One mode repeats a fixed day
 * of the month every N months; the other repeats a chosen weekday of a chosen week every N months.
 * Tapping, focusing or typing in a mode's controls sets isOneDayMode, and validate, getSchedule
 * and calculateFirstDate all read that flag together with the matching controls. setSchedule fills
 * the controls from a MONTHLY ScheduleDTO and picks weekday mode when a nonzero week number is
 * present. When built without a view, the controls stay null and only the mode flag is kept.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;
import su.nornetia.meeting.soap.newMobileApp.dto.PeriodicityType;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.ui.view.ScheduleSelectionView;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Strings;

class MonthlyScheduleProvider extends ScheduleProvider {

    /**
     * Mode flag shared by every method: true means a fixed day of the month, false means weekday
     * of a week.
     */
    boolean isOneDayMode = true;
    private View containerOneDayPerMonth;
    private EditText textDayOfMonthOneDayPerMonth;
    private EditText textMonthNumberOneDayPerMonth;
    private View containerSeveralDaysPerMonth;
    private EditText textMonthNumberSeveralDaysPerMonth;
    private Spinner spinnerDayOfWeek;
    private Spinner spinnerWeekNumber;
    private StringArrayAdapter dayOfWeekAdapter;
    private StringArrayAdapter weekNumberAdapter;

    protected MonthlyScheduleProvider(ScheduleProvidersSet subject, View view) {
        super(subject, view);
        if (view != null) {
            weekNumberAdapter = new StringArrayAdapter(getResources().getStringArray(R.array.namesOfWeeksInMonthArray),1);
            dayOfWeekAdapter = new StringArrayAdapter(getResources().getStringArray(R.array.daysOfWeekArray),3);

            containerOneDayPerMonth = view.findViewById(R.id.typeOneDayPerMonthContainer);
            // Tapping a mode's container switches to that mode.
            containerOneDayPerMonth.setOnClickListener(new ChangeModeClickListener(true));
            containerSeveralDaysPerMonth= view.findViewById(R.id.typeSeveralDaysPerMonthContainer);
            containerSeveralDaysPerMonth.setOnClickListener(new ChangeModeClickListener(false));

            textDayOfMonthOneDayPerMonth = (EditText)view.findViewById(R.id.textDay);
            // The two fields of one-day mode and the month field of weekday mode switch the mode
            // on focus and while typing.
            textDayOfMonthOneDayPerMonth.setOnFocusChangeListener(new ChangeModeFocusListener(true));

            textMonthNumberOneDayPerMonth = (EditText)view.findViewById(R.id.textMonthNumber);
            textMonthNumberOneDayPerMonth.setOnFocusChangeListener(new ChangeModeFocusListener(true));
            textMonthNumberSeveralDaysPerMonth = (EditText)view.findViewById(R.id.textMonthNumber2);
            textMonthNumberSeveralDaysPerMonth.setOnFocusChangeListener(new ChangeModeFocusListener(false));

            spinnerDayOfWeek = (Spinner)view.findViewById(R.id.spinnerDayOfWeek);
            spinnerWeekNumber = (Spinner)view.findViewById(R.id.spinnerWeekNumber);

            spinnerDayOfWeek.setAdapter(dayOfWeekAdapter);
            spinnerWeekNumber.setAdapter(weekNumberAdapter);

            // Both spinners start on the first week and the first weekday.
            spinnerDayOfWeek.setSelection(0);
            spinnerWeekNumber.setSelection(0);

            // ChangeModeItemSelectedListener ignores its first callback, so the selection a
            // spinner reports when it is first laid out does not switch to weekday mode.
            spinnerWeekNumber.setOnItemSelectedListener(new ChangeModeItemSelectedListener(false));
            spinnerDayOfWeek.setOnItemSelectedListener(new ChangeModeItemSelectedListener(false));

        }
        // Runs even without a view, so the flag is always set and the containers are highlighted
        // when they exist.
        setOneDayMode(true);
    }

    @Override
    public void setDayOfMonth(int dayOfMonth) {
        // Fills the one-day field only; the mode flag is left as it is.
        textDayOfMonthOneDayPerMonth.setText(String.valueOf(dayOfMonth));
    }

    /**
     * The active container is marked through its selected state; the flag changes even when the
     * containers are absent.
     */
    private void setOneDayMode(boolean isOneDayMode) {
        this.isOneDayMode = isOneDayMode;
        if(containerOneDayPerMonth != null && containerSeveralDaysPerMonth != null) {
            containerOneDayPerMonth.setSelected(isOneDayMode);
            containerSeveralDaysPerMonth.setSelected(!isOneDayMode);
        }
    }

    @Override
    public String validate() {
        try {
            int monthNumber;
            if(isOneDayMode) {
                // Only the active mode's month field is read; text that does not parse as an
                // integer gives the must-be-a-number message.
                monthNumber = Integer.parseInt(Strings.indemnify(textMonthNumberOneDayPerMonth));
            } else {
                monthNumber = Integer.parseInt(Strings.indemnify(textMonthNumberSeveralDaysPerMonth));
            }
            // Accepted range is 1 to 9 months, so for example 12 gets the range message.
            if(monthNumber < 1 || monthNumber > 9) {
                return getResources().getString(R.string.monthNumberMustBeGreaterThan1AndLessThan10);
            }
        } catch (NumberFormatException e) {
            return  getResources().getString(R.string.valueOfMonthMustBeANumber);
        }

        // The day of month is checked only in one-day mode, against 1 to 31; shorter months are
        // handled later by clamping in calculateFirstDate.
        if(isOneDayMode) {
            try {
                int dayOfMonth = Integer.parseInt(Strings.indemnify(textDayOfMonthOneDayPerMonth));
                if (dayOfMonth < 1 || dayOfMonth > 31) {
                    return getResources().getString(R.string.selectDayBetween1And31);
                }
            } catch (NumberFormatException e) {
                return getResources().getString(R.string.valueOfDayOfMonthMustBeANumber);
            }
        }

        // Null means the input is valid.
        return null;
    }

    @Override
    public ScheduleDTO getSchedule() {
        ScheduleDTO scheduleDTO = new ScheduleDTO();
        scheduleDTO.mPeriodicityType = new PeriodicityType(PeriodicityType.Value.MONTHLY);
        if(isOneDayMode) {
            scheduleDTO.mMonthNumber = getIntFromEditText(textMonthNumberOneDayPerMonth);
            scheduleDTO.mDayNumber = getIntFromEditText(textDayOfMonthOneDayPerMonth);
            // Week number 0 marks one-day mode, which setSchedule reads back the same way.
            scheduleDTO.mWeekNumber = 0;
        } else {
            scheduleDTO.mMonthNumber = getIntFromEditText(textMonthNumberSeveralDaysPerMonth);
            // Spinner positions count from 0 while the DTO week number counts from 1, so position
            // 0 becomes week 1; setSchedule subtracts the 1 again.
            scheduleDTO.mWeekNumber = spinnerWeekNumber.getSelectedItemPosition() + 1;
            scheduleDTO.mDaysOfWeek = new ArrayList<>(1);
            // Only the selected weekday is stored, as a one-element list; mapIntToDayOfWeek turns
            // the spinner position into the DTO value.
            scheduleDTO.mDaysOfWeek.add(new DayOfWeek(mapIntToDayOfWeek(spinnerDayOfWeek.getSelectedItemPosition())));
        }
        return scheduleDTO;
    }

    @Override
    public void setSchedule(ScheduleDTO schedule) {
        if(schedule != null && schedule.mPeriodicityType != null && schedule.mPeriodicityType.mValue == PeriodicityType.Value.MONTHLY) {
            getBaseProvider().check(R.id.radioRepeatMonthly);
            // A null or 0 week number means one-day mode, matching what getSchedule writes.
            if(schedule.mWeekNumber == null || schedule.mWeekNumber == 0) {
                setOneDayMode(true);
                // The fields are null-checked because the provider may have been built without a
                // view.
                if(textMonthNumberOneDayPerMonth != null && schedule.mMonthNumber != null) {
                    textMonthNumberOneDayPerMonth.setText(String.valueOf(schedule.mMonthNumber));
                }
                if(textDayOfMonthOneDayPerMonth != null && schedule.mDayNumber != null) {
                    textDayOfMonthOneDayPerMonth.setText(String.valueOf(schedule.mDayNumber));
                }
            } else {
                setOneDayMode(false);
                // The spinners and month field are updated only when the base provider has a
                // container; otherwise only the mode flag changes.
                if(getBaseProvider().getContainer() != null) {
                    spinnerWeekNumber.setSelection(schedule.mWeekNumber - 1);
                    if (schedule.mMonthNumber != null) {
                        textMonthNumberSeveralDaysPerMonth.setText(String.valueOf(schedule.mMonthNumber));
                    }

                    if (schedule.mDaysOfWeek != null && schedule.mDaysOfWeek.size() > 0) {
                        // Only the first listed weekday is shown, since this mode holds a single
                        // weekday.
                        spinnerDayOfWeek.setSelection(mapDayOfWeekToInt(schedule.mDaysOfWeek.get(0).mValue));
                    }
                }
            }
        }
    }

    @Override
    public IVCSCalendar calculateFirstDate(IVCSCalendar now, ScheduleDTO scheduleDTO) {
        if(isOneDayMode) {
            IVCSCalendar result = new IVCSCalendar(now);
            // The wanted day is clamped to this month's length, so day 31 in a 30-day month gives
            // day 30. If that date is before today, the result moves to the next month and the day
            // is clamped again against that month's length.
            int dayOfMonth = Math.min(now.getActualMaximum(Calendar.DAY_OF_MONTH), scheduleDTO.mDayNumber);
            result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if(result.before(IVCSCalendar.today())) {
                // Day 1 serves only as an anchor while the month is advanced; the real day is set
                // right after.
                result.set(Calendar.DAY_OF_MONTH, 1);
                result.add(Calendar.MONTH, 1);
                // clamp to the length of the next month
                result.set(Calendar.DAY_OF_MONTH, Math.min(result.getActualMaximum(Calendar.DAY_OF_MONTH), scheduleDTO.mDayNumber));
            }
            return result;
        } else {
            // Turns the 1-based DTO week number into the 0-based index that
            // findParticularDayOfWeek expects.
            int weekNumber = scheduleDTO.mWeekNumber - 1;
            int dayOfWeek = mapDayOfWeekToInt(scheduleDTO.mDaysOfWeek.get(0).mValue);
            IVCSCalendar thisMonthDate = findParticularDayOfWeek(now, weekNumber, dayOfWeek);
            // This month's occurrence is used if it is still ahead. If it has passed, the same
            // week and weekday of the next month are computed from its day 1. If it equals now
            // exactly, now is returned.
            if (thisMonthDate.after(now)) {
                return thisMonthDate;
            } else if (thisMonthDate.before(now)) {
                IVCSCalendar nextMonth = new IVCSCalendar(now);

                nextMonth.set(Calendar.DAY_OF_MONTH, 1);
                nextMonth.add(Calendar.MONTH, 1);
                return findParticularDayOfWeek(nextMonth, weekNumber, dayOfWeek);

            }
            return now;

        }

    }

    /**
     * Finds the weekNumber-th occurrence, counted from 0, of a weekday in the calendar's month. It
     * moves to day 1, then sets DAY_OF_WEEK, which stays inside the week containing day 1 and may
     * land in the previous month; in that case it skips one more week before adding 7 days per
     * week index. Example: day 1 is a Wednesday and Monday is wanted, so the result lands two days
     * earlier in the previous month, the index goes from 0 to 1, and adding 7 days gives the 6th,
     * the first Monday.
     */
    public IVCSCalendar findParticularDayOfWeek(IVCSCalendar calendar, int weekNumber, int dayOfWeek) {
        Debug.log(ScheduleSelectionView.class, "findParticularDayOfWeek(" + calendar + ", weekIndex=" + weekNumber + ", dayOfWeekIndex=" + dayOfWeek + ")");
        IVCSCalendar result = new IVCSCalendar(calendar);
        result.set(Calendar.DAY_OF_MONTH, 1);
        Debug.log(ScheduleSelectionView.class, "findParticularDayOfWeek after calendar.set(Calendar.DAY_OF_MONTH, 1) " + result);

        int dayOfWeekConstant = mapDayOfWeekIndexToCalendarConstant(dayOfWeek);
        result.set(Calendar.DAY_OF_WEEK, dayOfWeekConstant);
        Debug.log(ScheduleSelectionView.class, "findParticularDayOfWeek after calendar.set(Calendar.DAY_OF_WEEK, mapDayOfWeekIndexToCalendarConstant(dayOfWeekIndex)) " + result);

        // the weekday landed in the previous month, so skip one more week
        if(result.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)) {
            weekNumber++;
        }
        Debug.log(ScheduleSelectionView.class, "findParticularDayOfWeek after month fix " + result);
        result.add(Calendar.DAY_OF_YEAR, 7 * weekNumber);
        Debug.log(ScheduleSelectionView.class, "findParticularDayOfWeek in return " + result);
        return result;
    }

    /**
     * On spinner selections, switches to targetMode, except for the first callback it receives,
     * which it counts and ignores.
     */
    private class ChangeModeItemSelectedListener implements AdapterView.OnItemSelectedListener {

        private final boolean targetMode;

        /**
         * The count is kept per listener, so each spinner skips only its own first event.
         */
        private int callCount;

        public ChangeModeItemSelectedListener(boolean targetMode) {
            this.targetMode = targetMode;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(callCount > 0) {
                setOneDayMode(targetMode);
            }
            callCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    private class ChangeModeClickListener implements View.OnClickListener{

        private final boolean targetMode;

        public ChangeModeClickListener(boolean targetMode) {
            this.targetMode = targetMode;
        }

        @Override
        public void onClick(View v) {
            setOneDayMode(targetMode);
        }
    }

    /**
     * Switches the mode when its field gains focus and, while focused, on every text change. It
     * registers itself as a TextWatcher only while its field has focus, so setText calls from
     * setSchedule or setDayOfMonth on an unfocused field do not change the mode.
     */
    private class ChangeModeFocusListener implements View.OnFocusChangeListener, TextWatcher {

        private final boolean targetMode;

        private ChangeModeFocusListener(boolean targetMode) {
            this.targetMode = targetMode;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                setOneDayMode(targetMode);
            }
            if(v instanceof EditText) {
                if(hasFocus) {
                    ((EditText) v).addTextChangedListener(this);
                } else {
                    ((EditText) v).removeTextChangedListener(this);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setOneDayMode(targetMode);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
