/*
 * Converts the full description of a conference session between its public fields and a ksoap2
 * SoapObject, on top of the fields that MobileConferenceSessionInfoDTO handles. saveToSoapObject
 * lets the base class write first, then adds each non-null field under its wire name, with the
 * root folder id as a nested element. loadFromSoapObject lets the base class read, then scans the
 * same element once and fills the fields whose names it recognises.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Full description of a conference session: the short description plus the details shown on its
 * card.
 */
public class MobileFullConferenceSessionInfoDTO extends MobileConferenceSessionInfoDTO {
	/**
	 * Wire name "description". Like the other string fields here, a null value is left out on
	 * save, and a value that arrives as a nested element loads as the empty string.
	 */
	public String mDescription;
	public ResourceIdElement mRootFolderId;
	public SharingLevel mSharingLevel;
	public String mAudioRoomPhone;
	public Long mConferenceNumber;
	public String mConferenceSessionGuestUrl;
	public String mGuestUrl;

	public MobileFullConferenceSessionInfoDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		// The base class writes its properties first, so these follow them in the same element.
		super.saveToSoapObject(soapObject);
		if (mDescription != null) {
			soapObject.addProperty("description", mDescription);
		}
		if (mRootFolderId != null) {
			// Written as a child element named rootFolderId in an empty namespace and filled by
			// the id's own saveToSoapObject.
			SoapObject rootFolderId = new SoapObject("", "rootFolderId");
			mRootFolderId.saveToSoapObject(rootFolderId);
			soapObject.addSoapObject(rootFolderId);
		}
		if (mSharingLevel != null) {
			soapObject.addProperty("sharingLevel", mSharingLevel.saveToString());
		}
		if (mAudioRoomPhone != null) {
			soapObject.addProperty("audioRoomPhone", mAudioRoomPhone);
		}
		if (mConferenceNumber != null) {
			soapObject.addProperty("conferenceNumber", mConferenceNumber);
		}
		if (mConferenceSessionGuestUrl != null) {
			soapObject.addProperty("conferenceSessionGuestUrl", mConferenceSessionGuestUrl);
		}
		if (mGuestUrl != null) {
			soapObject.addProperty("guestUrl", mGuestUrl);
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
			// A property reached as a nested element may have no name in its PropertyInfo, so the
			// element's own name is used for matching.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("description".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mDescription = String.valueOf(obj.toString());
				} else {
					mDescription = "";
				}
			}
			if ("rootFolderId".equals(name)) {
				// This assumes rootFolderId arrives as a complex element, because a plain text
				// value fails the cast. A repeated element replaces the earlier one.
				ResourceIdElement rootFolderId = createSoapObject(ResourceIdElement.class, (SoapObject) obj);
				rootFolderId.loadFromSoapObject((SoapObject) obj);
				mRootFolderId = rootFolderId;
			}
			if ("sharingLevel".equals(name)) {
				SharingLevel sharingLevel = new SharingLevel();
				sharingLevel.loadFromString(obj.toString());
				mSharingLevel = sharingLevel;
			}
			if ("audioRoomPhone".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mAudioRoomPhone = String.valueOf(obj.toString());
				} else {
					mAudioRoomPhone = "";
				}
			}
			if ("conferenceNumber".equals(name)) {
				try {
					// For example, "12345" gives 12345, while "abc" or an empty string gives 0, so
					// 0 can also mean the text was unparsable.
					mConferenceNumber = Long.parseLong(obj.toString());
				} catch (NumberFormatException e) {
					mConferenceNumber = 0L;
				}
			}
			if ("conferenceSessionGuestUrl".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mConferenceSessionGuestUrl = String.valueOf(obj.toString());
				} else {
					mConferenceSessionGuestUrl = "";
				}
			}
			if ("guestUrl".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mGuestUrl = String.valueOf(obj.toString());
				} else {
					mGuestUrl = "";
				}
			}
		}
	}
}
