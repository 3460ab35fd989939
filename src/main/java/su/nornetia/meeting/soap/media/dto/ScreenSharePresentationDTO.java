/*
 * Presentation that shares a screen, adding a subscription URI and a remote flag to what the
 * superclass saves and loads. Each field is written only when it is set and is read back by
 * property name.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ScreenSharePresentationDTO extends PresentationDTO {

    public String mSubscribeUri;
    public Boolean mIsRemote;

    public ScreenSharePresentationDTO() {
    }

    /**
     * Either argument may be null, and a null field is then left out when saving.
     */
    public ScreenSharePresentationDTO(String subscribeUri, Boolean isRemote) {
        mSubscribeUri = subscribeUri;
        mIsRemote = isRemote;
    }

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        if (mSubscribeUri != null)
            soapObject.addProperty("subscribeUri", mSubscribeUri);
        if (mIsRemote != null)
            soapObject.addProperty("isRemote", mIsRemote);
    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        PropertyInfo info = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; ++i) {
            soapObject.getPropertyInfo(i, info);
            Object object = info.getValue();
            String name = info.getName() != null ? info.getName() :
                ((object instanceof SoapObject) ? ((SoapObject) object).getName(): null);

            // A nested element instead of text gives an empty URI.
            if ("subscribeUri".equals(name))
                mSubscribeUri = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
            if ("isRemote".equals(name))
                try {
                    // Only true, in any letter case, sets the flag. Other text, such as 1, leaves
                    // it false.
                    mIsRemote = Boolean.parseBoolean(object.toString()); 
                } catch (NumberFormatException e) {
                    mIsRemote = false;
                }
        }
    }

}
