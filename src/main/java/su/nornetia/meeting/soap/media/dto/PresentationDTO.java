/*
 * Describes a shared presentation: its owner, cursor position and visibility, identifier and
 * current view state. Saving lets the superclass write first, then adds ownerId, id and state as
 * nested children and the cursor values as simple properties, each only when non-null. Loading
 * reads the superclass part from the same SoapObject, then scans all properties and fills
 * whichever known names appear, in any order.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * DTO for class PresentationDTO
 */

public class PresentationDTO extends IvcsDTO {
    /**
     * Cursor coordinates travel as plain integer properties; on load, text that does not parse
     * becomes 0, so a loaded 0 may be either a real 0 or unparsed text.
     */
    public Integer mCursorX;
    public Integer mCursorY;
    public Boolean mCursorVisible;
    /**
     * Written as a nested id child; its contents are saved and loaded by PresentationIdElement.
     */
    public PresentationIdElement mId;
    public PresentationStateDTO mState;
    public ConferenceSessionParticipantId mOwnerId;

    /**
     * Save object to SoapObject
     */
    @Override
    public void saveToSoapObject(org.ksoap2.serialization.SoapObject myobject) {
        super.saveToSoapObject(myobject);
        if (mOwnerId != null) {
            SoapObject ownerIdObj = new SoapObject("", "ownerId");
            mOwnerId.saveToSoapObject(ownerIdObj);
            myobject.addSoapObject(ownerIdObj);
        }

        if (mCursorX != null) {
            myobject.addProperty("cursorX", mCursorX);
        }

        if (mCursorY != null) {
            myobject.addProperty("cursorY", mCursorY);
        }

        if (mCursorVisible != null) {
            myobject.addProperty("cursorVisible", mCursorVisible);
        }
        if (mId != null) {
            // Each nested part is built as a separate SoapObject with an empty namespace and the
            // element name the loader matches, then attached after its own fields are written.
            SoapObject idObj = new SoapObject("", "id");
            mId.saveToSoapObject(idObj);
            myobject.addSoapObject(idObj);
        }
        if (mState != null) {
            SoapObject stateObj = new SoapObject("", "state");
            mState.saveToSoapObject(stateObj);
            myobject.addSoapObject(stateObj);
        }
    }

    @Override
    public void loadFromSoapObject(org.ksoap2.serialization.SoapObject mysoapobject) {
        super.loadFromSoapObject(mysoapobject);
        PropertyInfo info = new PropertyInfo();
        int count = mysoapobject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            mysoapobject.getPropertyInfo(i, info);
            Object obj = info.getValue();
            
            // Unnamed nested children take their element name, so ownerId, id and state are still
            // matched.
            if (info.name == null && obj instanceof SoapObject) {
                info.name = ((SoapObject) obj).getName();
            }

            if ("ownerId".equals(info.name)) {
                ConferenceSessionParticipantId ownerId = createSoapObject(ConferenceSessionParticipantId.class, (SoapObject) obj);
                ownerId.loadFromSoapObject(((SoapObject) obj));
                mOwnerId = ownerId;
            }

            if ("cursorX".equals(info.name)) {
                try {
                    // "120" gives 120; text that is not a whole number within int range gives 0.
                    mCursorX = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mCursorX = (int) 0;
                }
            }

            if ("cursorY".equals(info.name)) {
                try {
                    mCursorY = Integer.parseInt(obj.toString());
                } catch (NumberFormatException nf) {
                    mCursorY = (int) 0;
                }
            }

            if ("cursorVisible".equals(info.name)) {
                try {
                    // Reads true only for "true" in any letter case; anything else, including "1",
                    // reads as false.
                    mCursorVisible = Boolean.parseBoolean(obj.toString());
                } catch (NumberFormatException nf) {
                    mCursorVisible = false;
                }
            }

            if ("id".equals(info.name)) {
                PresentationIdElement id = createSoapObject(PresentationIdElement.class, (SoapObject) obj);
                id.loadFromSoapObject(((SoapObject) obj));
                mId = id;
            }
            if ("state".equals(info.name)) {
                // The state child is loaded through PresentationStateDTO, which fills the left,
                // top and page values from it.
                PresentationStateDTO state = createSoapObject(PresentationStateDTO.class, (SoapObject) obj);
                state.loadFromSoapObject(((SoapObject) obj));
                mState = state;
            }
        }
    }
}
