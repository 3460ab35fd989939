/*
 * Wraps the on, off or freeze state enum as text for SOAP, as SubscriptionDTO uses for its state
 * property, with equality based on the value.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import java.io.Serializable;

public class State implements Serializable {

    public static enum Value {
        ON, OFF, FREEZE;
    }

    public Value mValue;

    public State() {
    }

    public State(Value value) {
        mValue = value;
    }

    public void loadFromString(String string) {
        try {
            // An unknown name, such as On or the saved text null, gives a null value rather than
            // an exception.
            mValue = Value.valueOf(Value.class, string);
        } catch (IllegalArgumentException e) {
            mValue = null;
        }
    }

    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override
    public boolean equals(Object that) {
        return this == that || (that != null && getClass() == that.getClass() &&
            mValue == ((State) that).mValue);
    }

    @Override
    public int hashCode() {
        return (mValue != null) ? mValue.hashCode() : 0;
    }
}
