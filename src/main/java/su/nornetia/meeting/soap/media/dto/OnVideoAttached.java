/*
 * Message body holding one stream-type argument. saveToSoapObject adds the parent's content and
 * then arg0 as the constant's name, and loadFromSoapObject reads arg0 back from the matching
 * property.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class OnVideoAttached extends ComplexSoapObject {
    public MediaStreamType mArg0;

    public OnVideoAttached() {
    }

    public OnVideoAttached(MediaStreamType arg0) {
        this.mArg0 = arg0;
    }
    
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

        if (this.mArg0 != null) {
            object.addProperty("arg0", this.mArg0.saveToString());
        }   
    }

    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        PropertyInfo propertyInfo = new PropertyInfo();
        int count = object.getPropertyCount();

        for (int pi = 0; pi < count; ++pi) {
            object.getPropertyInfo(pi, propertyInfo);
            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.getName();
            // A property lacking a name is matched through the nested object's own element name.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject)propertyValue).getName();
            }

            if ("arg0".equals(propertyName)) {
                MediaStreamType tmp = new MediaStreamType();
                // A name matching no constant still sets mArg0, but to a holder with a null value;
                // the text null written for such a holder reads back the same way.
                tmp.loadFromString(propertyValue.toString());
                this.mArg0 = tmp;
            }
        }
    }
}
