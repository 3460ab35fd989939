/*
 * Response type without fields. Save and load call only the base class, so it writes and reads
 * nothing further.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SendChatMessageResponse extends ComplexSoapObject {

  public SendChatMessageResponse() {
    super();
  }

  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
  }

  @Override public void loadFromSoapObject(SoapObject object) {
    super.loadFromSoapObject(object);
  }
}
