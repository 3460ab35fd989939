/*
 * Wraps a media protocol, one of RTMP, WEBRTC, SIP, H323 or RTSP, for SOAP text transport in
 * mValue.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ProtocolFamily implements Serializable
{
    public enum Value
    {
        RTMP, WEBRTC, SIP, H323, RTSP
    }

    public Value mValue;

    public ProtocolFamily()
    {
    }
    public ProtocolFamily(Value value)
    {
        mValue = value;
    }

    /**
     * Any other name, including "null" from saveToString, sets mValue to null.
     */
    public void loadFromString(String value)
    {
        try{
        mValue = Value.valueOf(Value.class, value);
        }catch(IllegalArgumentException i){mValue = null;}

    }

    public String saveToString()
    {
        return mValue == null ? "null" : mValue.toString();
    }

    /**
     * Compares class and constant identity, matching hashCode, which returns 0 for a null mValue.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o != null && this.getClass() == o.getClass() && this.mValue == (((ProtocolFamily)o).mValue);
    }

    @Override
    public int hashCode() {
        return this.mValue != null?this.mValue.hashCode():0;
    }
}
