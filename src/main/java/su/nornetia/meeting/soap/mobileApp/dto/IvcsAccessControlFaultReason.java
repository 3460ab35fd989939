/*
 * Wraps an optional Value constant and converts it to and from its name, with equality and hashing
 * based on that constant alone.
 */
package su.nornetia.meeting.soap.mobileApp.dto;

import java.io.Serializable;

public class IvcsAccessControlFaultReason implements Serializable{

	public enum Value{
		INSUFFICIENT_RIGHTS,
		NOT_IN_CONFERENCE_SESSION,
		NOT_IN_PRESENTATION,
		ILLEGAL_STATE,
		ILLEGAL_ARGUMENT,
		FEATURE_NOT_SUPPORTED,
		BILLING_RESTRICTION,
		LICENSE_RESTRICTION,
		NUMBER_OF_ATTEMPTS_EXCEEDED,
		FS_LIMIT_RESTRICTION,
		MEDIA_SERVER_OVERLOADED,
		AD_HOC_EVENT_CREATE_ERROR,
		SECURITY_LEVEL_VIOLATION
	}
	public Value mValue;

	public IvcsAccessControlFaultReason(){
	}

	public IvcsAccessControlFaultReason(Value mValue){
		this.mValue = mValue;
	}

	/**
	 * A name matching no constant sets mValue to null instead of throwing, so the text "null"
	 * written by saveToString reads back as null.
	 */
	public void loadFromString(String value){
		try{
			mValue = Value.valueOf(Value.class, value);
		}catch(IllegalArgumentException e){
			mValue = null;
		}
	}

	public String saveToString(){
		return mValue == null ? "null" : mValue.toString();
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}
		if(object == null || getClass() != object.getClass()){
			return false;
		}
		IvcsAccessControlFaultReason reason = (IvcsAccessControlFaultReason)object;
		return mValue == reason.mValue;
	}

	@Override
	public int hashCode(){
		// A null value hashes to 0, in line with equals, which treats two empty reasons as equal.
		return mValue != null ? mValue.hashCode() : 0;
	}
}
