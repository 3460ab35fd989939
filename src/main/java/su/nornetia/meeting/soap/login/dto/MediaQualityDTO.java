/*
 * Holds a width, height and frame rate and copies them to and from a SoapObject as the properties
 * width, height and fps, after the superclass part. Saving skips null fields. Loading sets only
 * the fields whose properties are present, so values already in the object survive when a property
 * is missing.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * mediaQualityDTO complex type
 */
public class MediaQualityDTO extends IvcsDTO {

	public MediaQualityDTO() {
		super();
	}

	/**
	 * Any argument may be null, and a null one is then omitted by saveToSoapObject.
	 */
	public MediaQualityDTO(final Integer pWidth, final Integer pHeight, final Integer pFps) {
		super();
		mWidth = pWidth;
		mHeight = pHeight;
		mFps = pFps;
	}

    public Integer mWidth;
    public Integer mHeight;
    public Integer mFps;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		if (mWidth != null) {
            pObject.addProperty("width", mWidth);
        }
        if (mHeight != null) {
            pObject.addProperty("height", mHeight);
        }
        if (mFps != null) {
            pObject.addProperty("fps", mFps);
        }
	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

        PropertyInfo propertyInfo = new PropertyInfo();

        int propertyCount = pObject.getPropertyCount();
        // Properties are matched by name, so their order does not matter, and a repeated name
        // keeps the last value.
        for (int nPropertyIndex = 0; nPropertyIndex < propertyCount; nPropertyIndex++) {
            pObject.getPropertyInfo(nPropertyIndex, propertyInfo);
            Object propertyInfoValue = propertyInfo.getValue();
            String propertyInfoName = propertyInfo.name;
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("width".equals(propertyInfoName)) {
                int value;
                try {
                    // Text that is not a base-10 int, such as 720p or an empty string, becomes 0,
                    // while 720 becomes 720.
                    value = Integer.parseInt(propertyInfoValue.toString());
                } catch (NumberFormatException exception) {
                    value = 0;
                }
                this.mWidth = value;
            }

            if ("height".equals(propertyInfoName)) {
                int value;
                try {
                    // Same parsing rule as width: 480 gives 480, and 4x3 gives 0.
                    value = Integer.parseInt(propertyInfoValue.toString());
                } catch (NumberFormatException exception) {
                    value = 0;
                }
                this.mHeight = value;
            }

            if ("fps".equals(propertyInfoName)) {
                int value;
                try {
                    // Same rule again, so a frame rate sent as 29.97 does not parse and is stored
                    // as 0.
                    value = Integer.parseInt(propertyInfoValue.toString());
                } catch (NumberFormatException exception) {
                    value = 0;
                }
                this.mFps = value;
            }
        }
	}

}
