/*
 * A settings row that renders the conference start time, repeat pattern and duration as one
 * sentence. onSetValue picks a builder by schedule presence and periodicity type (daily, weekly or
 * monthly). Each builder appends words to the shared StringBuilder, and buildDuration then adds
 * the duration for any set start date. The result is case-normalised before display.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.newMobileApp.dto.DayOfWeek;

/**
 * UIView для выбора "Время"
 */
class TimeSettingView extends BaseTimeAndScheduleSettingView {

    public TimeSettingView(Context context, int defStyleAttr) {
        super(context, defStyleAttr, R.string.time);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        StringBuilder timeString = new StringBuilder();

        // With no start date, only the "not set" text is shown, and no schedule or duration is
        // added.
        if (model.getStartDate() == null) {
            timeString.append(getResources().getString(R.string.notSet));
        } else {
            Context context = getContext();
            final Calendar dateStartFull = Utils.convertStringToCalendar(model.getStartDate());

            if (model.getSchedule() == null) {
                buildStringForNonPeriodical(context, dateStartFull, timeString);
            } else {
                // A periodicity value other than DAILY, WEEKLY or MONTHLY appends nothing here,
                // leaving just the duration.
                switch (model.getSchedule().mPeriodicityType.mValue) {
                    case DAILY:
                        buildStringForDailySchedule(context, dateStartFull, timeString);
                        break;
                    case WEEKLY:
                        buildStringForWeeklySchedule(model, context, dateStartFull, timeString);
                        break;
                    case MONTHLY:
                        buildStringForMonthlySchedule(model, context, dateStartFull, timeString);
                        break;
                }
            }

            buildDuration(model, timeString);
        }

        // Upper-cases the first character and lower-cases the rest. For example, "Tomorrow At
        // 10:00, Duration 01:30" becomes "Tomorrow at 10:00, duration 01:30".
        timeString.setCharAt(0, Character.toUpperCase(timeString.charAt(0)));
        final String t = timeString.toString();

        setStateText(t.substring(0, 1) + t.substring(1).toLowerCase());
        // The row is always reported as pressable, whether or not a date is set.
        return PRESSABLE;
    }

    /**
     * The duration is in milliseconds. For example, 5,400,000 ms gives 1 hour and 90 % 60 = 30
     * minutes, so the text is ", <duration> 01:30". Hours are not wrapped at 24, so 26 hours
     * prints as 26.
     */
    private void buildDuration(ConferenceModel model, StringBuilder timeString) {
        final long hours = model.getDuration() / (60 * 60 * 1000);
        final long minutes = model.getDuration() / (60 * 1000) % 60;

        timeString.append(String.format(", %s %02d:%02d", getResources().getString(R.string.duration), hours, minutes));
    }

    /**
     * A one-off meeting reads as the relative date (as produced by
     * convertDateToStringWithRelatives), "at", and the time.
     */
    private void buildStringForNonPeriodical(Context context, Calendar dateStartFull, StringBuilder timeString) {
        final String dateStr = Utils.convertDateToStringWithRelatives(context, dateStartFull);
        final String time = Utils.formatTimeFromCalendar(context, dateStartFull);
        timeString.append(String.format("%s %s %s", dateStr, getResources().getString(R.string.at), time));
    }

    private void buildStringForDailySchedule(Context context, Calendar dateStartFull, StringBuilder timeString) {
        final String time = Utils.formatTimeFromCalendar(context, dateStartFull);
        final String date = Utils.formatDateFromCalendar(context, dateStartFull);
        timeString.append(String.format("%s %s %s %s %s", getResources().getString(R.string.everyday), getResources().getString(R.string.at), time, getResources().getString(R.string.starting), date));
    }

    /**
     * <li>Если интервал больше одной недели: "каждую N-ю неделю" с перечнем дней недели или "ежедневно".
     * <li>Если выбраны все дни недели: "ежедневно".
     * <li>Иначе: "каждый/каждую" и перечень дней недели.
     *
     * @param model модель конференции с расписанием
     * @param context контекст приложения
     * @param dateStartFull дата/время начала на которое указывает расписание
     * @param timeString результат
     */
    private void buildStringForWeeklySchedule(ConferenceModel model, Context context, Calendar dateStartFull, StringBuilder timeString) {
        final List<DayOfWeek> daysOfWeek = model.getSchedule().mDaysOfWeek;

        // A weekly schedule must list at least one day; an empty or null list throws
        // IllegalArgumentException.
        if (daysOfWeek == null || daysOfWeek.size() <= 0)
            throw new IllegalArgumentException("No days of week in weekly schedule");

        if (getResources() == null)
            return;

        // A week number that is null or at most 1 means every week. Otherwise the text names the
        // interval, such as "every 2nd week on Monday and Friday".
        if (model.getSchedule().mWeekNumber == null || model.getSchedule().mWeekNumber <= 1) {
            if (isAllWeekDaysSelected(model.getSchedule())) {
                timeString.append(getResources().getString(R.string.everyday).toLowerCase());
                timeString.append(" ");
            } else {
                DayOfWeek dayOfWeek = daysOfWeek.get(0);
                // The grammatical form of "every" follows the gender suffix of the first listed
                // day only.
                final String gender = getStringWithSuffix("every", getDayOfWeekGenderSuffix(dayOfWeek.mValue));
                final String daysOfWeekString = joinWithAnd(collectDayNames(daysOfWeek));

                timeString.append(String.format("%s %s ", gender, daysOfWeekString));
            }
        } else {
            String daysOfWeekString;
            // When all week days are chosen, the everyday word replaces the list of days, even for
            // an interval of several weeks.
            if (isAllWeekDaysSelected(model.getSchedule())) {
                daysOfWeekString = getResources().getString(R.string.everyday).toLowerCase();
            } else {
                daysOfWeekString = context.getString(R.string.on) + " " + joinWithAnd(collectDayNames(daysOfWeek));
            }

            timeString.append(String.format("%s %d%s %s %s ", context.getString(R.string.every_female), model.getSchedule().mWeekNumber, context.getString(R.string.th_female_accusative), context.getString(R.string.week), daysOfWeekString));
        }

        final String time = Utils.formatTimeFromCalendar(context, dateStartFull);
        final String date = Utils.formatDateFromCalendar(context, dateStartFull);
        timeString.append(String.format("%s %s, %s %s", context.getString(R.string.at), time, getResources().getString(R.string.starting), date));
    }

    private void buildStringForMonthlySchedule(ConferenceModel model, Context context, Calendar dateStartFull, StringBuilder timeString) {
        // Two monthly forms exist. With days of week it reads "every N-th <day> of every [M-th]
        // month", using mWeekNumber as N. Otherwise it reads "every D-th day of the month" from
        // mDayNumber.
        if (model.getSchedule().mDaysOfWeek != null && model.getSchedule().mDaysOfWeek.size() > 0) {
            final DayOfWeek dayOfWeek = model.getSchedule().mDaysOfWeek.get(0);
            final String dayOfWeekGenderSuffix = getDayOfWeekGenderSuffix(dayOfWeek.mValue);
            timeString.append(getStringWithSuffix("every", dayOfWeekGenderSuffix));
            timeString.append(" ");
            timeString.append(model.getSchedule().mWeekNumber);
            timeString.append(getStringWithSuffix("th", dayOfWeekGenderSuffix + "_every"));
            timeString.append(" ");
            final String resourceName = getDayOfWeekResourceName(dayOfWeek) + "_accusative";

            // The accusative day name is looked up by a resource name built at runtime. That
            // string resource must exist, since getIdentifier returns 0 for an unknown name and
            // getString then throws.
            final int extraDaysOfWeekResourceId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            timeString.append(getResources().getString(extraDaysOfWeekResourceId).toLowerCase());
            timeString.append(" ");
            timeString.append(context.getString(R.string.ofEvery_male));
            timeString.append(" ");

            // The month interval is written out only when it is greater than 1. Null or 1 means
            // every month.
            if (model.getSchedule().mMonthNumber != null && model.getSchedule().mMonthNumber > 1)
                timeString.append(String.format("%d%s ", model.getSchedule().mMonthNumber, context.getString(R.string.th_male_accusative)));

            timeString.append(context.getString(R.string.month));
            timeString.append(" ");
        } else {
            timeString.append(String.format("%s %d%s ", context.getString(R.string.every_male), model.getSchedule().mDayNumber, context.getString(R.string.th_male)));
            if (model.getSchedule().mMonthNumber != null && model.getSchedule().mMonthNumber > 1) {
                timeString.append(String.format("%s %s %d%s %s ", context.getString(R.string.day), context.getString(R.string.ofEvery_male), model.getSchedule().mMonthNumber, context.getString(R.string.th_male_accusative), context.getString(R.string.month)));
            } else {
                timeString.append(context.getString(R.string.dayOfMonth));
                timeString.append(" ");
            }
        }

        final String time = Utils.formatTimeFromCalendar(context, dateStartFull);
        final String date = Utils.formatDateFromCalendar(context, dateStartFull);
        timeString.append(String.format("%s %s %s %s", context.getString(R.string.at), time, getResources().getString(R.string.starting), date));
    }
}
