/*
 * Moves a session id, profile, domain, client settings, broadcast notification, license parameters
 * and a timestamp through a SOAP object. Saving writes the superclass content first, then each
 * non-null nested object as a named child element and the timestamp as a plain property. Loading
 * walks every incoming property and fills the field whose element name matches. Nested objects are
 * built through createSoapObject and then populated by their own loadFromSoapObject, so each field
 * type reads its own content.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UserSessionInfoDTO
    extends IvcsDTO
{
    public UserSessionId mSessionId;
    public ProfileDTO mProfile;
    public DomainDTO mDomain;
    public ClientSettingsDTO mClientSettings;
    public ClientBroadcastNotificationDTO mBroadcastNotification;
    public IvcsLicenseParametersDTO mIvcsLicense;
    public String mTimestamp;

    @Override
    public void saveToSoapObject(SoapObject object)
    {
        super.saveToSoapObject(object);

        // Null fields are left out entirely rather than written as empty elements. The order of
        // the blocks below fixes the order of the children in the output. Every child uses an
        // empty namespace, so on load only its name identifies it.
        if(mSessionId != null)
        {
            SoapObject value = new SoapObject("", "sessionId");
            mSessionId.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mProfile != null)
        {
            SoapObject value = new SoapObject("", "profile");
            mProfile.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mDomain != null)
        {
            SoapObject value = new SoapObject("", "domain");
            mDomain.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mClientSettings != null)
        {
            SoapObject value = new SoapObject("", "clientSettings");
            mClientSettings.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mBroadcastNotification != null)
        {
            SoapObject value = new SoapObject("", "broadcastNotification");
            mBroadcastNotification.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mIvcsLicense != null)
        {
            SoapObject value = new SoapObject("", "ivcsLicense");
            mIvcsLicense.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mTimestamp != null)
            object.addProperty("timestamp", mTimestamp);
    }

    @Override
    public void loadFromSoapObject(SoapObject object)
    {
        super.loadFromSoapObject(object);

        // One PropertyInfo is reused for every index; getPropertyInfo refills it on each pass, so
        // its value is read before the next iteration.
        PropertyInfo pi = new PropertyInfo();
        for(int i = 0, cnt = object.getPropertyCount(); i < cnt; i++)
        {
            object.getPropertyInfo(i, pi);
            Object value = pi.getValue();

            // Prefers the property's own name and falls back to the child element's name, so
            // nested objects added without a property name still match.
            String nameAttr = pi.name;
            if(nameAttr == null && value instanceof SoapObject)
                nameAttr = ((SoapObject)value).getName();

            // The checks are independent ifs, and since the names differ, at most one of them
            // matches. A repeated name overwrites the field, so the last occurrence wins. Fields
            // whose names never appear keep whatever value they held before the load.
            if("sessionId".equals(nameAttr))
            {
                mSessionId = createSoapObject(UserSessionId.class, (SoapObject)value);
                mSessionId.loadFromSoapObject((SoapObject)value);
            }
            if("profile".equals(nameAttr))
            {
                mProfile = createSoapObject(ProfileDTO.class, (SoapObject)value);
                mProfile.loadFromSoapObject((SoapObject)value);
            }
            if("domain".equals(nameAttr))
            {
                mDomain = createSoapObject(DomainDTO.class, (SoapObject)value);
                mDomain.loadFromSoapObject((SoapObject)value);
            }
            if("clientSettings".equals(nameAttr))
            {
                mClientSettings = createSoapObject(ClientSettingsDTO.class, (SoapObject)value);
                mClientSettings.loadFromSoapObject((SoapObject)value);
            }
            if("broadcastNotification".equals(nameAttr))
            {
                mBroadcastNotification = createSoapObject(ClientBroadcastNotificationDTO.class, (SoapObject)value);
                mBroadcastNotification.loadFromSoapObject((SoapObject)value);
            }
            if("ivcsLicense".equals(nameAttr))
            {
                mIvcsLicense = createSoapObject(IvcsLicenseParametersDTO.class, (SoapObject)value);
                mIvcsLicense.loadFromSoapObject((SoapObject)value);
            }
            if("timestamp".equals(nameAttr))
            {
                // A timestamp that arrives as a nested element instead of simple text is stored as
                // an empty string, not null.
                if(value instanceof SoapObject)
                {
                    mTimestamp = "";
                }
                else
                {
                    mTimestamp = String.valueOf(value.toString());
                }
            }
        }
    }
}
