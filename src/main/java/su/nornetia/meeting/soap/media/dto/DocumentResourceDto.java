/*
 * Converts a document resource to and from a ksoap2 SoapObject, adding its own fields to the file
 * fields that FileDto handles. Saving writes the parent's properties first, then each of its own
 * fields that is not null, with each converted page as a nested element. Loading lets the parent
 * read its fields first. It then scans the whole property list again and keeps only the names this
 * class knows. Callers fill the public fields before saving and read them after loading.
 */
package su.nornetia.meeting.soap.media.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DocumentResourceDto extends FileDto {

    public Integer mConvertingProgress;
    public DocumentConversionState mConversionState;
    public Boolean mPublicSource;
    /**
     * Starts empty rather than null. Saving with no pages writes no convertedPages elements, and
     * loading only appends to the list, so pages already held before a load are kept.
     */
    public List<ResourceId> mConvertedPages = new ArrayList<ResourceId>();
    public String mStorageDate;
    public Boolean mRecord;
    public ResourceObjectType mResourceObjectType;
    public DocumentResourceDto() {
    }

    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        super.saveToSoapObject(soapObject);
        if (mConvertingProgress != null) {
            soapObject.addProperty("convertingProgress", mConvertingProgress);
        }
        if (mConversionState != null) {
            soapObject.addProperty("conversionState", mConversionState.saveToString());
        }
        if (mPublicSource != null) {
            soapObject.addProperty("publicSource", mPublicSource);
        }
        // Each non-null page becomes its own element named convertedPages, in list order, and null
        // entries are skipped. A list of three with one null therefore writes two elements.
        for (ResourceId item : mConvertedPages) {
            if (item != null) {
                SoapObject convertedPagesSoapObj = new SoapObject("", "convertedPages");
                item.saveToSoapObject(convertedPagesSoapObj);
                soapObject.addSoapObject(convertedPagesSoapObj);
            }
        }
        if (mStorageDate != null) {
            soapObject.addProperty("storageDate", mStorageDate);
        }
        if (mRecord != null) {
            soapObject.addProperty("record", mRecord);
        }
        if (mResourceObjectType != null) {
            soapObject.addProperty("resourceObjectType", mResourceObjectType.saveToString());
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);
        // One PropertyInfo is reused for every index. getPropertyInfo fills it each time, so its
        // value and name are read before the next call.
        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for (int i = 0; i < propertyCount; i++) {
            soapObject.getPropertyInfo(i, propertyInfo);
            Object properyObject = propertyInfo.getValue();
            String name = propertyInfo.name;
            // A property with no name that holds a nested object is matched by that object's
            // element name instead. This is how nested elements such as the converted pages are
            // found.
            if (name == null && properyObject instanceof SoapObject) {
                name = ((SoapObject) properyObject).getName();
            }
            // Each match ends with continue, so the remaining name checks are skipped for that
            // property.
            if ("convertingProgress".equals(name)) {
                try {
                    mConvertingProgress = Integer.parseInt(properyObject.toString());
                } catch(NumberFormatException e) {
                    // Text that is not a whole number, such as "42.5", sets progress to 0 instead
                    // of failing the load; "42" gives 42.
                    mConvertingProgress = 0;
                }
                continue;
            }
            if ("conversionState".equals(name)) {
                DocumentConversionState rObj = new DocumentConversionState();
                rObj.loadFromString(properyObject.toString());
                mConversionState = rObj;
                continue;
            }
            if ("publicSource".equals(name)) {
                try {
                    mPublicSource = Boolean.parseBoolean(properyObject.toString());
                } catch(NumberFormatException e) {
                    mPublicSource = false;
                }
                continue;
            }
            if ("convertedPages".equals(name)) {
                ResourceId rObj = createSoapObject(ResourceId.class, (SoapObject) properyObject);
                rObj.loadFromSoapObject((SoapObject) properyObject);
                mConvertedPages.add(rObj);
                continue;
            }
            if ("storageDate".equals(name)) {
                // A nested object in place of text yields an empty string rather than the object's
                // text.
                if (!(properyObject instanceof SoapObject)) {
                    mStorageDate = String.valueOf(properyObject.toString());
                } else {
                    mStorageDate = "";
                }
                continue;
            }
            if ("record".equals(name)) {
                try {
                    mRecord = Boolean.parseBoolean(properyObject.toString());
                } catch(NumberFormatException e) {
                    mRecord = false;
                }
                continue;
            }
            if ("resourceObjectType".equals(name)) {
                ResourceObjectType rObj = new ResourceObjectType();
                rObj.loadFromString(properyObject.toString());
                mResourceObjectType = rObj;
                continue;
            }
        }
    }
}
