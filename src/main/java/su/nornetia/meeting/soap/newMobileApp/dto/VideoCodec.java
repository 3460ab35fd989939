/*
 * Wraps one video codec choice as an enum held in mValue, converted to and from its constant name
 * for SOAP text. Unknown names load as null, and a null value saves as the text "null". Equality
 * and hash code depend on mValue alone.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class VideoCodec implements Serializable {
    public VideoCodec() { }

    public VideoCodec(Value v) {
        this.mValue = v;
    }

    public Value mValue = null;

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

        ALL
    }

    public void loadFromString(String value) {
        try {
            // valueOf needs an exact constant name, for example "H264_S5". Any other name,
            // including a different letter case, throws and leaves mValue null.
            this.mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            this.mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        return mValue == ((VideoCodec)object).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
