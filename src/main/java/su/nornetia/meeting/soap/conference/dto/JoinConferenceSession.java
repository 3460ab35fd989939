/*
 * Request to join a conference session, holding just the session id. Saving nests the id's own
 * serialized form in a child element named "conferenceSessionId", and loading looks for that same
 * name among all properties, so a saved object reads back with an equal id. Both methods run the
 * superclass step first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * joinConferenceSession complex type
 */
public class JoinConferenceSession extends ComplexSoapObject {

	public JoinConferenceSession() {
		super();
	}

	public JoinConferenceSession(final ConferenceSessionId pConferenceSessionId) {
		super();
		mConferenceSessionId = pConferenceSessionId;
	}

    public ConferenceSessionId mConferenceSessionId;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		// With no id set nothing is added, so the request goes out without the element rather than
		// with an empty one.
		if (mConferenceSessionId != null) {
            SoapObject conferenceSessionId = new SoapObject("", "conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(conferenceSessionId);
            pObject.addSoapObject(conferenceSessionId);
        }
	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

        PropertyInfo propertyInfo = new PropertyInfo();

        int propertyCount = pObject.getPropertyCount();
        for (int nPropertyIndex = 0; nPropertyIndex < propertyCount; nPropertyIndex++) {
            // One PropertyInfo is refilled on every pass, so the name and value must be taken from
            // it within the same pass.
            pObject.getPropertyInfo(nPropertyIndex, propertyInfo);
            Object propertyInfoValue = propertyInfo.getValue();
            String propertyInfoName = propertyInfo.name;
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("conferenceSessionId".equals(propertyInfoName)) {
                ConferenceSessionId value = createSoapObject(ConferenceSessionId.class,
                        (SoapObject) propertyInfoValue);
                // The instance from createSoapObject is filled from the same nested element, and a
                // repeated element replaces the earlier result.
                value.loadFromSoapObject((SoapObject) propertyInfoValue);
                this.mConferenceSessionId = value;
            }
        }
	}

}
