/*
 * Reads and writes one optional boolean result under the name "return". Saving adds it as a simple
 * property only when it is set, and loading scans every property for that name and parses its
 * text.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartCurrentConferenceSessionResponse extends ComplexSoapObject {
    public Boolean mReturn;

    public StartCurrentConferenceSessionResponse() {}

    public StartCurrentConferenceSessionResponse(Boolean _return) {
        mReturn = _return;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // A null result produces no property, so a reloaded instance would also stay null.
        if (mReturn != null) soapObject.addProperty("return", mReturn);
    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);


        final PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);

            final Object value = pi.getValue();
            String name = pi.name;
            // PropertyInfo entries with no name that hold nested objects fall back to the nested
            // element's name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("return".equals(name)) {
                try {
                    // Text "true" in any letter case becomes true, and anything else, including
                    // "1", becomes false.
                    mReturn = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mReturn = false;
                }
            }

        }
    }
}
