package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * Adds no fields of its own; saving and loading behave exactly as in EntityId.
 */
public class SubscriptionId extends EntityId {

	// C'tor
	public SubscriptionId()
	{
		super();
	}

	// Save object to SoapObject
	public void saveToSoapObject(SoapObject soapObj)
	{
		super.saveToSoapObject(soapObj);
		
	}

	// Load object from SoapObject
	public void loadFromSoapObject(SoapObject soapObj)
	{
		super.loadFromSoapObject(soapObj);
		
	}
	
}
