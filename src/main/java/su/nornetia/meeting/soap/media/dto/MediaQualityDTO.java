/*
 * Converts a video quality (width, height and frame rate as Integers) to and from a ksoap2
 * SoapObject. Saving writes each non-null value after the IvcsDTO base. Loading parses each named
 * property as an int.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("all")
public class MediaQualityDTO extends IvcsDTO {
    public Integer mWidth;
    public Integer mHeight;
    public Integer mFps;

    public MediaQualityDTO() {
    }

    public MediaQualityDTO(Integer width, Integer height, Integer fps) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        // A value of 0 is still written, because only null is skipped.
        if (mWidth != null) {
            soapObject.addProperty("width", mWidth);
        }
        if (mHeight != null) {
            soapObject.addProperty("height", mHeight);
        }
        if (mFps != null) {
            soapObject.addProperty("fps", mFps);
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
            if ("width".equals(name)) {
                try {
                    // Text like "1280" gives 1280. Empty text, a decimal such as "12.5", or a
                    // number past the int range gives 0, so 0 does not distinguish bad input from
                    // a real zero. The same rule applies to height and fps.
                    mWidth = Integer.parseInt(obj.toString());
                } catch (NumberFormatException ignored) {
                    mWidth = 0;
                }
            }
            if ("height".equals(name)) {
                try {
                    mHeight = Integer.parseInt(obj.toString());
                } catch (NumberFormatException ignored) {
                    mHeight = 0;
                }
            }
            if ("fps".equals(name)) {
                try {
                    mFps = Integer.parseInt(obj.toString());
                } catch (NumberFormatException ignored) {
                    mFps = 0;
                }
            }
        }
    }
}
