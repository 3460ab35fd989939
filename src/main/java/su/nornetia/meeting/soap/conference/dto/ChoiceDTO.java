/*
 * Converts a poll choice between its Java fields and a ksoap2 SoapObject tree, in both directions.
 * saveToSoapObject writes each non-null field as a property or as a nested element. The names it
 * uses are the ones loadFromSoapObject looks for, so a saved choice loads back into the same
 * fields. Both directions run the superclass step first.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ChoiceDTO extends IvcsDTO {
	/**
	 * Saved as a nested element named "id" and read back under that name; when null, the element
	 * is left out.
	 */
	public ChoiceId mId;		
	public Integer mChoiceOrder;		
	public String mChoiceValue;		
	public PollId mPoll;		

	public ChoiceDTO(){
	}

	public ChoiceDTO(ChoiceId pId, Integer pChoiceOrder, String pChoiceValue, PollId pPoll){
		mId = pId ;		
		mChoiceOrder = pChoiceOrder ;		
		mChoiceValue = pChoiceValue ;		
		mPoll = pPoll ;		
	}

	@Override
	public void saveToSoapObject(SoapObject pSoapObject) {
		super.saveToSoapObject(pSoapObject);

		if (mId != null){
			SoapObject lsoFieldValue = new SoapObject("", "id");
			mId.saveToSoapObject(lsoFieldValue);
			pSoapObject.addSoapObject(lsoFieldValue);
		}

		if (mChoiceOrder != null){
			pSoapObject.addProperty("choiceOrder", mChoiceOrder);
		}

		if (mChoiceValue != null){
			pSoapObject.addProperty("choiceValue", mChoiceValue);
		}

		if (mPoll != null){
			SoapObject lsoFieldValue = new SoapObject("", "poll");
			mPoll.saveToSoapObject(lsoFieldValue);
			pSoapObject.addSoapObject(lsoFieldValue);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject pSoapObject) {
		super.loadFromSoapObject(pSoapObject);
		PropertyInfo propertyInfo = new PropertyInfo();
		// Scans every property once. Names matching no field are ignored, and a name seen twice
		// leaves the later value in place.
		for (int i = 0; i < pSoapObject.getPropertyCount(); i++){
			pSoapObject.getPropertyInfo(i, propertyInfo);
			Object lFieldValue = propertyInfo.getValue();
			String lFieldName = propertyInfo.name;
			// Nested elements can arrive without a property name, so the element's own name is
			// used for matching instead.
			if(lFieldName == null && lFieldValue instanceof SoapObject){
				lFieldName = ((SoapObject)lFieldValue).getName();
			}

			if ("id".equals(lFieldName)){
				ChoiceId lsoFieldValue = this.<ChoiceId>createSoapObject(ChoiceId.class, (SoapObject) lFieldValue);
				lsoFieldValue.loadFromSoapObject((SoapObject) lFieldValue);
				mId = lsoFieldValue;
			}

			if ("choiceOrder".equals(lFieldName)){
				try {
					mChoiceOrder = Integer.parseInt(lFieldValue.toString());
				}catch (NumberFormatException e) {
					// Text that is not a whole number, such as "1.5", is stored as 0 and the load
					// carries on.
					mChoiceOrder = 0;
				}
			}

			if ("choiceValue".equals(lFieldName)){
				if (! (lFieldValue instanceof SoapObject)){
					mChoiceValue = String.valueOf(lFieldValue.toString()) ;
				}else{
					mChoiceValue = "" ;
				}
			}

			if ("poll".equals(lFieldName)){
				PollId lsoFieldValue = this.<PollId>createSoapObject(PollId.class, (SoapObject) lFieldValue);
				lsoFieldValue.loadFromSoapObject((SoapObject) lFieldValue);
				mPoll = lsoFieldValue;
			}
		}
	}
}
