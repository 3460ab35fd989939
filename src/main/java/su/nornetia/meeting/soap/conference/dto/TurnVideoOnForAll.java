/*
 * Message object that carries one conference session id and converts it to and from a ksoap2
 * SoapObject. Save lets the parent write first, then nests the id under a conferenceSessionId
 * child with an empty namespace; load lets the parent read first, then scans every property for
 * that child.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class TurnVideoOnForAll  extends ComplexSoapObject {
    
    
    public ConferenceSessionId mConferenceSessionId;

    public TurnVideoOnForAll(){
        
    }

    public TurnVideoOnForAll(ConferenceSessionId conferenceSessionId){
        mConferenceSessionId = conferenceSessionId;
    }
    
    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);
        
        // Skipped when null, so an object built with the no-argument constructor writes only what
        // the parent adds.
        if (mConferenceSessionId!=null){
            SoapObject soConferenceSessionId=new SoapObject("","conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(soConferenceSessionId);
            so.addSoapObject(soConferenceSessionId);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject so){
        super.loadFromSoapObject(so);
        // The same PropertyInfo is refilled on each pass, so its name and value are used before
        // the next iteration.
        PropertyInfo pi=new PropertyInfo();
        for (int i=0,count=so.getPropertyCount();i<count;i++){
            so.getPropertyInfo(i,pi);
            Object prop=pi.getValue();
            String propName=pi.name;
            if (propName==null && prop instanceof SoapObject){
                propName=((SoapObject)prop).getName();
            }
            
            // If the element repeats the last one wins; if it is absent the field keeps its
            // current value.
            if ("conferenceSessionId".equals(propName)){
                mConferenceSessionId=createSoapObject(ConferenceSessionId.class,(SoapObject)prop);
                mConferenceSessionId.loadFromSoapObject((SoapObject) prop);
            }
        }
    }
    
    

}
