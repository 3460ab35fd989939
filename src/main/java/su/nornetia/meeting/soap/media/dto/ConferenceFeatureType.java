/*
 * Wraps one conference feature flag for text transport. The text is the constant's exact name, an
 * unknown name loads as null, and null saves as the text null.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class ConferenceFeatureType implements Serializable {
	public Value mValue;		

	public ConferenceFeatureType(){
	}

	public ConferenceFeatureType(Value pValue){
		mValue = pValue ;		
	}

	/**
	 * With pValue null, Enum.valueOf throws NullPointerException, which is not caught here.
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
		if (this == pObject) return true;
        if (pObject == null || getClass() != pObject.getClass()) return false;

		ConferenceFeatureType lFeatureType = (ConferenceFeatureType)pObject;

		// Two wrappers are equal when they hold the same constant or both hold null; hashCode
		// returns 0 for null to match.
		return mValue == lFeatureType.mValue;
	}

	@Override
	public int hashCode() {
		return (mValue != null ? mValue.hashCode() : 0);
	}

	public static enum Value {
		HIDE_HAND_UP,
		HIDE_POLL,
		RECORD_AUTO_START,
		HIDE_DOCUMENTS,
		HIDE_WHITEBOARD,
		HIDE_DESKTOPSHARING,
		HIDE_RECORDING,
		REQUIRE_RTMP_FOR_WEBINAR_VIEWERS,
		FORCE_STOP,
		ALWAYS_SHOW_PARTICIPANT_IN_STAGE,
		ACTIVE_SPEAKER_INDICATION,
	}
	
}
