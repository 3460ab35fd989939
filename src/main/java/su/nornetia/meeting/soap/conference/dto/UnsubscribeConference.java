/*
 * Message object that carries one conference id and converts it to and from a ksoap2 SoapObject.
 * Save lets the parent write first, then nests the id under a conferenceId child with an empty
 * namespace; load lets the parent read first, then scans every property for that child.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class UnsubscribeConference  extends ComplexSoapObject {
    
    
    public ConferenceId mConferenceId;

    public UnsubscribeConference(){
        
    }

    public UnsubscribeConference(ConferenceId conferenceId){
        mConferenceId = conferenceId;
    }
    
    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);
        
        // Skipped when null, so an object built with the no-argument constructor writes only what
        // the parent adds.
        if (mConferenceId!=null){
            SoapObject soConferenceId=new SoapObject("","conferenceId");
            mConferenceId.saveToSoapObject(soConferenceId);
            so.addSoapObject(soConferenceId);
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
            
            // If conferenceId repeats the last one wins; if it is absent the field keeps its
            // current value.
            if ("conferenceId".equals(propName)){
                mConferenceId=createSoapObject(ConferenceId.class,(SoapObject)prop);
                mConferenceId.loadFromSoapObject((SoapObject) prop);
            }
        }
    }
    
    

}
