/*
 * Response to the conference session search: a list of session summaries carried as repeated
 * "return" child elements. Save writes one child per non-null entry in list order. Load appends
 * one entry per "return" child found, built by createSoapObject and then filled by the entry's own
 * loadFromSoapObject.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class FindConferenceSessionResponse extends ComplexSoapObject {

	
	public List<MobileConferenceSessionInfoDTO> mReturn;

	public FindConferenceSessionResponse () {
		mReturn = new ArrayList<MobileConferenceSessionInfoDTO>();
	}

	/**
	 * The given list is stored as-is, and save iterates it, so it must not be null.
	 */
	public FindConferenceSessionResponse(List<MobileConferenceSessionInfoDTO> returnList) {
		mReturn = returnList;
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);

		// Null entries are skipped. A list of three entries with one null produces two "return"
		// children.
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

			// Entries are appended to whatever the list already holds, so loading into a reused
			// instance adds to earlier results.
			if ("return".equals(name)) {
				MobileConferenceSessionInfoDTO tmp = createSoapObject(MobileConferenceSessionInfoDTO.class, (SoapObject) obj);
				((ComplexSoapObject)tmp).loadFromSoapObject((SoapObject)obj);
				mReturn.add(tmp);
			}

		}

	}
}
