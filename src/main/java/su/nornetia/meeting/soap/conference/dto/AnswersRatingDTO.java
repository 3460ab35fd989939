/*
 * Carries answer statistics as three string-keyed maps plus two participant counts, and converts
 * them to and from ksoap2 SoapObject trees. saveToSoapObject writes each non-null map as an
 * element holding one entry child per map entry. Each entry has a key property and a value that is
 * either a nested StringArray element or an integer property. loadFromSoapObject walks the same
 * shape back into the existing maps, and both methods call the IvcsDTO base first. Loading adds to
 * the maps rather than replacing them, so the maps must be non-null before it runs.
 */
package su.nornetia.meeting.soap.conference.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AnswersRatingDTO extends IvcsDTO {

	/**
	 * Starts with empty Hashtable maps so loadFromSoapObject can put entries directly; Hashtable
	 * rejects null keys and values, which the loader never passes because it drops incomplete
	 * entries.
	 */
	public AnswersRatingDTO() {
		mFreeAnswers = new Hashtable<String, StringArray>();
		mFreeMatchAnswers = new Hashtable<String, Integer>();
		mAnswerRating = new Hashtable<String, Integer>();
	}

	/**
	 * Stores the given map references as they are, so a later loadFromSoapObject adds into the
	 * caller's maps, and loading needs every map the response mentions to be non-null.
	 */
	public AnswersRatingDTO(Map<String, StringArray> freeAnswers, Map<String, Integer> freeMatchAnswers, Map<String, Integer> answerRating, Integer countAnsweredParticipants, Integer countNotAnsweredParticipants) {
		mFreeAnswers = freeAnswers;
		mFreeMatchAnswers = freeMatchAnswers;
		mAnswerRating = answerRating;
		mCountAnsweredParticipants = countAnsweredParticipants;
		mCountNotAnsweredParticipants = countNotAnsweredParticipants;
	}

	public Map<String, StringArray> mFreeAnswers;
	public Map<String, Integer> mFreeMatchAnswers;
	public Map<String, Integer> mAnswerRating;
	public Integer mCountAnsweredParticipants;
	public Integer mCountNotAnsweredParticipants;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		// A null map writes nothing, whereas an empty map writes an empty freeAnswers element; the
		// loader adds no entries in either case.
		if (mFreeAnswers != null) {
			SoapObject _freeAnswers = new SoapObject("", "freeAnswers");
			for (Map.Entry<String, StringArray> _entry : mFreeAnswers.entrySet()) {
				SoapObject _hashMapEntry = new SoapObject("", "entry");
				String _entry_key = _entry.getKey();
				StringArray _entry_value = _entry.getValue();
				// A null key or value is left out of its entry element, and the loader then drops
				// that entry entirely, so such pairs do not survive a round trip.
				if (_entry_key != null) {
					_hashMapEntry.addProperty("key", _entry_key);
				}
				if (_entry_value != null) {
					// The StringArray is written inside its own value child rather than flattened,
					// matching the loader, which casts the value property to SoapObject.
					SoapObject _proxy_value = new SoapObject("", "value");
					_entry_value.saveToSoapObject(_proxy_value);
					_hashMapEntry.addSoapObject(_proxy_value);
				}
				_freeAnswers.addSoapObject(_hashMapEntry);
			}
			aRequest.addSoapObject(_freeAnswers);
		}
		if (mFreeMatchAnswers != null) {
			SoapObject _freeMatchAnswers = new SoapObject("", "freeMatchAnswers");
			for (Map.Entry<String, Integer> _entry : mFreeMatchAnswers.entrySet()) {
				SoapObject _hashMapEntry = new SoapObject("", "entry");
				String _entry_key = _entry.getKey();
				Integer _entry_value = _entry.getValue();
				if (_entry_key != null) {
					_hashMapEntry.addProperty("key", _entry_key);
				}
				if (_entry_value != null) {
					_hashMapEntry.addProperty("value", _entry_value);
				}
				_freeMatchAnswers.addSoapObject(_hashMapEntry);
			}
			aRequest.addSoapObject(_freeMatchAnswers);
		}
		if (mAnswerRating != null) {
			SoapObject _answerRating = new SoapObject("", "answerRating");
			for (Map.Entry<String, Integer> _entry : mAnswerRating.entrySet()) {
				SoapObject _hashMapEntry = new SoapObject("", "entry");
				String _entry_key = _entry.getKey();
				Integer _entry_value = _entry.getValue();
				if (_entry_key != null) {
					_hashMapEntry.addProperty("key", _entry_key);
				}
				if (_entry_value != null) {
					_hashMapEntry.addProperty("value", _entry_value);
				}
				_answerRating.addSoapObject(_hashMapEntry);
			}
			aRequest.addSoapObject(_answerRating);
		}
		// Counts are plain properties; a null count is omitted, and the loader then leaves the
		// receiving field as it was.
		if (mCountAnsweredParticipants != null) {
			aRequest.addProperty("countAnsweredParticipants", mCountAnsweredParticipants);
		}
		if (mCountNotAnsweredParticipants != null) {
			aRequest.addProperty("countNotAnsweredParticipants", mCountNotAnsweredParticipants);
		}
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
		// One PropertyInfo is reused for every index because getPropertyInfo overwrites it;
		// properties with unrecognised names fall through every branch and are ignored.
		PropertyInfo _propertyInfo = new PropertyInfo();
		for (int i = 0; i < aRequest.getPropertyCount(); i++) {
			aRequest.getPropertyInfo(i, _propertyInfo);
			Object value = _propertyInfo.getValue();
			String name = _propertyInfo.name;
			// Unnamed nested objects are identified by their element name, so a child element
			// named freeAnswers still matches below.
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("freeAnswers".equals(name)) {
				PropertyInfo _freeAnswers = new PropertyInfo();
				SoapObject _root_freeAnswers = (SoapObject)value;
				for (int j = 0; j < _root_freeAnswers.getPropertyCount(); j++) {
					_root_freeAnswers.getPropertyInfo(j, _freeAnswers);
					String name_1 = _freeAnswers.name;
					if (name_1 == null) {
						name_1 = ((SoapObject)_freeAnswers.getValue()).getName();
					}
					if ("entry".equals(name_1)) {
						SoapObject _root_freeAnswers_entry = (SoapObject)_freeAnswers.getValue();
						PropertyInfo _freeAnswers_entry = new PropertyInfo();
						// Key and value start as null for each entry so an entry missing either
						// part is skipped at the put below instead of reusing the previous entry's
						// data.
						String freeAnswers_entry_key = null;
						StringArray freeAnswers_entry_value = null;
						for (int k = 0; k < _root_freeAnswers_entry.getPropertyCount(); k++) {
							_root_freeAnswers_entry.getPropertyInfo(k, _freeAnswers_entry);
							// This overwrites the outer value, which does not disturb the
							// remaining outer branches because they test name, which stays
							// freeAnswers.
							value = _freeAnswers_entry.getValue();
							String name_2 = _freeAnswers_entry.name;
							if (name_2 == null && value instanceof SoapObject) {
								name_2 = ((SoapObject)value).getName();
							}
							if ("key".equals(name_2)) {
								// A key that arrives as a nested object rather than text becomes
								// the empty string, so the entry is still stored under that key.
								if (!(value instanceof SoapObject)) {
									freeAnswers_entry_key = String.valueOf(value.toString());
								} else {
									freeAnswers_entry_key = "";
								}
							}
							if ("value".equals(name_2)) {
								SoapObject _root_freeAnswers_entry_value = (SoapObject)value;
								freeAnswers_entry_value = createSoapObject(StringArray.class, _root_freeAnswers_entry_value);
								freeAnswers_entry_value.loadFromSoapObject(_root_freeAnswers_entry_value);
							}
						}
						// Duplicate keys are resolved by put, so the last entry element with a
						// given key wins.
						if ((freeAnswers_entry_key != null) && (freeAnswers_entry_value != null)) {
							mFreeAnswers.put(freeAnswers_entry_key, freeAnswers_entry_value);
						}
					}
				}
			}
			if ("freeMatchAnswers".equals(name)) {
				PropertyInfo _freeMatchAnswers = new PropertyInfo();
				SoapObject _root_freeMatchAnswers = (SoapObject)value;
				for (int j = 0; j < _root_freeMatchAnswers.getPropertyCount(); j++) {
					_root_freeMatchAnswers.getPropertyInfo(j, _freeMatchAnswers);
					String name_1 = _freeMatchAnswers.name;
					if (name_1 == null) {
						name_1 = ((SoapObject)_freeMatchAnswers.getValue()).getName();
					}
					if ("entry".equals(name_1)) {
						SoapObject _root_freeMatchAnswers_entry = (SoapObject)_freeMatchAnswers.getValue();
						PropertyInfo _freeMatchAnswers_entry = new PropertyInfo();
						String freeMatchAnswers_entry_key = null;
						Integer freeMatchAnswers_entry_value = null;
						for (int k = 0; k < _root_freeMatchAnswers_entry.getPropertyCount(); k++) {
							_root_freeMatchAnswers_entry.getPropertyInfo(k, _freeMatchAnswers_entry);
							value = _freeMatchAnswers_entry.getValue();
							String name_2 = _freeMatchAnswers_entry.name;
							if (name_2 == null && value instanceof SoapObject) {
								name_2 = ((SoapObject)value).getName();
							}
							if ("key".equals(name_2)) {
								if (!(value instanceof SoapObject)) {
									freeMatchAnswers_entry_key = String.valueOf(value.toString());
								} else {
									freeMatchAnswers_entry_key = "";
								}
							}
							if ("value".equals(name_2)) {
								// Non-numeric text is stored as 0 rather than rejected; for
								// example an entry with key q1 and value abc yields q1 mapped to
								// 0, while value 7 yields 7.
								try {
									freeMatchAnswers_entry_value = Integer.parseInt(value.toString());
								} catch (NumberFormatException e) {
									freeMatchAnswers_entry_value = 0;
								}
							}
						}
						if ((freeMatchAnswers_entry_key != null) && (freeMatchAnswers_entry_value != null)) {
							mFreeMatchAnswers.put(freeMatchAnswers_entry_key, freeMatchAnswers_entry_value);
						}
					}
				}
			}
			if ("answerRating".equals(name)) {
				PropertyInfo _answerRating = new PropertyInfo();
				SoapObject _root_answerRating = (SoapObject)value;
				for (int j = 0; j < _root_answerRating.getPropertyCount(); j++) {
					_root_answerRating.getPropertyInfo(j, _answerRating);
					String name_1 = _answerRating.name;
					if (name_1 == null) {
						name_1 = ((SoapObject)_answerRating.getValue()).getName();
					}
					if ("entry".equals(name_1)) {
						SoapObject _root_answerRating_entry = (SoapObject)_answerRating.getValue();
						PropertyInfo _answerRating_entry = new PropertyInfo();
						String answerRating_entry_key = null;
						Integer answerRating_entry_value = null;
						for (int k = 0; k < _root_answerRating_entry.getPropertyCount(); k++) {
							_root_answerRating_entry.getPropertyInfo(k, _answerRating_entry);
							value = _answerRating_entry.getValue();
							String name_2 = _answerRating_entry.name;
							if (name_2 == null && value instanceof SoapObject) {
								name_2 = ((SoapObject)value).getName();
							}
							if ("key".equals(name_2)) {
								if (!(value instanceof SoapObject)) {
									answerRating_entry_key = String.valueOf(value.toString());
								} else {
									answerRating_entry_key = "";
								}
							}
							if ("value".equals(name_2)) {
								try {
									answerRating_entry_value = Integer.parseInt(value.toString());
								} catch (NumberFormatException e) {
									answerRating_entry_value = 0;
								}
							}
						}
						if ((answerRating_entry_key != null) && (answerRating_entry_value != null)) {
							mAnswerRating.put(answerRating_entry_key, answerRating_entry_value);
						}
					}
				}
			}
			// A count appearing more than once keeps the last parsed value, and unparseable text
			// becomes 0.
			if ("countAnsweredParticipants".equals(name)) {
				try {
					mCountAnsweredParticipants = Integer.parseInt(value.toString());
				} catch (NumberFormatException e) {
					mCountAnsweredParticipants = 0;
				}
			}
			if ("countNotAnsweredParticipants".equals(name)) {
				try {
					mCountNotAnsweredParticipants = Integer.parseInt(value.toString());
				} catch (NumberFormatException e) {
					mCountNotAnsweredParticipants = 0;
				}
			}
		}
	}

}
