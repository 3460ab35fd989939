/*
 * Serializes a map from MediaPresetLevel to MediaPresetDTO as a nested "levels" element holding
 * one "entry" per pair. Each entry has a "key" string produced by MediaPresetLevel.saveToString
 * and a "value" element filled by the preset's own saveToSoapObject. Loading walks the same three
 * levels in reverse. It rebuilds each key with loadFromString and each value through the inherited
 * createSoapObject followed by loadFromSoapObject, then adds the pairs to the existing map.
 */
package su.nornetia.meeting.soap.login.dto;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class PresetLevelHolder extends IvcsDTO{
	
	/**
	 * Starts as an empty Hashtable so a default-built holder can be loaded into directly. Loading
	 * only adds entries and never clears earlier ones.
	 */
	public Map<MediaPresetLevel,MediaPresetDTO> mLevels = new Hashtable<>();
	
	public PresetLevelHolder(){
	}
	
	public PresetLevelHolder(Map<MediaPresetLevel, MediaPresetDTO> levels) {
	    super();
	    this.mLevels = levels;
	}

	
    @Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);
	    
	    // A null map writes no "levels" element at all, while an empty map writes an empty one.
	    if(mLevels != null)
        {
	        SoapObject levelsObject = new SoapObject("", "levels");
	        
	        // Entries are written in the map's iteration order, which is not fixed.
	        for (final Map.Entry<MediaPresetLevel, MediaPresetDTO> entry : mLevels.entrySet()) {

                SoapObject entryObject = new SoapObject("", "entry");
                
                MediaPresetLevel key = entry.getKey();
                MediaPresetDTO value = entry.getValue();
                
                // A null key or value is simply left out of its entry. Such an entry is still
                // written, but it is dropped when read back, because loading keeps only entries
                // that have both parts.
                if(key != null) {
                	String levelString = key.saveToString();
                	entryObject.addProperty("key", levelString);
                }
                
                if(value != null) {
                    SoapObject valueObject = new SoapObject("", "value");
                    value.saveToSoapObject(valueObject);
                    entryObject.addSoapObject(valueObject);
                }
                
                levelsObject.addSoapObject(entryObject);
            }
            
            object.addSoapObject(levelsObject);
        }

	}
    
    @Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	    
	    PropertyInfo propertyInfo= new PropertyInfo();
	    
	    int count=object.getPropertyCount();
	    
	    for(int i=0;i<count;i++)
	    {
	        object.getPropertyInfo(i, propertyInfo);
	        
	        Object propValue = propertyInfo.getValue();
	        
	        String propName = propertyInfo.getName();
	        
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        
	        if("levels".equals(propName))
	        {
	            PropertyInfo levelsInfo= new PropertyInfo();
	            SoapObject levelsObject = (SoapObject)propValue;
	            
	            for(int l=0;l<levelsObject.getPropertyCount();l++) {	                
	                levelsObject.getPropertyInfo(l, levelsInfo);
	                String levelPropName = levelsInfo.getName();
	                // An unnamed child of "levels" is named by its nested object's element name,
	                // so every unnamed child here is expected to be a SoapObject.
	                if(levelPropName == null)
	                {
	                    levelPropName = ((SoapObject) levelsInfo.getValue()).getName();
	                }

	                if("entry".equals(levelPropName))
	                {	                    
	                    
	                    SoapObject entryObject = (SoapObject) levelsInfo.getValue();	                    		
	            		PropertyInfo entryPropertyInfo= new PropertyInfo();
	            	    
	            		// Both parts start null for each entry so that a key or value from an
	            		// earlier entry cannot carry over into this one.
	            		MediaPresetLevel entryKey = null;
	            		MediaPresetDTO entryValue = null;
	            	    
	            	    for(int p=0; p<entryObject.getPropertyCount(); p++) {
	            	        entryObject.getPropertyInfo(p, entryPropertyInfo);
	            	        
	            	        Object entryPropValue = entryPropertyInfo.getValue();
	            	        
	            	        String entryPropName = entryPropertyInfo.getName();
	            	        
	            	        if (entryPropName == null && entryPropValue instanceof SoapObject)
	            	        {
	            	        	entryPropName = ((SoapObject)entryPropValue).getName();
	            	        }
	            	        
	            	        if("key".equals(entryPropName)) {
	            	        	entryKey = new MediaPresetLevel();
	            	        	entryKey.loadFromString(entryPropValue.toString());
	            	        }
	            	        
	            	        if("value".equals(entryPropName))
	                        {	            	        	
	            	        	Class<MediaPresetDTO> clazz = MediaPresetDTO.class;
						        // The same "value" element is used first to obtain the instance
						        // and then to fill it.
						        entryValue = createSoapObject(clazz, (SoapObject) entryPropValue);
						        entryValue.loadFromSoapObject((SoapObject) entryPropValue);
								
	                        }
	                    }
	            	    
	            	    // Only complete pairs are stored. Put replaces any earlier pair whose key
	            	    // the map treats as equal, so a repeated key keeps the last value read.
	            	    if(entryKey != null && entryValue != null) {
	            	    	mLevels.put(entryKey, entryValue);
	            	    }	
	                }
	            }
	
	        }
	
	    }
	}
}
