/*
 * Guest-login request payload with four text fields (ticket link, guest name, guest description
 * and host), mapped one to one onto SoapObject properties of the same names. Saving skips null
 * fields after the base class writes its own properties. Loading scans every property and copies
 * plain values as text, so a field named in neither step keeps whatever it held.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class LoginAsGuest extends ComplexSoapObject {

    public String mTicketLink;
    public String mGuestName;
    public String mGuestDescription;
    public String mHost;

    public LoginAsGuest() {

    }
    /**
     * Arguments are stored as given, and any that is null is simply omitted on the next save.
     */
    public LoginAsGuest(String ticketLink, String guestName, String guestDescription, String host) {

        this.mTicketLink = ticketLink;
        this.mGuestName = guestName;
        this.mGuestDescription = guestDescription;
        this.mHost = host;
    }

    @Override public void saveToSoapObject(SoapObject soapObject) {

        super.saveToSoapObject(soapObject);

        if(mTicketLink != null)
            soapObject.addProperty("ticketLink", mTicketLink);
        if(mGuestName != null)
            soapObject.addProperty("guestName", mGuestName);
        if(mGuestDescription != null)
            soapObject.addProperty("guestDescription", mGuestDescription);
        if(mHost != null)
            soapObject.addProperty("host", mHost);
    }

    @Override public void loadFromSoapObject(SoapObject soapObject) {

        super.loadFromSoapObject(soapObject);

        // The single PropertyInfo is overwritten on each call to getPropertyInfo, which is why
        // each value is taken out before the loop moves on.
        PropertyInfo propertyInfo = new PropertyInfo();
        int propertyCount = soapObject.getPropertyCount();
        for(int i = 0; i < propertyCount; ++i) {

            soapObject.getPropertyInfo(i, propertyInfo);
            Object object = propertyInfo.getValue();
            String propertyName = propertyInfo.name;
            if(propertyName == null && object instanceof SoapObject)
                propertyName = ((SoapObject)object).getName();

            // Matching uses the SOAP names, not the field names. Renaming a property therefore
            // means changing these literals and the matching ones in saveToSoapObject together.
            if("ticketLink".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mTicketLink = String.valueOf(object.toString());
                else mTicketLink = new String();
            }
            if("guestName".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mGuestName = String.valueOf(object.toString());
                else mGuestName = new String();
            }
            if("guestDescription".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mGuestDescription = String.valueOf(object.toString());
                else mGuestDescription = new String();
            }
            if("host".equals(propertyName)) {
                if(!(object instanceof SoapObject)) mHost = String.valueOf(object.toString());
                else mHost = new String();
            }
        }
    }
}
