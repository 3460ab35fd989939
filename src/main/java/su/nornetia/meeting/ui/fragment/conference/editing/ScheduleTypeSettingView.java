/*
 * Renders the conference's repeat rule as one line of text on a multiline setting row. onSetValue
 * picks the text by periodicity type: a fixed string when there is no schedule or when it repeats
 * daily, and a sentence assembled from localized fragments for weekly and monthly schedules. The
 * two builders read the model's ScheduleDTO repeatedly and rely on base-class helpers such as
 * getStringWithSuffix, collectDayNames and joinWithAnd for their word pieces.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.Strings;

public class ScheduleTypeSettingView extends BaseTimeAndScheduleSettingView {

    public ScheduleTypeSettingView(Context context) {
        super(context, R.layout.view_conference_create_setting_multiline, R.string.repeat);
    }

    public ScheduleTypeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_conference_create_setting_multiline, R.string.repeat);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {

        ScheduleDTO schedule = model.getSchedule();

        if (schedule == null) {
            setStateText(getResources().getString(R.string.dontRepeat));
        }
        else {
            // Periodicity values other than the three listed leave the previous state text in
            // place.
            switch (schedule.mPeriodicityType.mValue) {
                case DAILY:
                    setStateText(getResources().getString(R.string.daily));
                    break;
                case WEEKLY:
                    setStateText(Strings.capitaliseFirst(buildStringForWeeklySchedule(model)));
                    break;
                case MONTHLY:
                    setStateText(Strings.capitaliseFirst(buildStringForMonthlySchedule(model)));
                    break;
            }
        }
        return PRESSABLE;
    }

    private String buildStringForWeeklySchedule(ConferenceModel model) {
        Context context = getContext();
        List<DayOfWeek> daysOfWeek = model.getSchedule().mDaysOfWeek;
        // A null week interval or one of 1 or below counts as every week, and no number appears in
        // the text; only values above 1 put the number into the sentence.
        if (model.getSchedule().mWeekNumber == null || model.getSchedule().mWeekNumber <= 1) {
            if (isAllWeekDaysSelected(model.getSchedule())) {
                return getResources().getString(R.string.everyday);
            }
            else {
                // The first selected day decides the suffix of the leading word, so the day list
                // must be non-empty here, as get(0) throws on an empty list.
                String daysOfWeekText = getStringWithSuffix("every", getDayOfWeekGenderSuffix(daysOfWeek.get(0).mValue));
                String namesOfDaysOfWeek = joinWithAnd(collectDayNames(daysOfWeek));
                // The result keeps a trailing space after the joined day names.
                return String.format("%s %s ", daysOfWeekText, namesOfDaysOfWeek);
            }
        }
        else {
            String namesOfDaysOfWeek;
            if (isAllWeekDaysSelected(model.getSchedule())) {
                namesOfDaysOfWeek = getResources().getString(R.string.everyday).toLowerCase();
            }
            else {
                namesOfDaysOfWeek = context.getString(R.string.on) + " " + joinWithAnd(collectDayNames(daysOfWeek));
            }
            // For mWeekNumber 3 this gives every_female, then 3 joined directly to
            // th_female_accusative, then the week word and the day part, separated by spaces.
            return String.format("%s %d%s %s %s",
                    context.getString(R.string.every_female),
                    model.getSchedule().mWeekNumber,
                    context.getString(R.string.th_female_accusative),
                    context.getString(R.string.week),
                    namesOfDaysOfWeek);
        }
    }

    private String buildStringForMonthlySchedule(ConferenceModel model) {
        Context context = getContext();
        StringBuilder scheduleText = new StringBuilder();
        // An empty or null day list means a day-of-month rule; otherwise the rule is built from
        // mWeekNumber and a weekday.
        if (model.getSchedule().mDaysOfWeek == null || model.getSchedule().mDaysOfWeek.size() <= 0) {
            // For mDayNumber 15 this starts with every_male, then 15 joined directly to th_male,
            // then a space.
            scheduleText.append(String.format("%s %d%s ", context.getString(R.string.every_male), model.getSchedule().mDayNumber , context.getString(R.string.th_male)));
            if (model.getSchedule().mMonthNumber == null || model.getSchedule().mMonthNumber <= 1) {
                scheduleText.append(context.getString(R.string.dayOfMonth));
                scheduleText.append(" ");
            }
            else {
                // With mMonthNumber 2 the tail becomes day, ofEvery_male, 2 joined to
                // th_male_accusative, then month, each followed by a space.
                scheduleText.append(String.format("%s %s %d%s %s ", context.getString(R.string.day), context.getString(R.string.ofEvery_male),model.getSchedule().mMonthNumber, context.getString(R.string.th_male_accusative), context.getString(R.string.month)));
            }
        }
        else {
            // Only the first listed weekday is used, even when more are present.
            DayOfWeek day = model.getSchedule().mDaysOfWeek.get(0);
            String weekGenderSuffix = getDayOfWeekGenderSuffix(day.mValue);
            scheduleText.append(getStringWithSuffix("every", weekGenderSuffix));
            scheduleText.append(" ");
            scheduleText.append(model.getSchedule().mWeekNumber);
            // The suffix passed here is the day's gender suffix with _every appended, unlike the
            // plain suffix used for the leading word.
            scheduleText.append(getStringWithSuffix("th", weekGenderSuffix + "_every"));
            scheduleText.append(" ");
            String dayNameResourceName = getDayOfWeekResourceName(day) + "_accusative";
            // getIdentifier looks up the accusative day name by name at runtime and returns 0 when
            // no such string exists, which makes the following getString throw, so each day
            // resource name needs an _accusative counterpart.
            int identifier = getResources().getIdentifier(dayNameResourceName, "string", getContext().getPackageName());
            scheduleText.append(getResources().getString(identifier).toLowerCase());
            scheduleText.append(" ");
            scheduleText.append(context.getString(R.string.ofEvery_male));
            scheduleText.append(" ");
            // A null month interval or one of 1 omits the number, leaving just of every month.
            if (model.getSchedule().mMonthNumber != null && model.getSchedule().mMonthNumber > 1) {
                scheduleText.append(String.format("%d%s ", model.getSchedule().mMonthNumber, context.getString(R.string.th_male_accusative)));
            }
            scheduleText.append(context.getString(R.string.month));
            scheduleText.append(" ");
        }
        return Strings.capitaliseFirst(scheduleText.toString());
    }
}
