/*
 * Wraps one optional MobileFindContactQueryDTO and maps it to and from a child element named
 * "query" of a ksoap2 SoapObject. Both directions call the superclass first and then handle the
 * query. A null query writes nothing, and loading leaves mQuery untouched when no "query" child is
 * present.
 */
package su.nornetia.meeting.soap.contact.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindPersonalContacts extends ComplexSoapObject {

    public MobileFindContactQueryDTO mQuery;

    public FindPersonalContacts() {
    }

    public FindPersonalContacts(MobileFindContactQueryDTO aQuery) {
        super();
        mQuery = aQuery;
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // Leaving out the child when mQuery is null means that a later load of this output leaves
        // mQuery null.
        if (null != mQuery) {
            SoapObject aQueryObject = new SoapObject("", "query");
            mQuery.saveToSoapObject(aQueryObject);
            aSoapObject.addSoapObject(aQueryObject);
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
            // An unnamed property takes the name of the nested element it holds before the match
            // below.
            if (null == aName && aPropertyValue instanceof SoapObject) {
                aName = ((SoapObject) aPropertyValue).getName();
            }
            // If several "query" children appear, each one replaces the one before, so the last
            // one wins.
            if ("query".equals(aName)) {
                MobileFindContactQueryDTO aQueryObject = createSoapObject(MobileFindContactQueryDTO.class,
                        (SoapObject) aPropertyValue);
                aQueryObject.loadFromSoapObject((SoapObject) aPropertyValue);
                mQuery = aQueryObject;
            }
        }

    }


}
