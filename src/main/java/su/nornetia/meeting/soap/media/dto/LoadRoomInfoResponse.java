/*
 * Wraps a single MobileMediaRoomInfoDTO under the element name "return". Saving nests it as a
 * child object only when it is set. Loading scans the properties for that name and rebuilds the
 * DTO from the matching child.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("all")
public class LoadRoomInfoResponse extends ComplexSoapObject {
    public MobileMediaRoomInfoDTO mReturn;

    public LoadRoomInfoResponse() {
    }

    public LoadRoomInfoResponse(MobileMediaRoomInfoDTO mReturn) {
        this.mReturn = mReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mReturn != null) {
            SoapObject returnElement = new SoapObject("", "return");
            mReturn.saveToSoapObject(returnElement);
            soapObject.addSoapObject(returnElement);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        int count = soapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object obj = pi.getValue();
            String name = null;
            if (pi.name != null) {
                name = pi.name;
            } else if (obj instanceof SoapObject) {
                name = ((SoapObject) obj).getName();
            }
            // The value must be a nested object because of the cast. A repeated "return"
            // overwrites the earlier one, and an absent one leaves mReturn unchanged.
            if ("return".equals(name)) {
                MobileMediaRoomInfoDTO returnElement = createSoapObject(MobileMediaRoomInfoDTO.class, (SoapObject) obj);
                returnElement.loadFromSoapObject((SoapObject) obj);
                mReturn = returnElement;
            }
        }
    }
}
