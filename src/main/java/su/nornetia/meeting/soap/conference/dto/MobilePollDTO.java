/*
 * Converts a poll (its id, text, order, answer type, required flag and choices) between public
 * fields and a ksoap2 SoapObject. Saving writes non-null scalars under their names, the id as a
 * nested "id" element, and each choice as its own "choiceSet" element. Loading walks the
 * properties once, rebuilds the same fields and appends one ChoiceDTO for each choiceSet element
 * it meets.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Poll of a conference questionnaire with its answer options.
 */
public class MobilePollDTO extends IvcsDTO {
	public PollId mId;
	public String mText;
	public Integer mPollOrder;
	public AnswerTypeEnum mAnswerType;
	public Boolean mRequired;
	/**
	 * Starts empty and is never cleared by loading, so loading into an object that already holds
	 * choices appends to them.
	 */
	public List<ChoiceDTO> mChoiceSet = new ArrayList<ChoiceDTO>();

	public MobilePollDTO() {
	}

	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (mId != null) {
			SoapObject id = new SoapObject("", "id");
			mId.saveToSoapObject(id);
			soapObject.addSoapObject(id);
		}
		if (mText != null) {
			soapObject.addProperty("text", mText);
		}
		if (mPollOrder != null) {
			soapObject.addProperty("pollOrder", mPollOrder);
		}
		if (mAnswerType != null) {
			soapObject.addProperty("answerType", mAnswerType.saveToString());
		}
		if (mRequired != null) {
			soapObject.addProperty("required", mRequired);
		}
		for (ChoiceDTO item : mChoiceSet) {
			// Null entries are skipped, so a list of three with one null writes two choiceSet
			// elements.
			if (item != null) {
				SoapObject choiceSet = new SoapObject("", "choiceSet");
				item.saveToSoapObject(choiceSet);
				soapObject.addSoapObject(choiceSet);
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
			if ("id".equals(name)) {
				PollId id = createSoapObject(PollId.class, (SoapObject) obj);
				id.loadFromSoapObject((SoapObject) obj);
				mId = id;
			}
			if ("text".equals(name)) {
				if (!(obj instanceof SoapObject)) {
					mText = String.valueOf(obj.toString());
				} else {
					mText = "";
				}
			}
			if ("pollOrder".equals(name)) {
				try {
					// For example, "3" gives 3, while "x" or "" gives 0.
					mPollOrder = Integer.parseInt(obj.toString());
				} catch (NumberFormatException e) {
					mPollOrder = 0;
				}
			}
			if ("answerType".equals(name)) {
				AnswerTypeEnum answerType = new AnswerTypeEnum();
				answerType.loadFromString(obj.toString());
				mAnswerType = answerType;
			}
			if ("required".equals(name)) {
				try {
					// Gives true only for "true" in any letter case; any other text loads as
					// false.
					mRequired = Boolean.parseBoolean(obj.toString());
				} catch (NumberFormatException e) {
					mRequired = false;
				}
			}
			if ("choiceSet".equals(name)) {
				ChoiceDTO item = createSoapObject(ChoiceDTO.class, (SoapObject) obj);
				item.loadFromSoapObject((SoapObject) obj);
				mChoiceSet.add(item);
			}
		}
	}
}
