/*
 * Response with no fields of its own. Saving and loading only run the base class logic, so the
 * reply body adds nothing to it.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveConferenceMessagesResponse extends ComplexSoapObject {

  public RemoveConferenceMessagesResponse() {
    super();
  }

  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
  }

  @Override public void loadFromSoapObject(SoapObject object) {
    super.loadFromSoapObject(object);
  }
}
