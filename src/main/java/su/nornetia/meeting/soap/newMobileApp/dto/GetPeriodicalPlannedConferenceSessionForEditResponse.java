/*
 * Response wrapper for a periodical planned session edit lookup, carrying the same
 * MobileLoadPeriodicalConferenceSessionForEditDTO payload type as the non-planned session
 * response. The payload goes under a "return" child element when saved. It is read back from the
 * property of that name when loaded, so a save followed by a load restores the field.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPeriodicalPlannedConferenceSessionForEditResponse extends ComplexSoapObject {

    /**
     * Null when the reply holds no "return" element.
     */
    public MobileLoadPeriodicalConferenceSessionForEditDTO mReturn;

    public GetPeriodicalPlannedConferenceSessionForEditResponse() {
    }

    public GetPeriodicalPlannedConferenceSessionForEditResponse(MobileLoadPeriodicalConferenceSessionForEditDTO mReturn) {
        this.mReturn = mReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        if (mReturn != null) {
            SoapObject complexObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(complexObject);
            parent.addSoapObject(complexObject);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            // Uses the nested element's name when the property itself is unnamed.
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // A fresh payload is built and filled for every match; only the last match is kept.
            if ("return".equals(propertyName)) {
                MobileLoadPeriodicalConferenceSessionForEditDTO object = createSoapObject(MobileLoadPeriodicalConferenceSessionForEditDTO.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mReturn = object;
            }
        }
    }
}
