/*
 * Holds one video codec choice as an enum constant, read from and written to the constant's exact
 * name for SOAP text fields. equals and hashCode depend only on that constant.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class VideoCodec implements Serializable {
   
    public VideoCodec(Value value) {
        this.mValue = value;
    }
    public VideoCodec() {
    }

    public enum Value {
        AUTO,
        H263,
        H263P,
        H263PP,
        H263_FAMILY,
        H264_S5,
        H264_H5,
        H264_S3,
        H264_H3,
        VP8,
        H261,
        ALL_EXCEPT_H263PP,
        ALL,
    };
    public Value mValue;
    public void loadFromString(final String value) {
        try{
            mValue = Value.valueOf(Value.class, value);
        } catch(final IllegalArgumentException exception) {
            mValue = null;
        }
    }
    public String saveToString() {
        // A null value is written as the text "null". Loading that text back matches no constant
        // and yields null again, so the round trip keeps it.
        return (mValue == null) ? "null" : mValue.toString();
    }
    @Override
    public boolean equals(final Object thatObject) {
        if (this == thatObject) return true;
        if (thatObject == null || getClass() != thatObject.getClass()) return false;

        final VideoCodec that = (VideoCodec) thatObject;

        // Enum constants are singletons, so a reference comparison is enough here.
        if (mValue != that.mValue) return false;

        return true;
    }
    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
