/*
 * Request that sets the moderation flag on one chat message. The message id travels as a nested
 * "messageId" element and the flag as a plain "moderated" property. Saving leaves out either part
 * when it is null. Loading fills only the parts it finds, so a missing flag stays null rather than
 * false.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ModerateMessage extends ComplexSoapObject {
    public ChatMessageId mMessageId;
    /**
     * The flag is boxed so that leaving it null omits the property from the request.
     */
    public Boolean mModerated;


    /* Constructors */
    public ModerateMessage() {
        super();
    }

    public ModerateMessage(ChatMessageId messageId, Boolean moderated) {
        mMessageId = messageId;
        mModerated = moderated;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        if (mMessageId != null) {
            // The wrapper element is named "messageId" here, and ChatMessageId writes its value
            // inside it under "id".
            SoapObject soapObject = new SoapObject("", "messageId");
            mMessageId.saveToSoapObject(soapObject);
            object.addSoapObject(soapObject);
        }
        if (mModerated != null) {
            object.addProperty("moderated", mModerated);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject object) {
        super.loadFromSoapObject(object);
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, propertyCount = object.getPropertyCount(); i < propertyCount; i++) {
            object.getPropertyInfo(i, propertyInfo);
            Object value = propertyInfo.getValue();
            String name = propertyInfo.name;
            if (name == null && value instanceof SoapObject) {
                name = ((SoapObject) value).getName();
            }
            // The cast requires "messageId" to carry a nested element, which then supplies the
            // id's own properties.
            if ("messageId".equals(name)) {
                ChatMessageId property = createSoapObject(ChatMessageId.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mMessageId = property;
            }
            if ("moderated".equals(name)) {
                Boolean property;
                try {
                    // Any text other than "true" in some letter case, such as "false" or "0", sets
                    // the flag to false.
                    property = Boolean.parseBoolean(value.toString());
                } catch (NumberFormatException e) {
                    property = false;
                }
                mModerated = property;
            }
        }
    }
}
