/*
 * Request naming one chat message by its id, mapped to a child ksoap2 element called messageId.
 * Saving nests the id's own fields in that child, and loading rebuilds the id from the child found
 * among the incoming properties.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveMessage extends ComplexSoapObject {
  public ChatMessageId mMessageId;

  public RemoveMessage(ChatMessageId messageId) {
    super();
    mMessageId = messageId;
  }

  public RemoveMessage() {
  }

  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
    // A null id means no messageId element is written at all.
    if (mMessageId != null) {
      SoapObject soapObject = new SoapObject("", "messageId");
      mMessageId.saveToSoapObject(soapObject);

      object.addSoapObject(soapObject);
    }
  }

  @Override public void loadFromSoapObject(SoapObject object) {
    super.loadFromSoapObject(object);
    PropertyInfo info = new PropertyInfo();
    int count = object.getPropertyCount();
    for (int i = 0; i < count; i++) {
      object.getPropertyInfo(i, info);
      Object obj = info.getValue();
      String name = info.name;
      // Unnamed properties take the nested element's name, so the child can still be matched.
      if (name == null && obj instanceof SoapObject) {
        name = ((SoapObject) obj).getName();
      }
      if ("messageId".equals(name)) {
        ChatMessageId id = createSoapObject(ChatMessageId.class, ((SoapObject) obj));
        id.loadFromSoapObject((SoapObject) obj);
        mMessageId = id;
      }
    }
  }
}
