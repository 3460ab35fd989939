/*
 * Response holding a single MobileContactDTO, stored under a child element named "return" of a
 * ksoap2 SoapObject. Both methods delegate to the superclass first. Save writes the child only
 * when mReturn is set, and load builds a fresh contact from the "return" child and puts it in
 * place of mReturn.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetContactResponse extends ComplexSoapObject {

    public MobileContactDTO mReturn;

    public GetContactResponse() {
    }

    public GetContactResponse(MobileContactDTO aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // No child is written for a null contact, so the reader finds no "return" element at all
        // rather than an empty one.
        if (null != mReturn) {
            SoapObject aReturnObject = new SoapObject("", "return");
            mReturn.saveToSoapObject(aReturnObject);
            aSoapObject.addSoapObject(aReturnObject);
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
            // With several "return" children, the last one read is kept. With none, mReturn keeps
            // its previous value.
            if ("return".equals(aName)) {
                MobileContactDTO aReturnObject = createSoapObject(MobileContactDTO.class,
                        (SoapObject) aPropertyValue);
                aReturnObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mReturn = aReturnObject;
            }
        }

    }



}
