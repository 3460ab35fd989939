/*
 * Converts a media publication (a quality, a URL and an active flag) to and from a ksoap2
 * SoapObject. Saving writes only the non-null fields after the IvcsDTO base, nesting the quality
 * as a child object. Loading matches properties by name, and a repeated name overwrites the
 * earlier value.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class MediaPublicationDTO extends IvcsDTO {
    public MediaQualityDTO mMediaQuality;
    public String mUrl;
    public Boolean mActive;

    public MediaPublicationDTO() {
    }

    public MediaPublicationDTO(MediaQualityDTO mediaQuality, String url, Boolean active) {
        mMediaQuality = mediaQuality;
        mUrl = url;
        mActive = active;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mMediaQuality != null) {
            // The quality goes under a child element with an empty namespace, filled by
            // MediaQualityDTO's own saveToSoapObject.
            SoapObject mediaQuality = new SoapObject("", "mediaQuality");
            mMediaQuality.saveToSoapObject(mediaQuality);
            soapObject.addSoapObject(mediaQuality);
        }
        if (mUrl != null) {
            soapObject.addProperty("url", mUrl);
        }
        if (mActive != null) {
            soapObject.addProperty("active", mActive);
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
            if ("mediaQuality".equals(name)) {
                // The value under "mediaQuality" must arrive as a nested object because of the
                // cast. It is created through createSoapObject and then loaded from that same
                // object.
                MediaQualityDTO mediaQuality = createSoapObject(MediaQualityDTO.class, (SoapObject) obj);
                mediaQuality.loadFromSoapObject((SoapObject) obj);
                mMediaQuality = mediaQuality;
            }
            if ("url".equals(name)) {
                // A nested object in place of text leaves the URL as an empty string, not null.
                if (!(obj instanceof SoapObject)) {
                    mUrl = obj.toString();
                } else {
                    mUrl = "";
                }
            }
            if ("active".equals(name)) {
                try {
                    // Only "true" in any letter case gives true, so any other text, including "1",
                    // sets the flag to false.
                    mActive = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException ignored) {
                    mActive = false;
                }
            }
        }
    }
}
