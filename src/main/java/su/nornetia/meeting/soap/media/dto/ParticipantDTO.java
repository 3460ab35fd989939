/*
 * Extends the participation record with optional audio and web detail blocks, each written as and
 * read from a nested SOAP child element. Saving lets the superclass write its properties first,
 * then appends audioInfo and webInfo children when they are set. Loading lets the superclass read
 * the same object, then scans every property for those two names.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class ParticipantDTO
 */

public class ParticipantDTO extends ParticipationInfoDTO {
    /**
     * Stays null unless set directly or a child named audioInfo is found on load; saving skips it
     * when null, so no empty element is written.
     */
    public AudioParticipantInfoDTO mAudioInfo;
    public WebParticipantInfoDTO mWebInfo;

    public ParticipantDTO() {
        super();
    }

    public ParticipantDTO(AudioParticipantInfoDTO paramAudioInfo, WebParticipantInfoDTO paramWebInfo) {
        super();
        mAudioInfo = paramAudioInfo;
        mWebInfo = paramWebInfo;
    }

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        if (mAudioInfo != null) {
            // The empty namespace and the name audioInfo match the key loadFromSoapObject looks
            // for, so a saved object loads back into the same field.
            SoapObject audioInfoObj = new SoapObject("", "audioInfo");
            mAudioInfo.saveToSoapObject(audioInfoObj);
            myobject.addSoapObject(audioInfoObj);
        }
        if (mWebInfo != null) {
            SoapObject webInfoObj = new SoapObject("", "webInfo");
            mWebInfo.saveToSoapObject(webInfoObj);
            myobject.addSoapObject(webInfoObj);
        }
    }

    /**
     * Load object from SoapObject
     */
    @Override
    public void loadFromSoapObject(org.ksoap2.serialization.SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
        PropertyInfo info = new PropertyInfo();
        int count = mysoapobject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();

            // Unnamed entries that are SoapObjects take their element name, so a nested child can
            // still be matched by name below.
            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            // If several audioInfo children appear, the last one read replaces the earlier ones.
            if ("audioInfo".equals(info.name)) {
                AudioParticipantInfoDTO audioInfo = createSoapObject(AudioParticipantInfoDTO.class, (SoapObject) obj);
                audioInfo.loadFromSoapObject(((SoapObject) obj));
                mAudioInfo = audioInfo;
            }
            if ("webInfo".equals(info.name)) {
                WebParticipantInfoDTO webInfo = createSoapObject(WebParticipantInfoDTO.class, (SoapObject) obj);
                webInfo.loadFromSoapObject(((SoapObject) obj));
                mWebInfo = webInfo;
            }
        }
    }
}
