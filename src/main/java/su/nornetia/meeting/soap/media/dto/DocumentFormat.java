/*
 * Wraps a document or media file format as a constant name for text transport.
 */
package su.nornetia.meeting.soap.media.dto;

import java.io.Serializable;

public class DocumentFormat implements Serializable {

    public enum Value {
        /**
         * Names are upper case without a dot, and MEDIA_3GP has a prefix because a Java identifier
         * cannot start with a digit.
         */
        PDF, DOC, DOCX, TXT, ODT, RTF, XLS, XLSX, ODS, CSV, PPT, PPTX, MP3, FLV, AVI, MEDIA_3GP, MOV, JPEG, GIF, PNG, XML, UNDEFINED, MP4, MKV
    }

    public Value mValue;
    public DocumentFormat() {
    }

    public DocumentFormat(Value v) {
        mValue = v;
    }

    public void loadFromString(String value) {
        try {
            // pdf or .pdf gives null rather than PDF, since the match is exact; UNDEFINED only
            // comes from the literal name UNDEFINED.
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
        // Equal when both hold the same constant or both hold null.
        return mValue == ((DocumentFormat) o).mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
