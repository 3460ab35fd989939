/*
 * Wraps one creation-failure enum constant so it can be sent as plain text and compared by value.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ConferenceCreateFaultReason implements Serializable {
	public Value mValue;		

	public ConferenceCreateFaultReason(){
	}

	public ConferenceCreateFaultReason(Value pValue){
		mValue = pValue ;		
	}

	/**
	 * Needs the exact, case-sensitive constant name. "null" or any other unknown name sets the
	 * value to null, so any saveToString output reloads to an equal object.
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
		// Equal only for the same class and the same constant. Two empty wrappers are equal, which
		// matches hashCode returning 0 for null.
		if (this == pObject) return true;
        if (pObject == null || getClass() != pObject.getClass()) return false;

		ConferenceCreateFaultReason lFaultReason = (ConferenceCreateFaultReason)pObject;

		return mValue == lFaultReason.mValue;
	}

	@Override
	public int hashCode() {
		return (mValue != null ? mValue.hashCode() : 0);
	}

	public static enum Value {
		NO_SUBSCRIPTION_FOUND,
		REACHED_AUDIO_ROOMS_TOTAL_LIMIT,
		REACHED_AUDIO_ROOMS_PER_USER_LIMIT,
		CONFERENCE_TEMPLATE_REMOVED,
		VALIDATION_EXCEPTION,
		USER_ALREADY_ADDED,
		OWNER_NOT_EXISTS,
		NUMBER_ALREADY_EXISTS,
	}
	
}
