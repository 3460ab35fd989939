/*
 * Request that wraps one parameters object, written as a nested "params" element after the base
 * class's output and read back by that name.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class StartNewConferenceNow extends ComplexSoapObject {
    public MobileCreateConferenceParamsDTO mParams;

    public StartNewConferenceNow() {}

    public StartNewConferenceNow(MobileCreateConferenceParamsDTO params) {
        mParams = params;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Nothing is written when params is null.
        if (mParams != null) {
            final SoapObject so = new SoapObject("", "params");
            mParams.saveToSoapObject(so);
            soapObject.addSoapObject(so);
        }
    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);


        final PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);

            final Object value = pi.getValue();
            String name = pi.name;
            // Nested objects that lack a PropertyInfo name are matched by their element name.
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            if ("params".equals(name)) {
                // The parameters object is created through the base helper and then loads its own
                // fields from the nested element, and a repeated "params" replaces the earlier
                // one.
                final MobileCreateConferenceParamsDTO obj = createSoapObject(MobileCreateConferenceParamsDTO.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mParams = obj;
            }

        }
    }
}
