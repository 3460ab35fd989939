/*
 * Reply to a join request holding one MobileJoinConferenceResponseDTO under the element name
 * "return". Saving nests the DTO's serialized form in a child with that name; loading scans every
 * property, picks the one named "return" and rebuilds the DTO from it. Superclass steps run before
 * the field is handled.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * joinConferenceSessionResponse complex type
 */
public class JoinConferenceSessionResponse extends ComplexSoapObject {

	public JoinConferenceSessionResponse() {
		super();
	}

	public JoinConferenceSessionResponse(final MobileJoinConferenceResponseDTO pReturn) {
		super();
		mReturn = pReturn;
	}

    public MobileJoinConferenceResponseDTO mReturn;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		if (mReturn != null) {
            SoapObject ret = new SoapObject("", "return");
            mReturn.saveToSoapObject(ret);
            pObject.addSoapObject(ret);
        }
	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

        PropertyInfo propertyInfo = new PropertyInfo();

        int propertyCount = pObject.getPropertyCount();
        for (int nPropertyIndex = 0; nPropertyIndex < propertyCount; nPropertyIndex++) {
            pObject.getPropertyInfo(nPropertyIndex, propertyInfo);
            Object propertyInfoValue = propertyInfo.getValue();
            String propertyInfoName = propertyInfo.name;
            // An entry without a name falls back to the nested element's own name, so both named
            // properties and bare child elements can match.
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("return".equals(propertyInfoName)) {
                // The matched value is cast to SoapObject, so a "return" entry holding plain text
                // would not load here.
                MobileJoinConferenceResponseDTO value = createSoapObject(
                        MobileJoinConferenceResponseDTO.class, (SoapObject) propertyInfoValue);
                value.loadFromSoapObject((SoapObject) propertyInfoValue);
                this.mReturn = value;
            }
        }
	}

}
