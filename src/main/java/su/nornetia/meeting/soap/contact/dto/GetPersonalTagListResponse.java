/*
 * Response carrying a list of tag strings, each written as a simple "return" property of a ksoap2
 * SoapObject rather than as a nested object. After the superclass has read its part, loading
 * appends the text of every simple "return" property to mReturn.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetPersonalTagListResponse extends ComplexSoapObject {

    public List<String> mReturn = new ArrayList<String>();

    public GetPersonalTagListResponse() {
    }

    public GetPersonalTagListResponse(List<String> aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Null tags are skipped, so the list ["a", null, "b"] adds two "return" properties.
        for (String aReturnItem : mReturn) {
            if (null != aReturnItem) {
                aSoapObject.addProperty("return", aReturnItem);
            }
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo aPropertyInfo = new PropertyInfo();
        int aPropertyCount = aSoapObject.getPropertyCount();
        String aName;
        Object aPropertyValue;
        for (int i = 0; i < aPropertyCount; i++) {
            aSoapObject.getPropertyInfo(i, aPropertyInfo);
            aPropertyValue = aPropertyInfo.getValue();
            aName = aPropertyInfo.name;
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            if ("return".equals(aName)) {
                // Nested SoapObject values under "return" are skipped rather than turned into
                // strings, so only simple text values become tags.
                if (!(aPropertyValue instanceof SoapObject)) {
                    mReturn.add(String.valueOf(aPropertyValue.toString()));
                }
            }
        }

    }

}
