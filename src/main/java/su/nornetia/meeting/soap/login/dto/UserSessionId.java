/*
 * Adds nothing to EntityId: both SOAP overrides delegate straight to it, so only the class itself
 * differs.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.SoapObject;

public class UserSessionId
    extends EntityId
{
    @Override
    public void saveToSoapObject(SoapObject object)
    {
        super.saveToSoapObject(object);
    }

    @Override
    public void loadFromSoapObject(SoapObject object)
    {
        super.loadFromSoapObject(object);
    }
}
