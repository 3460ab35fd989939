/*
 * Wraps a single Boolean answer under the property name "return", written as a plain property
 * rather than a nested element and parsed back from its text form.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class HasConferenceRecordResponse extends ComplexSoapObject {

    /**
     * Null means either no "return" property arrived or none was set; saving skips it then.
     */
    public Boolean mReturn;

    public HasConferenceRecordResponse() {
    }

    public HasConferenceRecordResponse(Boolean mReturn) {
        this.mReturn = mReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject parent) {
        super.saveToSoapObject(parent);
        if (mReturn != null) {
            parent.addProperty("return", mReturn);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject parent) {
        super.loadFromSoapObject(parent);
        PropertyInfo info = new PropertyInfo();

        for (int i = 0, count = parent.getPropertyCount(); i < count; ++i) {
            parent.getPropertyInfo(i, info);
            Object value = info.getValue();
            String propertyName = info.name;
            if (propertyName == null && value instanceof SoapObject) {
                propertyName = ((SoapObject) value).getName();
            }

            if ("return".equals(propertyName)) {
                try {
                    // Boolean.parseBoolean accepts "true" in any letter case and treats everything
                    // else as false, so "TRUE" gives true while "1" or "yes" give false.
                    mReturn = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mReturn = Boolean.FALSE;
                }
            }
        }
    }
}
