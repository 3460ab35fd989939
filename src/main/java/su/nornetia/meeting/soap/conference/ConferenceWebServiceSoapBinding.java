/*
 * Wraps each operation of a conference SOAP service in a blocking method: the request DTO writes
 * itself into a SoapObject, which is sent in a SOAP 1.1 envelope over HTTPS to the host, port and
 * file stored at construction, and the reply body is loaded into a new response DTO. Every pass of
 * a method's retry loop rebuilds the SessionToken header from the Api's current session token and
 * locale, and adds the optional Sosm header, so a token that changed between attempts is sent on
 * the next one. Failures become ApiError objects that are reported through notifyError and retried
 * under two local counters. One counter allows two attempts; the other lets a retriable error
 * outside levels 1 and 4 reset the first counter once, after which a repeat ends the call with a
 * session-terminated notice. The endpoint fields, the float marshaller and the inherited header
 * list are shared by all calls, while the counters belong to each call.
 */
package su.nornetia.meeting.soap.conference;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.BindTicket2;
import su.nornetia.meeting.soap.conference.dto.BindTicket2Response;
import su.nornetia.meeting.soap.conference.dto.BindTicket;
import su.nornetia.meeting.soap.conference.dto.BindTicketResponse;
import su.nornetia.meeting.soap.conference.dto.CreateConference;
import su.nornetia.meeting.soap.conference.dto.CreateConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.DeleteConference;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceSession;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.DeletePlannedConferenceSession;
import su.nornetia.meeting.soap.conference.dto.DeletePlannedConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.DoHandUp;
import su.nornetia.meeting.soap.conference.dto.DoHandUpAsModerator;
import su.nornetia.meeting.soap.conference.dto.DoHandUpAsModeratorResponse;
import su.nornetia.meeting.soap.conference.dto.DoHandUpResponse;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.FindOldConferenceSessions;
import su.nornetia.meeting.soap.conference.dto.FindOldConferenceSessionsResponse;
import su.nornetia.meeting.soap.conference.dto.FindRooms;
import su.nornetia.meeting.soap.conference.dto.FindRoomsResponse;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptions;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsByTemplate;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsByTemplateResponse;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptions;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplate;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplateResponse;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferencePollList;
import su.nornetia.meeting.soap.conference.dto.GetConferencePollListResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfo;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById2;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById2Response;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoByIdResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfoResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants2;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants2Response;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipantsResponse;
import su.nornetia.meeting.soap.conference.dto.GetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.GetCurrentConferenceAttendeePermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetCustomParticipantPermissions;
import su.nornetia.meeting.soap.conference.dto.GetCustomParticipantPermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo2;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo2Response;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfoResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic2;
import su.nornetia.meeting.soap.conference.dto.GetMosaic2Response;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3Response;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutDataResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4Response;
import su.nornetia.meeting.soap.conference.dto.GetMosaicWithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaicWithoutDataResponse;
import su.nornetia.meeting.soap.conference.dto.GetParticipantSettings;
import su.nornetia.meeting.soap.conference.dto.GetParticipantSettingsResponse;
import su.nornetia.meeting.soap.conference.dto.GetQuestionnaire;
import su.nornetia.meeting.soap.conference.dto.GetQuestionnaireResponse;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSession;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.KickParticipant;
import su.nornetia.meeting.soap.conference.dto.KickParticipantResponse;
import su.nornetia.meeting.soap.conference.dto.LeaveConferenceSession;
import su.nornetia.meeting.soap.conference.dto.LeaveConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceInvitation;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceInvitationResponse;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceSessionInvitation;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceSessionInvitationResponse;
import su.nornetia.meeting.soap.conference.dto.SaveAnswers;
import su.nornetia.meeting.soap.conference.dto.SaveAnswersResponse;
import su.nornetia.meeting.soap.conference.dto.SetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.SetCurrentConferenceAttendeePermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.SetCustomParticipantPermissions;
import su.nornetia.meeting.soap.conference.dto.SetCustomParticipantPermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.SetMaxMediaProfile;
import su.nornetia.meeting.soap.conference.dto.SetMaxMediaProfileResponse;
import su.nornetia.meeting.soap.conference.dto.SetModerators;
import su.nornetia.meeting.soap.conference.dto.SetModeratorsResponse;
import su.nornetia.meeting.soap.conference.dto.SetParticipantName;
import su.nornetia.meeting.soap.conference.dto.SetParticipantNameResponse;
import su.nornetia.meeting.soap.conference.dto.SetParticipantSettings;
import su.nornetia.meeting.soap.conference.dto.SetParticipantSettingsResponse;
import su.nornetia.meeting.soap.conference.dto.SetSpeakers;
import su.nornetia.meeting.soap.conference.dto.SetSpeakersResponse;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSession;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConference2;
import su.nornetia.meeting.soap.conference.dto.StartNewConference2Response;
import su.nornetia.meeting.soap.conference.dto.StartNewConference;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceFromChatRoom;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceFromChatRoomResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceNow;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceNowResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.StopCurrentConferenceSession;
import su.nornetia.meeting.soap.conference.dto.StopCurrentConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOff;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffForAll;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffForAllResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOn;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnForAll;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnForAllResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOff;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffForAll;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffForAllResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOn;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnForAll;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnForAllResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnResponse;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConference;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceSession;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceSessionResponse;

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
     * Operation namespace read only by the seven methods from setSpeakers to
     * getConferenceSessionInfoById. It holds the same value as the literal string that most other
     * methods pass when they create their request objects, so changing it here does not change
     * those methods.
     */
    private static final String ENVELOPE_NS = "http://api.soap.web.videoconference.nornetia.su/";

    /**
     * Read only by the same seven methods, where it bounds both the attempt counter and the
     * counter of retriable errors outside levels 1 and 4. Every other method writes the number 2
     * directly, so changing this constant leaves their limits as they are.
     */
    private static final int DEFAULT_RETRY_COUNT = 2;
    
    /**
     * Passes the API object to the parent class.
     * @see SoapBinding
     * @param api The API object
     */
    public ConferenceWebServiceSoapBinding(Api api) {
        // This constructor leaves the endpoint fields at their defaults: null host, port 0 and
        // null file. Nothing else in the class assigns them, so every transport that a call method
        // builds receives those values.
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
        // The three location values are stored as given, without checks. Each call method reads
        // them again every time it creates a transport, and never changes them.
        super(api);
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
        // The operation element takes the service method's name and is filled by the request DTO.
        // It is built once, before the loop, and every retry resends the same object unchanged.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deletePlannedConferenceSession");
        deletePlannedConferenceSession.saveToSoapObject(requestObject);
        // transportsUsed counts failed attempts since the last reset, and every catch branch adds
        // to it. errors counts only retriable failures outside levels 1 and 4 and is never
        // cleared, so its second increment ends the call.
        int transportsUsed = 0, errors = 0;
        
        // The envelope is configured once. implicitTypes leaves explicit type attributes off the
        // written elements, and dotNet stays off. Later passes change only headerOut, so settings
        // made here hold for every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        // Registration belongs to this new envelope, so it has to be repeated for every envelope
        // even though the MarshalFloat instance is shared by all calls. It lets float values in
        // the reply be read as numbers.
        mFloatMarshaller.register(envelope);
        
        // The loop ends only by returning a response or throwing. Each catch branch either throws
        // or falls through to another attempt, so the counters below are the only bound on the
        // number of requests.
        while (true) {
            // Headers are rebuilt from nothing on each pass. This makes the session token be
            // fetched again before every attempt, including the attempt that follows a notifyError
            // call.
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            // The token is read outside the try, so anything thrown while waiting for it reaches
            // the caller directly. It is not counted, not inferred and not reported.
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
                // The Sosm content is added as a CDATA section, so it goes out as raw character
                // data without XML escaping.
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            // The list always holds at least the SessionToken element here. headerOut is therefore
            // replaced on every pass, and a failed attempt's headers are never resent.
            if (headers.size() > 0) {
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                // A new HTTPS transport is created for each attempt, with the request timeout read
                // fresh from the base class. The inherited httpHeaders list goes along as extra
                // HTTP headers.
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                // After call returns, bodyIn holds the parsed body. It is a SoapFault when the
                // server replied with a fault; the checks below handle every other shape.
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Rethrowing the fault sends it to the generic Exception branch, where
                    // ApiError.inferFromException classifies it the same way as a transport
                    // failure.
                    throw (SoapFault) result;
                }
                // Any body that is not a SoapObject, null included, becomes an ApiException built
                // from the unexpectedServerError resource. The ApiException catch of this same try
                // handles it, so the body costs one attempt and is tried once more.
                if (result instanceof SoapObject == false) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                DeletePlannedConferenceSessionResponse resultObject = new DeletePlannedConferenceSessionResponse();
                SoapObject so = (SoapObject) result;
                // The response DTO reads its fields from the reply object. If it throws, the
                // exception goes to the catch below that matches its type.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                // After the first ApiException, transportsUsed is 1 and the loop repeats. A second
                // ApiException, or one that follows any other failure, brings the count to 2 and
                // ends the call.
                continue;
            } catch (Exception x) {
                // The raw exception is mapped to an ApiError whose level and retry flag choose the
                // branch below. The attempt is counted before any limit is tested.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // For errors outside levels 1 and 4, the attempt limit is tested first. Once
                // transportsUsed reaches 2 they are reported as they are, even when retriable.
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    // Trace: the first attempt fails with a retriable error, so transportsUsed
                    // goes to 1 and back to 0, and errors goes to 1. The second attempt fails the
                    // same way: transportsUsed becomes 1 and errors 2, so the session-terminated
                    // notice is sent and the inferred error is thrown.
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            // The listener receives a separate ApiError built from the
                            // userSessionTerminated resource, while the thrown exception still
                            // carries the inferred error.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        // Clearing transportsUsed gives the next attempt a fresh pair of tries.
                        // errors is never cleared, so this reset happens at most once per call,
                        // and the loop sends at most three requests in all.
                        transportsUsed = 0;
                    }
                    // A non-retriable error outside levels 1 and 4 also gets a second attempt
                    // here, with no notification, as long as transportsUsed is still below 2.
                    continue;
                }
                
                // Level 1 and 4 errors never touch errors and never cause the reset. They end the
                // call when not retriable or on the second failure; otherwise the catch ends and
                // the loop sends again.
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
        // Builds the findOldConferenceSessions operation once. The DTO writes its fields into it,
        // and every retry resends the same object.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findOldConferenceSessions");
        findOldConferenceSessions.saveToSoapObject(requestObject);
        // Same two counters as the method above. transportsUsed is the attempt count within the
        // current budget; errors counts retriable failures outside levels 1 and 4 and is never
        // cleared.
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        // The float mapping is added to this envelope only, which is why each call registers the
        // shared marshaller again.
        mFloatMarshaller.register(envelope);
        
        // Each pass sends one request. A reply that parses as a SoapObject returns at once, and
        // every failure goes through one of the two catch branches.
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            // The token is read again on every pass, so a retry after notifyError carries whatever
            // token the Api holds at that moment.
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            // The locale text sits next to the session inside the same SessionToken element, so
            // both reach the server as one header.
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
                // Replaces the previous pass's header array, so an attempt never carries headers
                // that were built for an earlier one.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Blocks until the reply arrives or the transport fails. Network errors and
                // timeouts come out as exceptions and are caught by the generic branch below.
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    // A body that is neither a fault nor a SoapObject counts as one failed
                    // attempt, through the ApiException catch of this try.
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
                // continue skips the rest of the body; the next pass starts by rebuilding the
                // headers.
                continue;
            } catch (Exception x) {
                // The attempt is counted right after inference, so the tests below include it: the
                // first failure leaves transportsUsed at 1, the second at 2.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // Errors outside levels 1 and 4 take this block; it either throws or ends with
                // continue, so they never reach the check for levels 1 and 4 below.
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
                        // Clearing the attempt count after reporting lets the retry start with a
                        // full budget. Because errors is already 1, a repeat of the same kind of
                        // error then ends the call.
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                // For a retriable first failure of level 1 or 4 this test is false. Control
                // reaches the end of the loop body, and the request is sent again with rebuilt
                // headers.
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
        // Creates the setParticipantSettings operation element for the request DTO to fill. The
        // filled object is reused unchanged on every attempt.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setParticipantSettings");
        setParticipantSettings.saveToSoapObject(requestObject);
        // The counters are local, so each call starts with no failures, and two calls never share
        // a budget.
        int transportsUsed = 0, errors = 0;
        
        // One envelope serves all attempts. Its output object and settings never change, so only
        // the header array is refreshed inside the loop.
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
            // Asking the Api for the token on every pass lets a retry use a token that was
            // obtained while the previous failure was being handled.
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            // The locale string from the Api goes into the same SessionToken header, right after
            // the session token.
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
                // At least one header is always present here, so every attempt sends a freshly
                // built array.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                // Each attempt opens its own HTTPS transport to the stored host, port and file,
                // with the current request timeout and the shared HTTP header list.
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Server faults are rethrown so that the generic catch infers and counts them
                    // like any other failure.
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    // A reply of the wrong shape becomes an ApiException right here, and the catch
                    // of this same try counts it as one failed attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                SetParticipantSettingsResponse resultObject = new SetParticipantSettingsResponse();
                SoapObject so = (SoapObject) result;
                // Filling the DTO is the last step before returning; only a fully loaded response
                // leaves the method.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                // transportsUsed is 1 after the first ApiException, so the loop repeats. If an
                // earlier failure had already used one attempt, this exception would end the call
                // instead.
                continue;
            } catch (Exception x) {
                // Inference turns the exception into an ApiError; the branches below use only its
                // level and its retry flag.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // Outside levels 1 and 4: the second counted failure is thrown immediately,
                // whatever its retry flag says.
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
                        // After this reset the loop can run at most two more attempts, because
                        // errors already stands at 1 and is never cleared.
                        transportsUsed = 0;
                    }
                    // Reached for both retriable and non-retriable errors outside levels 1 and 4
                    // that did not end the call. Non-retriable ones retry without being reported.
                    continue;
                }
                
                // Level 1 and 4 errors are thrown when not retriable or on the second failure.
                // Otherwise the loop repeats without a notification and without touching errors.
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
        // Builds the startNewConferenceFromChatRoom operation once; the request DTO writes into it
        // before the loop starts.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "startNewConferenceFromChatRoom");
        startNewConferenceFromChatRoom.saveToSoapObject(requestObject);
        // transportsUsed bounds the attempts within one budget; errors limits how many times a
        // retriable failure outside levels 1 and 4 may renew that budget.
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        // Without the float marshaller on this envelope, float values in the reply would not be
        // read as numbers.
        mFloatMarshaller.register(envelope);
        
        while (true) {
            // A fresh header list is built on each pass, so values that change between attempts
            // are sent as they are at that moment.
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            // The token is fetched outside the try; if this throws, the call ends without a
            // notification and without counting.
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
                // The optional Sosm element is added only when the inherited content is set, and
                // it is read again on every pass.
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                // The header array is always replaced, because the SessionToken element alone
                // makes the list non-empty.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // call sends the envelope and parses the reply into bodyIn; it throws when the
                // transport or the parser fails.
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults take the same path as transport failures: the generic catch infers an
                    // ApiError from them.
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    // Only a SoapObject body can be loaded; any other value, null included, is
                    // reported as an unexpected server error and retried once.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                StartNewConferenceFromChatRoomResponse resultObject = new StartNewConferenceFromChatRoomResponse();
                SoapObject so = (SoapObject) result;
                // If loading the reply throws, the matching catch below counts the exception as a
                // failed attempt.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                // Only one ApiException is tolerated within a budget; the next one, or one after
                // any other counted failure, brings the count to 2 and ends the call.
                continue;
            } catch (Exception x) {
                // Every non-ApiException failure, server faults included, is classified here
                // before it is counted.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // The check below holds for any level except 1 and 4; those take the separate test
                // at the end of the catch.
                if (error.getLevel() != 1 && error.getLevel() != 4) {
                    if (transportsUsed >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                    // Only a retriable error renews the budget. A non-retriable one skips this
                    // block, goes on to continue without a notification, and keeps its counted
                    // attempt.
                    if (error.isRetryPossible()) {
                        // Give up after the second retriable error of this kind
                        if (++errors >= 2) {
                            // The session-terminated notice goes to the listener, but the thrown
                            // exception wraps the error inferred from this failure.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        notifyError(error);
                        // Resetting here gives one more pair of attempts; together with the first
                        // attempt, no call sends more than three requests.
                        transportsUsed = 0;
                    }
                    continue;
                }
                
                // A retriable level 1 or 4 error on the first attempt passes this test, and the
                // loop sends again without a notification.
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
        // Creates the getActiveSubscriptionsByTemplate operation, filled once by the request DTO
        // and reused unchanged by every retry.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getActiveSubscriptionsByTemplate");
        getActiveSubscriptionsByTemplate.saveToSoapObject(requestObject);
        // Both counters start at zero on each call; neither is shared with other methods or with
        // other calls.
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        // Every method in the class sets implicitTypes and dotNet the same way, so request
        // serialization behaves alike across operations.
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        // Registration is per envelope, and this envelope is new, so the shared marshaller has to
        // be registered again.
        mFloatMarshaller.register(envelope);
        
        while (true) {
            // The header list is rebuilt at the top of each pass and never reused from an earlier
            // attempt.
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            // A token refreshed after a reported failure reaches the server on the next pass,
            // because it is read again here.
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
                // The Sosm content goes in as CDATA, so characters that are special in XML are not
                // escaped.
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headers.add(h);
            }
            
            if (headers.size() > 0) {
                // headerOut always gets a new array, so the headers never accumulate across
                // attempts.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Each attempt creates and uses a new HTTPS transport with the current timeout
                // from the base class.
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // A fault reply is rethrown and counted by the generic catch, the same as a
                    // broken connection.
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    // A missing body or one of another type counts as an ApiException and is tried
                    // once more.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                GetActiveSubscriptionsByTemplateResponse resultObject = new GetActiveSubscriptionsByTemplateResponse();
                SoapObject so = (SoapObject) result;
                // The response is returned only after it has loaded without an exception.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                // The first ApiException leaves transportsUsed at 1 and the loop repeats; the
                // second ends the call with the same exception.
                continue;
            } catch (Exception x) {
                // The ApiError inferred here decides whether to throw, retry or renew the budget.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // Errors outside levels 1 and 4 go through the attempt limit, then the one-time
                // budget renewal.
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
                        // The reset happens only after notifyError has run, so the listener reacts
                        // before the next attempt.
                        transportsUsed = 0;
                    }
                    // Non-retriable errors outside levels 1 and 4 reach here too and retry
                    // quietly; their attempt still counts.
                    continue;
                }
                
                // For levels 1 and 4: a non-retriable error, or the second counted failure, ends
                // the call here; otherwise the loop repeats.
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
        // Builds the getParticipantSettings operation from the request DTO; the object is created
        // once per call.
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getParticipantSettings");
        getParticipantSettings.saveToSoapObject(requestObject);
        // transportsUsed and errors follow the same rules as in the methods above: two attempts
        // per budget, with one renewal.
        int transportsUsed = 0, errors = 0;
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        // The envelope settings are fixed for the whole call; only headerOut changes on later
        // passes.
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);
        
        while (true) {
            // Each pass builds new header elements, so no element is shared between two attempts.
            ArrayList<Element> headers = new ArrayList<Element>();
            
            // Creating and adding 'SessionToken' header
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element e = h.createElement(null, "Session");
            h.addChild(Node.ELEMENT, e);
            // The session token is read again before every attempt; the wait inside
            // getSessionTokenOrWaitForIt is outside the retry handling.
            e.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
            e = h.createElement(null, "Locale");
            h.addChild(Node.ELEMENT, e);
            // The locale is taken from the Api on each pass as well, so a locale change between
            // attempts is sent.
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
                // The SessionToken header is always in the list, so headerOut is overwritten on
                // every pass.
                envelope.headerOut = (Element[]) headers.toArray(new Element[headers.size()]);
            }
            
            try {
                HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The shared httpHeaders list is passed on every attempt; this method neither adds
                // to it nor removes from it.
                httpTransport.call("", envelope, httpHeaders);
                
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults are turned into exceptions so that error inference can classify them.
                    throw (SoapFault) result;
                }
                if (result instanceof SoapObject == false) {
                    // An unexpected body counts as one attempt through the ApiException catch just
                    // below.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                
                GetParticipantSettingsResponse resultObject = new GetParticipantSettingsResponse();
                SoapObject so = (SoapObject) result;
                // The loaded DTO is returned at once, and no further attempts are made.
                resultObject.loadFromSoapObject(so);
                // No need to go on - the call is successful, return result
                return resultObject;
            } catch (ApiException x) {
                // Retry once, then pass the error to the caller
                if (++transportsUsed >= 2) {
                    notifyError(x.getApiError());
                    throw x;
                }
                // Another pass is allowed only while transportsUsed is below 2 after this
                // increment.
                continue;
            } catch (Exception x) {
                // Inference and counting come before the branch, so every generic failure uses up
                // one attempt.
                ApiError error = ApiError.inferFromException(x);
                ++transportsUsed;
                
                // Levels other than 1 and 4 are tested against the attempt limit first, then
                // offered the budget renewal.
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
                        // The budget resets only after the listener has been told about the error.
                        transportsUsed = 0;
                    }
                    // A non-retriable error outside levels 1 and 4 is retried without being
                    // reported, as long as the limit was not reached.
                    continue;
                }
                
                // Level 1 and 4 failures end here when not retriable or when this is the second
                // counted attempt; otherwise the loop repeats.
                if (!error.isRetryPossible() || transportsUsed >= 2) {
                    notifyError(error);
                    throw new ApiException(error);
                }
            }
        }
    }
    
    /**
     * Sends startNewConference2 and returns the loaded response. It retries by the same rules as
     * the methods above: two attempts per budget, and one renewal of the budget after a reported
     * retriable error outside levels 1 and 4.
     */
    public StartNewConference2Response startNewConference2(
            StartNewConference2 startNewConference2) throws ApiException, InterruptedException {

        // The request object is built and filled once; every retry resends it as it is.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "startNewConference2");
        startNewConference2.saveToSoapObject(request);

        // One envelope for the whole call; its output object and settings stay the same across
        // attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // The float marshaller is added to this envelope's mappings, so float values in the reply
        // are read as numbers.
        mFloatMarshaller.register(envelope);

        // lastLevel counts failed attempts within the current budget; sessionTerminated counts
        // retriable failures outside levels 1 and 4 and is never cleared.
        int lastLevel = 0;
        int sessionTerminated = 0;

        // The loop ends only by returning or by throwing from one of the catch branches.
        while (true) {
            // A fresh header list on each pass, so every attempt carries headers built for it.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The session token is read before each attempt, so the token the Api holds at that
            // moment is sent.
            elementSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // The locale text is the second child of the same SessionToken element.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // The Sosm content is attached as a CDATA section and sent without escaping.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // The list is never empty here, so the previous attempt's header array is always
                // replaced.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // A new HTTPS transport per attempt, built with the stored endpoint and the
                // current request timeout.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                // Sends the envelope with the inherited HTTP header list and fills bodyIn with the
                // parsed reply.
                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                // A fault reply is thrown as an exception and classified by the generic catch.
                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                // Any other non-SoapObject body is reported as an unexpected server error through
                // an ApiException.
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final StartNewConference2Response result = new StartNewConference2Response();
                // The response DTO is filled from the reply before it is returned.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // The pre-increment result is assigned back to lastLevel, so it rises by exactly
                // one. With no continue here, the catch ends and the loop sends again while the
                // count is below 2.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // The raw exception, a server fault included, is mapped to an ApiError before it
                // is counted.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Levels 1 and 4 are retried only when retriable and only on the first failure;
                // they never touch sessionTerminated.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // Outside levels 1 and 4, the second counted failure ends the call even if the
                    // error is retriable.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // Trace: the first attempt fails retriably, so sessionTerminated is 1 and
                    // lastLevel is reset to 0. If the retry fails retriably too, sessionTerminated
                    // becomes 2 and the call ends with the session-terminated notice.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            // The listener receives the session-terminated error, while the thrown
                            // exception carries the inferred one.
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // Clearing lastLevel gives one more pair of attempts; since
                        // sessionTerminated is never cleared, this happens at most once per call.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends turnAudioOnForAll with the same header building and retry rules as
     * startNewConference2.
     */
    public TurnAudioOnForAllResponse turnAudioOnForAll(TurnAudioOnForAll turnAudioOnForAll)
            throws ApiException, InterruptedException {

        // The request object is created once; the DTO writes its fields into it before the loop.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "turnAudioOnForAll");
        turnAudioOnForAll.saveToSoapObject(request);

        // Only headerOut changes between attempts; the rest of the envelope stays as set here.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // Registering the float marshaller on the new envelope lets float values in the reply be
        // read as numbers.
        mFloatMarshaller.register(envelope);

        // lastLevel counts attempts per budget, and sessionTerminated limits renewals of that
        // budget to one.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // Headers are rebuilt on every pass and never carried over from a failed attempt.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The token is fetched outside the try, so an exception from this wait skips the retry
            // counting.
            elementSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // The Sosm element is added only while the inherited content is non-null, checked
                // again on every pass.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // headerOut always receives the newly built array.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // Each attempt gets a new transport, built with the request timeout current at
                // that moment.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                // Faults are rethrown so that they are counted like transport failures.
                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                // Bodies that are not SoapObjects fail the attempt through an ApiException.
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final TurnAudioOnForAllResponse result = new TurnAudioOnForAllResponse();
                // Loading happens only for a SoapObject body; the response is returned right
                // after.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // lastLevel rises by one; the first ApiException is retried, the second is
                // reported and rethrown.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // The error level and retry flag inferred here choose between throwing, retrying
                // and renewing the budget.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Level 1 or 4: retried once when retriable, and never affects sessionTerminated.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // Other levels: the attempt limit is tested before the retry flag.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // A retriable error renews the budget once; a second retriable error ends the
                    // call with the session-terminated notice.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // The reset comes after the notification, so the next attempt starts
                        // counting from zero.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends getFullConferenceSessionInfo2 and returns the loaded response, retrying by the same
     * two-counter rules as the methods above.
     */
    public GetFullConferenceSessionInfo2Response getFullConferenceSessionInfo2(
            GetFullConferenceSessionInfo2 getFullConferenceSessionInfo2) throws ApiException,
            InterruptedException {

        // The operation element is named after the service method and filled by the request DTO
        // once.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "getFullConferenceSessionInfo2");
        getFullConferenceSessionInfo2.saveToSoapObject(request);

        // The envelope is reused by every attempt; its settings are fixed here.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // The float marshaller has to be registered on each new envelope for float values in the
        // reply to be read as numbers.
        mFloatMarshaller.register(envelope);

        // lastLevel is the per-budget attempt count; sessionTerminated counts retriable failures
        // outside levels 1 and 4.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // New header list per pass, so each attempt is sent with headers built for it.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The session token is re-read here on every pass, which lets a retry use a renewed
            // token.
            elementSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // The locale string from the Api is placed next to the session token.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // The Sosm header is added only when content is present.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // Always true at this point, so the header array is replaced before every attempt.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // The transport is local to the attempt and is not reused by later passes.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // Server faults go to the generic catch for classification.
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    // Replies of the wrong type fail the attempt through an ApiException.
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final GetFullConferenceSessionInfo2Response result = new GetFullConferenceSessionInfo2Response();
                // The loaded response is returned, and no more attempts are made.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // Adds one to lastLevel; the loop repeats after the first ApiException and gives
                // up on the second.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // Classification happens before counting; every generic failure uses one attempt.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Level 1 and 4 errors are retried at most once and only when marked retriable.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // Second failure of another level: reported as itself and thrown.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // The first retriable failure of another level renews the budget; the second
                    // ends the call with the session-terminated notice.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // After this reset at most two more attempts can run, because
                        // sessionTerminated is already 1.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends getConferenceSessionParticipants and returns the loaded participants response under
     * the shared retry rules.
     */
    public GetConferenceSessionParticipantsResponse getConferenceSessionParticipants(
            GetConferenceSessionParticipants parameters) throws ApiException, InterruptedException {

        // The request object is built once from the parameters DTO and resent unchanged on
        // retries.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "getConferenceSessionParticipants");
        parameters.saveToSoapObject(request);

        // Envelope settings stay the same for every attempt of the call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // The float mapping is added to this envelope only.
        mFloatMarshaller.register(envelope);

        // Counters local to the call: attempts per budget, and renewals of the budget.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // The header list starts empty on each pass.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The token is fetched before each attempt; a token renewed after notifyError is
            // picked up here.
            elementSession.addChild(Element.TEXT,getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // The locale is read again from the Api on each pass.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // Optional Sosm header, added while the inherited content is set.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // headerOut is replaced on each pass, because the list always holds the
                // SessionToken element.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // New transport per attempt, using the stored endpoint fields.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                // Sends the request with the inherited HTTP headers and parses the reply into
                // bodyIn.
                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // A fault reply becomes an exception for the generic catch.
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    // A non-SoapObject body counts as an ApiException for this attempt.
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final GetConferenceSessionParticipantsResponse result = new GetConferenceSessionParticipantsResponse();
                // The DTO is filled from the reply and returned.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // The count rises by one; below 2 the catch ends and the request is resent.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // The inferred error decides the outcome through its level and retry flag.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Level 1 or 4 failures end the call unless retriable and first.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // Other levels end the call on the second counted failure.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // Only retriable errors of other levels renew the budget, and only once per
                    // call.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // The next attempt starts with a full budget after this reset.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends doHandUpAsModerator and returns the loaded response; the retry rules match the other
     * methods of this layout.
     */
    public DoHandUpAsModeratorResponse doHandUpAsModerator(DoHandUpAsModerator doHandUpAsModerator)
            throws ApiException, InterruptedException {

        // Built and filled once, so every retry sends identical request content.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "doHandUpAsModerator");
        doHandUpAsModerator.saveToSoapObject(request);

        // One envelope per call, configured before the loop.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // Float values in the reply can be read as numbers once the marshaller is registered on
        // this envelope.
        mFloatMarshaller.register(envelope);

        // lastLevel limits attempts to two per budget, and sessionTerminated allows one renewal.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // Headers are built anew for each pass.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The session token is read outside the try, so an exception from this wait reaches
            // the caller without being counted.
            elementSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // The locale string sits in the same SessionToken element.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // The Sosm element carries the inherited content as CDATA, added only when that
                // content exists.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // Always replaces the previous header array.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // Each attempt opens its own HTTPS transport with the current request timeout.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // The fault is rethrown so that the generic catch classifies it.
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    // Unexpected body types are turned into an ApiException for this attempt.
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final DoHandUpAsModeratorResponse result = new DoHandUpAsModeratorResponse();
                // A successfully loaded response ends the loop.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // One ApiException is retried; the second ends the call.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // Mapped to an ApiError first, then counted as one attempt.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Levels 1 and 4 never renew the budget; they get at most one retry.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // For other levels the second failure is thrown right away.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // A retriable failure renews the budget once; a second one triggers the
                    // session-terminated notice.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // The reset follows the notification, so the listener sees the error
                        // before the next attempt.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends setModerators and returns its loaded response, retrying under the same rules.
     */
    public SetModeratorsResponse setModerators(SetModerators setModerators) throws ApiException,
            InterruptedException {

        // The operation element is built once; the DTO writes into it.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "setModerators");
        setModerators.saveToSoapObject(request);

        // Envelope configured once; only its headers change later.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // Float values in the reply are read as numbers after this registration.
        mFloatMarshaller.register(envelope);

        // Per-call counters for attempts and for renewals of the budget.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // Fresh header list on each pass.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The token is re-read before every attempt.
            elementSession.addChild(Element.TEXT, (getApi()).getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // Locale text added as the second child of SessionToken.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // Sosm header only when the inherited content is non-null.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // The header array is always replaced.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // New transport per attempt.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // Server fault: counted and classified by the generic catch.
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    // Wrong body type: fails the attempt as an ApiException.
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final SetModeratorsResponse result = new SetModeratorsResponse();
                // Loaded response returned directly.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // lastLevel rises by one per ApiException; the second one ends the call.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // Every other exception is classified before it is counted.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Level 1 or 4: at most one retry, and only when retriable.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // Other levels: the attempt limit is tested first.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // One budget renewal per call for retriable errors of other levels.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // Fresh budget for the next attempt.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends createConference and returns the loaded response, with the same retry rules as the
     * methods above.
     */
    public CreateConferenceResponse createConference(CreateConference createConference)
            throws ApiException, InterruptedException {

        // The request object is built once and filled by the DTO.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "createConference");
        createConference.saveToSoapObject(request);

        // The envelope and its settings are shared by every attempt of this call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // Registering the float marshaller lets float values in the reply be read as numbers.
        mFloatMarshaller.register(envelope);

        // lastLevel is the attempt count, sessionTerminated the renewal count; both start at zero.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // Headers are rebuilt on every pass.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // The token is fetched again for each attempt.
            elementSession.addChild(Element.TEXT, (getApi()).getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            // The locale is fetched again for each attempt.
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                // Sosm content is sent as CDATA when present.
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                // headerOut is replaced with the new array on every pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // Each attempt opens a new transport.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // Fault replies go to the generic catch.
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    // Unexpected body types fail the attempt.
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final CreateConferenceResponse result = new CreateConferenceResponse();
                // The loaded response ends the loop.
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // The first ApiException is retried; the second is reported and rethrown.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                // The exception is classified, then counted.
                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                // Levels 1 and 4 get at most one retry.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // The second failure of another level ends the call.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // A retriable error of another level renews the budget at most once.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        // After this reset the next two attempts are allowed again.
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends turnAudioOn and returns the loaded response. The error handling sits after the try
     * block, but the rules match the other methods: two attempts per budget, renewed at most once.
     */
    public TurnAudioOnResponse turnAudioOn(TurnAudioOn parameters) throws ApiException, InterruptedException
    {
        // The operation element is created once and filled by the parameters DTO.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnAudioOn");
        parameters.saveToSoapObject(input);

        // The envelope is configured once and reused by every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Registering the float marshaller lets float values in the reply be read as numbers.
        mFloatMarshaller.register(envelope);

        // generalRetries counts failed attempts within a budget; specificRetries counts retriable
        // failures outside levels 1 and 4 and is never cleared.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // The header list is created anew on every pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            // Attaches the Session element to SessionToken before the Locale element, the same
            // order the other methods use.
            sessionToken.addChild(2, sessionTokenChild);
            // The token is read on each pass, so a renewed token goes out with the retry.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale string fills the second child element.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // The inherited Sosm content becomes the element's only child.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // The SessionToken element keeps the list non-empty, so the array is always replaced.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Only the generic catch assigns callException. Every other path through the try
            // returns, throws or continues, so the code after the try runs only with it set.
            Exception callException;
            try {
                // Declared with the parent type but created as HttpsTransportSE, so the request
                // goes over HTTPS like in the other methods.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault reply is rethrown and ends up in callException.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // Only a SoapObject body is loaded and returned; anything else, null included,
                // goes to the else branch.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    TurnAudioOnResponse resultTurnAudioOnResponse = new TurnAudioOnResponse();

                    resultTurnAudioOnResponse.loadFromSoapObject(return_);
                    return resultTurnAudioOnResponse;
                }
                else
                {
                    // This ApiException is caught by the ApiException catch of this same try and
                    // costs one attempt.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // The first ApiException leaves generalRetries at 1 and continues; the second
                // reports the error and rethrows.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // continue skips the handling below, which is only for exceptions of other types.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // Runs only after the generic catch; the inferred error drives the branches that
            // follow.
            ApiError apiError = ApiError.inferFromException(callException);

            // Counted before the tests, so the first failure gives 1 and the second gives 2.
            ++generalRetries;

            // Level 1 and 4 errors end the call when not retriable or on the second failure;
            // otherwise control reaches the end of the loop and the request is resent.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // For other levels the attempt limit comes first, so a second failure is thrown
                // even if retriable.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // A non-retriable error of another level is retried without a notification; its
                // attempt still counts, so any further failure ends the call.
                if(!apiError.isRetryPossible())
                    continue;

                // The first retriable failure makes this 1 and renews the budget; the second makes
                // it 2 and ends the call.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    // The listener gets the session-terminated error, while the thrown exception
                    // carries the inferred one.
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // The error is reported before the reset below, so the listener reacts before the
                // next attempt. Since specificRetries is never cleared, the budget is renewed at
                // most once and the call sends at most three requests.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends kickParticipant and returns the loaded response, handling failures after the try block
     * like turnAudioOn.
     */
    public KickParticipantResponse kickParticipant(KickParticipant parameters) throws ApiException, InterruptedException
    {
        // The request object is built and filled once for the whole call.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "kickParticipant");
        parameters.saveToSoapObject(input);

        // The envelope settings are fixed; only headerOut is refreshed inside the loop.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // The float marshaller is registered on this envelope for the float values in the reply.
        mFloatMarshaller.register(envelope);

        // Two local counters: attempts per budget, and retriable failures outside levels 1 and 4.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // The header list is rebuilt on each pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // The session token is read before every attempt, outside the retry handling.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale text is added from the Api on each pass.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // The Sosm element holds the inherited content and is added only when that content
                // exists.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // headerOut always gets the newly built array.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Set only when the generic catch runs; that is the only way to reach the code after
            // the try.
            Exception callException;
            try {
                // A new HTTPS transport per attempt.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // The fault is thrown so that it is classified with other failures.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // A SoapObject body is loaded and returned right away.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    KickParticipantResponse resultKickParticipantResponse = new KickParticipantResponse();

                    resultKickParticipantResponse.loadFromSoapObject(return_);
                    return resultKickParticipantResponse;
                }
                else
                {
                    // Other bodies fail the attempt through an ApiException.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // After one ApiException the loop repeats; after two, the call ends.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Skips the generic handling that follows the try.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // The error inferred from the stored exception chooses the branch below.
            ApiError apiError = ApiError.inferFromException(callException);

            // Every generic failure takes one attempt from the budget.
            ++generalRetries;

            // Levels 1 and 4: thrown when not retriable or on the second failure, otherwise
            // retried quietly.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // Other levels: the second failure ends the call.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // Non-retriable errors of other levels retry without a notification.
                if(!apiError.isRetryPossible())
                    continue;

                // The budget is renewed on the first retriable failure; the second one ends the
                // call.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // Reported first, then the attempt count is cleared for the next try.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends getMosaic3WithoutData and returns the loaded response under the same retry rules.
     */
    public GetMosaic3WithoutDataResponse getMosaic3WithoutData(GetMosaic3WithoutData parameters) throws ApiException, InterruptedException
    {
        // The operation element is created once and filled by the DTO.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic3WithoutData");
        parameters.saveToSoapObject(input);

        // One envelope serves every attempt of the call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // The float marshaller mapping is added to this envelope.
        mFloatMarshaller.register(envelope);

        // generalRetries limits attempts; specificRetries limits renewals of the budget.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // New header list on every pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // A token renewed between attempts is read here.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale is read again on each pass.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // The Sosm content is added as the element's child when set.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // The array is always replaced, because the list is never empty.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Set only in the generic catch; all other paths leave the loop body earlier.
            Exception callException;
            try {
                // The transport is created fresh for each attempt.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // The fault is thrown into the generic handling.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // A SoapObject body is loaded and returned.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    GetMosaic3WithoutDataResponse resultGetMosaic3WithoutDataResponse = new GetMosaic3WithoutDataResponse();

                    resultGetMosaic3WithoutDataResponse.loadFromSoapObject(return_);
                    return resultGetMosaic3WithoutDataResponse;
                }
                else
                {
                    // A body of any other type counts as an ApiException.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // A second ApiException ends the call with that same exception.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Continues to the next pass; the generic handling below is skipped.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // Classifies the failure that the generic catch stored.
            ApiError apiError = ApiError.inferFromException(callException);

            // Every generic failure is counted here.
            ++generalRetries;

            // Levels 1 and 4 get at most one retry.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // The second failure of another level is thrown.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // A non-retriable error retries quietly while the budget allows.
                if(!apiError.isRetryPossible())
                    continue;

                // One renewal of the budget is allowed; a second retriable failure ends the call.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // The listener hears about the error before the attempt count is cleared.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends turnVideoOff and returns the loaded response, with its error handling placed after the
     * try block.
     */
    public TurnVideoOffResponse turnVideoOff(TurnVideoOff parameters) throws ApiException, InterruptedException
    {
        // Request object built once from the parameters DTO.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnVideoOff");
        parameters.saveToSoapObject(input);

        // The envelope is shared by all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Per-call counters; neither is shared with other calls.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // Headers are rebuilt on every pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // The token is fetched for each attempt, outside the retry handling.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale text is added for each attempt.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // Sosm content is attached when present.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // headerOut is always replaced with this pass's array.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Assigned only by the generic catch, before the handling after the try.
            Exception callException;
            try {
                // New transport per attempt.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // Faults go on to inference.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // A successfully parsed reply is loaded and returned.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    TurnVideoOffResponse resultTurnVideoOffResponse = new TurnVideoOffResponse();

                    resultTurnVideoOffResponse.loadFromSoapObject(return_);
                    return resultTurnVideoOffResponse;
                }
                else
                {
                    // Other body types count as an ApiException.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // First ApiException retried, second rethrown.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Skips the generic handling.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // The stored exception is classified.
            ApiError apiError = ApiError.inferFromException(callException);

            // Counted before the branch decisions.
            ++generalRetries;

            // Levels 1 and 4: one retry at most, and only when retriable.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // Other levels: thrown on the second failure.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // Non-retriable errors of other levels are retried without a notification.
                if(!apiError.isRetryPossible())
                    continue;

                // The first retriable failure renews the budget, the second ends the call.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // Reported before the attempt count is cleared.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends leaveConferenceSession and returns the loaded response, retrying under the same rules
     * as the other methods.
     */
    public LeaveConferenceSessionResponse leaveConferenceSession(LeaveConferenceSession parameters) throws ApiException, InterruptedException
    {
        // The operation element is built and filled once.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "leaveConferenceSession");
        parameters.saveToSoapObject(input);

        // Envelope configured once for all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Float mapping registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempt and renewal counters, both starting at zero.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // Headers built anew for every attempt.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // The token is read before each attempt.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale is read before each attempt.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // Sosm content is included when set.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // Always replaces the header array.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Holds the exception from the generic catch for the handling after the try.
            Exception callException;
            try {
                // Each attempt uses its own transport.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // Fault replies are handled by the generic path.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // The reply is loaded and returned when it is a SoapObject.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    LeaveConferenceSessionResponse resultLeaveConferenceSessionResponse = new LeaveConferenceSessionResponse();

                    resultLeaveConferenceSessionResponse.loadFromSoapObject(return_);
                    return resultLeaveConferenceSessionResponse;
                }
                else
                {
                    // Otherwise this attempt fails with an ApiException.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // The second ApiException ends the call.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Continues without the generic handling.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // Classification of the stored exception.
            ApiError apiError = ApiError.inferFromException(callException);

            // Every generic failure costs one attempt.
            ++generalRetries;

            // Levels 1 and 4: thrown unless retriable and first.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // Other levels: thrown on the second failure.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // A non-retriable error retries quietly.
                if(!apiError.isRetryPossible())
                    continue;

                // One budget renewal is allowed per call.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // The listener is told before the reset.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends getAllSubscriptions and returns the loaded response under the same retry rules.
     */
    public GetAllSubscriptionsResponse getAllSubscriptions(GetAllSubscriptions parameters) throws ApiException, InterruptedException
    {
        // Request object created once and filled by the DTO.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getAllSubscriptions");
        parameters.saveToSoapObject(input);

        // The envelope is reused on every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // The float marshaller is registered on the new envelope.
        mFloatMarshaller.register(envelope);

        // Two local counters govern retries.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // Fresh headers for each pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // The token is re-read each pass.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale is re-read each pass.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // Sosm content is added when present.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // headerOut is replaced on every pass.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Assigned only in the generic catch.
            Exception callException;
            try {
                // New HTTPS transport per attempt.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault is rethrown for classification.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // A SoapObject reply is loaded and returned.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    GetAllSubscriptionsResponse resultGetAllSubscriptionsResponse = new GetAllSubscriptionsResponse();

                    resultGetAllSubscriptionsResponse.loadFromSoapObject(return_);
                    return resultGetAllSubscriptionsResponse;
                }
                else
                {
                    // Any other reply fails the attempt.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // Two ApiExceptions end the call.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Skips the generic handling.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // Infers the error from the stored exception.
            ApiError apiError = ApiError.inferFromException(callException);

            // Counts the failed attempt.
            ++generalRetries;

            // Levels 1 and 4: at most one retry.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // Other levels: the second failure is thrown.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // Non-retriable errors of other levels retry without a notification.
                if(!apiError.isRetryPossible())
                    continue;

                // First retriable failure: budget renewed; second: call ends.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // Notification precedes the reset.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends deleteConferenceSession and returns the loaded response with the same retry rules.
     */
    public DeleteConferenceSessionResponse deleteConferenceSession(DeleteConferenceSession parameters) throws ApiException, InterruptedException
    {
        // Operation element built once and filled from the parameters.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deleteConferenceSession");
        parameters.saveToSoapObject(input);

        // Single envelope for all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Float marshaller registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempt counter and renewal counter.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // Headers are rebuilt each pass.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // The session token is read for each attempt.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            // The locale is read for each attempt.
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // Sosm content added when present.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // The header array is always replaced.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            // Only the generic catch sets this.
            Exception callException;
            try {
                // Each attempt creates a transport.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // Faults are classified with the other failures.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                // The reply is loaded when it is a SoapObject.
                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    DeleteConferenceSessionResponse resultDeleteConferenceSessionResponse = new DeleteConferenceSessionResponse();

                    resultDeleteConferenceSessionResponse.loadFromSoapObject(return_);
                    return resultDeleteConferenceSessionResponse;
                }
                else
                {
                    // Other replies become an ApiException.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // A second ApiException ends the call.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                // Skips the generic handling.
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            // Classifies the stored exception.
            ApiError apiError = ApiError.inferFromException(callException);

            // Counts it as an attempt.
            ++generalRetries;

            // Levels 1 and 4: a single retry when retriable.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                // Other levels: the second failure ends the call.
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                // Quiet retry for non-retriable errors.
                if(!apiError.isRetryPossible())
                    continue;

                // At most one budget renewal.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // Reported before the count is cleared.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends setSpeakers and returns the loaded response. A do-while loop runs the attempts, and
     * DEFAULT_RETRY_COUNT bounds both counters, with the same effect as the literal 2 used
     * elsewhere.
     */
    public SetSpeakersResponse setSpeakers(SetSpeakers setSpeakers) throws ApiException, InterruptedException {
        // Uses the class constant for the operation namespace; the request DTO fills the object
        // once.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "setSpeakers");
        setSpeakers.saveToSoapObject(requestSoapObject);
        // The envelope is configured once and reused by every pass of the loop.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);
        // stepsCount counts failed attempts per budget; retryCount counts retriable failures
        // outside levels 1 and 4 and is never cleared.
        int retryCount = 0;
        int stepsCount = 0;
        // The loop condition is always true, so only a return or a throw ends it.
        do {
            // New header list per pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The session token is read on each pass, outside the try.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read on each pass.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added as CDATA when present.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // Allocates an array of the exact size and lets toArray fill it in place, so
                // headerOut holds the new headers in list order.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // New transport per attempt with the current request timeout.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Fault replies go to the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    SetSpeakersResponse setSpeakersResponse = new SetSpeakersResponse();
                    setSpeakersResponse.loadFromSoapObject(soapObject);
                    // A SoapObject reply is loaded and returned.
                    return setSpeakersResponse;
                } else {
                    // Other replies fail the attempt with an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // stepsCount rises by one. Below DEFAULT_RETRY_COUNT the catch ends, and the loop
                // condition sends the request again.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // Classifies the failure before it is counted.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4 end the call when not retriable or when the limit is reached;
                // otherwise the loop repeats.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Inside this branch the attempt limit has not been reached. Only a retriable
                    // error is counted in retryCount; a non-retriable one just leads to another
                    // pass.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // With DEFAULT_RETRY_COUNT at 2: the first retriable error makes
                        // retryCount 1, resets stepsCount and notifies; the second makes it 2 and
                        // ends the call.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // The listener gets the session-terminated error, while the inferred
                            // error is thrown.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // Reached when stepsCount has hit the limit for an error outside levels 1 and
                    // 4, retriable or not.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends turnVideoOnForAll and returns the loaded response, using the do-while layout and
     * DEFAULT_RETRY_COUNT limits.
     */
    public TurnVideoOnForAllResponse turnVideoOnForAll(TurnVideoOnForAll turnVideoOnForAll) throws ApiException, InterruptedException {
        // The operation element uses the class namespace constant and is filled once.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "turnVideoOnForAll");
        turnVideoOnForAll.saveToSoapObject(requestSoapObject);
        // One envelope for every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // Float marshaller registered on this envelope.
        mFloatMarshaller.register(envelope);
        // retryCount limits budget renewals, and stepsCount limits attempts within a budget.
        int retryCount = 0;
        int stepsCount = 0;
        // The loop exits only by return or throw.
        do {
            // Headers are rebuilt each pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The token is read again before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read again before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added when set.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // An array of exact size is filled by toArray and becomes headerOut.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // Each attempt gets a new transport.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    TurnVideoOnForAllResponse turnVideoOnForAllResponse = new TurnVideoOnForAllResponse();
                    turnVideoOnForAllResponse.loadFromSoapObject(soapObject);
                    // A loaded response is returned.
                    return turnVideoOnForAllResponse;
                } else {
                    // Unexpected replies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // The second ApiException ends the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // The failure is classified before counting.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4 get at most one retry.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Only retriable errors of other levels are counted here.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // The first one renews the budget; the second ends the call.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // Session-terminated notice for the listener; the inferred error is
                            // thrown.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // Limit reached for an error of another level.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends turnVideoOffForAll and returns the loaded response under the DEFAULT_RETRY_COUNT
     * limits.
     */
    public TurnVideoOffForAllResponse turnVideoOffForAll(TurnVideoOffForAll turnVideoOffForAll) throws ApiException, InterruptedException {
        // The request object uses the class namespace and is filled once by the DTO.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "turnVideoOffForAll");
        turnVideoOffForAll.saveToSoapObject(requestSoapObject);
        // The envelope is shared across attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // Float mapping registered on this envelope.
        mFloatMarshaller.register(envelope);
        // Local counters; each call starts from zero.
        int retryCount = 0;
        int stepsCount = 0;
        // Always-true do-while; return and throw are the only exits.
        do {
            // The header list is new on each pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The session token is fetched again before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is fetched again before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA when present.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // The exact-size array is filled in place by toArray.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // A new transport for this attempt.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults are classified by the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    TurnVideoOffForAllResponse turnVideoOffForAllResponse = new TurnVideoOffForAllResponse();
                    turnVideoOffForAllResponse.loadFromSoapObject(soapObject);
                    // A parsed SoapObject reply is returned as a loaded response.
                    return turnVideoOffForAllResponse;
                } else {
                    // Other replies become an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // The first ApiException repeats the loop; the second ends the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // Inference happens before counting.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4: thrown unless retriable and within the limit.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Only retriable errors count toward the renewal limit.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // Renew once, then give up.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // The listener gets the session-terminated notice.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // Attempt limit reached for another level.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends findRooms and returns the loaded response, with the do-while retry layout.
     */
    public FindRoomsResponse findRooms(FindRooms findRooms) throws ApiException, InterruptedException {
        // The request object is built once with the class namespace.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "findRooms");
        findRooms.saveToSoapObject(requestSoapObject);
        // The envelope is configured once.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // Float marshaller registered on this envelope.
        mFloatMarshaller.register(envelope);
        // Renewal and attempt counters, local to the call.
        int retryCount = 0;
        int stepsCount = 0;
        // The loop ends only by return or throw.
        do {
            // Headers are rebuilt on every pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The token is read before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added when present.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // The array is sized to the list and filled in place.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // New transport per attempt.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // A fault is rethrown.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    FindRoomsResponse findRoomsResponse = new FindRoomsResponse();
                    findRoomsResponse.loadFromSoapObject(soapObject);
                    // A loaded response is returned.
                    return findRoomsResponse;
                } else {
                    // Other bodies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // A second ApiException ends the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // The failure is classified.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4: one retry at most.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Retriable errors of other levels are counted.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // First renewal allowed, second refused.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // Session-terminated notice, then throw.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // The limit was reached for another level.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends joinConferenceSession and returns the loaded response. When forwardToken is non-null,
     * a FORWARD_TOKEN HTTP header is added to the shared header list for each attempt and removed
     * again right after that attempt's call.
     */
    public JoinConferenceSessionResponse joinConferenceSession(JoinConferenceSession joinConferenceSession, String forwardToken) throws ApiException, InterruptedException {

        // mConferenceSessionId must be non-null, because it is dereferenced for this debug log
        // line before any request is built.
        Log.d("JOIN_BUG", joinConferenceSession.mConferenceSessionId.mId);

        // The operation element uses the class namespace and is filled once.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "joinConferenceSession");
        joinConferenceSession.saveToSoapObject(requestSoapObject);
        // The envelope is reused on every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);
        // retryCount counts budget renewals; stepsCount counts attempts within a budget.
        int retryCount = 0;
        int stepsCount = 0;
        // The loop exits only through return or throw.
        do {
            // New header list per pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The session token is read again before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read again before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            // Holds this pass's FORWARD_TOKEN header so the finally block can remove exactly that
            // object.
            HeaderProperty forwardTokenHeaderProperty = null;
            if (forwardToken != null) {
                // The header is added on every pass, because the previous pass removed its own
                // copy in the finally block.
                forwardTokenHeaderProperty = new HeaderProperty("FORWARD_TOKEN", forwardToken);
                // httpHeaders is the inherited list that every call method passes to its
                // transport, which is why the entry must not stay after this call.
                httpHeaders.add(forwardTokenHeaderProperty);
            }
            header.add(SessionToken);
            // Sosm content is added when present.
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // An array of the list's size is filled by toArray.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // The inner try lets the finally block run whether call succeeds or throws, before
                // the outer catches count the failure.
                try {
                    HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                    transport.call("", envelope, httpHeaders);
                } finally {
                    if (forwardTokenHeaderProperty != null) {
                        // Removing the header here keeps it out of every other request that uses
                        // the shared list, including other methods' calls.
                        httpHeaders.remove(forwardTokenHeaderProperty);
                    }
                }
                // bodyIn is read after the header has been removed; the removal does not affect
                // the parsed reply.
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    JoinConferenceSessionResponse joinConferenceSessionResponse = new JoinConferenceSessionResponse();
                    joinConferenceSessionResponse.loadFromSoapObject(soapObject);
                    // A loaded response is returned.
                    return joinConferenceSessionResponse;
                } else {
                    // Other bodies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // A second ApiException ends the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // The failure is classified before it is counted.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4 get one retry at most.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Retriable errors of other levels count toward the renewal limit.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // Renewal is allowed once; the retry adds the forward header again.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // Session-terminated notice, then the inferred error is thrown.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // The limit was reached for another level.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends getConferenceSessionJoinInfo and returns the loaded response under the do-while retry
     * layout.
     */
    public GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfo(GetConferenceSessionJoinInfo getConferenceSessionJoinInfo) throws ApiException, InterruptedException {
        // The request object is built once with the class namespace.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "getConferenceSessionJoinInfo");
        getConferenceSessionJoinInfo.saveToSoapObject(requestSoapObject);
        // The envelope is configured once for all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);
        // Local counters for renewals and attempts.
        int retryCount = 0;
        int stepsCount = 0;
        // Only return or throw ends this loop.
        do {
            // Headers are rebuilt each pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The session token is read before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA when set.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // Exact-size array filled in place.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // New transport per attempt.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Fault replies go to the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfoResponse = new GetConferenceSessionJoinInfoResponse();
                    getConferenceSessionJoinInfoResponse.loadFromSoapObject(soapObject);
                    // A loaded response is returned.
                    return getConferenceSessionJoinInfoResponse;
                } else {
                    // Other replies become an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // The second ApiException ends the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // The failure is classified before counting.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4: one retry at most.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Counts only retriable errors of other levels.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // Renews the budget once.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // The listener gets the session-terminated notice.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // Attempt limit reached.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * Sends getConferenceSessionInfoById and returns the loaded response under the do-while retry
     * layout.
     */
    public GetConferenceSessionInfoByIdResponse getConferenceSessionInfoById(GetConferenceSessionInfoById getConferenceSessionInfoById) throws ApiException, InterruptedException {
        // The request object uses the class namespace and is filled once.
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "getConferenceSessionInfoById");
        getConferenceSessionInfoById.saveToSoapObject(requestSoapObject);
        // The envelope is reused by all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // Float mapping registered on this envelope.
        mFloatMarshaller.register(envelope);
        // Renewal and attempt counters start at zero.
        int retryCount = 0;
        int stepsCount = 0;
        // Only return or throw leaves the loop.
        do {
            // New headers each pass.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // The token is read again before each attempt.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    // The locale is read again before each attempt.
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added when present.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                // headerOut becomes a new, exactly sized array.
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // Each attempt uses a new transport.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults are classified by the generic catch.
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    GetConferenceSessionInfoByIdResponse getConferenceSessionInfoByIdResponse = new GetConferenceSessionInfoByIdResponse();
                    getConferenceSessionInfoByIdResponse.loadFromSoapObject(soapObject);
                    // A loaded response is returned.
                    return getConferenceSessionInfoByIdResponse;
                } else {
                    // Unexpected replies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                // Two ApiExceptions end the call.
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                // The failure is classified.
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // Levels 1 and 4: one retry at most.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    // Retriable errors of other levels count toward the renewal limit.
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // One renewal, then give up.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            // Session-terminated notice for the listener.
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    // The limit was reached for another level.
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

	/**
	 * Sends getAllSubscriptionsByTemplate and returns the loaded response. nTrySOAP limits
	 * attempts per budget to two, and nTrySession allows one renewal; both are raised inside their
	 * tests.
	 */
	public GetAllSubscriptionsByTemplateResponse getAllSubscriptionsByTemplate(GetAllSubscriptionsByTemplate in0) throws ApiException, InterruptedException {
		// Request object created once and filled from the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getAllSubscriptionsByTemplate");
		in0.saveToSoapObject(request);
		// The envelope is final and is reused for every attempt.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered on this envelope.
		mFloatMarshaller.register(envelope);
		// nTrySOAP is the attempt count, and nTrySession counts retriable failures outside levels
		// 1 and 4; nTrySession is never cleared.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Headers are rebuilt on every pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The token is read again for each attempt, outside the retry handling.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale goes into the same SessionToken element.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is attached as CDATA.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// The array is always replaced, because SessionToken is always present.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// New transport per attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// A fault is rethrown for the generic catch. Any other body that is not a
				// SoapObject, null included, becomes an ApiException handled by the catch just
				// below.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetAllSubscriptionsByTemplateResponse response2 = new GetAllSubscriptionsByTemplateResponse();
				// The reply is loaded into the response DTO and returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// The increment is inside the test: the first ApiException leaves nTrySOAP at 1
				// and continues; the second reaches 2 and notifies.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Reached only through the else path, because the if branch continues; the
				// original exception is rethrown unchanged.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure for the branches below.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counted before the level test, so the limit checks include this attempt.
				++nTrySOAP;
				// Levels 1 and 4: retried only when retriable and on the first failure.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Other levels: below the limit, a retriable error may renew the budget, and a
					// non-retriable one retries quietly.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// Raised inside the test: 1 renews the budget after notifying, 2 ends
							// the call with the session-terminated notice.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// The thrown exception carries the inferred error, not the notice.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// The second failure of another level is reported and thrown.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends getConferenceSessionInfoById2 and returns the loaded response, with the same nTrySOAP
	 * and nTrySession rules as getAllSubscriptionsByTemplate.
	 */
	public GetConferenceSessionInfoById2Response getConferenceSessionInfoById2(GetConferenceSessionInfoById2 conferenceSessionInfoById2) throws ApiException, InterruptedException {
		// Request object built once from the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferenceSessionInfoById2");
		conferenceSessionInfoById2.saveToSoapObject(request);
		// One final envelope serves all attempts.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered on this envelope.
		mFloatMarshaller.register(envelope);
		// Attempt counter and renewal counter, local to the call.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Fresh headers on every pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The token is read again for each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is read again for each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is added as CDATA when set.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// headerOut is replaced on every pass.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// A new transport for each attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// Faults go to the generic catch; other non-SoapObject bodies fail as an
				// ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetConferenceSessionInfoById2Response response2 = new GetConferenceSessionInfoById2Response();
				// The loaded response is returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// The first ApiException continues, the second is reported.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Only the else path reaches this rethrow.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counts the attempt before deciding.
				++nTrySOAP;
				// Levels 1 and 4: one retry when retriable.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Other levels below the limit: renewal or a quiet retry.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// The first retriable failure renews the budget, the second ends the
							// call.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// Session-terminated notice; the inferred error is thrown.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// The limit was reached for another level.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends getConferenceSessionParticipants2 and returns the loaded response under the nTrySOAP
	 * and nTrySession rules.
	 */
	public GetConferenceSessionParticipants2Response getConferenceSessionParticipants2(GetConferenceSessionParticipants2 conferenceSessionParticipants2) throws ApiException, InterruptedException {
		// Built once and filled from the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferenceSessionParticipants2");
		conferenceSessionParticipants2.saveToSoapObject(request);
		// The envelope is reused for every attempt.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float mapping is added to this envelope.
		mFloatMarshaller.register(envelope);
		// Both counters start at zero on each call.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Headers are rebuilt each pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The session token is fetched again before each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is fetched again before each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is sent as CDATA when present.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// The new header array replaces the old one.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// A new transport per attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// A fault is rethrown; other non-SoapObject bodies become an ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetConferenceSessionParticipants2Response response2 = new GetConferenceSessionParticipants2Response();
				// The reply is loaded and returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// Retries after the first ApiException, reports the second.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Rethrows the same exception once the limit is reached.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counts the attempt.
				++nTrySOAP;
				// Levels 1 and 4: at most one retry.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Below the limit, other levels either renew the budget or retry quietly.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// One renewal per call.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// The listener gets the session-terminated notice.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// The second failure of another level ends the call.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends responseToConferenceSessionInvitation and returns the loaded response under the
	 * nTrySOAP and nTrySession rules.
	 */
	public ResponseToConferenceSessionInvitationResponse responseToConferenceSessionInvitation(ResponseToConferenceSessionInvitation conferenceSessionResponse) throws ApiException, InterruptedException {
		// The operation element is built once and filled by the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "responseToConferenceSessionInvitation");
		conferenceSessionResponse.saveToSoapObject(request);
		// A single final envelope for the call.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered here.
		mFloatMarshaller.register(envelope);
		// Local attempt and renewal counters.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// New headers for every attempt.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The token is re-read before each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is re-read before each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is added as CDATA when set.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// The header array is always replaced.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// Each attempt opens its own transport.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// Faults go to the generic catch; other bad bodies fail as an ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final ResponseToConferenceSessionInvitationResponse response2 = new ResponseToConferenceSessionInvitationResponse();
				// The loaded response is returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// The second ApiException is reported and rethrown.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Reached only when the limit is hit.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counted before the level test.
				++nTrySOAP;
				// Levels 1 and 4 are retried once when retriable.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Other levels below the limit: renewal or a quiet retry.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// Renews once; the second retriable failure ends the call.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// Session-terminated notice, then throw.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// Limit reached for another level.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends unsubscribeConference and returns the loaded response under the nTrySOAP and
	 * nTrySession rules.
	 */
	public UnsubscribeConferenceResponse unsubscribeConference(UnsubscribeConference unsubscribeConferenceRequest) throws ApiException, InterruptedException {
		// Request object built once.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "unsubscribeConference");
		unsubscribeConferenceRequest.saveToSoapObject(request);
		// The envelope is reused for all attempts.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered on this envelope.
		mFloatMarshaller.register(envelope);
		// Counters start at zero for each call.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Headers are rebuilt each pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The token is read again for each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is read again for each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is added as CDATA.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// A new header array on every pass.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// New transport per attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// A fault is rethrown; other non-SoapObject replies become an ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final UnsubscribeConferenceResponse response2 = new UnsubscribeConferenceResponse();
				// The loaded response is returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// One ApiException is retried; the second ends the call.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Rethrows once the limit is reached.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counts the attempt.
				++nTrySOAP;
				// Levels 1 and 4: one retry when retriable.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Other levels: renewal or a quiet retry while below the limit.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// The budget is renewed at most once.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// Session-terminated notice for the listener.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// The second failure of another level is thrown.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends getFullConferenceSessionInfo and returns the loaded response under the nTrySOAP and
	 * nTrySession rules.
	 */
	public GetFullConferenceSessionInfoResponse getFullConferenceSessionInfo(GetFullConferenceSessionInfo conferenceSessionInfoFull) throws ApiException, InterruptedException {
		// The operation element is built once and filled by the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getFullConferenceSessionInfo");
		conferenceSessionInfoFull.saveToSoapObject(request);
		// The envelope is reused for every attempt.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered on this envelope.
		mFloatMarshaller.register(envelope);
		// Local counters for attempts and renewals.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// New headers every pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The session token is read again before each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is read again before each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is sent as CDATA.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// The header array is replaced each pass.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// A new transport per attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// A fault is rethrown; other non-SoapObject bodies become an ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetFullConferenceSessionInfoResponse response2 = new GetFullConferenceSessionInfoResponse();
				// The reply is loaded and returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// The first ApiException is retried, the second reported.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Rethrown after the notification.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counts the attempt.
				++nTrySOAP;
				// Levels 1 and 4: one retry when retriable.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Below the limit, other levels renew the budget or retry quietly.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// Renewal is allowed once.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// Session-terminated notice, then throw.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// Limit reached for another level.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Sends getMosaic3 and returns the loaded response under the nTrySOAP and nTrySession rules.
	 */
	public GetMosaic3Response getMosaic3(GetMosaic3 mosaicRequest) throws ApiException, InterruptedException {
		// Request object built once and filled from the argument.
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic3");
		mosaicRequest.saveToSoapObject(request);
		// One envelope for every attempt.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The float marshaller is registered on this envelope.
		mFloatMarshaller.register(envelope);
		// Attempt and renewal counters start at zero.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Headers are rebuilt each pass.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// The token is read again before each attempt.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			// The locale is read again before each attempt.
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				// Sosm content is added as CDATA.
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				// A new header array each pass.
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// A new transport per attempt.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// A fault is rethrown; other wrong bodies become an ApiException.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetMosaic3Response response2 = new GetMosaic3Response();
				// The loaded response is returned.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// The second ApiException ends the call.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				// Rethrown after the notification.
				throw e;
			} catch (Exception Ey) {
				// Classifies the failure.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				// Counts the attempt.
				++nTrySOAP;
				// Levels 1 and 4: one retry when retriable.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Other levels below the limit: renewal or a quiet retry.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// At most one renewal.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								// Session-terminated notice for the listener.
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// Limit reached for another level.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}

    /**
     * Sends bindTicket and returns the loaded response. Despite its name, internalServerErrorCount
     * counts every failed attempt, and sessionUpdateCount allows one renewal of that count.
     */
    public BindTicketResponse bindTicket(BindTicket argument)
            throws ApiException, InterruptedException {

        // The request object is built once and filled from the argument.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "bindTicket");
        argument.saveToSoapObject(so);

        // The envelope is configured once and reused.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Set on each generic failure to whether the attempt count has just reached 2; it is read
        // only in the branch for levels other than 1 and 4.
        boolean internalServerErrorDetected;
        // Failed attempts within the current budget.
        int internalServerErrorCount = 0;
        // Retriable failures outside levels 1 and 4; never cleared, so the second one ends the
        // call.
        int sessionUpdateCount = 0;

        while (true) {

            // Headers are rebuilt on every pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The session token is read again for each attempt, outside the retry handling.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The same variable is reused for the Locale element, which becomes the second child
            // of SessionToken.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // The variable e is reused for the Sosm element after SessionToken has already
                // been added to the list.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // The header array is always replaced.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // The transport is created and used in one expression and is not kept, so each
                // pass opens its own.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // A fault is rethrown for the generic catch.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // A body that is not a SoapObject fails the attempt as an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                BindTicketResponse result = new BindTicketResponse();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // The first ApiException is retried; the second is reported and rethrown.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Trace: the first generic failure makes the count 1 and the flag false; a second
                // makes the count 2 and the flag true.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4 end the call when not retriable or at the limit; otherwise the
                // loop repeats.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // Uses the flag taken at the increment; at the limit, the error is thrown as
                    // it is.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // A non-retriable error of another level retries without a notification; the
                    // next failure of any kind then ends the call.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // The first retriable failure makes this 1 and renews the budget; the second
                    // makes it 2 and ends the call.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // Cleared after the notification, so the next attempt has a full budget.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends bindTicket2 and returns the loaded response, using the same counters and rules as
     * bindTicket.
     */
    public BindTicket2Response bindTicket2(BindTicket2 argument)
            throws ApiException, InterruptedException {

        // The request object is built once.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "bindTicket2");
        argument.saveToSoapObject(so);

        // The envelope is shared by all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Whether the attempt count reached 2 at the latest generic failure.
        boolean internalServerErrorDetected;
        // Failed attempts in the current budget.
        int internalServerErrorCount = 0;
        // Budget renewals used; never cleared.
        int sessionUpdateCount = 0;

        while (true) {

            // New headers each pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The token is re-read before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale fills the second child of SessionToken.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is added as CDATA when set.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // The header array is replaced each pass.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A new transport is created and used for this attempt only.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // A fault goes to the generic catch.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Other non-SoapObject bodies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                BindTicket2Response result = new BindTicket2Response();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // The second ApiException ends the call.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // The count rises by one, and the flag records whether it reached 2.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4: one retry when retriable.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // At the limit, errors of other levels are thrown.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // Quiet retry for non-retriable errors.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // One renewal per call.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // Full budget for the next attempt.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends saveAnswers and returns the loaded response, with the same counters and rules as
     * bindTicket.
     */
    public SaveAnswersResponse saveAnswers(SaveAnswers argument)
            throws ApiException, InterruptedException {

        // The operation element is built once from the argument.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "saveAnswers");
        argument.saveToSoapObject(so);

        // The envelope is reused for every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float mapping is added to this envelope.
        mFloatMarshaller.register(envelope);

        // A snapshot of whether the attempt limit was reached.
        boolean internalServerErrorDetected;
        // The attempt count for the current budget.
        int internalServerErrorCount = 0;
        // Renewal count; the second renewal ends the call.
        int sessionUpdateCount = 0;

        while (true) {

            // Headers are rebuilt each pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The session token is read again before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale is read again before each attempt.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is attached when present.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // The array is always replaced.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A one-shot transport for this attempt.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Wrong body types fail as an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                SaveAnswersResponse result = new SaveAnswersResponse();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // A second ApiException is reported and rethrown.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Counts the attempt and records whether the limit was reached.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4 get one retry at most.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // Other levels at the limit are thrown.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // Non-retriable errors of other levels retry quietly.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // Renewal is allowed once.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // The budget restarts after the notification.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getConferencePollList and returns the loaded response, with the same counters and
     * rules as bindTicket.
     */
    public GetConferencePollListResponse getConferencePollList(GetConferencePollList argument)
            throws ApiException, InterruptedException {

        // The request object is built and filled once.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferencePollList");
        argument.saveToSoapObject(so);

        // A single envelope for the call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Whether the most recent generic failure reached the attempt limit.
        boolean internalServerErrorDetected;
        // Failed attempts in the current budget.
        int internalServerErrorCount = 0;
        // Budget renewals used so far.
        int sessionUpdateCount = 0;

        while (true) {

            // New headers on every pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The token is read before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale is read before each attempt.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is included when set.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // headerOut is always replaced.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A new transport is used for this attempt.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // Faults are classified by the generic catch.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Other non-SoapObject replies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                GetConferencePollListResponse result = new GetConferencePollListResponse();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // The second ApiException ends the call.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Increments the count and records the limit check.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4: at most one retry.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // At the limit, other levels end the call.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // A non-retriable error loops again without a notification.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // Only one renewal is allowed.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // The count restarts after the notification.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getMosaic4 and returns the loaded response, with the same counters and rules as
     * bindTicket.
     */
    public GetMosaic4Response getMosaic4(GetMosaic4 argument)
            throws ApiException, InterruptedException {

        // Request object built once.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic4");
        argument.saveToSoapObject(so);

        // The envelope is reused for all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // Float mapping registered on this envelope.
        mFloatMarshaller.register(envelope);

        // A snapshot of the attempt-limit check.
        boolean internalServerErrorDetected;
        // Attempts in the current budget.
        int internalServerErrorCount = 0;
        // Renewals used; never cleared.
        int sessionUpdateCount = 0;

        while (true) {

            // Headers are rebuilt each pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The token is fetched again before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale is fetched again before each attempt.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // The array is replaced each pass.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A new transport for this attempt.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // A fault is rethrown.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Unexpected bodies become an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                GetMosaic4Response result = new GetMosaic4Response();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // Two ApiExceptions end the call.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Counts the attempt and records whether the limit was reached.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4: one retry when retriable.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // At the limit, errors of other levels are thrown.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // Quiet retry for non-retriable errors.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // One renewal allowed.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // A fresh budget after the notification.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends turnAudioOff and returns the loaded response, with the same counters and rules as
     * bindTicket.
     */
    public TurnAudioOffResponse turnAudioOff(TurnAudioOff argument)
            throws ApiException, InterruptedException {

        // The operation element is built once from the argument.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnAudioOff");
        argument.saveToSoapObject(so);

        // One envelope per call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Whether the latest generic failure reached the limit.
        boolean internalServerErrorDetected;
        // The attempt count.
        int internalServerErrorCount = 0;
        // The renewal count.
        int sessionUpdateCount = 0;

        while (true) {

            // New headers on each pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The session token is read before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale is read before each attempt.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is added when set.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // The header array is always replaced.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A one-shot transport for this attempt.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Wrong body types fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                TurnAudioOffResponse result = new TurnAudioOffResponse();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // The second ApiException ends the call.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Counts the attempt and records the limit check.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4: at most one retry.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // At the limit, errors of other levels are thrown.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // Non-retriable errors retry quietly.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // Renewal happens once.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // The count restarts after the notification.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends responseToConferenceInvitation and returns the loaded response, with the same counters
     * and rules as bindTicket.
     */
    public ResponseToConferenceInvitationResponse responseToConferenceInvitation(ResponseToConferenceInvitation argument)
            throws ApiException, InterruptedException {

        // Request object built once from the argument.
        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "responseToConferenceInvitation");
        argument.saveToSoapObject(so);

        // The envelope is reused across attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // A snapshot of the attempt-limit check.
        boolean internalServerErrorDetected;
        // Attempts in the current budget.
        int internalServerErrorCount = 0;
        // Renewals used.
        int sessionUpdateCount = 0;

        while (true) {

            // Headers are rebuilt each pass.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // The token is re-read before each attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            // The locale is re-read before each attempt.
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                // A new header array each pass.
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A new transport for this attempt.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    // A fault is rethrown for classification.
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // Unexpected bodies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                ResponseToConferenceInvitationResponse result = new ResponseToConferenceInvitationResponse();
                // The loaded response is returned.
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // The second ApiException ends the call.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(ex);
                // Counts the attempt and records whether the limit was reached.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // Levels 1 and 4: one retry when retriable.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // At the limit, errors of other levels end the call.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // Quiet retry for non-retriable errors.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // One renewal allowed.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    // Fresh budget after the notification.
                    internalServerErrorCount = 0;
                }
            }
        }
    }

	/**
	 * Sends getQuestionnaire and returns the loaded response. apiRetries counts attempts per
	 * budget and errorRetries allows one renewal, by the same rules as the other methods.
	 */
	public GetQuestionnaireResponse getQuestionnaire (GetQuestionnaire getQuestionnaireParam)
		throws ApiException, InterruptedException
	{
		// The request object is built once and filled from the parameter.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "getQuestionnaire");
		getQuestionnaireParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Envelope settings are fixed for every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// apiRetries is the attempt count for the current budget.
    	int apiRetries = 0;
    	// errorRetries counts retriable failures outside levels 1 and 4 and is never cleared.
    	int errorRetries = 0;
    	// The loop ends only by returning or throwing.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // The SessionToken element is rebuilt for each attempt.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The session token is read again before each attempt, outside the try.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale string becomes the second child of SessionToken.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is added as CDATA.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// The header array is always replaced.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport with the current request timeout.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // A fault is rethrown for the generic catch.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // The unbraced if guards only the throw; the cast and the load below run for any
	            // SoapObject body.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	GetQuestionnaireResponse rslt = new GetQuestionnaireResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// The first ApiException falls out of the catch and the loop repeats; the second
	        	// ends the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure before counting.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: thrown unless retriable and within the limit.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// An explicit continue here, where other layouts simply leave the catch;
	        		// either way the next pass rebuilds the headers.
	        		continue;
	        	}
	        	// For other levels, the second failure ends the call.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// Only retriable errors count toward the renewal limit; a non-retriable one
	        	// retries quietly.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The first retriable failure renews the budget; the second ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// Cleared after the notification, so the next attempt starts fresh.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends deleteConference and returns the loaded response, with the same counters and rules as
	 * getQuestionnaire.
	 */
	public DeleteConferenceResponse deleteConference (DeleteConference deleteConferenceParam)
		throws ApiException, InterruptedException
	{
		// The operation element is built and filled once.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "deleteConference");
		deleteConferenceParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is configured once.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempts in the current budget.
    	int apiRetries = 0;
    	// Budget renewals used; never cleared.
    	int errorRetries = 0;
    	// Only return or throw leaves the loop.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // The header element is rebuilt each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is read again before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is read again before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is added as CDATA when set.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// headerOut is replaced on every pass.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport per attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // Faults go to the generic catch.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // A non-SoapObject body fails the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	DeleteConferenceResponse rslt = new DeleteConferenceResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// Two ApiExceptions end the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: at most one retry.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Explicit retry for a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level ends the call.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// A retriable error may renew the budget once.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The second renewal request ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// The budget restarts after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends setParticipantName and returns the loaded response, with the same counters and rules
	 * as getQuestionnaire.
	 */
	public SetParticipantNameResponse setParticipantName (SetParticipantName setParticipantNameParam)
		throws ApiException, InterruptedException
	{
		// Request object built once from the parameter.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setParticipantName");
		setParticipantNameParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is reused on every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float mapping is added to this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempt counter.
    	int apiRetries = 0;
    	// Renewal counter.
    	int errorRetries = 0;
    	// Exits only through return or throw.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // Headers are rebuilt each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is read again before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is read again before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is sent as CDATA.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// The header array is always replaced.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport for this attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // A fault is rethrown.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // Wrong body types fail the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetParticipantNameResponse rslt = new SetParticipantNameResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// The second ApiException ends the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: one retry when retriable.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Retries a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level is thrown.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// Retriable errors may renew the budget once.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The second one ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// Fresh budget after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends setMaxMediaProfile and returns the loaded response, with the same counters and rules
	 * as getQuestionnaire.
	 */
	public SetMaxMediaProfileResponse setMaxMediaProfile (SetMaxMediaProfile setMaxMediaProfileParam)
		throws ApiException, InterruptedException
	{
		// The operation element is built once.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setMaxMediaProfile");
		setMaxMediaProfileParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // One envelope for the call.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempts in the current budget.
    	int apiRetries = 0;
    	// Renewals used.
    	int errorRetries = 0;
    	// The loop ends by return or throw.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // New SessionToken element each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is re-read before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is re-read before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is added when set.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// headerOut is replaced each pass.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport per attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // Faults go to the generic catch.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // A non-SoapObject body fails the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetMaxMediaProfileResponse rslt = new SetMaxMediaProfileResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// Two ApiExceptions end the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: at most one retry.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Retries a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level is thrown.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// A retriable error renews the budget at most once.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The second renewal request ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// The count restarts after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends setCustomParticipantPermissions and returns the loaded response, with the same
	 * counters and rules as getQuestionnaire.
	 */
	public SetCustomParticipantPermissionsResponse setCustomParticipantPermissions (SetCustomParticipantPermissions setCustomParticipantPermissionsParam)
		throws ApiException, InterruptedException
	{
		// Request object built and filled once.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setCustomParticipantPermissions");
		setCustomParticipantPermissionsParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is reused on every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempt counter.
    	int apiRetries = 0;
    	// Renewal counter; never cleared.
    	int errorRetries = 0;
    	// Return or throw are the only exits.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // Headers are rebuilt each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The session token is read again before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is read again before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is sent as CDATA when set.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// The header array is replaced each pass.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport per attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // Faults are rethrown for classification.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // Unexpected bodies fail the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetCustomParticipantPermissionsResponse rslt = new SetCustomParticipantPermissionsResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// The second ApiException ends the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: one retry when retriable.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Retries a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level is thrown.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// A retriable error renews the budget once.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// A second renewal ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// Fresh budget after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends unsubscribeConferenceSession and returns the loaded response, with the same counters
	 * and rules as getQuestionnaire.
	 */
	public UnsubscribeConferenceSessionResponse unsubscribeConferenceSession (UnsubscribeConferenceSession unsubscribeConferenceSessionParam)
		throws ApiException, InterruptedException
	{
		// The operation element is built once.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "unsubscribeConferenceSession");
		unsubscribeConferenceSessionParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is configured once.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempts in the current budget.
    	int apiRetries = 0;
    	// Renewals used.
    	int errorRetries = 0;
    	// Loops until return or throw.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // The header element is rebuilt each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is re-read before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is re-read before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is added as CDATA.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// headerOut is always replaced.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport for this attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // A fault is rethrown.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // Wrong body types fail the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	UnsubscribeConferenceSessionResponse rslt = new UnsubscribeConferenceSessionResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// Two ApiExceptions end the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: at most one retry.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Retries a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level is thrown.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// One renewal for retriable errors.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The second renewal request ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// The budget restarts after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Sends startNewConference and returns the loaded response, with the same counters and rules
	 * as getQuestionnaire.
	 */
	public StartNewConferenceResponse startNewConference (StartNewConference startNewConferenceParam)
		throws ApiException, InterruptedException
	{
		// Request object built once from the parameter.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "startNewConference");
		startNewConferenceParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is reused by every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register (envelope);
        
    	// Attempt counter.
    	int apiRetries = 0;
    	// Renewal counter.
    	int errorRetries = 0;
    	// Only return or throw leaves the loop.
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        // Headers are rebuilt each pass.
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is read again before each attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        // The locale is read again before each attempt.
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // Sosm content is sent as CDATA when set.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// The header array is replaced each pass.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport per attempt.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // Faults go to the generic catch.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // A non-SoapObject body fails the attempt.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	StartNewConferenceResponse rslt = new StartNewConferenceResponse ();
            	// The loaded response is returned.
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// The second ApiException ends the call.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Classifies the failure.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Levels 1 and 4: one retry when retriable.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		// Retries a retriable first failure.
	        		continue;
	        	}
	        	// The second failure of another level is thrown.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// A retriable error renews the budget at most once.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	// The second renewal request ends the call.
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// Fresh budget after the notification.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}

    /**
     * Sends doHandUp and returns the loaded response. numberOfErrors limits attempts per budget to
     * two, and numberOfSessionErrors allows one renewal, as in the other methods.
     */
    public DoHandUpResponse doHandUp(DoHandUp request) throws ApiException, InterruptedException {

        // This group builds its operation and header elements in namespaces written out in each
        // method, so a namespace change has to be made in every one of them.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "doHandUp");
        // The request DTO fills the operation element once, before the loop.
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope settings stay fixed for every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // numberOfErrors counts failed attempts in the current budget.
        int numberOfErrors = 0;
        // numberOfSessionErrors counts retriable failures outside levels 1 and 4 and is never
        // cleared.
        int numberOfSessionErrors = 0;
        // The loop ends only through return or throw.
        while (true) {
            // A new header list is built on each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                // The block keeps the SessionToken element local to its construction.
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The session token is read again before each attempt, outside the retry handling.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is read again before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is added as CDATA when set.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // Copies the list into an array element by element; the result is the same as
                // toArray would give, in list order.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport for this attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // A fault is rethrown for the generic catch.
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    // A non-SoapObject body, null included, fails the attempt as an ApiException.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                DoHandUpResponse response = new DoHandUpResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // The first ApiException falls out of the catch and the loop repeats; the second
                // ends the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure before counting.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: retried only when retriable and on the first failure.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // The second retriable failure sends the session-terminated notice and ends
                    // the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // The attempt count restarts after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends getActiveSubscriptions and returns the loaded response, with the same counters and
     * rules as doHandUp.
     */
    public GetActiveSubscriptionsResponse getActiveSubscriptions(GetActiveSubscriptions request) throws ApiException, InterruptedException {

        // The operation element uses this group's namespace and is filled once.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "getActiveSubscriptions");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is configured once.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int numberOfErrors = 0;
        // Renewals used; never cleared.
        int numberOfSessionErrors = 0;
        // Only return or throw ends the loop.
        while (true) {
            // Headers are rebuilt each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The token is re-read before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is re-read before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is sent as CDATA.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // The list is copied into an exactly sized array.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport per attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    // Unexpected bodies fail the attempt.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                GetActiveSubscriptionsResponse response = new GetActiveSubscriptionsResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // The second ApiException ends the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: one retry when retriable.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // A second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // Fresh budget after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends getConferenceSessionInfo and returns the loaded response, with the same counters and
     * rules as doHandUp.
     */
    public GetConferenceSessionInfoResponse getConferenceSessionInfo(GetConferenceSessionInfo request) throws ApiException, InterruptedException {

        // Request object in this group's namespace, filled once.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "getConferenceSessionInfo");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // One envelope per call.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int numberOfErrors = 0;
        // Renewal counter.
        int numberOfSessionErrors = 0;
        // Exits through return or throw.
        while (true) {
            // New headers each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The session token is read again before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is read again before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is added when set.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // The array copy keeps list order.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport for this attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault is rethrown.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // Wrong body types fail the attempt.
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                GetConferenceSessionInfoResponse response = new GetConferenceSessionInfoResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // Two ApiExceptions end the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: at most one retry.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // The second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // The count restarts after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends findConferenceSession and returns the loaded response, with the same counters and
     * rules as doHandUp.
     */
    public FindConferenceSessionResponse findConferenceSession(FindConferenceSession request) throws ApiException, InterruptedException {

        // The operation element is built once in this group's namespace.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "findConferenceSession");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is reused for every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int numberOfErrors = 0;
        // Renewals used.
        int numberOfSessionErrors = 0;
        // Loops until return or throw.
        while (true) {
            // Headers are rebuilt each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The token is re-read before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is re-read before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is sent as CDATA.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // The list is copied into a new array.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport per attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // Faults are classified by the generic catch.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // A non-SoapObject body fails the attempt.
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                FindConferenceSessionResponse response = new FindConferenceSessionResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // The second ApiException ends the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: one retry when retriable.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // The second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // Fresh budget after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends turnAudioOffForAll and returns the loaded response, with the same counters and rules
     * as doHandUp.
     */
    public TurnAudioOffForAllResponse turnAudioOffForAll(TurnAudioOffForAll request) throws ApiException, InterruptedException {

        // Request object in this group's namespace, built once.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "turnAudioOffForAll");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is configured once.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int numberOfErrors = 0;
        // Renewal counter; never cleared.
        int numberOfSessionErrors = 0;
        // The loop ends by return or throw.
        while (true) {
            // New header list each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The token is read again before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is read again before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is added as CDATA.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // An exactly sized array receives the headers.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport for this attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault is rethrown.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // Unexpected bodies fail the attempt.
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                TurnAudioOffForAllResponse response = new TurnAudioOffForAllResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // Two ApiExceptions end the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: at most one retry.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // The second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // The count restarts after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends stopCurrentConferenceSession and returns the loaded response, with the same counters
     * and rules as doHandUp.
     */
    public StopCurrentConferenceSessionResponse stopCurrentConferenceSession(StopCurrentConferenceSession request) throws ApiException, InterruptedException {

        // The operation element is built once in this group's namespace.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "stopCurrentConferenceSession");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // One envelope per call.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int numberOfErrors = 0;
        // Renewals used.
        int numberOfSessionErrors = 0;
        // Only return or throw ends the loop.
        while (true) {
            // Headers are rebuilt each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The session token is re-read before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is re-read before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is sent when set.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // The list is copied into a new array in order.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport per attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // Faults go to the generic catch.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // Wrong body types fail the attempt.
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                StopCurrentConferenceSessionResponse response = new StopCurrentConferenceSessionResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // The second ApiException ends the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: one retry when retriable.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // A second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // Fresh budget after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends setCurrentConferenceAttendeePermissions and returns the loaded response, with the same
     * counters and rules as doHandUp.
     */
    public SetCurrentConferenceAttendeePermissionsResponse setCurrentConferenceAttendeePermissions(SetCurrentConferenceAttendeePermissions request) throws ApiException, InterruptedException {

        // Request object in this group's namespace, filled once.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "setCurrentConferenceAttendeePermissions");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The envelope is reused on every attempt.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int numberOfErrors = 0;
        // Renewal counter.
        int numberOfSessionErrors = 0;
        // Exits only by return or throw.
        while (true) {
            // New headers each pass.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // The token is read again before each attempt.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                // The locale is read again before each attempt.
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                // Sosm content is added as CDATA.
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                // An exactly sized copy of the header list.
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport for this attempt.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault is rethrown.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                // Unexpected bodies fail the attempt.
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                SetCurrentConferenceAttendeePermissionsResponse response = new SetCurrentConferenceAttendeePermissionsResponse();
                // The loaded response is returned.
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                // Two ApiExceptions end the call.
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4: at most one retry.
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    // The second renewal request ends the call.
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // The count restarts after the notification.
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends getMosaicWithoutData and returns the loaded response. oneToEightExceptionsCount counts
     * failed attempts per budget, and nineExceptionsCount allows one renewal; the names do not
     * limit which errors are counted.
     */
    public GetMosaicWithoutDataResponse getMosaicWithoutData(GetMosaicWithoutData parameters) throws ApiException, InterruptedException {
        // The namespace is held in a local variable with the same value that most other methods
        // use.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // The operation element is built once and filled by the parameters.
        SoapObject operation = new SoapObject(targetNamespace, "getMosaicWithoutData");
        parameters.saveToSoapObject(operation);
        // The envelope is configured once and reused.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Failed attempts in the current budget.
        int oneToEightExceptionsCount = 0;
        // Retriable failures outside levels 1 and 4; never cleared.
        int nineExceptionsCount = 0;
        // Loops until return or throw.
        while (true) {
            // Headers are rebuilt each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Both child elements are attached before either gets its text. The written order is
            // still Session then Locale, because that is the order of these addChild calls.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The session token is read again before each attempt, outside the retry handling.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale text goes into the second child.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added as CDATA when set.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // The header array is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Declared outside the try but assigned and used only on the success path.
            SoapObject response;

            try {
                // A new transport for this attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // A fault is rethrown for the generic catch.
                    throw (SoapFault) soapObject;
                }

                // A null body fails this test and takes the else branch, where it becomes an
                // ApiException.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetMosaicWithoutDataResponse result = new GetMosaicWithoutDataResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // The first ApiException falls out of the catch and the loop repeats; the second
                // ends the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure before counting.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: retried only when retriable and on the first failure.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // For other levels, the second failure is reported and thrown.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // The attempt count is cleared before nineExceptionsCount is checked. When
                        // that check ends the call the reset has no effect; otherwise the next
                        // attempt starts with a fresh budget.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second retriable failure sends the session-terminated notice and
                            // ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Reported before the retry; a non-retriable error skips this
                                // block and falls out of the catch to retry quietly.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends getMosaic2 and returns the loaded response, with the same counters and rules as
     * getMosaicWithoutData.
     */
    public GetMosaic2Response getMosaic2(GetMosaic2 parameters) throws ApiException, InterruptedException {
        // A local namespace with the value that most other methods use.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // Request object built once.
        SoapObject operation = new SoapObject(targetNamespace, "getMosaic2");
        parameters.saveToSoapObject(operation);
        // The envelope is reused for all attempts.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int oneToEightExceptionsCount = 0;
        // Renewals used; never cleared.
        int nineExceptionsCount = 0;
        // Only return or throw ends the loop.
        while (true) {
            // New headers each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Session and Locale are attached first and filled afterwards; their order stays
            // Session then Locale.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The token is read again before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is read again before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // headerOut is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Used only on the success path.
            SoapObject response;

            try {
                // A new transport per attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) soapObject;
                }

                // A null or non-SoapObject body becomes an ApiException.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetMosaic2Response result = new GetMosaic2Response();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // The second ApiException ends the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: one retry when retriable.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level is thrown.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // A retriable error clears the attempt count and uses the one allowed
                        // renewal.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second renewal request ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Reported, then retried with a fresh budget.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends startCurrentConferenceSession and returns the loaded response, with the same counters
     * and rules as getMosaicWithoutData.
     */
    public StartCurrentConferenceSessionResponse startCurrentConferenceSession(StartCurrentConferenceSession parameters) throws ApiException, InterruptedException {
        // A local copy of the common operation namespace.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // The operation element is built once.
        SoapObject operation = new SoapObject(targetNamespace, "startCurrentConferenceSession");
        parameters.saveToSoapObject(operation);
        // One envelope for the call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int oneToEightExceptionsCount = 0;
        // Renewal counter.
        int nineExceptionsCount = 0;
        // The loop ends by return or throw.
        while (true) {
            // Headers are rebuilt each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Both children are attached before their texts are set; the written order is
            // unchanged.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The session token is re-read before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is re-read before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added when set.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // The array is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Assigned only when the body is a SoapObject.
            SoapObject response;

            try {
                // A new transport for this attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // A fault is rethrown.
                    throw (SoapFault) soapObject;
                }

                // A null body takes the else branch.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    StartCurrentConferenceSessionResponse result = new StartCurrentConferenceSessionResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // Two ApiExceptions end the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: at most one retry.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level ends the call.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // Renewal for retriable errors, once per call.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second renewal request ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Notify, then retry with the cleared count.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends startNewConferenceNow and returns the loaded response, with the same counters and
     * rules as getMosaicWithoutData.
     */
    public StartNewConferenceNowResponse startNewConferenceNow(StartNewConferenceNow parameters) throws ApiException, InterruptedException {
        // A local namespace string equal to the common one.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // Request object built once from the parameters.
        SoapObject operation = new SoapObject(targetNamespace, "startNewConferenceNow");
        parameters.saveToSoapObject(operation);
        // The envelope is reused on every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int oneToEightExceptionsCount = 0;
        // Renewals used.
        int nineExceptionsCount = 0;
        // Only return or throw leaves the loop.
        while (true) {
            // New header list each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Children are attached first and filled afterwards.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The token is read again before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is read again before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is sent as CDATA.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // headerOut is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Holds the reply only on success.
            SoapObject response;

            try {
                // A new transport per attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) soapObject;
                }

                // A null or mistyped body fails the attempt.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    StartNewConferenceNowResponse result = new StartNewConferenceNowResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // The second ApiException ends the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: one retry when retriable.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level is thrown.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // One renewal for retriable errors.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // A second renewal request ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Reported, then retried.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends getCustomParticipantPermissions and returns the loaded response, with the same
     * counters and rules as getMosaicWithoutData.
     */
    public GetCustomParticipantPermissionsResponse getCustomParticipantPermissions(GetCustomParticipantPermissions parameters) throws ApiException, InterruptedException {
        // A local copy of the common namespace.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // The operation element is built once.
        SoapObject operation = new SoapObject(targetNamespace, "getCustomParticipantPermissions");
        parameters.saveToSoapObject(operation);
        // The envelope is configured once.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int oneToEightExceptionsCount = 0;
        // Renewal counter; never cleared.
        int nineExceptionsCount = 0;
        // Loops until return or throw.
        while (true) {
            // Headers are rebuilt each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Session and Locale keep their order although they are filled later.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The session token is read again before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is read again before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added as CDATA.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // The header array is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Set only on the success path.
            SoapObject response;

            try {
                // A new transport for this attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // A fault is rethrown.
                    throw (SoapFault) soapObject;
                }

                // Null and other types go to the else branch.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetCustomParticipantPermissionsResponse result = new GetCustomParticipantPermissionsResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // Two ApiExceptions end the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: at most one retry.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level ends the call.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // A retriable error renews the budget once.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second renewal request ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Notify, then retry.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends turnVideoOn and returns the loaded response, with the same counters and rules as
     * getMosaicWithoutData.
     */
    public TurnVideoOnResponse turnVideoOn(TurnVideoOn parameters) throws ApiException, InterruptedException {
        // A local namespace equal to the common one.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // Request object built once.
        SoapObject operation = new SoapObject(targetNamespace, "turnVideoOn");
        parameters.saveToSoapObject(operation);
        // One envelope for every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempts in the current budget.
        int oneToEightExceptionsCount = 0;
        // Renewals used.
        int nineExceptionsCount = 0;
        // Only return or throw ends the loop.
        while (true) {
            // New headers each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Children are attached in Session, Locale order before being filled.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The token is re-read before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is re-read before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is sent when set.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // headerOut is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Holds the reply on success only.
            SoapObject response;

            try {
                // A new transport per attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // Faults go to the generic catch.
                    throw (SoapFault) soapObject;
                }

                // A null body fails this test.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    TurnVideoOnResponse result = new TurnVideoOnResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // The second ApiException ends the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: one retry when retriable.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level is thrown.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // One renewal for retriable errors.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // A second renewal request ends the call.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Reported, then retried with a fresh budget.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends getCurrentConferenceAttendeePermissions and returns the loaded response, with the same
     * counters and rules as getMosaicWithoutData.
     */
    public GetCurrentConferenceAttendeePermissionsResponse getCurrentConferenceAttendeePermissions(GetCurrentConferenceAttendeePermissions parameters) throws ApiException, InterruptedException {
        // A local copy of the common namespace.
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        // The operation element is built once from the parameters.
        SoapObject operation = new SoapObject(targetNamespace, "getCurrentConferenceAttendeePermissions");
        parameters.saveToSoapObject(operation);
        // The envelope is reused for every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // The float marshaller is registered on this envelope.
        mFloatMarshaller.register(envelope);

        // Attempt counter.
        int oneToEightExceptionsCount = 0;
        // Renewal counter; never cleared.
        int nineExceptionsCount = 0;
        // The loop ends through return or throw.
        while (true) {
            // Headers are rebuilt each pass.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            // Session and Locale are attached before their texts are set, in that order.
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            // The token is read again before each attempt.
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            // The locale is read again before each attempt.
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // Sosm content is added as CDATA when set.
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // The header array is replaced each pass.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            // Assigned only when the body is a SoapObject.
            SoapObject response;

            try {
                // A new transport for this attempt.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    // A fault is rethrown for classification.
                    throw (SoapFault) soapObject;
                }

                // Null and mistyped bodies become an ApiException.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetCurrentConferenceAttendeePermissionsResponse result = new GetCurrentConferenceAttendeePermissionsResponse();
                    // The loaded response is returned.
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                // Two ApiExceptions end the call.
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                // Classifies the failure.
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4: at most one retry.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // The second failure of another level ends the call.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        // A retriable error clears the count and uses the single renewal.
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second renewal request ends the call with the session-terminated
                            // notice.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Reported, then retried with a fresh budget.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }
}
