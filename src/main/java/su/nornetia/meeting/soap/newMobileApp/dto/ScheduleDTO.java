/*
 * Holds the recurrence settings of a conference session (the periodicity, the weekdays, and the
 * day, week and month numbers) and converts them to and from a SoapObject. Each set field becomes
 * one flat property, with weekdays repeated as several daysOfWeek entries. Loading reads the
 * properties back by name, passing enum text through PeriodicityType and DayOfWeek.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Параметры расписания
 */
public class ScheduleDTO extends IvcsDTO {

    /**
     * Тип периодичности проведения сессии
     */
    public PeriodicityType mPeriodicityType;

    /**
     * Дни недели проведения сессии
     */
    public List<DayOfWeek> mDaysOfWeek = new ArrayList<>();

    /**
     * Номер дня проведения сессии
     */
    public Integer mDayNumber;

    /**
     * Номер недели проведения сессии
     */
    public Integer mWeekNumber;

    /**
     * Номер месяца проведения сессии
     */
    public Integer mMonthNumber;

    public ScheduleDTO() {
        super();
    }

    /**
     * The list is stored as given, not copied, and it must not be null, since saveToSoapObject
     * iterates over it.
     */
    public ScheduleDTO(
            PeriodicityType periodicityType,
            List<DayOfWeek> daysOfWeek,
            Integer dayNumber,
            Integer weekNumber,
            Integer monthNumber
            ) {
        mPeriodicityType = periodicityType;
        mDaysOfWeek = daysOfWeek;
        mDayNumber = dayNumber;
        mWeekNumber = weekNumber;
        mMonthNumber = monthNumber;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mPeriodicityType != null) {
            soapObject.addProperty("periodicityType", mPeriodicityType.saveToString());
        }

        // One daysOfWeek property is added per non-null entry, so MONDAY and FRIDAY produce two
        // properties with the same name; null entries are skipped.
        for (DayOfWeek dayOfWeek : mDaysOfWeek) {
            if (dayOfWeek != null) {
                soapObject.addProperty("daysOfWeek", dayOfWeek.saveToString());
            }
        }

        if (mDayNumber != null) {
            // Numbers are added as Integer objects, and null fields are left out rather than sent
            // empty.
            soapObject.addProperty("dayNumber", mDayNumber);
        }

        if (mWeekNumber != null) {
            soapObject.addProperty("weekNumber", mWeekNumber);
        }

        if (mMonthNumber != null) {
            soapObject.addProperty("monthNumber", mMonthNumber);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo propertyInfo = new PropertyInfo();

        // Properties are checked by name one at a time; when a scalar name repeats, the last one
        // wins.
        int propertiesCount = soapObject.getPropertyCount();
        for (int i = 0; i < propertiesCount; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);

            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.name;

            // A property without a name takes the name of the nested element it holds.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            if ("periodicityType".equals(propertyName)) {
                PeriodicityType periodicityType = new PeriodicityType();
                // Text that names no PeriodicityType constant still creates the wrapper, which
                // then holds null.
                periodicityType.loadFromString(propertyValue.toString());
                mPeriodicityType = periodicityType;
            }

            if ("daysOfWeek".equals(propertyName)) {
                DayOfWeek dayOfWeek = new DayOfWeek();
                dayOfWeek.loadFromString(propertyValue.toString());
                // Entries are appended to the current list, so loading into an object that already
                // holds days keeps the old days as well.
                mDaysOfWeek.add(dayOfWeek);
            }

            if ("dayNumber".equals(propertyName)) {
                try {
                    // Text that is not a whole number, for example 3rd, sets the field to 0.
                    mDayNumber = Integer.parseInt(propertyValue.toString());
                }
                catch (NumberFormatException e) {
                    mDayNumber = 0;
                }
            }

            if ("weekNumber".equals(propertyName)) {
                try {
                    mWeekNumber = Integer.parseInt(propertyValue.toString());
                }
                catch (NumberFormatException e) {
                    mWeekNumber = 0;
                }
            }

            if ("monthNumber".equals(propertyName)) {
                try {
                    mMonthNumber = Integer.parseInt(propertyValue.toString());
                }
                catch (NumberFormatException e) {
                    mMonthNumber = 0;
                }
            }
        }
    }
}
