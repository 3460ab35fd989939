/*
 * Holds the loaded sessions grouped by day. A map gives lookup by day-start time and a parallel
 * sorted list of those times gives chronological order. Each Day keeps its sessions sorted by
 * start time and unique by session id. addDay and removeDay must be the only way to change days,
 * so that the map and the list stay in step.
 */
package su.nornetia.meeting.controller.conferenceList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import su.nornetia.meeting.util.IVCSCalendar;

public class ConferenceListModel {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Lookup by day-start key; the TreeMap orders keys by IVCSCalendar's own comparison.
     */
    private Map<IVCSCalendar, Day> daysMap = new TreeMap<IVCSCalendar, Day>();
    /**
     * The same keys kept sorted in time order; it backs getDayTimes and createDaysList.
     */
    private List<IVCSCalendar> daysList = new ArrayList<IVCSCalendar>();

    public static class Day {
        private ArrayList<SessionWrapper> sessions = new ArrayList<SessionWrapper>();
        private final IVCSCalendar time;

        Day(IVCSCalendar time) {
            this.time = time;
        }

        public List<SessionWrapper> getSessions() {
            return sessions;
        }

        public int getSessionsCount() {
            return sessions.size();
        }

        /** Время начала дня (00:00:00.000) */
        public IVCSCalendar getTime() {
            return time.copy();
        }

        boolean addSession(SessionWrapper session) {
            // Remove then add replaces a session with an equal id. A session reloaded with a new
            // start is moved to its new sorted place and reported as not new.
            boolean isNew = !sessions.remove(session);
            sessions.add(session);
            Collections.sort(sessions);
            return isNew;
        }

        public boolean isEmpty() {
            return sessions.isEmpty();
        }

        @Override
        public int hashCode() {
            return time.hashCode() * 1379731;
        }

        @Override
        public String toString() {
            // SimpleDateFormat is not thread-safe, so formatting locks on the shared instance.
            synchronized (DATE_FORMAT) {
                return "Day " + DATE_FORMAT.format(time.getTime());
            }
        }
    }

    public void addDay(Day day) {
        IVCSCalendar cal = day.getTime();
        daysMap.put(cal, day);
        daysList.add(cal);
        // Re-sorting keeps daysList in time order whatever order days are added in.
        Collections.sort(daysList);
    }

    public List<IVCSCalendar> getDayTimes() {
        return Collections.unmodifiableList(daysList);
    }

    public Day findDay(IVCSCalendar time) {
        return daysMap.get(time);
    }

    public Day removeDay(IVCSCalendar time) {
        Day rv = findDay(time);
        daysMap.remove(time);
        // Both structures are updated; a missing day makes both removals no-ops and returns null.
        daysList.remove(time);
        return rv;
    }

    /**
     * генерирует и возвращает список ненулевых день, упорядоченный по временам
     * подготовлено для использования с ListView
     *
     * Имеет смысл для многократного использования в рамках одного активити(фрагмента) выделить список и
     * синхронизировать его с данными модели.
     *
     * @return список дней
     */
    public List<Day> createDaysList() {
        List<Day> list = new ArrayList<Day>(daysList.size());

        for (IVCSCalendar at : daysList) {
            Day d = findDay(at);
            // Days that are missing or have no sessions are left out.
            if (d != null && !d.isEmpty()) {
                list.add(d);
            }
        }

        return list;
    }

    public boolean isEmpty() {
        // Counts days, not sessions, so a model holding only empty days is not empty.
        return daysList.isEmpty();
    }
}
