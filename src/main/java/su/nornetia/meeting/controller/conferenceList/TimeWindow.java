package su.nornetia.meeting.controller.conferenceList;

import java.util.Calendar;

import su.nornetia.meeting.util.IVCSCalendar;

/**
 * Временной отрезко для ConferenceListControllerImpl
 */
class TimeWindow {
    /**
     * The constructor stores the given calendars as they are, while the setters store copies.
     * Getters return the stored objects, so changing a returned calendar changes the window.
     */
    IVCSCalendar startTime;
    IVCSCalendar endTime;

    TimeWindow(IVCSCalendar startTime, IVCSCalendar endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setStartTime(IVCSCalendar startTime) {
        this.startTime = startTime.copy();
    }

    public void setEndTime(IVCSCalendar endTime) {
        this.endTime = endTime.copy();
    }

    public IVCSCalendar getStartTime() {
        return startTime;
    }

    public IVCSCalendar getEndTime() {
        return endTime;
    }

    /**
     * Принимают локальное время
     *
     * @return является ли текущее окно внутри reference, может равняцца
     */
    public boolean isInsideOf(TimeWindow reference) {
        // Inclusive at both ends, so equal windows count as inside.
        return startTime.equalsOrAfter(reference.getStartTime()) &&
               endTime.equalsOrBefore(reference.getEndTime());
    }

    /**
     * Принимают локальное время
     *
     * @return True, если начало или конец reference попадает в текущее окно
     */
    public boolean isIntersectsWith(TimeWindow reference) {
        // Only tests whether an endpoint of reference falls in this window. A reference covering
        // it wholly, e.g. this day 2–3 and reference day 1–5, gives false.
        return reference.getStartTime().betweenInclusive(startTime, endTime) ||
               reference.getEndTime().betweenInclusive(startTime, endTime);
    }

    /**
     * @return признак того, что текущее окно содержит в себе checkTime
     */
    public boolean isContains(IVCSCalendar checkTime) {
        // Half-open: start included, end excluded.
        return (checkTime.equals(startTime) || checkTime.after(startTime)) && checkTime.before(endTime);
    }

    /**
     * Возращяет возможное значение от первого или второго просто по весу
     * если t1 < t2, то результат t1, иначе t2
     */
    private IVCSCalendar min(IVCSCalendar t1, IVCSCalendar t2) {
        return t1.before(t2) ? t1 : t2;
    }

    /**
     * Возращяет возможное значение от первого или второго просто по весу
     * если t1 > t2, то результат t1, иначе t2
     */
    private IVCSCalendar max(IVCSCalendar t1, IVCSCalendar t2) {
        return t1.after(t2) ? t1 : t2;
    }

    /** Возращает точку, lookupDaysCount суток предшествующую startTime */
    private IVCSCalendar getPastBorder(int lookupDaysCount) {
        // Keeps the time of day of startTime.
        return startTime.copy().shift(Calendar.DAY_OF_YEAR, -lookupDaysCount);
    }

    /**
     * Возращает точку, lookupDaysCount суток после начала дня endTime
     * @param lookupDaysCount кол-во дней для обогащения
     */
    private IVCSCalendar getFutureBorder(int lookupDaysCount) {
        // Counted from midnight of endTime's day, e.g. end day D 23:00 with 1 gives day D+1 00:00.
        return endTime.copy().strip(Calendar.HOUR_OF_DAY).shift(Calendar.DAY_OF_YEAR,
                lookupDaysCount);
    }

    /** Возращает новое окно, увеличенное во все стороны на lookupDaysCount */
    public TimeWindow enlarge(int lookupDaysCount) {
        return new TimeWindow(getPastBorder(lookupDaysCount), getFutureBorder(lookupDaysCount));
    }

    /** Возвращает полную копию текущего интервала */
    public TimeWindow copy() {
        return new TimeWindow(startTime.copy(), endTime.copy());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeWindow that = (TimeWindow) o;

        if (!endTime.equals(that.endTime)) return false;
        if (!startTime.equals(that.startTime)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = startTime.hashCode();
        result = 31 * result + endTime.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return startTime + " - " + endTime;
    }
}
