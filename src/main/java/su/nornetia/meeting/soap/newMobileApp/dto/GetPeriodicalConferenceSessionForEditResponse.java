/*
 * Response wrapper for a periodical session edit lookup, converting its
 * MobileLoadPeriodicalConferenceSessionForEditDTO payload to and from a ksoap2 SoapObject. Saving
 * nests the payload under a "return" child only when it is set. Loading walks the parent's
 * properties and rebuilds the payload from whichever one is named "return". The planned-session
 * response in this package uses the same payload type and element name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPeriodicalConferenceSessionForEditResponse extends ComplexSoapObject {

    /**
     * Null until a "return" element is loaded or the value is passed to the constructor.
     */
    public MobileLoadPeriodicalConferenceSessionForEditDTO mReturn;

    public GetPeriodicalConferenceSessionForEditResponse() {
    }

    public GetPeriodicalConferenceSessionForEditResponse(MobileLoadPeriodicalConferenceSessionForEditDTO mReturn) {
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
            // Nested elements without a property name are matched by their element name instead.
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            // Each match creates a new payload object, so a repeated "return" element replaces the
            // earlier result rather than merging into it.
            if ("return".equals(propertyName)) {
                MobileLoadPeriodicalConferenceSessionForEditDTO object = createSoapObject(MobileLoadPeriodicalConferenceSessionForEditDTO.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mReturn = object;
            }
        }
    }
}
