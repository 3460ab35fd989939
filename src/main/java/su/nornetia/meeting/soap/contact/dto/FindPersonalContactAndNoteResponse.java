/*
 * Holds a list of FindContactAndNoteResultDTO items and converts it to and from a ksoap2
 * SoapObject tree, with one child element named "return" for each item. saveToSoapObject lets the
 * superclass write its part first, then appends a child for each non-null item. loadFromSoapObject
 * lets the superclass read its part first, then scans every property and rebuilds an item from
 * each "return" child.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindPersonalContactAndNoteResponse extends ComplexSoapObject {

    /**
     * Starts empty, and loading only appends to it, so loaded items are added after any that are
     * already present.
     */
    public List<FindContactAndNoteResultDTO> mReturn = new ArrayList<FindContactAndNoteResultDTO>();

    public FindPersonalContactAndNoteResponse() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here. It must not be null, because both save and load use it.
     */
    public FindPersonalContactAndNoteResponse(List<FindContactAndNoteResultDTO> aReturn) {
        super();
        mReturn = aReturn;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Null entries are skipped, so the list [a, null, b] produces two "return" children.
        for (FindContactAndNoteResultDTO aReturnItem : mReturn) {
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
            // When the property carries no name, the nested element's own name is used instead, so
            // unnamed nested objects are still matched.
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            if ("return".equals(aName)) {
                // Each "return" value is cast to SoapObject, so a plain text value under that name
                // raises ClassCastException.
                FindContactAndNoteResultDTO aReturnItem = createSoapObject(FindContactAndNoteResultDTO.class,
                        (SoapObject) aPropertyValue);
                aReturnItem.loadFromSoapObject((SoapObject) aPropertyValue);
                mReturn.add(aReturnItem);
            }
        }

    }

}
