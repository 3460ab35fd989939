/*
 * Recurrence schedule sent over SOAP, made of a periodicity kind, a list of weekdays and optional
 * day, week and month numbers. Saving writes each non-null weekday as its own property under the
 * shared name daysOfWeek, so the list becomes repeated elements. Loading appends each such element
 * back onto the list in order. Numbers that do not parse load as 0.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ScheduleDTO extends IvcsDTO {

    public PeriodicityType mPeriodicityType;
    public List<DayOfWeek> mDaysOfWeek;
    public Integer mDayNumber;
    public Integer mWeekNumber;
    public Integer mMonthNumber;

    /**
     * Starts with an empty list so that loading has somewhere to append weekdays.
     */
    public ScheduleDTO() {
        mDaysOfWeek = new ArrayList<DayOfWeek>();
    }

    public ScheduleDTO(PeriodicityType periodicityType,
            List<DayOfWeek> daysOfWeek, 
            Integer dayNumber, Integer weekNumber, Integer monthNumber) {
        mPeriodicityType = periodicityType;
        // The given list is stored as is, not copied, so later changes to it show up here.
        mDaysOfWeek = daysOfWeek;
        mDayNumber = dayNumber;
        mWeekNumber = weekNumber;
        mMonthNumber = monthNumber;
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mPeriodicityType != null)
            soapObject.addProperty("periodicityType", mPeriodicityType.saveToString());
        // Null entries are skipped, so a list of three with a null in the middle produces two
        // daysOfWeek properties.
        for (DayOfWeek ss : mDaysOfWeek)
            if (ss != null)
                soapObject.addProperty("daysOfWeek", ss.saveToString());
        if (mDayNumber != null)
            soapObject.addProperty("dayNumber", mDayNumber);
        if (mWeekNumber != null)
            soapObject.addProperty("weekNumber", mWeekNumber);
        if (mMonthNumber != null)
            soapObject.addProperty("monthNumber", mMonthNumber);
    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        PropertyInfo info = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; ++i) {
            soapObject.getPropertyInfo(i, info);
            Object object = info.getValue();
            String name = info.getName() != null ? info.getName() :
                ((object instanceof SoapObject) ? ((SoapObject) object).getName(): null);

            if ("periodicityType".equals(name)) {
                PeriodicityType dto = new PeriodicityType(); 
                dto.loadFromString(object.toString());
                mPeriodicityType = dto; 

            }
            if ("daysOfWeek".equals(name)) {
                DayOfWeek dto = new DayOfWeek(); 
                dto.loadFromString(object.toString());
                // Entries are added to whatever the list already holds, so loading twice into one
                // object yields each weekday twice.
                mDaysOfWeek.add(dto);
            }
            if ("dayNumber".equals(name))
                try {
                    // For example, 3 gives 3, while 3rd or an empty string falls back to 0.
                    mDayNumber = Integer.parseInt(object.toString());
                } catch (NumberFormatException e) {
                    mDayNumber = 0;
                }
            if ("weekNumber".equals(name))
                try {
                    mWeekNumber = Integer.parseInt(object.toString());
                } catch (NumberFormatException e) {
                    mWeekNumber = 0;
                }
            if ("monthNumber".equals(name))
                try {
                    mMonthNumber = Integer.parseInt(object.toString());
                } catch (NumberFormatException e) {
                    mMonthNumber = 0;
                }
        }
    }

}
