/*
 * Carries a start and end date as text and converts them to and from a ksoap2 SoapObject. It
 * writes startDate and then endDate after the base class properties, and reads them back by name.
 * Either date may be unset, and a null date is left out of the message.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Time period given by its start and end dates.
 */
public class MobileTimePeriodDTO extends IvcsDTO {

    public String mStartDate;
    public String mEndDate;

    public MobileTimePeriodDTO() {
    }

    /**
     * Takes the end date first.
     */
    public MobileTimePeriodDTO(String pEndDate, String pStartDate) {
        mEndDate = pEndDate;
        mStartDate = pStartDate;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save startDate
        if (mStartDate != null) {
            aSoapObject.addProperty("startDate", mStartDate);
        }

        // save endDate
        if (mEndDate != null) {
            aSoapObject.addProperty("endDate", mEndDate);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        // Each matching property overwrites its field, so a repeated name keeps the last one, and
        // names it does not know are skipped.
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            if ("startDate".equals(name)) {
                // The date is kept as the raw text of the value and is never parsed here. A nested
                // element in its place gives an empty string.
                if (!(val instanceof SoapObject)) {
                    mStartDate = String.valueOf(val.toString());

                } else {
                    mStartDate = "";
                }

            }
            if ("endDate".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mEndDate = String.valueOf(val.toString());

                } else {
                    mEndDate = "";
                }

            }

        }

    }

}
