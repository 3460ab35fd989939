/*
 * Maps a folder node that has no fields beyond the inherited node ones, so saving and loading only
 * defer to the parent class.
 */
package su.nornetia.meeting.soap.documents.dto;

import org.ksoap2.serialization.SoapObject;

public class FolderResourceDto extends FsNodeDTO {

	public FolderResourceDto() {
		super();
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);

		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		
	}
	
}
