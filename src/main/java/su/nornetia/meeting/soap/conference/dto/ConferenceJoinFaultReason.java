/*
 * Wraps one join-failure constant so the reason text can be parsed, written back and compared.
 * loadFromString and saveToString form the text round trip. equals and hashCode both depend only
 * on the wrapped constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ConferenceJoinFaultReason implements Serializable {
	public Value mValue;		

	public ConferenceJoinFaultReason(){
	}

	public ConferenceJoinFaultReason(Value pValue){
		mValue = pValue ;		
	}

	/**
	 * The text must match a constant name exactly. "LICENSE_INVALID" works, while an unknown or
	 * lower-case name sets the value to null instead of throwing.
	 */
	public void loadFromString(String pValue){
		try{
			mValue = Value.valueOf(Value.class, pValue);
		}catch(IllegalArgumentException e){
			mValue = null;
		}
	}

	/**
	 * Returns the constant's name, so the result feeds straight back into loadFromString; a null
	 * value gives the text "null".
	 */
	public String saveToString(){
		if(mValue == null){
			return "null";
		}else{
			return mValue.toString();
		}
	}

	@Override
	public boolean equals(Object pObject) {
		if (this == pObject) return true;
        if (pObject == null || getClass() != pObject.getClass()) return false;

		ConferenceJoinFaultReason lFaultReason = (ConferenceJoinFaultReason)pObject;

		return mValue == lFaultReason.mValue;
	}

	@Override
	public int hashCode() {
		return (mValue != null ? mValue.hashCode() : 0);
	}

	public static enum Value {
		QUESTIONNAIRE_NOT_ANSWERED,
		CONFERENCE_SESSION_NOT_STARTED,
		PARTICIPANT_DELETED,
		CONFERENCE_SESSION_DELETED,
		CONFERENCE_SESSION_ALREADY_STOPPED,
		NO_ACTIVE_SUBSCRIPTION_FOUND,
		CONFERENCE_NOT_FOUND,
		REFERRER_RESTRICTED,
		SUBSCRIPTION_RESTRICTION_TOTAL_PARTICIPANTS,
		SUBSCRIPTION_RESTRICTION_MAX_CONFERENCE_PARTICIPANTS,
		SUBSCRIPTION_RESTRICTION_TOTAL_ACTIVE_CONFERENCE,
		SUBSCRIPTION_RESTRICTION_CONFERENCE_TYPE,
		LICENSE_NOT_FOUND,
		LICENSE_INVALID,
		LICENSE_RESTRICTION_DOMAIN,
		LICENSE_RESTRICTION_TOTAL_PARTICIPANTS,
		LICENSE_RESTRICTION_TOTAL_CONFERENCES,
		LICENSE_RESTRICTION_CONFERENCE_TYPE,
		LICENSE_RESTRICTION_MAX_CONFERENCE_PARTICIPANTS,
		WEBRTC_NOT_SUPPORTED,
		VVOIP_NOT_SUPPORTED,
		SUBSCRIPTION_IP_RESTRICTION,
		CONFERENCE_NO_ANY_ADMINISTRATOR_OR_SPEAKER,
		CONFERENCE_IS_BLOCKED_BY_SYSTEM_ADMIN,
		MEDIA_SERVER_OVERLOADED,
		SECURITY_LEVEL_VIOLATION,
	}
	
}
