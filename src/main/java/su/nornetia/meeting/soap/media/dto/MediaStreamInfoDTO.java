/*
 * Describes one media stream for SOAP transfer: a subscribe URL, a media state and a participant
 * type. saveToSoapObject writes the parent's part first, then each non-null field as a text
 * property. loadFromSoapObject scans every property, sets the field whose name matches and leaves
 * the other fields unchanged.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MediaStreamInfoDTO extends IvcsDTO {
    public String mSubscribeUrl;
    public MediaState mState;
    public ParticipantType mParticipantType;

    public MediaStreamInfoDTO() {
    }

    public MediaStreamInfoDTO(String subscribeUrl, MediaState state, ParticipantType participantType) {
        this.mSubscribeUrl = subscribeUrl;
        this.mState = state;
        this.mParticipantType = participantType;
    }
    
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);

        if (this.mSubscribeUrl != null) {
            object.addProperty("subscribeUrl", this.mSubscribeUrl);
        }   
        if (this.mState != null) {
            object.addProperty("state", this.mState.saveToString());
        }   
        if (this.mParticipantType != null) {
            object.addProperty("participantType", this.mParticipantType.saveToString());
        }   
    }

    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);

        // getPropertyInfo refills this one PropertyInfo for each index, instead of a new one being
        // created per property.
        PropertyInfo propertyInfo = new PropertyInfo();
        int count = object.getPropertyCount();

        for (int pi = 0; pi < count; ++pi) {
            object.getPropertyInfo(pi, propertyInfo);
            Object propertyValue = propertyInfo.getValue();
            String propertyName = propertyInfo.getName();
            // A property without a name falls back to the nested object's own element name.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject)propertyValue).getName();
            }

            if ("subscribeUrl".equals(propertyName)) {
                // A SoapObject here holds no plain text, so the URL becomes an empty string.
                if (!(propertyValue instanceof SoapObject)) {
                    this.mSubscribeUrl = String.valueOf(propertyValue.toString());
                } else {
                    this.mSubscribeUrl = "";
                }
            }
            if ("state".equals(propertyName)) {
                // An unknown state name still assigns a MediaState, just one whose value is null.
                MediaState tmp = new MediaState();
                tmp.loadFromString(propertyValue.toString());
                this.mState = tmp;
            }
            if ("participantType".equals(propertyName)) {
                // Built the same way from the property text; if the property repeats, the later
                // one overwrites the earlier.
                ParticipantType tmp = new ParticipantType();
                tmp.loadFromString(propertyValue.toString());
                this.mParticipantType = tmp;
            }
        }
    }
}
