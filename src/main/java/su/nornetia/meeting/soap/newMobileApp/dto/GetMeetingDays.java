/*
 * Request carrying a list of MobileTimePeriodDTO periods. save writes each non-null period as a
 * separate nested "periods" element after the base-class properties, and load appends one rebuilt
 * period for every "periods" child found, in message order.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetMeetingDays extends ComplexSoapObject {

    /**
     * Empty by default; load appends without clearing, so loading twice into one instance doubles
     * the entries.
     */
    public List<MobileTimePeriodDTO> mPeriods = new ArrayList<MobileTimePeriodDTO>();

    public GetMeetingDays() {
    }

    public GetMeetingDays(List<MobileTimePeriodDTO> pPeriods) {
        mPeriods = pPeriods;
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save periods
        for (MobileTimePeriodDTO value : mPeriods) {
            // Skipping nulls means the element count can be smaller than the list size, for
            // example two elements for [p1, null, p2].
            if (value != null) {
                SoapObject mPeriodsSoapObject = new SoapObject("", "periods");
                value.saveToSoapObject(mPeriodsSoapObject);
                aSoapObject.addSoapObject(mPeriodsSoapObject);
            }
        }
    }

    @Override
     public void loadFromSoapObject(SoapObject aSoapObject) {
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

            if ("periods".equals(name)) {
                MobileTimePeriodDTO tPeriods = createSoapObject(MobileTimePeriodDTO.class, (SoapObject) val);
                tPeriods.loadFromSoapObject((SoapObject) val);
                mPeriods.add(tPeriods);
            }

        }

    }

}
