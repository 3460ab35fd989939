/*
 * Request to remove one participant, carrying only that participant's id. Saving writes the id as
 * a nested element named "participantId" built by the id's own save method; loading finds the
 * entry with that name and rebuilds the id from it. Both directions call the superclass first, and
 * a null id is simply left out.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * kickParticipant complex type
 */
public class KickParticipant extends ComplexSoapObject {

	public KickParticipant() {
		super();
	}

	public KickParticipant(final ConferenceSessionParticipantId pParticipantId) {
		super();
		mParticipantId = pParticipantId;
	}

    public ConferenceSessionParticipantId mParticipantId;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		// Skipping a null id means the request has no participantId element rather than an empty
		// one.
		if (mParticipantId != null) {
            SoapObject participantId = new SoapObject("", "participantId");
            mParticipantId.saveToSoapObject(participantId);
            pObject.addSoapObject(participantId);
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
            // Nameless entries take the nested element's name, so a child element called
            // "participantId" is still recognised.
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("participantId".equals(propertyInfoName)) {
                ConferenceSessionParticipantId value = createSoapObject(
                        ConferenceSessionParticipantId.class, (SoapObject) propertyInfoValue);
                value.loadFromSoapObject((SoapObject) propertyInfoValue);
                this.mParticipantId = value;
            }
        }
	}

}
