/*
 * Response carrying a list of MobileContactDTO items, each serialized as its own "return" child of
 * a ksoap2 SoapObject. saveToSoapObject writes the superclass part, then one child for each
 * non-null contact in list order. loadFromSoapObject reads the superclass part, then rebuilds and
 * appends a contact for every "return" child.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class GetContactListResponse extends ComplexSoapObject {

    /**
     * Initialised to an empty list, so a freshly built response saves no "return" children and
     * load can append to it straight away.
     */
    public List<MobileContactDTO> mReturn = new ArrayList<MobileContactDTO>();

    public GetContactListResponse() {
    }

    public GetContactListResponse(List<MobileContactDTO> aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // A list of three contacts with one null entry yields two "return" children.
        for (MobileContactDTO aReturnItem : mReturn) {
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
            // A nested element can arrive with no property name. In that case its element name is
            // used for matching.
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            if ("return".equals(aName)) {
                MobileContactDTO aReturnItem = createSoapObject(MobileContactDTO.class,
                        (SoapObject) aPropertyValue);
                aReturnItem.loadFromSoapObject((SoapObject) aPropertyValue);
                mReturn.add(aReturnItem);
            }
        }

    }

}
