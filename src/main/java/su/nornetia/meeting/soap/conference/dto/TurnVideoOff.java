/*
 * Message object that carries one contact id and converts it to and from a ksoap2 SoapObject. Save
 * lets the parent write first, then nests the id under a contactId child; load lets the parent
 * read first, then scans the properties for that child.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class TurnVideoOff  extends ComplexSoapObject {
    
    
    public ContactId mContactId;

    public TurnVideoOff(){
        
    }

    public TurnVideoOff(ContactId contactId){
        mContactId = contactId;
    }
    
    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);
        
        // Skipped when null, so an object built with the no-argument constructor writes no
        // contactId element.
        if (mContactId!=null){
            SoapObject soContactId=new SoapObject("","contactId");
            mContactId.saveToSoapObject(soContactId);
            so.addSoapObject(soContactId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject so){
        super.loadFromSoapObject(so);
        PropertyInfo pi=new PropertyInfo();
        for (int i=0,count=so.getPropertyCount();i<count;i++){
            so.getPropertyInfo(i,pi);
            Object prop=pi.getValue();
            String propName=pi.name;
            // An unnamed property that holds a nested object is matched by that element's own
            // name.
            if (propName==null && prop instanceof SoapObject){
                propName=((SoapObject)prop).getName();
            }
            
            // If contactId appears twice the last one wins; if it is absent the field keeps its
            // current value.
            if ("contactId".equals(propName)){
                mContactId=createSoapObject(ContactId.class,(SoapObject)prop);
                mContactId.loadFromSoapObject((SoapObject) prop);
            }
        }
    }
    
    

}
