/*
 * Request that carries one conference session id, mapped to a nested ksoap2 element named
 * conferenceSessionId. Saving writes the id into a child SoapObject, and loading scans the
 * incoming properties and rebuilds the id from the matching child.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveConferenceMessages extends ComplexSoapObject {
  public ConferenceSessionId mConferenceSessionId;

  public RemoveConferenceMessages(ConferenceSessionId conferenceSessionId) {
    super();
    mConferenceSessionId = conferenceSessionId;
  }

  public RemoveConferenceMessages() {
  }

  /**
   * The base fields are written before the id. A null id leaves the element out instead of sending
   * an empty one.
   */
  @Override public void saveToSoapObject(SoapObject object) {
    super.saveToSoapObject(object);
    if (mConferenceSessionId != null) {
      SoapObject soapObject = new SoapObject("", "conferenceSessionId");
      mConferenceSessionId.saveToSoapObject(soapObject);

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
      // A property with no name takes the nested element's name, so the child is matched either
      // way.
      if (name == null && obj instanceof SoapObject) {
        name = ((SoapObject) obj).getName();
      }
      if ("conferenceSessionId".equals(name)) {
        ConferenceSessionId id = createSoapObject(ConferenceSessionId.class, ((SoapObject) obj));
        id.loadFromSoapObject((SoapObject) obj);
        mConferenceSessionId = id;
      }
    }
  }
}
