/*
 * Wraps a five-value protocol enum for SOAP transport as its constant name; loadFromString and
 * saveToString convert in both directions, and equality rests on the wrapped constant alone.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

/**
 * Enum ProtocolFamily
 */
public class ProtocolFamily implements Serializable {

    public enum Value {
        RTMP,
        WEBRTC,
        SIP,
        H323,
        RTSP,
    }

    public Value mValue;

    public ProtocolFamily (){
    }

    public ProtocolFamily (Value paramValue){
        mValue=paramValue;
    }

    /**
     * Load object from String
     */
    public void loadFromString(String myvalue) {
        try {
            // "SIP" gives SIP; "sip", "H.323" or any other unmatched text throws
            // IllegalArgumentException, which is caught so that mValue becomes null.
            this.mValue = ProtocolFamily.Value.valueOf(ProtocolFamily.Value.class, myvalue);
        } catch (IllegalArgumentException e) {
            this.mValue = null;
        }
    }

    /**
     * Save object to String
     */
    public String saveToString() {
        // A null value is written as the literal "null", which loadFromString maps back to null
        // because no constant has that name.
        if(null == this.mValue){
            return "null";
        }
        return this.mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProtocolFamily other = (ProtocolFamily) o;

        // Enum constants are singletons, so an identity comparison is enough, and two null values
        // count as equal.
        if (mValue != other.mValue) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (mValue != null ? mValue.hashCode() : 0);
    }
}
