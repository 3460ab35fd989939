/*
 * Pairs a media-quality object with an optional maximum video count for SOAP transfer. Saving
 * writes the quality as a child element and the count as a property, each only when non-null.
 * Loading fills them back by name, and the quality is rebuilt through createSoapObject.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VideoCountRestrictionDTO
    extends IvcsDTO
{
    public MediaQualityDTO mMediaQuality;
    public Integer mMaxVideoCount;

    public VideoCountRestrictionDTO()
    {
    }

    public VideoCountRestrictionDTO(MediaQualityDTO mediaQuality, Integer maxVideoCount)
    {
        mMediaQuality = mediaQuality;
        mMaxVideoCount = maxVideoCount;
    }

    @Override
    public void saveToSoapObject(SoapObject object)
    {
        super.saveToSoapObject(object);

        if(mMediaQuality != null)
        {
            SoapObject value = new SoapObject("", "mediaQuality");
            mMediaQuality.saveToSoapObject(value);
            object.addSoapObject(value);
        }
        if(mMaxVideoCount != null)
            object.addProperty("maxVideoCount", mMaxVideoCount);
    }

    @Override
    public void loadFromSoapObject(SoapObject object)
    {
        super.loadFromSoapObject(object);

        PropertyInfo pi = new PropertyInfo();
        for(int i = 0, cnt = object.getPropertyCount(); i < cnt; i++)
        {
            object.getPropertyInfo(i, pi);
            Object value = pi.getValue();

            String nameAttr = pi.name;
            if(nameAttr == null && value instanceof SoapObject)
                nameAttr = ((SoapObject)value).getName();

            if("mediaQuality".equals(nameAttr))
            {
                mMediaQuality = createSoapObject(MediaQualityDTO.class, (SoapObject)value);
                mMediaQuality.loadFromSoapObject((SoapObject)value);
            }
            // Count text that is not a valid int, such as "abc" or "", becomes 0 rather than null,
            // while "12" parses to 12. After a load, 0 can therefore mean either a real zero or
            // unparsable input. An absent element leaves the field untouched.
            if("maxVideoCount".equals(nameAttr))
            {
                try
                {
                    mMaxVideoCount = Integer.parseInt(value.toString());
                }
                catch(NumberFormatException ex)
                {
                    mMaxVideoCount = 0;
                }
            }
        }
    }
}
