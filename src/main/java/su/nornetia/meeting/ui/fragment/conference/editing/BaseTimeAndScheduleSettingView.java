/*
 * Turns a schedule's days of week into localized text for subclasses to show.
 * getDayOfWeekResourceName maps a day to a lowercase resource name, collectDayNames resolves those
 * names to string resources at runtime, and joinWithAnd combines the results into one phrase.
 * getStringWithSuffix and getDayOfWeekGenderSuffix together select a gender-specific variant of a
 * string resource for a given day.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import java.util.List;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;

/**
 * Base view for time and schedule settings of conference editing fragments, with helpers to present
 * days of week to the user.
 */
public abstract class BaseTimeAndScheduleSettingView extends ConferenceSettingView {


    public BaseTimeAndScheduleSettingView(Context context, int defStyleAttr, int defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
    }

    public BaseTimeAndScheduleSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null list counts as not all selected, and repeated entries count toward the seven.
     */
    protected boolean isAllWeekDaysSelected(ScheduleDTO model) {
        return model.mDaysOfWeek != null && model.mDaysOfWeek.size() >= 7;
    }


    protected String[] collectDayNames(List<DayOfWeek> daysOfWeek) {
        String[] dayNames = new String[daysOfWeek.size()];
        for (int i = 0; i < daysOfWeek.size(); ++i) {
            String dayResourceName = getDayOfWeekResourceName(daysOfWeek.get(i));
            // The identifier is looked up by name at runtime, so every day needs a string resource
            // named after it; an unknown name yields 0, and getString then throws
            // Resources.NotFoundException.
            int resId = getResources().getIdentifier(dayResourceName, "string", getContext().getPackageName());
            dayNames[i] = getResources().getString(resId).toLowerCase();
        }
        return dayNames;
    }

    protected String getDayOfWeekResourceName(DayOfWeek dayOfWeek) {
        // Locale.ROOT keeps the resource name the same whatever the device locale is.
        return dayOfWeek.mValue.name().toLowerCase(Locale.ROOT);
    }

    protected String joinWithAnd(String[] dayNames) {
        Resources resources = getResources();
        String andString = resources.getString(R.string.and);
        // For example, ["monday", "tuesday", "friday"] becomes "monday, tuesday and friday", with
        // the localized "and"; a single name is returned unchanged.
        switch (dayNames.length) {
            case 0:
                return "";
            default:
                StringBuilder result = new StringBuilder();
                result.append(dayNames[0]);
                for (int i = 1; i < dayNames.length; ++i) {
                    if (i == dayNames.length - 1) {
                        result.append(" ");
                        result.append(andString);
                        result.append(" ");
                    } else {
                        result.append(", ");
                    }
                    result.append(dayNames[i]);
                }
                return result.toString();
        }
    }

    /**
     * For example, key "key" with suffix "male" resolves the string resource named "key_male".
     */
    protected String getStringWithSuffix(String key, String suffix) {
        String fullResourceName = key + "_" + suffix;
        final int result = getResources().getIdentifier(fullResourceName, "string", getContext().getPackageName());
        return getContext().getString(result);
    }

    protected String getDayOfWeekGenderSuffix(DayOfWeek.Value dayOfWeekName) {
        // Returns the grammatical gender suffix that getStringWithSuffix expects for the day; any
        // other value throws.
        switch (dayOfWeekName) {
            case SUNDAY:
                return "neuter";
            case MONDAY:
            case THURSDAY:
            case TUESDAY:
                return "male";
            case FRIDAY:
            case SATURDAY:
            case WEDNESDAY:
                return "female";
            default:
                throw new RuntimeException("Should not reach here");
        }
    }
}
