/*
 * Combines an active flag with an optional WhiteboardStateDTO. The flag is saved as the "active"
 * property, and the state as a nested "newState" child that the state object fills itself. Loading
 * parses the flag and rebuilds the state from that child through createSoapObject.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class SetWhiteboardDemonstration extends ComplexSoapObject {
	
	// Attributes definitions
	
	public Boolean mActive;
	
	public WhiteboardStateDTO mNewState;
	
	
	// Constructors
	
	public SetWhiteboardDemonstration() {
	}

	public SetWhiteboardDemonstration(Boolean active, WhiteboardStateDTO newState) {
		this.mActive = active;
		this.mNewState = newState;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mActive) {
			soapObject.addProperty("active", this.mActive);
		}
		if (null != this.mNewState) {
			SoapObject newState = new SoapObject("", "newState");
			this.mNewState.saveToSoapObject(newState);
			soapObject.addSoapObject(newState);
		}
	}

	@Override
	public void loadFromSoapObject(SoapObject soapObject) {
		super.loadFromSoapObject(soapObject);
		
		PropertyInfo pi = new PropertyInfo();
		int classCount = soapObject.getPropertyCount();
		for (int i = 0; i < classCount; i++) {
			soapObject.getPropertyInfo(i, pi);
			Object value = pi.getValue();
			String name = pi.name;
			if (name == null && value instanceof SoapObject) {
				name = ((SoapObject)value).getName();
			}
			if ("active".equals(name)) {
				try {
					// Boolean.parseBoolean accepts "true" in any letter case and turns every other
					// text, including "1" or "yes", into false.
					this.mActive = Boolean.parseBoolean(value.toString());
				}
				catch (NumberFormatException e) {
					this.mActive = false;
				}
			}
			if ("newState".equals(name)) {
				// The cast needs "newState" to be a nested element, and a later such child
				// replaces an earlier one.
				WhiteboardStateDTO newState = createSoapObject(WhiteboardStateDTO.class, (SoapObject)value);
				newState.loadFromSoapObject((SoapObject)value);
				this.mNewState = newState;
			}
		}
	}

}
