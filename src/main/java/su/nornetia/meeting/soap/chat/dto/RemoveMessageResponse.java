/*
 * Response without fields of its own. Saving and loading only run the base class logic, so nothing
 * extra is written or read.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveMessageResponse extends ComplexSoapObject {

  public RemoveMessageResponse() {
    super();
  }

  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
  }

  @Override public void loadFromSoapObject(SoapObject object) {
    super.loadFromSoapObject(object);
  }
}
