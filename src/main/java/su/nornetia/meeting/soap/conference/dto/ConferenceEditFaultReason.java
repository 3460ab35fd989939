/*
 * Wraps an edit-failure constant so it can travel as text and be compared by its value.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ConferenceEditFaultReason implements Serializable {
	public Value mValue;		

	public ConferenceEditFaultReason(){
	}

	public ConferenceEditFaultReason(Value pValue){
		mValue = pValue ;		
	}

	/**
	 * For example, "DELETED" loads that constant, while "deleted" or "null" make valueOf throw and
	 * leave the value null.
	 */
	public void loadFromString(String pValue){
		try{
			mValue = Value.valueOf(Value.class, pValue);
		}catch(IllegalArgumentException e){
			mValue = null;
		}
	}

	public String saveToString(){
		if(mValue == null){
			return "null";
		}else{
			return mValue.toString();
		}
	}

	@Override
	public boolean equals(Object pObject) {
		// Compares constants by identity, which is enough for enums; because of the getClass test,
		// a subclass instance is never equal.
		if (this == pObject) return true;
        if (pObject == null || getClass() != pObject.getClass()) return false;

		ConferenceEditFaultReason lFaultReason = (ConferenceEditFaultReason)pObject;

		return mValue == lFaultReason.mValue;
	}

	@Override
	public int hashCode() {
		return (mValue != null ? mValue.hashCode() : 0);
	}

	public static enum Value {
		NO_SUBSCRIPTION_FOUND,
		ACTIVE_CONFERENCE_SESSIONS_EXIST,
		DELETED,
		OUTDATED,
		USER_ALREADY_ADDED,
		CAN_NOT_DELETE_SESSION_WITH_RECORD,
		CAN_NOT_ARCHIVE_CONFERENCE,
		MEDIA_SERVER_OVERLOADED,
		EVENT_NUMBER_ALREADY_USED,
	}
	
}
