/*
 * Carries a list of MobileFindContactResultDTO items through a ksoap2 SoapObject, writing each
 * item as a child element named "return" and reading every such child back. In both directions the
 * superclass handles its own part first. This class then adds or collects the "return" children in
 * document order.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Wrapper for search results.
 */
public class FindPersonalContactsResponse extends ComplexSoapObject {

    /**
     * Loading never resets this list: items read are appended, so reusing an instance for a second
     * response keeps the results of the first.
     */
    public List<MobileFindContactResultDTO> mReturn = new ArrayList<MobileFindContactResultDTO>();

    public FindPersonalContactsResponse() {
    }

    /**
     * Stores the given list by reference. A null list makes saveToSoapObject fail with
     * NullPointerException when it iterates.
     */
    public FindPersonalContactsResponse(List<MobileFindContactResultDTO> aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        for (MobileFindContactResultDTO aReturnItem : mReturn) {
            // Null items are dropped rather than written as empty elements.
            if (null != aReturnItem) {
                SoapObject aReturnObject = new SoapObject("", "return");
                aReturnItem.saveToSoapObject(aReturnObject);
                aSoapObject.addSoapObject(aReturnObject);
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
            // Properties with other names are ignored, so unknown fields in the response do not
            // stop parsing.
            if ("return".equals(aName)) {
                MobileFindContactResultDTO aReturnItem = createSoapObject(MobileFindContactResultDTO.class,
                        (SoapObject) aPropertyValue);
                aReturnItem.loadFromSoapObject((SoapObject) aPropertyValue);
                mReturn.add(aReturnItem);
            }
        }

    }

}
