package su.nornetia.meeting.soap.conference;

import java.util.ArrayList;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.DeletePlannedConferenceSession;
import su.nornetia.meeting.soap.conference.dto.DeletePlannedConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.FindOldConferenceSessions;
import su.nornetia.meeting.soap.conference.dto.FindOldConferenceSessionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsByTemplate;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsByTemplateResponse;
import su.nornetia.meeting.soap.conference.dto.GetParticipantSettings;
import su.nornetia.meeting.soap.conference.dto.GetParticipantSettingsResponse;
import su.nornetia.meeting.soap.conference.dto.SetParticipantSettings;
import su.nornetia.meeting.soap.conference.dto.SetParticipantSettingsResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceFromChatRoom;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceFromChatRoomResponse;

/**
 * SOAP binding for the conference web service. Each call sends a request envelope with
 * session and locale headers, retries on failures and maps the reply to a response object.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {
    
    // Host, port and file of the SOAP endpoint
    private String mEndpoint;
    private int mPort;
    private String mFile;
    
    // MarshalFloat class instance to enable parsing of <float> type
    private Marshal mFloatMarshaller = new MarshalFloat();
    
    /**
     * Passes the API object to the parent class.
     * @see SoapBinding
     * @param api The API object
     */
    public ConferenceWebServiceSoapBinding(Api api) {
        // Host and file stay null and the port stays 0 here. Every call builds its transport from
        // these fields.
        super(api);
    }
    
    /**
     * Passes the API object to the parent class and stores the endpoint location.
     * @param api The API object
     * @param mEndpoint The endpoint host
     * @param mPort The endpoint port
     * @param mFile The endpoint file
     */
    public ConferenceWebServiceSoapBinding(Api api, String mEndpoint, int mPort, String mFile) {
        super(api);
        // Endpoint values are stored as given. They are read on each attempt when the transport is
        // built.
        this.mEndpoint = mEndpoint;
        this.mPort = mPort;
        this.mFile = mFile;
    }
    
    /**
     * Calls the deletePlannedConferenceSession web service method.
     * @throws ApiException
     */
    public DeletePlannedConferenceSessionResponse deletePlannedConferenceSession(
            DeletePlannedConferenceSession deletePlannedConferenceSession)
            throws ApiException, InterruptedException {
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deletePlannedConferenceSession");
        deletePlannedConferenceSession.saveToSoapObject(requestObject);
        // transportsUsed counts failed attempts toward the limit of two. errors counts retriable
        // failures of levels other than 1 and 4 and is never reset within a call.
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes makes ksoap2 omit xsi:type attributes, and dotNet false keeps the plain
        // SOAP encoding rather than the .NET style.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        // Marshal registration belongs to one envelope, so it is repeated for every envelope this
        // class creates.
        mFloatMarshaller.register(envelope);
        
        while (true) {
            // Headers are rebuilt on every pass, so each attempt carries the session and locale
            // tokens current at that moment. The token is fetched outside the try block. Whatever
            // that fetch throws, including InterruptedException, leaves the method without a retry
            // or notifyError.
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                // The content is written as a CDATA section, not as escaped element text.
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                // All attempts share one envelope. headerOut is replaced on each pass, not
                // appended to, so headers from an earlier attempt are not sent twice.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                // A new transport is created for each attempt, so getRequestTimeout is read again
                // on every retry.
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                // ksoap2 leaves a SOAP 1.1 fault in bodyIn instead of throwing it. Rethrowing it
                // sends the fault to the generic handler, where ApiError.inferFromException
                // classifies it.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // The ApiException thrown here is caught by the ApiException handler below. An
                // unexpected body type is therefore sent once more before the error reaches the
                // caller.
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                DeletePlannedConferenceSessionResponse resultObject = new DeletePlannedConferenceSessionResponse();
                SoapObject so = (SoapObject) result;
                // Anything this throws other than ApiException is handled like a transport
                // failure, so the request may be sent again.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // Levels other than 1 and 4 follow their own rule. The attempt limit is checked
                // first, and only then is a retriable error counted in errors. A first retriable
                // failure resets transportsUsed to 0, so the loop sends again, and a second one
                // ends the call. Example: a retriable failure gives transportsUsed 1 and errors 1,
                // then transportsUsed goes back to 0. The next retriable failure gives
                // transportsUsed 1 and errors 2, so the call throws. A non-retriable error of
                // these levels still gets one more attempt, because it skips the inner block and
                // reaches continue.
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            // Listeners are told the user session was terminated, while the
                            // exception thrown to the caller carries the original error.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                // Levels 1 and 4 get one more attempt only when the error allows a retry.
                // Otherwise, or on the second failure, the error is reported and thrown. When
                // neither condition holds, the catch block ends and the loop sends the request
                // again.
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Calls the findOldConferenceSessions web service method.
     * @throws ApiException
     */
    public FindOldConferenceSessionsResponse findOldConferenceSessions(
            FindOldConferenceSessions findOldConferenceSessions)
            throws ApiException, InterruptedException {
        // Same counters, headers and retry rules as deletePlannedConferenceSession. Only the
        // operation name and the response type differ, so a change to the loop has to be repeated
        // in every method.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findOldConferenceSessions");
        findOldConferenceSessions.saveToSoapObject(requestObject);
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                FindOldConferenceSessionsResponse resultObject = new FindOldConferenceSessionsResponse();
                SoapObject so = (SoapObject) result;
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                // Faults from the reply and transport exceptions are classified the same way, then
                // follow the level rules described in deletePlannedConferenceSession.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Calls the setParticipantSettings web service method.
     * @throws ApiException
     */
    public SetParticipantSettingsResponse setParticipantSettings(
            SetParticipantSettings setParticipantSettings)
            throws ApiException, InterruptedException {
        // Same request, header and retry flow as deletePlannedConferenceSession. The settings
        // object writes its own fields into requestObject before the loop starts, so every attempt
        // sends identical content.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setParticipantSettings");
        setParticipantSettings.saveToSoapObject(requestObject);
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                SetParticipantSettingsResponse resultObject = new SetParticipantSettingsResponse();
                SoapObject so = (SoapObject) result;
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Calls the startNewConferenceFromChatRoom web service method.
     * @throws ApiException
     */
    public StartNewConferenceFromChatRoomResponse startNewConferenceFromChatRoom(
            StartNewConferenceFromChatRoom startNewConferenceFromChatRoom)
            throws ApiException, InterruptedException {
        // Same request, header and retry flow as deletePlannedConferenceSession. The request
        // content is fixed before the loop, while the session token is refreshed on each pass.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "startNewConferenceFromChatRoom");
        startNewConferenceFromChatRoom.saveToSoapObject(requestObject);
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                StartNewConferenceFromChatRoomResponse resultObject = new StartNewConferenceFromChatRoomResponse();
                SoapObject so = (SoapObject) result;
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            // The session-terminated error goes only to listeners; the thrown
                            // exception keeps the original error.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Calls the getActiveSubscriptionsByTemplate web service method.
     * @throws ApiException
     */
    public GetActiveSubscriptionsByTemplateResponse getActiveSubscriptionsByTemplate(
            GetActiveSubscriptionsByTemplate getActiveSubscriptionsByTemplate)
            throws ApiException, InterruptedException {
        // Same request, header and retry flow as deletePlannedConferenceSession. The limits are
        // two attempts in total and two retriable failures of levels other than 1 and 4.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getActiveSubscriptionsByTemplate");
        getActiveSubscriptionsByTemplate.saveToSoapObject(requestObject);
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                GetActiveSubscriptionsByTemplateResponse resultObject = new GetActiveSubscriptionsByTemplateResponse();
                SoapObject so = (SoapObject) result;
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                ApiError error = ApiError.inferFromException(x);
                // Counted before any level check, so every generic failure moves the call toward
                // its limit.
                ++transportsUsed;
                
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Calls the getParticipantSettings web service method.
     * @throws ApiException
     */
    public GetParticipantSettingsResponse getParticipantSettings(
            GetParticipantSettings getParticipantSettings)
            throws ApiException, InterruptedException {
        // Same request, header and retry flow as deletePlannedConferenceSession. Keep the per-pass
        // header rebuild and the shared counters in step with the other methods.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getParticipantSettings");
        getParticipantSettings.saveToSoapObject(requestObject);
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            e.addChild(Node.TEXT, getApi().getLocalizationToken());
            headers.add(h);
            
            // Creating and adding 'Sosm' optional header
            if (sosmHeaderContent != null) {
                h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                GetParticipantSettingsResponse resultObject = new GetParticipantSettingsResponse();
                SoapObject so = (SoapObject) result;
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                continue;
            } catch (Exception x) {
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        // Only a first retriable failure of these levels resets the attempt count.
                        // Because errors is not reset, a second one ends the call.
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
}
