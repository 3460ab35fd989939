/*
 * Carries one of two template-owner constants as text for SOAP messages: loadFromString parses a
 * constant name into mValue, and saveToString writes it back, giving the text null when mValue is
 * unset. equals and hashCode compare mValue only, so two unset wrappers are equal.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.io.Serializable;

public class ConferenceTemplateOwnerType implements Serializable {

    public enum Value {
        CUSTOM_TEMPLATE,
        STANDARD_TEMPLATE,
    }

    public Value mValue;

    public ConferenceTemplateOwnerType() {
    }

    public ConferenceTemplateOwnerType(Value mValue) {
        this.mValue = mValue;
    }

    public void loadFromString(String value) {
        try {
            // The name must match a constant exactly, case included. Any other text is caught and
            // leaves mValue null, including the "null" that saveToString emits, so an unset value
            // stays unset through a save and load.
            mValue = Value.valueOf(Value.class, value);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return (mValue == null) ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConferenceTemplateOwnerType that = (ConferenceTemplateOwnerType) o;

        return mValue == that.mValue;
    }

    @Override
    public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
