/*
 * Wraps a single MobileMediaRoomInfoDTO under the element name "return". Saving nests it as a
 * child object when set and omits it otherwise. Loading scans the properties for that name and
 * rebuilds the DTO from the matching child.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

@SuppressWarnings("all")
public class LoadRoomInfoOldClientResponse extends ComplexSoapObject {
    public MobileMediaRoomInfoDTO mReturn;

    public LoadRoomInfoOldClientResponse() {
    }

    public LoadRoomInfoOldClientResponse(MobileMediaRoomInfoDTO mReturn) {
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
            // The value under "return" is cast to SoapObject, so it must be a nested object. If
            // several appear, the last one wins. If none appears, mReturn keeps its prior value,
            // which is null on a fresh instance.
            if ("return".equals(name)) {
                MobileMediaRoomInfoDTO returnElement = createSoapObject(MobileMediaRoomInfoDTO.class, (SoapObject) obj);
                returnElement.loadFromSoapObject((SoapObject) obj);
                mReturn = returnElement;
            }
        }
    }
}
