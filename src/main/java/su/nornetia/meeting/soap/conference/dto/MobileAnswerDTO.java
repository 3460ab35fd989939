/*
 * Moves one answer, made of a poll id, optional text and a list of choices, between the object and
 * a SoapObject. Each choice becomes its own repeated "choices" element in list order, and load
 * turns each such element back into a ChoiceDTO.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Answer to one poll of a questionnaire: either free text or the chosen options.
 */
public class MobileAnswerDTO extends IvcsDTO {
	public PollId mPollId;
	public String mText;
	public List<ChoiceDTO> mChoices = new ArrayList<ChoiceDTO>();

	public MobileAnswerDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mPollId != null) {
			SoapObject pollId = new SoapObject("", "pollId");
			mPollId.saveToSoapObject(pollId);
			soapObject.addSoapObject(pollId);
		}
		if (mText != null) {
			soapObject.addProperty("text", mText);
		}
		// Null choices are skipped, so the element count can be lower than the list size.
		for (ChoiceDTO item : mChoices) {
			if (item != null) {
				SoapObject choices = new SoapObject("", "choices");
				item.saveToSoapObject(choices);
				soapObject.addSoapObject(choices);
			}
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			soapObject.getPropertyInfo(i, pi);
			Object obj = pi.getValue();
			String name = pi.name;
			if (name == null && obj instanceof SoapObject) {
				name = ((SoapObject) obj).getName();
			}
			if ("pollId".equals(name)) {
				PollId pollId = createSoapObject(PollId.class, (SoapObject) obj);
				pollId.loadFromSoapObject((SoapObject) obj);
				// A repeated pollId element replaces the earlier one; the last wins.
				mPollId = pollId;
			}
			if ("text".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mText = String.valueOf(obj.toString());
				} else {
					mText = "";
				}
			}
			if ("choices".equals(name)) {
				ChoiceDTO item = createSoapObject(ChoiceDTO.class, (SoapObject) obj);
				item.loadFromSoapObject((SoapObject) obj);
				// Choices are appended to what the list already holds; loading the same instance
				// twice doubles them.
				mChoices.add(item);
			}
		}
	}
}
