/*
 * Maps the list view of a conference session between its fields and a SoapObject. Save writes each
 * set field under a fixed element name in declaration order; nested ids become child elements,
 * enum wrappers go out as their text and the role list as one "currentUserRoles" element per item.
 * Load scans all properties once and dispatches on the element name, parsing numbers and booleans
 * from text and keeping the last value when a name repeats.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Short description of a conference session or room as shown in the lists. Every field is
 * optional: a null field is left out on save. The id is created by createSoapObject, so a
 * PlannedConferenceSessionId arrives as such when the element carries that type.
 */
public class MobileConferenceSessionInfoDTO extends IvcsDTO {
	public ConferenceSessionId mId;
	public String mName;
	public ConferenceId mConferenceId;
	/**
	 * Dates stay as the raw text the service sends; nothing here parses or checks their format.
	 */
	public String mStartDate;
	public String mActualStartDate;
	public Long mDuration;
	public ConferenceSessionState mState;
	public Boolean mPeriodical;
	public Boolean mRoom;
	public Integer mSessionNumber;
	public ConferenceType mConferenceType;
	public ConferenceTemplateAudioTranslationType mAudioTranslation;
	public Integer mCountUsers;
	public Integer mCountOnlineUsers;
	/**
	 * Starts empty, so save writes no role element when nothing was added.
	 */
	public List<ConferenceRoleType> mCurrentUserRoles = new ArrayList<ConferenceRoleType>();
	public Boolean mIsPasscodeRequired;
	public Boolean mIsSubscriptionActive;
	public Boolean mDeleted;

	public MobileConferenceSessionInfoDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		// Base properties are written first, so they precede the session fields in the element.
		super.saveToSoapObject(soapObject);
		if (mId != null) {
			SoapObject id = new SoapObject("", "id");
			mId.saveToSoapObject(id);
			soapObject.addSoapObject(id);
		}
		if (mName != null) {
			soapObject.addProperty("name", mName);
		}
		if (mConferenceId != null) {
			SoapObject conferenceId = new SoapObject("", "conferenceId");
			mConferenceId.saveToSoapObject(conferenceId);
			soapObject.addSoapObject(conferenceId);
		}
		if (mStartDate != null) {
			soapObject.addProperty("startDate", mStartDate);
		}
		if (mActualStartDate != null) {
			soapObject.addProperty("actualStartDate", mActualStartDate);
		}
		if (mDuration != null) {
			soapObject.addProperty("duration", mDuration);
		}
		if (mState != null) {
			// A wrapper holding null writes the text "null", which loads back as a wrapper with a
			// null value, not as a null field.
			soapObject.addProperty("state", mState.saveToString());
		}
		// Zero and false are written like any other value; only null is left out.
		if (mPeriodical != null) {
			soapObject.addProperty("periodical", mPeriodical);
		}
		if (mRoom != null) {
			soapObject.addProperty("room", mRoom);
		}
		if (mSessionNumber != null) {
			soapObject.addProperty("sessionNumber", mSessionNumber);
		}
		if (mConferenceType != null) {
			soapObject.addProperty("conferenceType", mConferenceType.saveToString());
		}
		if (mAudioTranslation != null) {
			soapObject.addProperty("audioTranslation", mAudioTranslation.saveToString());
		}
		if (mCountUsers != null) {
			soapObject.addProperty("countUsers", mCountUsers);
		}
		if (mCountOnlineUsers != null) {
			soapObject.addProperty("countOnlineUsers", mCountOnlineUsers);
		}
		// Each non-null role becomes its own element, in list order.
		for (ConferenceRoleType item : mCurrentUserRoles) {
			if (item != null) {
				soapObject.addProperty("currentUserRoles", item.saveToString());
			}
		}
		if (mIsPasscodeRequired != null) {
			soapObject.addProperty("isPasscodeRequired", mIsPasscodeRequired);
		}
		if (mIsSubscriptionActive != null) {
			soapObject.addProperty("isSubscriptionActive", mIsSubscriptionActive);
		}
		if (mDeleted != null) {
			soapObject.addProperty("deleted", mDeleted);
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
			// Nested elements with no property name are matched by their element name.
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("id".equals(name)) {
				// A repeated id element replaces the earlier one; for every single-valued field
				// the last occurrence wins.
				ConferenceSessionId id = createSoapObject(ConferenceSessionId.class, (SoapObject) obj);
				id.loadFromSoapObject((SoapObject) obj);
				mId = id;
			}
			if ("name".equals(name)) {
				// Text values arriving as a nested element are stored as an empty string.
				if (!(obj instanceof SoapObject)) {
					mName = String.valueOf(obj.toString());
				} else {
					mName = "";
				}
			}
			if ("conferenceId".equals(name)) {
				ConferenceId conferenceId = createSoapObject(ConferenceId.class, (SoapObject) obj);
				conferenceId.loadFromSoapObject((SoapObject) obj);
				mConferenceId = conferenceId;
			}
			if ("startDate".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mStartDate = String.valueOf(obj.toString());
				} else {
					mStartDate = "";
				}
			}
			if ("actualStartDate".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mActualStartDate = String.valueOf(obj.toString());
				} else {
					mActualStartDate = "";
				}
			}
			if ("duration".equals(name)) {
				try {
					// Non-numeric or out-of-range text, for example "90s", falls back to 0 rather
					// than leaving the field null.
					mDuration = Long.parseLong(obj.toString());
				} catch (NumberFormatException e) {
					mDuration = 0L;
				}
			}
			if ("state".equals(name)) {
				ConferenceSessionState state = new ConferenceSessionState();
				// Enum names are matched case by case: "PAUSE" gives PAUSE, while "pause" or an
				// unknown name gives a wrapper whose value is null.
				state.loadFromString(obj.toString());
				mState = state;
			}
			if ("periodical".equals(name)) {
				try {
					// Boolean.parseBoolean returns true only for "true" ignoring case; any other
					// text gives false.
					mPeriodical = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mPeriodical = false;
				}
			}
			if ("room".equals(name)) {
				try {
					mRoom = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mRoom = false;
				}
			}
			if ("sessionNumber".equals(name)) {
				try {
					// Integer.parseInt rejects values beyond the int range, so "3000000000" falls
					// back to 0.
					mSessionNumber = Integer.parseInt(obj.toString());
				} catch (NumberFormatException e) {
					mSessionNumber = 0;
				}
			}
			if ("conferenceType".equals(name)) {
				ConferenceType conferenceType = new ConferenceType();
				conferenceType.loadFromString(obj.toString());
				mConferenceType = conferenceType;
			}
			if ("audioTranslation".equals(name)) {
				ConferenceTemplateAudioTranslationType audioTranslation = new ConferenceTemplateAudioTranslationType();
				// The element name here is "audioTranslation", unlike the template's
				// "audioTranslationType".
				audioTranslation.loadFromString(obj.toString());
				mAudioTranslation = audioTranslation;
			}
			if ("countUsers".equals(name)) {
				try {
					mCountUsers = Integer.parseInt(obj.toString());
				} catch (NumberFormatException e) {
					mCountUsers = 0;
				}
			}
			if ("countOnlineUsers".equals(name)) {
				try {
					mCountOnlineUsers = Integer.parseInt(obj.toString());
				} catch (NumberFormatException e) {
					mCountOnlineUsers = 0;
				}
			}
			if ("currentUserRoles".equals(name)) {
				ConferenceRoleType item = new ConferenceRoleType();
				item.loadFromString(obj.toString());
				// Roles are appended, so loading into an instance that already has roles keeps the
				// old ones.
				mCurrentUserRoles.add(item);
			}
			if ("isPasscodeRequired".equals(name)) {
				try {
					mIsPasscodeRequired = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mIsPasscodeRequired = false;
				}
			}
			if ("isSubscriptionActive".equals(name)) {
				try {
					mIsSubscriptionActive = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mIsSubscriptionActive = false;
				}
			}
			if ("deleted".equals(name)) {
				try {
					mDeleted = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mDeleted = false;
				}
			}
		}
	}
}
