/*
 * Holds the list of chat messages returned for a history request. Saving writes each non-null
 * message as its own nested "return" element. Loading appends every "return" child to the list in
 * the order received.
 */
package su.nornetia.meeting.soap.chat.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoadChatHistoryResponse extends ComplexSoapObject {
    /**
     * The list starts empty rather than null, so the no-argument object can be saved or loaded
     * without a check.
     */
    public List<MobileChatMessageDTO> mReturn = new ArrayList<>();


    /* Constructors */
    public LoadChatHistoryResponse() {
        super();
    }

    public LoadChatHistoryResponse(List<MobileChatMessageDTO> aReturn) {
        mReturn = aReturn;
    }


    /* Save and load */
    @Override
    public void saveToSoapObject(SoapObject object) {
        super.saveToSoapObject(object);
        for (MobileChatMessageDTO property : mReturn) {
            if (property != null) {
                // Each message gets a new element with an empty namespace, so three messages
                // produce three sibling "return" elements.
                SoapObject soapObject = new SoapObject("", "return");
                property.saveToSoapObject(soapObject);
                object.addSoapObject(soapObject);
            }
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
            if ("return".equals(name)) {
                // Loading adds to the existing list, so calling load twice on one object also
                // keeps the earlier messages.
                MobileChatMessageDTO property = createSoapObject(MobileChatMessageDTO.class, (SoapObject) value);
                property.loadFromSoapObject((SoapObject) value);
                mReturn.add(property);
            }
        }
    }
}
