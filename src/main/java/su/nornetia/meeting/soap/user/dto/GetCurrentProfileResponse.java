/*
 * Wraps the profile returned for the current user. On save, a non-null profile is written into a
 * child element named return. On load, that child is passed to createSoapObject to obtain a
 * MobileProfileDTO, which then reads its own fields from the same element.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetCurrentProfileResponse extends ComplexSoapObject {

    public GetCurrentProfileResponse() {

    }

    public GetCurrentProfileResponse(MobileProfileDTO _return) {
        mReturn = _return;
    }

    public MobileProfileDTO mReturn;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReturn != null) {
            SoapObject _obj = new SoapObject("", "return");
            mReturn.saveToSoapObject(_obj);
            soapObject.addSoapObject(_obj);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        PropertyInfo info = new PropertyInfo();
        int _count = soapObject.getPropertyCount();
        for (int _i = 0; _i < _count; _i++) {
            soapObject.getPropertyInfo(_i, info);
            Object _value = info.getValue();

            String name = info.name;
            if (name == null && _value instanceof SoapObject)
                name = ((SoapObject) _value).getName();

            // The value is cast to SoapObject, so this branch expects return to arrive as a nested
            // element; if several arrive, the last one wins.
            if ("return".equals(name)) {
                MobileProfileDTO _obj = createSoapObject(MobileProfileDTO.class, (SoapObject) _value);
                _obj.loadFromSoapObject((SoapObject) _value);
                mReturn = _obj;
            }
        }
    }
}
