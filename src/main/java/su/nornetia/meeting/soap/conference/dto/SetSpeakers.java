/*
 * Builds a request that lists participant ids with one speaker flag. Each id is written as its own
 * repeated "participantIds" element, followed by an optional "isSpeaker" property, and loading
 * rebuilds the list and the flag from the same names.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetSpeakers extends ComplexSoapObject {
    /**
     * Starts empty so that the no-arg constructor followed by loadFromSoapObject can append ids
     * directly.
     */
    public List<ConferenceSessionParticipantId> mParticipantIds = new ArrayList<>();
    public Boolean mIsSpeaker;

    public SetSpeakers() {}

    public SetSpeakers(List<ConferenceSessionParticipantId> participantIds, Boolean isSpeaker) {

        mParticipantIds = participantIds;
        mIsSpeaker = isSpeaker;
    }

    @Override
    public void saveToSoapObject(final SoapObject soapObject) {
        super.saveToSoapObject(soapObject);

        // Null entries in the list are skipped, so a list of three ids with one null sends two
        // elements.
        for (final ConferenceSessionParticipantId obj : mParticipantIds) {
            if (obj != null) {
                final SoapObject so = new SoapObject("", "participantIds");
                obj.saveToSoapObject(so);
                soapObject.addSoapObject(so);
            }
        }

        // Left out entirely when null, which is not the same as sending false.
        if (mIsSpeaker != null) soapObject.addProperty("isSpeaker", mIsSpeaker);
    }

    @Override
    public void loadFromSoapObject(final SoapObject soapObject) {
        super.loadFromSoapObject(soapObject);


        final PropertyInfo pi = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {
            soapObject.getPropertyInfo(i, pi);

            final Object value = pi.getValue();
            String name = pi.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }


            // Each matching element is appended and the list is not cleared first, so loading
            // twice into the same instance keeps the earlier ids too.
            if ("participantIds".equals(name)) {
                final ConferenceSessionParticipantId obj = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) value);
                obj.loadFromSoapObject((SoapObject) value);
                mParticipantIds.add(obj);
            }

            if ("isSpeaker".equals(name)) {
                try {
                    // parseBoolean yields true only for "true" in any letter case, and any other
                    // text, such as "1", gives false.
                    mIsSpeaker = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    mIsSpeaker = false;
                }
            }

        }
    }
}
