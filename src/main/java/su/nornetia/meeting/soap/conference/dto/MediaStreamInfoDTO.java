/*
 * Describes one media stream by its subscribe URL, media state and participant type, mapped to and
 * from a SoapObject. All three travel as text properties: the URL as is, the two enum wrappers as
 * their constant names through MediaState and ParticipantType. Saving skips null fields; loading
 * scans every property by name, so order does not matter and unknown names are ignored.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * mediaStreamInfoDTO complex type
 */
public class MediaStreamInfoDTO extends IvcsDTO {

	public MediaStreamInfoDTO() {
		super();
	}

	public MediaStreamInfoDTO(final String pSubscribeUrl, final MediaState pState,
			final ParticipantType pParticipantType) {
		super();
		mSubscribeUrl = pSubscribeUrl;
		mState = pState;
		mParticipantType = pParticipantType;
	}

    public String mSubscribeUrl;
    public MediaState mState;
    public ParticipantType mParticipantType;

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);
		if (mSubscribeUrl != null) {
            pObject.addProperty("subscribeUrl", mSubscribeUrl);
        }
        if (mState != null) {
            // The enum wrappers are stored as their text form, which loading turns back into a
            // constant with loadFromString.
            pObject.addProperty("state", mState.saveToString());
        }
        if (mParticipantType != null) {
            pObject.addProperty("participantType", mParticipantType.saveToString());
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
            if (propertyInfoName == null && propertyInfoValue instanceof SoapObject) {
                propertyInfoName = ((SoapObject) propertyInfoValue).getName();
            }

            if ("subscribeUrl".equals(propertyInfoName)) {
                // Plain values are copied as text; a nested element under this name yields an
                // empty URL instead of its content.
                if (!(propertyInfoValue instanceof SoapObject)) {
                    String value = String.valueOf(propertyInfoValue.toString());
                    this.mSubscribeUrl = value;
                } else {
                    this.mSubscribeUrl = "";
                }
            }

            if ("state".equals(propertyInfoName)) {
                // A new wrapper is made for each match, and text that names no MediaState constant
                // leaves it holding null rather than stopping the load.
                MediaState value = new MediaState();
                value.loadFromString(propertyInfoValue.toString());
                this.mState = value;
            }

            if ("participantType".equals(propertyInfoName)) {
                ParticipantType value = new ParticipantType();
                value.loadFromString(propertyInfoValue.toString());
                this.mParticipantType = value;
            }
        }
	}

}
