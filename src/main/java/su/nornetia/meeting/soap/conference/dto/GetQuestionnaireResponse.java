/*
 * Reply to a questionnaire request that holds one MobileQuestionnaireDTO under the element name
 * "return". Saving nests the DTO's own serialized form in a child SoapObject with that name.
 * Loading scans all properties, matches that name, and fills a new DTO from the nested element.
 * Both methods call the superclass step before their own.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * getQuestionnaireResponse complex type
 */
public class GetQuestionnaireResponse extends ComplexSoapObject {

	public GetQuestionnaireResponse() {
		super();
	}

	public GetQuestionnaireResponse(final MobileQuestionnaireDTO pReturn) {
		super();
		mReturn = pReturn;
	}

    public MobileQuestionnaireDTO mReturn;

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
            // When an entry has no name but its value is a nested SoapObject, the element's own
            // name is used, so a nameless child called "return" still matches.
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("return".equals(propertyInfoName)) {
                // The value is cast to SoapObject, so the matched entry must be a nested element
                // and not plain text.
                MobileQuestionnaireDTO value = createSoapObject(MobileQuestionnaireDTO.class,
                        (SoapObject) propertyInfoValue);
                value.loadFromSoapObject((SoapObject) propertyInfoValue);
                this.mReturn = value;
            }
        }
	}

}
