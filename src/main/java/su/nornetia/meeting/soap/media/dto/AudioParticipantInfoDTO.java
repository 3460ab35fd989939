/*
 * Describes one audio participant and copies it to and from a SoapObject. The conference id and
 * the two stream descriptions go out as nested child objects, while the created date, protocol and
 * IP address go out as simple text properties. Saving writes the superclass part first and skips
 * every null field. Loading walks all properties, matches each by name and fills only the fields
 * it finds, leaving the rest as they were.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AudioParticipantInfoDTO extends IvcsDTO {

	public MediaConferenceId mMediaConferenceId;
	public MediaStreamInfoDTO mStreamInfo;
	public MediaStreamInfoDTO mSecondaryStreamInfo;
	/**
	 * Kept as the raw text from the message; no date parsing happens here.
	 */
	public String mCreatedDate;
	/**
	 * Sent as the text from ProtocolFamily.saveToString rather than as a nested object.
	 */
	public ProtocolFamily mProtocol;
	public String mIp;

	public void saveToSoapObject(SoapObject aRequest) {
		super.saveToSoapObject(aRequest);
		if (mMediaConferenceId != null) {
			// Each child element name used here must equal the one matched in loadFromSoapObject,
			// or the field is dropped on a round trip.
			SoapObject _mediaConferenceId = new SoapObject("", "mediaConferenceId");
			mMediaConferenceId.saveToSoapObject(_mediaConferenceId);
			aRequest.addSoapObject(_mediaConferenceId);
		}
		if (mStreamInfo != null) {
			SoapObject _streamInfo = new SoapObject("", "streamInfo");
			mStreamInfo.saveToSoapObject(_streamInfo);
			aRequest.addSoapObject(_streamInfo);
		}
		if (mSecondaryStreamInfo != null) {
			SoapObject _secondaryStreamInfo = new SoapObject("", "secondaryStreamInfo");
			mSecondaryStreamInfo.saveToSoapObject(_secondaryStreamInfo);
			aRequest.addSoapObject(_secondaryStreamInfo);
		}
		if (mCreatedDate != null) {
			aRequest.addProperty("createdDate", mCreatedDate);
		}
		if (mProtocol != null) {
			aRequest.addProperty("protocol", mProtocol.saveToString());
		}
		if (mIp != null) {
			aRequest.addProperty("ip", mIp);
		}
	}

	public void loadFromSoapObject(SoapObject aRequest) {
		super.loadFromSoapObject(aRequest);
		PropertyInfo _propertyInfo = new PropertyInfo();
		// getPropertyCount is read on each pass, but the loop does not change aRequest, so the
		// count stays the same.
		for (int i = 0; i < aRequest.getPropertyCount(); i++) {
			aRequest.getPropertyInfo(i, _propertyInfo);
			Object value = _propertyInfo.getValue();
			String name = _propertyInfo.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("mediaConferenceId".equals(name)) {
				// The cast expects a nested element; a plain text value under this name would
				// throw ClassCastException.
				SoapObject _root_mediaConferenceId = (SoapObject)value;
				MediaConferenceId _proxy_mediaConferenceId = createSoapObject(MediaConferenceId.class, _root_mediaConferenceId);
				_proxy_mediaConferenceId.loadFromSoapObject(_root_mediaConferenceId);
				mMediaConferenceId = _proxy_mediaConferenceId;
			}
			if ("streamInfo".equals(name)) {
				SoapObject _root_streamInfo = (SoapObject)value;
				// streamInfo and secondaryStreamInfo share a type and differ only in element name,
				// which decides which field receives the result.
				MediaStreamInfoDTO _proxy_streamInfo = createSoapObject(MediaStreamInfoDTO.class, _root_streamInfo);
				_proxy_streamInfo.loadFromSoapObject(_root_streamInfo);
				mStreamInfo = _proxy_streamInfo;
			}
			if ("secondaryStreamInfo".equals(name)) {
				SoapObject _root_secondaryStreamInfo = (SoapObject)value;
				MediaStreamInfoDTO _proxy_secondaryStreamInfo = createSoapObject(MediaStreamInfoDTO.class, _root_secondaryStreamInfo);
				_proxy_secondaryStreamInfo.loadFromSoapObject(_root_secondaryStreamInfo);
				mSecondaryStreamInfo = _proxy_secondaryStreamInfo;
			}
			if ("createdDate".equals(name)) {
				// A nested object in place of text is stored as an empty string, so mCreatedDate
				// never receives a SoapObject's string form.
				if (!(value instanceof SoapObject)) {
					mCreatedDate = String.valueOf(value.toString());
				} else {
					mCreatedDate = "";
				}
			}
			if ("protocol".equals(name)) {
				ProtocolFamily _proxy_protocol = new ProtocolFamily();
				// Parsing is left to ProtocolFamily; a fresh instance is made each time, so any
				// previous mProtocol is replaced rather than changed.
				_proxy_protocol.loadFromString(value.toString());
				mProtocol = _proxy_protocol;
			}
			if ("ip".equals(name)) {
				// Same rule as createdDate: plain values become their text, and nested objects
				// become an empty string.
				if (!(value instanceof SoapObject)) {
					mIp = String.valueOf(value.toString());
				} else {
					mIp = "";
				}
			}
		}
	}

}
