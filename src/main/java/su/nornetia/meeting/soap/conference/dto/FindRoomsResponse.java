/*
 * Response to the room search: results arrive as repeated "return" child elements, each holding a
 * session summary. Save emits one child per non-null list entry. Load appends one entry per
 * "return" child, created by createSoapObject and filled by its own loadFromSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindRoomsResponse extends ComplexSoapObject {

	
	public List<MobileConferenceSessionInfoDTO> mReturn;

	public FindRoomsResponse () {
		mReturn = new ArrayList<MobileConferenceSessionInfoDTO>();
	}

	/**
	 * The list is kept by reference, and save iterates it, so it must not be null.
	 */
	public FindRoomsResponse(List<MobileConferenceSessionInfoDTO> returnList) {
		mReturn = returnList;
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);

		// Null entries are skipped; every other entry becomes a separate "return" child in list
		// order.
		for (MobileConferenceSessionInfoDTO item : mReturn) {
			if (item != null) {
				SoapObject addSoapObject = new SoapObject("", "return");
				item.saveToSoapObject(addSoapObject);
				soapObject.addSoapObject(addSoapObject);
			}
		}

	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);


		PropertyInfo pi = new PropertyInfo();
		Object obj = null;
		int propCount =  soapObject.getPropertyCount();
		for (int i = 0; i<propCount; ++i) {
			soapObject.getPropertyInfo(i, pi);
			obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}

			// Appends to the existing list without clearing it, so reusing an instance accumulates
			// results.
			if ("return".equals(name)) {
				MobileConferenceSessionInfoDTO tmp = createSoapObject(MobileConferenceSessionInfoDTO.class, (SoapObject) obj);
				((ComplexSoapObject)tmp).loadFromSoapObject((SoapObject)obj);
				mReturn.add(tmp);
			}

		}

	}
}
