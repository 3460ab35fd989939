/*
 * Describes a stored resource and converts it to and from a ksoap2 SoapObject after the IvcsDTO
 * parent's own fields. It holds the resource's identifier, name, sharing flag, size, MIME type,
 * creation and expiry dates as text, the kind and inner kind of the object it belongs to, and that
 * object's id. Only non-null fields are written. The identifier becomes a nested "id" object, and
 * the two type fields are written as their enum names through saveToString. Loading matches each
 * property by name, parses it into the field's type, and leaves absent fields untouched.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Complex type "ResourceDTO".
 */
public class ResourceDTO extends IvcsDTO {
    public ResourceId mId;
    public String mName;
    public Boolean mShared;
    public Long mSize;
    public String mMimeType;
    /**
     * Dates are kept as the raw text of the message; no parsing or format check is done here.
     */
    public String mCreatedDate;
    public String mExpiredDate;
    /**
     * These are wrappers around an enum. A wrapper whose value is unset is written as the text
     * "null".
     */
    public ResourceObjectInnerType mObjectInnerType;
    public ResourceObjectType mObjectType;
    public String mObjectId;

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mId != null) {
            SoapObject complexValue = new SoapObject("", "id");
            mId.saveToSoapObject(complexValue);
            soapObject.addSoapObject(complexValue);
        }
        if (mName != null) {
            soapObject.addProperty("name", mName);
        }
        if (mShared != null) {
            soapObject.addProperty("shared", mShared);
        }
        if (mSize != null) {
            soapObject.addProperty("size", mSize);
        }
        if (mMimeType != null) {
            soapObject.addProperty("mimeType", mMimeType);
        }
        if (mCreatedDate != null) {
            soapObject.addProperty("createdDate", mCreatedDate);
        }
        if (mExpiredDate != null) {
            soapObject.addProperty("expiredDate", mExpiredDate);
        }
        if (mObjectInnerType != null) {
            // The wrapper is written as a string, not a nested object, so loadFromSoapObject reads
            // it back with loadFromString.
            soapObject.addProperty("objectInnerType", mObjectInnerType.saveToString());
        }
        if (mObjectType != null) {
            soapObject.addProperty("objectType", mObjectType.saveToString());
        }
        if (mObjectId != null) {
            soapObject.addProperty("objectId", mObjectId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            String name = pi.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            if ("id".equals(name)) {
                ResourceId id = createSoapObject(ResourceId.class, (SoapObject) value);
                id.loadFromSoapObject((SoapObject) value);
                mId = id;
            }
            if ("name".equals(name)) {
                // As with the other text fields, a complex element in place of text is stored as
                // an empty string.
                if (value instanceof SoapObject) {
                    mName = "";
                } else {
                    mName = String.valueOf(value.toString());
                }
            }
            if ("shared".equals(name)) {
                try {
                    // parseBoolean gives true only for "true" in any letter case. "1", "yes" or an
                    // empty string all give false.
                    mShared = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mShared = false;
                }
            }
            if ("size".equals(name)) {
                try {
                    // The size is parsed as a long, so sizes beyond the int range survive. Text
                    // that is not a whole number, such as "1.5e3", gives 0.
                    mSize = Long.parseLong(value.toString());
                } catch (NumberFormatException e) {
                    mSize = 0L;
                }
            }
            if ("mimeType".equals(name)) {
                if (value instanceof SoapObject) {
                    mMimeType = "";
                } else {
                    mMimeType = String.valueOf(value.toString());
                }
            }
            if ("createdDate".equals(name)) {
                if (value instanceof SoapObject) {
                    mCreatedDate = "";
                } else {
                    mCreatedDate = String.valueOf(value.toString());
                }
            }
            if ("expiredDate".equals(name)) {
                if (value instanceof SoapObject) {
                    mExpiredDate = "";
                } else {
                    mExpiredDate = String.valueOf(value.toString());
                }
            }
            if ("objectInnerType".equals(name)) {
                // A new wrapper is built each time. An unknown name, including the "null" text
                // written for an unset wrapper, leaves its value null instead of failing.
                ResourceObjectInnerType objectInnerType = new ResourceObjectInnerType();
                objectInnerType.loadFromString(value.toString());
                mObjectInnerType = objectInnerType;
            }
            if ("objectType".equals(name)) {
                ResourceObjectType objectType = new ResourceObjectType();
                objectType.loadFromString(value.toString());
                mObjectType = objectType;
            }
            if ("objectId".equals(name)) {
                if (value instanceof SoapObject) {
                    mObjectId = "";
                } else {
                    mObjectId = String.valueOf(value.toString());
                }
            }
        }
    }
}
