/*
 * Writes a conference template into a SOAP element and reads one back. saveToSoapObject emits the
 * base class's properties first, then each non-null field, with the id as a nested "id" element
 * and the enum-like fields in their string form. loadFromSoapObject walks every property of the
 * element, works out its name and fills the matching field, so fields whose elements are absent
 * keep their current values.
 */
package su.nornetia.meeting.soap.conferenceTemplate.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Conference template. The element names are the same in every service package, as templates are
 * copied between packages with SoapMapper.
 */
public class MobileConferenceTemplateDTO extends IvcsDTO {
	public ConferenceTemplateId mId;
	public String mName;
	public Boolean mIsDefault;
	public ConferenceRunType mRunType;
	public ConferenceType mConferenceType;
	public ConferenceTemplateAudioTranslationType mAudioTranslationType;
	/**
	 * Starts empty rather than null, so the save loop can iterate it without a null check and
	 * loading can append to it.
	 */
	public List<ConferencePermissionType> mAttendeeRules = new ArrayList<ConferencePermissionType>();
	public MediaState mAttendeeMediaState;
	public SharingLevel mSharingLevel;

	public MobileConferenceTemplateDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mId != null) {
			SoapObject id = new SoapObject("", "id");
			mId.saveToSoapObject(id);
			soapObject.addSoapObject(id);
		}
		if (mName != null) {
			soapObject.addProperty("name", mName);
		}
		if (mIsDefault != null) {
			soapObject.addProperty("isDefault", mIsDefault);
		}
		if (mRunType != null) {
			soapObject.addProperty("runType", mRunType.saveToString());
		}
		if (mConferenceType != null) {
			soapObject.addProperty("conferenceType", mConferenceType.saveToString());
		}
		if (mAudioTranslationType != null) {
			soapObject.addProperty("audioTranslationType", mAudioTranslationType.saveToString());
		}
		// Each non-null rule becomes its own "attendeeRules" element and null entries are dropped.
		// A list of three rules with one null yields two elements of the same name.
		for (ConferencePermissionType item : mAttendeeRules) {
			if (item != null) {
				soapObject.addProperty("attendeeRules", item.saveToString());
			}
		}
		if (mAttendeeMediaState != null) {
			soapObject.addProperty("attendeeMediaState", mAttendeeMediaState.saveToString());
		}
		if (mSharingLevel != null) {
			soapObject.addProperty("sharingLevel", mSharingLevel.saveToString());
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
			// An unnamed property takes the nested element's own name. A plain value with no name
			// stays null and matches no branch.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("id".equals(name)) {
				// The "id" value must be a nested element, since it is cast to SoapObject before
				// the id is built from it and then filled from that same element.
				ConferenceTemplateId id = createSoapObject(ConferenceTemplateId.class, (SoapObject) obj);
				id.loadFromSoapObject((SoapObject) obj);
				mId = id;
			}
			if ("name".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mName = String.valueOf(obj.toString());
				} else {
					mName = "";
				}
			}
			if ("isDefault".equals(name)) {
				// Only "true", in any letter case, gives true; any other text gives false.
				try {
					mIsDefault = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mIsDefault = false;
				}
			}
			if ("runType".equals(name)) {
				ConferenceRunType runType = new ConferenceRunType();
				runType.loadFromString(obj.toString());
				mRunType = runType;
			}
			if ("conferenceType".equals(name)) {
				ConferenceType conferenceType = new ConferenceType();
				conferenceType.loadFromString(obj.toString());
				mConferenceType = conferenceType;
			}
			if ("audioTranslationType".equals(name)) {
				ConferenceTemplateAudioTranslationType audioTranslationType = new ConferenceTemplateAudioTranslationType();
				audioTranslationType.loadFromString(obj.toString());
				mAudioTranslationType = audioTranslationType;
			}
			if ("attendeeRules".equals(name)) {
				// Rules are appended without clearing the list first, so loading into an object
				// that already holds rules keeps the old ones ahead of the new.
				ConferencePermissionType item = new ConferencePermissionType();
				item.loadFromString(obj.toString());
				mAttendeeRules.add(item);
			}
			if ("attendeeMediaState".equals(name)) {
				MediaState attendeeMediaState = new MediaState();
				attendeeMediaState.loadFromString(obj.toString());
				mAttendeeMediaState = attendeeMediaState;
			}
			if ("sharingLevel".equals(name)) {
				SharingLevel sharingLevel = new SharingLevel();
				sharingLevel.loadFromString(obj.toString());
				mSharingLevel = sharingLevel;
			}
		}
	}
}
