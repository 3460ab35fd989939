/*
 * Holds a private room's links, URLs, passcodes and media publication settings for SOAP exchange.
 * Every field except the media publication is a plain string property; the media publication is a
 * nested child element. Saving lets the superclass write first and then adds each non-null field.
 * Loading reads the superclass part from the same object, then fills fields by property name and
 * leaves absent ones unchanged.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class PrivateRoomInfoDTO
 */

public class PrivateRoomInfoDTO extends IvcsDTO {
    /**
     * The string fields stay null until set or loaded; a null field is left out on save, while a
     * loaded element that holds nested structure instead of text becomes empty text.
     */
    public String mFrameLink;
    public String mExternalPublisherUrl;
    public String mSelfRegistrationUrl;
    /**
     * The only nested child in this class; it is saved under mediaPublication with an empty
     * namespace and loaded back through MediaPublicationDTO.
     */
    public MediaPublicationDTO mMediaPublication;
    public String mSpeakerLink;
    public String mModeratorLink;
    public String mGuestPasscode;
    public String mSpeakerPasscode;

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        if (mFrameLink != null) {
            myobject.addProperty("frameLink", mFrameLink);
        }

        if (mExternalPublisherUrl != null) {
            myobject.addProperty("externalPublisherUrl", mExternalPublisherUrl);
        }

        if (mSelfRegistrationUrl != null) {
            myobject.addProperty("selfRegistrationUrl", mSelfRegistrationUrl);
        }
        if (mMediaPublication != null) {
            SoapObject mediaPublicationObj = new SoapObject("", "mediaPublication");
            mMediaPublication.saveToSoapObject(mediaPublicationObj);
            myobject.addSoapObject(mediaPublicationObj);
        }

        if (mSpeakerLink != null) {
            myobject.addProperty("speakerLink", mSpeakerLink);
        }

        if (mModeratorLink != null) {
            myobject.addProperty("moderatorLink", mModeratorLink);
        }

        if (mGuestPasscode != null) {
            myobject.addProperty("guestPasscode", mGuestPasscode);
        }

        if (mSpeakerPasscode != null) {
            myobject.addProperty("speakerPasscode", mSpeakerPasscode);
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
            // Each index is read into the reused PropertyInfo; names not listed below, including
            // those the superclass handles, are passed over.
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();

            // Unnamed nested children take their element name, so mediaPublication can be matched.
            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            if ("frameLink".equals(info.name)) {
                // A text value is stored as its string; a SoapObject value stands for an element
                // with child content and is stored as empty text, so the field never holds an
                // object's printed form.
                if (!(obj instanceof SoapObject)) {
                    mFrameLink = String.valueOf(obj.toString());
                } else {
                    mFrameLink = "";
                }
            }
            if ("externalPublisherUrl".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mExternalPublisherUrl = String.valueOf(obj.toString());
                } else {
                    mExternalPublisherUrl = "";
                }
            }
            if ("selfRegistrationUrl".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mSelfRegistrationUrl = String.valueOf(obj.toString());
                } else {
                    mSelfRegistrationUrl = "";
                }
            }
            if ("mediaPublication".equals(info.name)) {
                // The nested element is passed to createSoapObject with the target class, and the
                // result then loads its own fields from that same element.
                MediaPublicationDTO mediaPublication = createSoapObject(MediaPublicationDTO.class, (SoapObject) obj);
                mediaPublication.loadFromSoapObject(((SoapObject) obj));
                mMediaPublication = mediaPublication;
            }
            if ("speakerLink".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mSpeakerLink = String.valueOf(obj.toString());
                } else {
                    mSpeakerLink = "";
                }
            }
            if ("moderatorLink".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mModeratorLink = String.valueOf(obj.toString());
                } else {
                    mModeratorLink = "";
                }
            }
            // Passcodes are handled like the other strings: text is kept as is, a structured value
            // becomes empty text, and a later entry replaces an earlier one.
            if ("guestPasscode".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mGuestPasscode = String.valueOf(obj.toString());
                } else {
                    mGuestPasscode = "";
                }
            }
            if ("speakerPasscode".equals(info.name)) {
                if (!(obj instanceof SoapObject)) {
                    mSpeakerPasscode = String.valueOf(obj.toString());
                } else {
                    mSpeakerPasscode = "";
                }
            }
        }
    }
}
