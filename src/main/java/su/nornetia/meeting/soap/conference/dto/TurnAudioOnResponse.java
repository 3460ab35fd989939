/*
 * Response type with no fields; saving and loading only delegate to the parent, so all content is
 * handled there.
 */
package su.nornetia.meeting.soap.conference.dto;

import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

public class TurnAudioOnResponse  extends ComplexSoapObject {
    
    
    

    public TurnAudioOnResponse(){
        
    }

    
    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);
        
    }

    @Override
    public void loadFromSoapObject(SoapObject so){
        super.loadFromSoapObject(so);
    }
    
    

}
