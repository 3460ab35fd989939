/*
 * Response holding one MobileConferenceEditDTO under the element name "return". save nests it as a
 * child after the base-class properties, and load locates that child by name among all properties
 * and has the DTO read itself from it.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetConferenceForEditResponse extends ComplexSoapObject {

    public MobileConferenceEditDTO mReturn;

    public GetConferenceForEditResponse() {
    }

    public GetConferenceForEditResponse(MobileConferenceEditDTO pReturn) {
        mReturn = pReturn;
    }

    @Override
     public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save return
        if (mReturn != null) {
            // Empty namespace and the name "return", matching the string that load checks.
            SoapObject mReturnSoapObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(mReturnSoapObject);
            aSoapObject.addSoapObject(mReturnSoapObject);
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

            if ("return".equals(name)) {
                // createSoapObject builds the instance from the class and the raw child, then
                // loadFromSoapObject fills it; only the last "return" element is kept.
                MobileConferenceEditDTO tReturn = createSoapObject(MobileConferenceEditDTO.class, (SoapObject) val);
                tReturn.loadFromSoapObject((SoapObject) val);
                mReturn = tReturn;
            }

        }

    }

}
