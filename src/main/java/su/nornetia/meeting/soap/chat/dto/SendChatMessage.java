/*
 * Request for sending a chat message. The text travels as a simple message property, and the
 * optional target participant id travels as a nested targetParticipantId element. Saving adds each
 * only when it is set, and loading walks the incoming properties and maps each one by name.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendChatMessage extends ComplexSoapObject {
  public String mMessage;
  public ConferenceSessionParticipantId mTargetParticipantId;

  public SendChatMessage(String message, ConferenceSessionParticipantId targetParticipantId) {
    super();
    mMessage = message;
    mTargetParticipantId = targetParticipantId;
  }

  public SendChatMessage() {
  }

  /**
   * Fields are written in this order: base fields, then message, then targetParticipantId. Null
   * fields are simply left out.
   */
  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
    if (mMessage != null) {
      object.addProperty("message", mMessage);
    }
    if (mTargetParticipantId != null) {
      SoapObject soapObject = new SoapObject("", "targetParticipantId");
      mTargetParticipantId.saveToSoapObject(soapObject);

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
      if (name == null && obj instanceof SoapObject) {
        name = ((SoapObject) obj).getName();
      }
      // A plain value becomes its string form and a null value sets the text to null. A nested
      // element yields an empty string instead of its contents.
      if ("message".equals(name)) {
        if (!(obj instanceof SoapObject)) {
          mMessage = obj != null ? obj.toString() : null;
        } else {
          mMessage = "";
        }
      }
      if ("targetParticipantId".equals(name)) {
        ConferenceSessionParticipantId id =
            createSoapObject(ConferenceSessionParticipantId.class, ((SoapObject) obj));
        id.loadFromSoapObject((SoapObject) obj);
        mTargetParticipantId = id;
      }
    }
  }
}
