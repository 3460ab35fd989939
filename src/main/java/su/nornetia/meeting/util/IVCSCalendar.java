/*
 * GregorianCalendar with helpers for day arithmetic and for conversion to and from SOAP date
 * strings through Utils. A device-to-server clock offset is held in a static field. shift and
 * strip change this instance and return it for chaining, while copy, startOfDay and endOfADay
 * return new instances. The set override changes how assigning the day of month to 1 behaves for
 * every caller.
 */
package su.nornetia.meeting.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import su.nornetia.meeting.soap.Utils;

public class IVCSCalendar extends GregorianCalendar {

    /**
     * Fields copied by the copy constructor; the date is carried by YEAR and DAY_OF_YEAR, and
     * MONTH is not in the list.
     */
    private static int[] valuesToCopy = new int[]{
            YEAR,
            DAY_OF_YEAR,
            HOUR,
            HOUR_OF_DAY,
            MINUTE,
            SECOND,
            MILLISECOND};

    /**
     * Milliseconds that serverTime subtracts from the device clock; example: 2000 gives a time two
     * seconds behind now.
     */
    private static int serverTimeDelta;

    public static void setServerTimeDelta(int value) {
        serverTimeDelta = value;
    }

    private IVCSCalendar(int year, int month, int date) {
        super(year, month, date);
    }

    public IVCSCalendar() {
        super();
    }

    public IVCSCalendar(Calendar calendar) {
        super();
        for (int valueToCopy : valuesToCopy) set(valueToCopy, calendar.get(valueToCopy));
        setFirstDayOfWeek(calendar.getFirstDayOfWeek());
        setTimeZone(calendar.getTimeZone());
    }

    public static IVCSCalendar unixEraStart() {
        IVCSCalendar today = new IVCSCalendar(1970, 0, 0);
        today.setFirstDayOfWeek(MONDAY);
        return today;
    }

    public static IVCSCalendar now() {
        return new IVCSCalendar();
    }

    public static IVCSCalendar today() {
        // Enters strip at HOUR_OF_DAY, so hour, minute, second and millisecond become zero and the
        // date is kept.
        return now().strip(HOUR_OF_DAY);
    }

    public static IVCSCalendar serverTime() {
        return now().shift(MILLISECOND, -serverTimeDelta);
    }

    public static IVCSCalendar fromSoapTime(String soapTime) {
        Date date = Utils.convertStringToDate(soapTime);
        IVCSCalendar calendar = new IVCSCalendar();
        calendar.setTimeInMillis(date.getTime());
        return calendar;
    }

    public boolean isToday() {
        IVCSCalendar today = now();
        return get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
    }

    public int getDaysAfterToday() {
        long diff = getTimeInMillis() - today().getTimeInMillis();
        // Whole days, truncated toward zero: tomorrow at 10:00 is 34 hours ahead and gives 1;
        // yesterday at 10:00 is -14 hours and gives 0.
        return (int) (diff / 86400000L);
    }

    public String toSoapString() {
        return Utils.convertDateToString(this);
    }

    @Override
    public String toString() {
        return toSoapString();
    }

    public IVCSCalendar shift(int field, int amount) {
        add(field, amount);
        return this;
    }

    public IVCSCalendar copy() {
        return new IVCSCalendar(this);
    }

    @Override
    public void set(int field, int value) {
        // Setting the day of month to 1 is skipped when it already is 1; any other field or value
        // goes through.
        if (field == DAY_OF_MONTH && value == 1) if (get(DAY_OF_MONTH) == 1) return;
        super.set(field, value);
    }

    // Zeroes the given field and all smaller ones; other fields are left as is
    public IVCSCalendar strip(int field) {
        // Cases have no break, so entering at a field also runs every case below it. A field with
        // no case, such as HOUR or MONTH, changes nothing.
        switch (field) {
            case YEAR:
                set(YEAR, 0);
            case DAY_OF_YEAR:
                set(DAY_OF_YEAR, 0);
            case HOUR_OF_DAY:
                set(HOUR_OF_DAY, 0);
            case MINUTE:
                set(MINUTE, 0);
            case SECOND:
                set(SECOND, 0);
            case MILLISECOND:
                set(MILLISECOND, 0);
        }
        return this;
    }

    /**
     * Days after unixEraStart() (31 Dec 1969), so that unixEraStart() shifted by the result is this
     * day: the day of year plus the length of each year from 1970 to the year before. Example: 2 Jan
     * 1971 gives 2 + 365 = 367. Years at or before 1970 return the plain day of year.
     */
    public int getDaysSinceUnixEraStart() {
        int calendarYear = get(Calendar.YEAR);
        int calendarDayOfYear = get(Calendar.DAY_OF_YEAR);
        while (calendarYear > 1970) {
            calendarDayOfYear += isLeapYear(calendarYear - 1) ? 366 : 365;
            calendarYear--;
        }
        return calendarDayOfYear;
    }

    public boolean equalsOrAfter(IVCSCalendar anotherCalendar) {
        // Calendar.equals also compares settings such as the time zone, besides the instant.
        return equals(anotherCalendar) || after(anotherCalendar);
    }

    public boolean equalsOrBefore(IVCSCalendar anotherCalendar) {
        return equals(anotherCalendar) || before(anotherCalendar);
    }

    public boolean betweenInclusive(IVCSCalendar startPoint, IVCSCalendar endPoint) {
        return equalsOrAfter(startPoint) && equalsOrBefore(endPoint);
    }

    public IVCSCalendar endOfADay() {
        IVCSCalendar endOfADay = copy();
        endOfADay.set(Calendar.HOUR_OF_DAY, 23);
        endOfADay.set(Calendar.MINUTE, 59);
        endOfADay.set(Calendar.SECOND, 59);
        // Milliseconds are set to zero, so the result is 23:59:59.000.
        endOfADay.set(Calendar.MILLISECOND, 0);
        return endOfADay;
    }

    public IVCSCalendar startOfDay() {
        IVCSCalendar endOfADay = copy();
        endOfADay.set(Calendar.HOUR_OF_DAY, 0);
        endOfADay.set(Calendar.MINUTE, 0);
        endOfADay.set(Calendar.SECOND, 0);
        endOfADay.set(Calendar.MILLISECOND, 0);
        return endOfADay;
    }

    /**
     * Maps Calendar's day constants to a Monday-first index from 0 to 6; Sunday and any unknown
     * value give 6.
     */
    public static int correctDayOfWeekIndex(int dayOfWeek) {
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
            default:
            case SUNDAY:
                return 6;
        }
    }
}
