/*
 * Carries one call status, written after any base-class properties as a "status" text property and
 * read back by scanning every property for that name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Outgoing call details of an invited participant.
 */
public class CallDetailDTO extends IvcsDTO {

    public Status mStatus;

    public CallDetailDTO() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save status
        if (mStatus != null) {
            // The status travels as the text from Status.saveToString and is turned back by
            // Status.loadFromString.
            aSoapObject.addProperty("status", mStatus.saveToString());
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        // One PropertyInfo is refilled for each index, so its name and value are copied out first.
        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            // A missing status leaves mStatus unchanged; with repeated status entries the last one
            // is kept.
            if ("status".equals(name)) {
                Status tStatus = new Status();
                tStatus.loadFromString(val.toString());
                mStatus = tStatus;
            }

        }

    }

}
