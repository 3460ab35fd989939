/*
 * Holds the styling of an event on the IvcsDTO base: two logo references, a flag for showing an
 * info block, and that block's text. The logos are written as nested child elements named
 * eventLogo and frameLogo, each filled by ResourceId's own save method, while the flag and the
 * text are plain properties. Loading reverses this by property name, obtaining each logo through
 * createSoapObject and then letting it read its own child element.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class EventStyleDTO extends IvcsDTO {

    public EventStyleDTO() {

    }

    public EventStyleDTO(ResourceId eventLogo, ResourceId frameLogo, Boolean useInfoBlock,
                         String infoBlockContent) {
        mEventLogo = eventLogo;
        mFrameLogo = frameLogo;
        mUseInfoBlock = useInfoBlock;
        mInfoBlockContent = infoBlockContent;
    }

    public ResourceId mEventLogo;

    public ResourceId mFrameLogo;

    public Boolean mUseInfoBlock;

    public String mInfoBlockContent;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // Both logos share the ResourceId type, so the element name is what tells them apart;
        // swapping the names here would swap the logos on load.
        if (mEventLogo != null) {
            SoapObject _obj = new SoapObject("", "eventLogo");
            mEventLogo.saveToSoapObject(_obj);
            soapObject.addSoapObject(_obj);
        }
        if (mFrameLogo != null) {
            SoapObject _obj = new SoapObject("", "frameLogo");
            mFrameLogo.saveToSoapObject(_obj);
            soapObject.addSoapObject(_obj);
        }
        if (mUseInfoBlock != null)
            soapObject.addProperty("useInfoBlock", mUseInfoBlock);
        if (mInfoBlockContent != null)
            soapObject.addProperty("infoBlockContent", mInfoBlockContent);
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

            if ("eventLogo".equals(name)) {
                ResourceId _obj = createSoapObject(ResourceId.class, (SoapObject) _value);
                _obj.loadFromSoapObject((SoapObject) _value);
                mEventLogo = _obj;
            }
            if ("frameLogo".equals(name)) {
                ResourceId _obj = createSoapObject(ResourceId.class, (SoapObject) _value);
                _obj.loadFromSoapObject((SoapObject) _value);
                mFrameLogo = _obj;
            }
            // Once the property is present, any text other than "true" in some letter case, for
            // example "false" or "1", leaves the flag false instead of null.
            if ("useInfoBlock".equals(name)) {
                try {
                    mUseInfoBlock = (Boolean.parseBoolean(_value.toString()));
                } catch (NumberFormatException _ex) {
                    mUseInfoBlock = (false);
                }

            }
            // A nested element in place of text yields an empty string, not null.
            if ("infoBlockContent".equals(name)) {
                if (!(_value instanceof SoapObject))
                    mInfoBlockContent = String.valueOf(_value.toString());
                else
                    mInfoBlockContent = "";

            }
        }
    }
}
