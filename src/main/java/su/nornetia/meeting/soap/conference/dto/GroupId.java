/*
 * Id type for groups that adds no fields: both methods only delegate to EntityId, so its wire form
 * is exactly EntityId's.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

/**
 * groupId complex type
 */
public class GroupId extends EntityId {

	public GroupId() {

	}

	@Override
	public void saveToSoapObject(final SoapObject pObject) {
		super.saveToSoapObject(pObject);

	}

	@Override
	public void loadFromSoapObject(final SoapObject pObject) {
		super.loadFromSoapObject(pObject);

    }

}
