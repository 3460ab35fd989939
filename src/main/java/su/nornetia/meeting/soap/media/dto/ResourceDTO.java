/*
 * Resource record exchanged over SOAP. Saving writes the identifier as a nested element named id
 * and every other set field as a flat property. Loading walks the properties in order and fills
 * the matching field, so a name that repeats later overwrites the earlier value. Dates are kept as
 * the raw strings received.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ResourceDTO extends IvcsDTO {

    public ResourceId mId;
    public String mName;
    public Boolean mShared;
    public Long mSize;
    public String mMimeType;
    public String mCreatedDate;
    public String mExpiredDate;
    public ResourceObjectInnerType mObjectInnerType;
    public ResourceObjectType mObjectType;
    public String mObjectId;

    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // The id goes in an empty-namespace child element so that its own fields nest under it,
        // and loading reads it back from that child.
        if (mId != null) {
            SoapObject soapObject2 = new SoapObject("", "id");
            mId.saveToSoapObject(soapObject2);
            soapObject.addSoapObject(soapObject2);
        }
        if (mName != null)
            soapObject.addProperty("name", mName);
        if (mShared != null)
            soapObject.addProperty("shared", mShared);
        if (mSize != null)
            soapObject.addProperty("size", mSize);
        if (mMimeType != null)
            soapObject.addProperty("mimeType", mMimeType);
        if (mCreatedDate != null)
            soapObject.addProperty("createdDate", mCreatedDate);
        if (mExpiredDate != null)
            soapObject.addProperty("expiredDate", mExpiredDate);
        if (mObjectInnerType != null)
            soapObject.addProperty("objectInnerType", mObjectInnerType.saveToString());
        if (mObjectType != null)
            soapObject.addProperty("objectType", mObjectType.saveToString());
        if (mObjectId != null)
            soapObject.addProperty("objectId", mObjectId);
    }

    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);

        // One PropertyInfo is reused, and getPropertyInfo overwrites it for each index.
        PropertyInfo info = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; ++i) {
            soapObject.getPropertyInfo(i, info);
            Object object = info.getValue();
            String name = info.getName() != null ? info.getName() :
                ((object instanceof SoapObject) ? ((SoapObject) object).getName(): null);

            if ("id".equals(name)) {
                // The id value must be a nested element, since it is cast to SoapObject. The
                // instance comes from the inherited createSoapObject and is then filled from that
                // element.
                ResourceId dto = createSoapObject(ResourceId.class, (SoapObject) object);
                dto.loadFromSoapObject((SoapObject) object);
                mId = dto; 
            }
            // A nested element in place of plain text yields an empty string. The MIME type, date
            // and object id fields follow the same rule.
            if ("name".equals(name))
                mName = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
            if ("shared".equals(name))
                try {
                    // Only the text true, in any letter case, gives true. Any other text, such as
                    // yes or 1, gives false.
                    mShared = Boolean.parseBoolean(object.toString()); 
                } catch (NumberFormatException e) {
                    mShared = false;
                }
            if ("size".equals(name))
                try {
                    // Text that is not a whole number, such as 12.5, falls back to 0 instead of
                    // failing the load.
                    mSize = Long.parseLong(object.toString());
                } catch (NumberFormatException e) {
                    mSize = 0l;
                }
            if ("mimeType".equals(name))
                mMimeType = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
            if ("createdDate".equals(name))
                mCreatedDate = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
            if ("expiredDate".equals(name))
                mExpiredDate = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
            if ("objectInnerType".equals(name)) {
                // An unknown type name loads as an object whose value is null, not as a missing
                // field.
                ResourceObjectInnerType dto = new ResourceObjectInnerType(); 
                dto.loadFromString(object.toString());
                mObjectInnerType = dto; 

            }
            if ("objectType".equals(name)) {
                ResourceObjectType dto = new ResourceObjectType(); 
                dto.loadFromString(object.toString());
                mObjectType = dto; 

            }
            if ("objectId".equals(name))
                mObjectId = !(object instanceof SoapObject) ? 
                    object.toString() : ""; 
        }
    }

}
