package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Response wrapper whose only payload is a nested "return" element holding a DomainDTO.
 */
public class GetDomainInfoResponse extends ComplexSoapObject {


	/* no "myPackage:" namespace qualifier for soap properties members */

	public DomainDTO mReturn;

	/* the default (no arg) constructor */

	public GetDomainInfoResponse() {
	}

	/* other constructor */

	public GetDomainInfoResponse(DomainDTO mReturn) {
		super();
		this.mReturn = mReturn;
	}

	/* serialize the class to the SoapObject */

	@Override
	public void saveToSoapObject(SoapObject object) {
		super.saveToSoapObject(object);
		// can be null

		if (mReturn != null) {

			// Only written when mReturn is non-null. The child element uses an empty namespace.
			SoapObject iobj_return = new SoapObject("", "return");
			mReturn.saveToSoapObject(iobj_return);
			object.addSoapObject(iobj_return);

		}
	}

	/* load the class from the inputSoapObject */

	@Override
	public void loadFromSoapObject(SoapObject inputSoapObject) {
		super.loadFromSoapObject(inputSoapObject);
		PropertyInfo pi = new PropertyInfo();
		int cPropertyCount = inputSoapObject.getPropertyCount();

		for (int i = 0; i < cPropertyCount; i++) {

			inputSoapObject.getPropertyInfo(i, pi);
			Object iSoapObject = pi.getValue();
			String iName = pi.name;

			// When the property has no name, the child element's own name is used for matching.
			if (iName == null) {
				if (iSoapObject instanceof SoapObject) {
					iName = ((SoapObject) iSoapObject).getName();
				}
			}

			if ("return".equals(iName)) {

				DomainDTO retVal = createSoapObject(DomainDTO.class, (SoapObject) iSoapObject);
				retVal.loadFromSoapObject((SoapObject) iSoapObject);

				mReturn = retVal;
				// The loop does not stop here, so a repeated "return" overwrites the earlier
				// result. With no "return", mReturn keeps its old value.
				continue;
			}

		}// for

	}
}
