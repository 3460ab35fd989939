/*
 * Request holding a single conference session id that maps to a child ksoap2 element named
 * conferenceSessionId. The id serializes itself into that child on save, and load walks every
 * property to find and rebuild it.
 */
package su.nornetia.meeting.soap.chat.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class RemoveConferenceSessionMessages extends ComplexSoapObject {
  public ConferenceSessionId mConferenceSessionId;

  public RemoveConferenceSessionMessages(ConferenceSessionId conferenceSessionId) {
    super();
    mConferenceSessionId = conferenceSessionId;
  }

  public RemoveConferenceSessionMessages() {
  }

  /**
   * The superclass writes first. When no id is set, no conferenceSessionId element is added.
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
      if (name == null && obj instanceof SoapObject) {
        name = ((SoapObject) obj).getName();
      }
      // Each matching child replaces the field, so with duplicates the last one wins. With none,
      // the field keeps whatever it held.
      if ("conferenceSessionId".equals(name)) {
        ConferenceSessionId id = createSoapObject(ConferenceSessionId.class, ((SoapObject) obj));
        id.loadFromSoapObject((SoapObject) obj);
        mConferenceSessionId = id;
      }
    }
  }
}
