/*
 * Base for one repeat option inside a ScheduleProvidersSet. Each provider listens to its own radio
 * button: checking it tells the set to make this provider current and shows the provider's
 * optional settings panel, while unchecking hides that panel. The change is animated with a
 * transition on API 19 and later and with an alpha fade before that. Subclasses supply the
 * schedule DTO, its validation and the first-occurrence calculation. Static helpers convert
 * between three day-of-week forms: a Monday-first index from 0 to 6, DayOfWeek.Value and Calendar
 * constants.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Calendar;

import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Strings;

abstract class ScheduleProvider implements CompoundButton.OnCheckedChangeListener {
    private final ScheduleProvidersSet baseProvider;
    private View                       container;

    protected ScheduleProvider(ScheduleProvidersSet baseProvider) {
        this.baseProvider = baseProvider;
    }

    /**
     * The panel starts hidden; below API 19 its alpha is also set to 0 so the first fade-in starts
     * from transparent.
     */
    protected ScheduleProvider(ScheduleProvidersSet baseProvider, View container) {
        this.baseProvider = baseProvider;
        this.container = container;

        if (container != null) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                container.setAlpha(0);
            }
            container.setVisibility(View.GONE);
        }
    }

    public abstract void setSchedule(ScheduleDTO value);

    public abstract ScheduleDTO getSchedule();

    public ScheduleProvidersSet getBaseProvider() {
        return baseProvider;
    }

    public abstract String validate();

    public abstract IVCSCalendar calculateFirstDate(IVCSCalendar from, ScheduleDTO schedule);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Passing true makes the set check its buttons directly and take this provider as
            // current, instead of going through the radio group.
            baseProvider.check(buttonView.getId(), true);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AutoTransition transition = new AutoTransition();
                transition.setDuration(200);
                // The transition starts on the set's shared container, so one panel showing and
                // another hiding animate as a single change.
                TransitionManager.beginDelayedTransition(baseProvider.getContainer(), transition);
            }
        }

        if (container != null) {
            container.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below API 19 the fade runs from the start alpha to the target: checking goes
                // from 0 to 1 and unchecking from 1 to 0.
                container.setAlpha(isChecked ? 0 : 1);
                container.animate().setDuration(200).alpha(isChecked ? 1 : 0);
            }
        }
    }

    /**
     * Both return null for a provider without a panel, as in a view-free set.
     */
    public Resources getResources() {
        return container != null ? container.getResources() : null;
    }

    public Context getContext() {
        return container != null ? container.getContext() : null;
    }

    /**
     * Index 0 is Monday and 6 is Sunday; any other index throws.
     */
    protected static DayOfWeek.Value mapIntToDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return DayOfWeek.Value.MONDAY;
            case 1:
                return DayOfWeek.Value.TUESDAY;
            case 2:
                return DayOfWeek.Value.WEDNESDAY;
            case 3:
                return DayOfWeek.Value.THURSDAY;
            case 4:
                return DayOfWeek.Value.FRIDAY;
            case 5:
                return DayOfWeek.Value.SATURDAY;
            case 6:
                return DayOfWeek.Value.SUNDAY;
        }
        throw new RuntimeException("Should not reach here");
    }

    /**
     * Inverse of the index mapping: MONDAY gives 0 and SUNDAY gives 6.
     */
    protected static int mapDayOfWeekToInt(DayOfWeek.Value dayOfWeek) {
        switch (dayOfWeek) {
            case MONDAY:
                return 0;
            case TUESDAY:
                return 1;
            case WEDNESDAY:
                return 2;
            case THURSDAY:
                return 3;
            case FRIDAY:
                return 4;
            case SATURDAY:
                return 5;
            case SUNDAY:
                return 6;
        }
        throw new RuntimeException("Should not reach here");
    }

    protected Integer getIntFromEditText(EditText et) {
        try {
            // Returns null instead of throwing when the text is not an integer, for example when
            // the field is empty.
            return Integer.parseInt(Strings.indemnify(et));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Calendar constants map to the Monday-first index; Calendar.SUNDAY and any value outside
     * Monday–Saturday give 6.
     */
    protected int mapDayOfWeekToInt(int calDayOfWeek) {
        switch (calDayOfWeek) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            default:
                return 6;
        }
    }

    /**
     * Inverse of the Calendar mapping: Calendar.WEDNESDAY gives 2, and 2 gives back WEDNESDAY; any
     * index other than 0–5 yields SUNDAY.
     */
    protected static int mapDayOfWeekIndexToCalendarConstant(int dayOfWeek) {
        switch (dayOfWeek) {
            case 0:
                return Calendar.MONDAY;
            case 1:
                return Calendar.TUESDAY;
            case 2:
                return Calendar.WEDNESDAY;
            case 3:
                return Calendar.THURSDAY;
            case 4:
                return Calendar.FRIDAY;
            case 5:
                return Calendar.SATURDAY;
        }

        return Calendar.SUNDAY;
    }

    /**
     * The set calls this on every provider; the base version ignores the day.
     */
    public void setDayOfMonth(int day) {
        // do nothing by default
    }
}
