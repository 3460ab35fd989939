/*
 * Holds a list of file-system nodes and maps each one to its own repeated "return" element. Saving
 * emits one element per non-null entry, in list order. Loading appends one node per "return"
 * element found, building each through createSoapObject with FsNodeDTO as the requested class.
 */
package su.nornetia.meeting.soap.documents.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class ListDirectoryResponse extends ComplexSoapObject {

	public List<FsNodeDTO> mReturn = new ArrayList<FsNodeDTO>();

	public ListDirectoryResponse() {
		super();
	}

	/**
	 * The list is kept by reference and must not be null, since saving iterates it directly.
	 */
	public ListDirectoryResponse(List<FsNodeDTO> multiReturn) {
		super();
		mReturn = multiReturn;
	}

	@Override
	public void saveToSoapObject(SoapObject target) {
		super.saveToSoapObject(target);
		
		for (FsNodeDTO item : mReturn) {
			if (item != null) {
				SoapObject val = new SoapObject("", "return");
				item.saveToSoapObject(val);
				target.addSoapObject(val);
			}
		}
		
	}

	@Override
	public void loadFromSoapObject(SoapObject src) {
		super.loadFromSoapObject(src);
		
		PropertyInfo propertyInfo = new PropertyInfo();

		int count = src.getPropertyCount();
		for (int i = 0; i < count; i++) {
			
			src.getPropertyInfo(i, propertyInfo);
			
			Object value = propertyInfo.getValue();
			String name  = propertyInfo.name;
			
			if (name == null && value instanceof SoapObject) {
				SoapObject sv = (SoapObject)value;
                name = sv.getName();
            }
			
			if ("return".equals(name)) {
				FsNodeDTO val = (FsNodeDTO)createSoapObject(FsNodeDTO.class, (SoapObject)value);
				val.loadFromSoapObject((SoapObject)value);
				// Entries are appended, not replaced, so loading twice into one instance doubles
				// the list.
				mReturn.add(val);
			}
			
		}
	}
	
}
