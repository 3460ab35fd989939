/*
 * Request body for reporting a media state change. It carries a stream type and a media state,
 * writes each one as a named string property of a SOAP object when it is set, and reads them back
 * by walking the object's properties by name. The superclass writes or reads its own part first,
 * in both directions.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ReportMediaStateChange extends ComplexSoapObject {

    public MediaStreamType mStreamType;
    public MediaState mMediaState;

    public ReportMediaStateChange() {
    }

    public ReportMediaStateChange(MediaStreamType mediaStreamType, MediaState mediaState) {
        mStreamType = mediaStreamType;
        mMediaState = mediaState;
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Unset fields are left out rather than sent as empty values.
        if (mStreamType != null)
            soapObject.addProperty("streamType", mStreamType.saveToString());
        if (mMediaState != null)
            soapObject.addProperty("mediaState", mMediaState.saveToString());
    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        PropertyInfo info = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; ++i) {
            soapObject.getPropertyInfo(i, info);
            Object object = info.getValue();
            // Falls back to the nested element's name when the property has none. A null name
            // matches no branch, so that property is skipped.
            String name = info.getName() != null ? info.getName() :
                ((object instanceof SoapObject) ? ((SoapObject) object).getName(): null);

            if ("streamType".equals(name)) {
                MediaStreamType dto = new MediaStreamType();
                dto.loadFromString(object.toString());
                mStreamType = dto; 
            }
            if ("mediaState".equals(name)) {
                MediaState dto = new MediaState();
                dto.loadFromString(object.toString());
                mMediaState = dto; 
            }
        }
    }

}
