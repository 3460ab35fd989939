/*
 * Converts one participant's settings, a set of custom permissions and an SMS flag, between public
 * fields and a ksoap2 SoapObject. Saving writes the base properties first and then each non-null
 * field, with the permissions as a nested customParticipantPermissions element. Loading lets the
 * base class read, then matches property names in a single pass and ignores the rest.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Settings of one participant of the current conference session.
 */
public class MobileParticipantsSettingsDTO extends IvcsDTO {
	public MobileCustomParticipantPermissionsDTO mCustomParticipantPermissions;
	public Boolean mNotifyBySms;

	public MobileParticipantsSettingsDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mCustomParticipantPermissions != null) {
			SoapObject customParticipantPermissions = new SoapObject("", "customParticipantPermissions");
			mCustomParticipantPermissions.saveToSoapObject(customParticipantPermissions);
			soapObject.addSoapObject(customParticipantPermissions);
		}
		if (mNotifyBySms != null) {
			soapObject.addProperty("notifyBySms", mNotifyBySms);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("customParticipantPermissions".equals(name)) {
				// The value must be a complex element for this cast. A repeated element overwrites
				// the earlier one.
				MobileCustomParticipantPermissionsDTO customParticipantPermissions = createSoapObject(MobileCustomParticipantPermissionsDTO.class, (SoapObject) obj);
				customParticipantPermissions.loadFromSoapObject((SoapObject) obj);
				mCustomParticipantPermissions = customParticipantPermissions;
			}
			if ("notifyBySms".equals(name)) {
				try {
					// parseBoolean gives true only for "true" in any letter case, so "TRUE" loads
					// as true, while "yes", "1" or "" load as false.
					mNotifyBySms = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mNotifyBySms = false;
				}
			}
		}
	}
}
