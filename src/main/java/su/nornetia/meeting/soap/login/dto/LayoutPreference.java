/*
 * Wraps a nullable layout preference constant that travels as its constant name. loadFromString
 * maps text to a constant and saveToString maps it back, while equality and hashing follow the
 * wrapped value.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

public class LayoutPreference implements Serializable {

    public enum Value {SELECTED_BY_USER, DEFAULT, ALTERNATIVE1, ALTERNATIVE2, FIXED}
    public Value mValue;

    public LayoutPreference() {

    }
    public LayoutPreference(Value value) {
        mValue = value;
    }

    /**
     * Matching is exact and case-sensitive, so default or any unknown name sets mValue to null
     * rather than failing.
     */
    public void loadFromString(String string) {
        try{mValue = LayoutPreference.Value.valueOf(LayoutPreference.Value.class, string);} catch (IllegalArgumentException ex) {mValue = null;}
    }
    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null || getClass() != object.getClass())
            return false;

        LayoutPreference that = (LayoutPreference) object;

        return mValue == that.mValue;
    }

    @Override public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
