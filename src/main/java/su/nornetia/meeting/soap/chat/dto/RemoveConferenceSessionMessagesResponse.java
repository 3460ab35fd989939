/*
 * Reply with no fields of its own. Save and load just defer to the base class, so its body is
 * whatever that class writes.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveConferenceSessionMessagesResponse extends ComplexSoapObject {

  public RemoveConferenceSessionMessagesResponse() {
    super();
  }

  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
  }

  @Override public void loadFromSoapObject(SoapObject object) {
    super.loadFromSoapObject(object);
  }
}
