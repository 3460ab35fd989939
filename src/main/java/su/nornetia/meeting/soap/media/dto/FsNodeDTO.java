/*
 * Holds the common fields of a file-system node and converts them to and from a SoapObject. These
 * are the name, owner, timestamps, own identifier, parent folder and author. Text fields become
 * plain properties, while the owner and both identifiers become nested elements. Fields are
 * written in declaration order and only when not null. Loading scans every property: a later
 * property with the same name overwrites an earlier one, and fields with no matching property stay
 * unchanged.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class FsNodeDTO extends IvcsDTO {

	public String mName;
	public ProfileId mOwner;
	/**
	 * Timestamps are kept as the text received, without any parsing.
	 */
	public String mModified;
	public String mCreated;
	public ResourceIdElement mId;
	public ResourceIdElement mParentFolderId;
	public String mAuthorName;

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		if (mName != null) {
			target.addProperty("name", mName);
		}
		if (mOwner != null) {
			SoapObject val = new SoapObject("", "owner");
			mOwner.saveToSoapObject(val);
			target.addSoapObject(val);
		}
		if (mModified != null) {
			target.addProperty("modified", mModified);
		}
		if (mCreated != null) {
			target.addProperty("created", mCreated);
		}
		// The node's own identifier and its parent folder share the type ResourceIdElement and are
		// told apart only by the element names id and parentFolderId.
		if (mId != null) {
			SoapObject val = new SoapObject("", "id");
			mId.saveToSoapObject(val);
			target.addSoapObject(val);
		}
		if (mParentFolderId != null) {
			SoapObject val = new SoapObject("", "parentFolderId");
			mParentFolderId.saveToSoapObject(val);
			target.addSoapObject(val);
		}
		if (mAuthorName != null) {
			target.addProperty("authorName", mAuthorName);
		}
		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		PropertyInfo propertyInfo = new PropertyInfo();

		int count = src.getPropertyCount();
		for (int i = 0; i < count; i++) {
			
			src.getPropertyInfo(i, propertyInfo);
			
			Object value = propertyInfo.getValue();
			String name  = propertyInfo.name;
			
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("name".equals(name)) {
				// A nested object where text is expected yields an empty string. The same rule
				// applies to the other text fields below.
				if ((value instanceof SoapObject)) {
					mName = "";
				} else {
					mName = String.valueOf(value.toString());
				}
			}
			
			if ("owner".equals(name)) {
				ProfileId val = (ProfileId)createSoapObject(ProfileId.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mOwner = val;
			}
			
			if ("modified".equals(name)) {
				if ((value instanceof SoapObject)) {
					mModified = "";
				} else {
					mModified = String.valueOf(value.toString());
				}
			}
			
			if ("created".equals(name)) {
				if ((value instanceof SoapObject)) {
					mCreated = "";
				} else {
					mCreated = String.valueOf(value.toString());
				}
			}
			
			if ("id".equals(name)) {
				// The cast requires the id value to be a nested element, whose contents
				// ResourceIdElement then reads itself.
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mId = val;
			}
			
			if ("parentFolderId".equals(name)) {
				ResourceIdElement val = (ResourceIdElement)createSoapObject(ResourceIdElement.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				mParentFolderId = val;
			}
			
			if ("authorName".equals(name)) {
				if ((value instanceof SoapObject)) {
					mAuthorName = "";
				} else {
					mAuthorName = String.valueOf(value.toString());
				}
			}
			
		}
	}
	
}
