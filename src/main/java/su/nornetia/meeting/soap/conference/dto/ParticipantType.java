/*
 * Wraps the participant kind, WEB or VVoIP, for SOAP text transport in the public mValue field.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

/**
 * Enum ParticipantType
 */
public class ParticipantType implements Serializable {

    public enum Value {
        WEB,
        VVoIP,
    }

    public Value mValue;

    public ParticipantType (){
    }

    public ParticipantType (Value paramValue){
        mValue=paramValue;
    }

    /**
     * Load object from String
     */
    public void loadFromString(String myvalue) {
        // An unknown name such as "SIP", or the "null" that saveToString writes for an empty
        // wrapper, makes mValue null rather than throwing.
        try {
            this.mValue = ParticipantType.Value.valueOf(ParticipantType.Value.class, myvalue);
        } catch (IllegalArgumentException e) {
            this.mValue = null;
        }
    }

    /**
     * Save object to String
     */
    public String saveToString() {
        if(null == this.mValue){
            return "null";
        }
        return this.mValue.toString();
    }

    /**
     * Only the same class with the same constant counts as equal; hashCode mirrors this and is 0
     * for a null mValue.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParticipantType other = (ParticipantType) o;

        if (mValue != other.mValue) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (mValue != null ? mValue.hashCode() : 0);
    }
}
