/*
 * Adds a book index and a zoom factor to the presentation state handled by PresentationStateDTO,
 * and moves them to and from a ksoap2 SoapObject. Each value is written only when set and is read
 * back by property name.
 */
package su.nornetia.meeting.soap.media.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WhiteboardStateDTO extends PresentationStateDTO {

    public Integer mBookIndex;
    public Double mZoom;

    // C'tor
    public WhiteboardStateDTO()
    {
        super();
    }

    /**
     * Either argument may be null, in which case that property is left out when saving.
     */
    public WhiteboardStateDTO(Integer bookIndex, Double zoom)
    {
        this.mBookIndex = bookIndex;
        this.mZoom = zoom;
    }

    // Save object to SoapObject
    public void saveToSoapObject(SoapObject soapObj)
    {
        // The parent's state properties are written first, then bookIndex and zoom.
        super.saveToSoapObject(soapObj);
        
        if (mBookIndex != null)
        {
            soapObj.addProperty("bookIndex", mBookIndex);
        }
        if (mZoom != null)
        {
            soapObj.addProperty("zoom", mZoom);
        }

    }

    // Load object from SoapObject
    public void loadFromSoapObject(SoapObject soapObj)
    {
        super.loadFromSoapObject(soapObj);
        
        PropertyInfo info = new PropertyInfo();
        int count = soapObj.getPropertyCount();
        for (int i = 0; i < count; ++i)
        {
            soapObj.getPropertyInfo(i,  info);
            Object value = info.getValue();
            // An unnamed property takes its nested element's name; an unnamed plain value gives
            // null and is ignored.
            String name = info.getName() != null ? info.getName() : (value instanceof SoapObject ? ((SoapObject)value).getName() : null);

            if ("bookIndex".equals(name))
            {
                try {
                    // A non-integer index such as "2.5" falls back to 0.
                    mBookIndex = Integer.parseInt(value.toString());
                } catch(NumberFormatException e) {
                    mBookIndex = 0;
                }
            }
            if ("zoom".equals(name))
            {
                try {
                    // Zoom parses any decimal text, for example "1.5" gives 1.5, while unparseable
                    // text gives 0.0.
                    mZoom = Double.parseDouble(value.toString());
                } catch(NumberFormatException e) {
                    mZoom = 0D;
                }
            }

        }
    }

}
