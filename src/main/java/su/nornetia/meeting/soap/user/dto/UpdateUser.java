/*
 * Request that sends a user's MobileProfileDTO for updating. The profile is written as a nested
 * element named "userProfile", filled by the DTO's own saveToSoapObject, and is omitted when null.
 * Loading finds that element by name, creates the DTO through createSoapObject with the nested
 * object, and then lets the DTO read its own properties.
 */
package su.nornetia.meeting.soap.user.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UpdateUser extends ComplexSoapObject {

	public MobileProfileDTO mUserProfile;

	public UpdateUser() {
	}

	public UpdateUser(MobileProfileDTO userProfile) {
		mUserProfile = userProfile;
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (null != mUserProfile) {
			SoapObject lUserProfile = new SoapObject("", "userProfile");
			mUserProfile.saveToSoapObject(lUserProfile);
			pSoapObject.addSoapObject(lUserProfile);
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

			if ((null == lPropertyName) && (lProperty instanceof SoapObject)) {
				lPropertyName = ((SoapObject) lProperty).getName();
			}

			// userProfile
			if ("userProfile".equals(lPropertyName)) {

				// The value is cast to SoapObject here, so this branch handles the profile only as
				// a nested element, not as text.
				MobileProfileDTO lUserProfile = createSoapObject(MobileProfileDTO.class, (SoapObject) lProperty);
				lUserProfile.loadFromSoapObject((SoapObject) lProperty);

				mUserProfile = lUserProfile;

			}
		}
	}

}
