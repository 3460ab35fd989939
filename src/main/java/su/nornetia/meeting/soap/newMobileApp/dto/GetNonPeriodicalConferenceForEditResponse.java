/*
 * Carries the single result of a non-periodical conference edit lookup and maps it to and from a
 * ksoap2 SoapObject tree. saveToSoapObject nests the payload under a child element named "return"
 * in an empty namespace. loadFromSoapObject scans the parent's properties for that same name. The
 * two methods must keep the element name in step for a round trip to work.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetNonPeriodicalConferenceForEditResponse extends ComplexSoapObject {

    /**
     * Stays null when no "return" element arrives, and saving then adds no element for it.
     */
    public MobileNonPeriodicalConferenceForEditDTO mReturn;

    public GetNonPeriodicalConferenceForEditResponse() {
    }

    public GetNonPeriodicalConferenceForEditResponse(MobileNonPeriodicalConferenceForEditDTO mReturn) {
        this.mReturn = mReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        if (mReturn != null) {
            // The payload writes its own fields into this child, so the parent only decides the
            // element name.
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
            // An unnamed property falls back to the nested element's own name, so a match still
            // works when ksoap2 leaves the name unset.
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            if ("return".equals(propertyName)) {
                MobileNonPeriodicalConferenceForEditDTO object = createSoapObject(MobileNonPeriodicalConferenceForEditDTO.class, (SoapObject) value);
                object.loadFromSoapObject((SoapObject) value);
                mReturn = object;
            }
        }
    }
}
