/*
 * Wraps the conversion state of a document as a constant name for text transport, with equality
 * decided by the wrapped constant.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class DocumentConversionState implements Serializable {

    public enum Value {
        NOT_SUPPORTED, COMPLETED, IN_PROGRESS, FAILED
    }

    public Value mValue;
    public DocumentConversionState() {
    }

    public DocumentConversionState(Value v) {
        mValue = v;
    }

    public void loadFromString(String value) {
        try {
            // An unrecognised state such as DONE loads as null, so callers must handle null
            // alongside the four known states; a null argument throws NullPointerException.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }

    }

    public String saveToString() {
        if (mValue == null) {
            return "null";
        } else {
            return mValue.toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The getClass check above makes this cast succeed, and a subclass instance is never equal
        // to this class.
        return mValue == ((DocumentConversionState) o).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
