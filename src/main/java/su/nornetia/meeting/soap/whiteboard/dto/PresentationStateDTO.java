/*
 * Holds three optional integers, leftSide, topSide and a page index, and exchanges them with a
 * SoapObject under "leftSide", "topSide" and "pageIndex". It extends IvcsDTO, whose base handling
 * runs before these fields are written or read. Only non-null fields are saved, and a property
 * absent on load leaves its field unchanged.
 */
package su.nornetia.meeting.soap.whiteboard.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PresentationStateDTO extends IvcsDTO {
	
	// Attributes definitions
	
	public Integer mLeftSide;
	
	public Integer mTopSide;
	
	public Integer mPageIndex;
	
	
	// Constructors
	
	public PresentationStateDTO() {
	}
	
	public PresentationStateDTO(Integer leftSide, Integer topSide, Integer pageIndex) {
		this.mLeftSide = leftSide;
		this.mTopSide = topSide;
		this.mPageIndex = pageIndex;
	}
	
	
	// Methods
	
	@Override
	public void saveToSoapObject(SoapObject soapObject) {
		super.saveToSoapObject(soapObject);
		if (null != this.mLeftSide) {
			soapObject.addProperty("leftSide", this.mLeftSide);
		}
		if (null != this.mTopSide) {
			soapObject.addProperty("topSide", this.mTopSide);
		}
		if (null != this.mPageIndex) {
			soapObject.addProperty("pageIndex", this.mPageIndex);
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
			if ("leftSide".equals(name)) {
				// Unparseable text falls back to 0, so "-3" loads as -3 but "3.5" loads as 0. The
				// same rule applies to the two fields below.
				try {
					this.mLeftSide = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mLeftSide = 0;
				}
			}
			if ("topSide".equals(name)) {
				try {
					this.mTopSide = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mTopSide = 0;
				}
			}
			if ("pageIndex".equals(name)) {
				try {
					this.mPageIndex = Integer.parseInt(value.toString());
				}
				catch (NumberFormatException e) {
					this.mPageIndex = 0;
				}
			}
		}
	}

}
