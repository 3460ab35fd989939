/*
 * Carries a storage failure, made of a reason code and a text message, to and from a ksoap2
 * SoapObject. saveToSoapObject lets the superclass write first and then adds "reason" and
 * "message" as plain properties, skipping null fields. loadFromSoapObject walks every property and
 * fills the field whose name matches, so the two methods round-trip each other by property name.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Ошибка хранилища.
 */
public class StorageException extends ComplexSoapObject {

    /**
     * Причина ошибки.
     */
    public StorageExceptionFaultReason mReason;

    /**
     * Сообщение об ошибке.
     */
    public String mMessage;

    public StorageException() {}

    public StorageException(StorageExceptionFaultReason reason, String message) {
        mReason = reason;
        mMessage = message;
    }

    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

        if (mReason != null) {
            // The reason travels as its constant name in text form, which loadFromSoapObject turns
            // back into a constant through StorageExceptionFaultReason.loadFromString.
            object.addProperty("reason", mReason.saveToString());
        }

        if (mMessage != null) {
            object.addProperty("message", mMessage);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        PropertyInfo pi = new PropertyInfo();

        for (int i = 0, count = object.getPropertyCount(); i < count; i++) {
            object.getPropertyInfo(i, pi);
            Object value = pi.getValue();
            String name = pi.name;
            // A property with no name of its own but holding a nested object is matched by that
            // object's element name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }

            if ("reason".equals(name)) {
                StorageExceptionFaultReason val = new StorageExceptionFaultReason();
                val.loadFromString(value.toString());
                this.mReason = val;
            }

            if ("message".equals(name)) {
                if (!(value instanceof SoapObject)) {
                    this.mMessage = String.valueOf(value.toString());
                } else {
                    // A message that arrives as a nested SoapObject rather than a simple value is
                    // stored as an empty string, not as its structure.
                    this.mMessage = "";
                }
            }
        }
    }
}
