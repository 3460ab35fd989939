/*
 * Describes a duplicate-data fault: which kind of data already exists, the clashing value and a
 * message. The kind is an ExistingDataTypeEnum sent as the text from its saveToString and parsed
 * back with loadFromString, while the value and message are plain string properties. Saving skips
 * null fields; loading walks each property, matches it by name and ignores names it does not know.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SuchDataAlreadyExistsInDB extends ComplexSoapObject {

	public ExistingDataTypeEnum mExistingDataTypeEnum;

	public String mExistingValue;

	public String mMessage;

	public SuchDataAlreadyExistsInDB() {
	}

	public SuchDataAlreadyExistsInDB(ExistingDataTypeEnum existingDataTypeEnum, String existingValue, String message) {
		mExistingDataTypeEnum = existingDataTypeEnum;
		mExistingValue = existingValue;
		mMessage = message;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (null != mExistingDataTypeEnum) {
			pSoapObject.addProperty("existingDataTypeEnum", mExistingDataTypeEnum.saveToString());
		}
		if (null != mExistingValue) {
			pSoapObject.addProperty("existingValue", mExistingValue);
		}
		if (null != mMessage) {
			pSoapObject.addProperty("message", mMessage);
		}

	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo lInfo = new PropertyInfo();
		int lCount = pSoapObject.getPropertyCount();
		for (int i = 0; i < lCount; i++) {
			pSoapObject.getPropertyInfo(i, lInfo);

			Object lProperty = lInfo.getValue();

			String lPropertyName = lInfo.name;

			// An unnamed child is matched by its own element name, so it is still routed to the
			// field it belongs to.
			if ((null == lPropertyName) && (lProperty instanceof SoapObject)) {
				lPropertyName = ((SoapObject) lProperty).getName();
			}

			// existingDataTypeEnum
			if ("existingDataTypeEnum".equals(lPropertyName)) {

				// A new enum wrapper is made for each occurrence, so a repeated property replaces
				// the earlier one rather than merging with it.
				ExistingDataTypeEnum lExistingDataTypeEnum = new ExistingDataTypeEnum();

				lExistingDataTypeEnum.loadFromString(lProperty.toString());

				mExistingDataTypeEnum = lExistingDataTypeEnum;

			}
			// existingValue
			if ("existingValue".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mExistingValue = String.valueOf(lProperty.toString());
				} else {
					mExistingValue = "";
				}

			}
			// message
			if ("message".equals(lPropertyName)) {

				if (!(lProperty instanceof SoapObject)) {
					mMessage = String.valueOf(lProperty.toString());
				} else {
					mMessage = "";
				}

			}
		}
	}

}
