/*
 * Describes a ticket that refers to a conference and one of its sessions, with its own id, a link,
 * a connection count and a comment. Saving nests each id in a child element named after the field
 * and adds the rest as plain properties. Loading walks the properties and rebuilds each part by
 * name.
 */
package su.nornetia.meeting.soap.newMobileApp.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TicketDTO  extends IvcsDTO{


    public TicketId mId;
    public ConferenceSessionId mConferenceSessionId;
    public ConferenceId mConferenceId;
    public String mLink;
    public Integer mConnections;
    public String mComment;

    @Override
    public void saveToSoapObject(SoapObject so){
        super.saveToSoapObject(so);

        if (mId!=null){
            // The child element names id, conferenceSessionId and conferenceId match the names the
            // loader checks, so a saved ticket reads back into the same fields.
            SoapObject soId=new SoapObject("","id");
            mId.saveToSoapObject(soId);
            so.addSoapObject(soId);
        }
        if (mConferenceSessionId!=null){
            SoapObject soConferenceSessionId=new SoapObject("","conferenceSessionId");
            mConferenceSessionId.saveToSoapObject(soConferenceSessionId);
            so.addSoapObject(soConferenceSessionId);
        }
        if (mConferenceId!=null){
            SoapObject soConferenceId=new SoapObject("","conferenceId");
            mConferenceId.saveToSoapObject(soConferenceId);
            so.addSoapObject(soConferenceId);
        }
        // Null text fields and a null count are left out rather than sent empty.
        if (mLink!=null){
            so.addProperty("link",mLink);
        }
        if (mConnections!=null){
            so.addProperty("connections",mConnections);
        }
        if (mComment!=null){
            so.addProperty("comment",mComment);
        }
    }

    @Override
    public void loadFromSoapObject(SoapObject so) {
        super.loadFromSoapObject(so);
        PropertyInfo pi=new PropertyInfo();
        for (int i=0,count=so.getPropertyCount();i<count;i++){
            so.getPropertyInfo(i,pi);
            Object prop=pi.getValue();
            String propName=pi.name;
            // An unnamed property takes the name of the nested element it holds.
            if (propName==null && prop instanceof SoapObject){
                propName=((SoapObject)prop).getName();
            }
            if ("id".equals(propName)) {
                // Each id value must be a SoapObject or the cast throws; the instance returned by
                // createSoapObject is then filled from that same element.
                mId = createSoapObject(TicketId.class,(SoapObject)prop);
                mId.loadFromSoapObject((SoapObject) prop);
            }
            if ("conferenceSessionId".equals(propName)) {
                mConferenceSessionId = createSoapObject(ConferenceSessionId.class,(SoapObject)prop);
                mConferenceSessionId.loadFromSoapObject((SoapObject) prop);
            }
            if ("conferenceId".equals(propName)) {
                mConferenceId = createSoapObject(ConferenceId.class,(SoapObject)prop);
                mConferenceId.loadFromSoapObject((SoapObject) prop);
            }
            if ("link".equals(propName)){
                // A nested element where text is expected gives an empty link, not the element's
                // content.
                if (!(prop instanceof SoapObject)){
                    mLink=String.valueOf(prop.toString());
                }else {
                    mLink="";
                }
            }
            if ("connections".equals(propName)){
                try {
                    // Text that is not a whole number, such as five, becomes 0 connections.
                    mConnections=Integer.parseInt(prop.toString());
                }
                catch (NumberFormatException e){
                    mConnections=0;
                }
            }
            if ("comment".equals(propName)){
                if (!(prop instanceof SoapObject)){
                    mComment=String.valueOf(prop.toString());
                }else {
                    mComment="";
                }
            }

        }
    }

}
