/*
 * Wraps one login failure reason constant, or null, and converts it to and from the constant's
 * name for SOAP transport. Equality and hash code depend only on the held constant.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

public class LoginFailedFaultReason implements Serializable {

    public enum Value {WRONG_PASSWORD, EXCEEDED_MAX_COUNT_WEB_SESSION, NUMBER_OF_ATTEMPTS_EXCEEDED,
                       ACCOUNT_LOCKED, LDAP_SAME_EMAIL_COLLISION}
    public Value mValue;

    public LoginFailedFaultReason() {

    }
    public LoginFailedFaultReason(Value value) {
        mValue = value;
    }

    /**
     * Names must match exactly, including case. For example, WRONG_PASSWORD becomes that constant,
     * while wrong_password or the text null leaves mValue null.
     */
    public void loadFromString(String string) {
        try{mValue = LoginFailedFaultReason.Value.valueOf(LoginFailedFaultReason.Value.class, string);} catch (IllegalArgumentException ex) {mValue = null;}
    }
    public String saveToString() {
        return mValue == null ? "null" : mValue.toString();
    }

    @Override public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null || getClass() != object.getClass())
            return false;

        LoginFailedFaultReason that = (LoginFailedFaultReason) object;

        return mValue == that.mValue;
    }

    /**
     * Two null-valued instances are equal, so both hash to 0.
     */
    @Override public int hashCode() {
        return mValue != null ? mValue.hashCode() : 0;
    }
}
