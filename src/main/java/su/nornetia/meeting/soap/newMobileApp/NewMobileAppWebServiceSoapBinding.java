/*
 * Turns typed request objects into SOAP 1.1 calls over HTTPS and turns each reply body into a
 * typed response object, with one public method per remote operation and every method following
 * the same sequence. Each method writes its request object into a SoapObject, wraps it in an
 * envelope, and then loops over attempts. On each attempt it rebuilds the SessionToken header
 * (plus a Sosm header when sosmHeaderContent is set), posts through a fresh HttpsTransportSE and
 * parses bodyIn. Failures are classified by ApiError.inferFromException, then retried, reported
 * through notifyError or rethrown as ApiException.
 */
package su.nornetia.meeting.soap.newMobileApp;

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
import su.nornetia.meeting.soap.newMobileApp.dto.CallParticipants;
import su.nornetia.meeting.soap.newMobileApp.dto.CallParticipantsResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.CreateConference;
import su.nornetia.meeting.soap.newMobileApp.dto.CreateConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.DeregisterDevice;
import su.nornetia.meeting.soap.newMobileApp.dto.DeregisterDeviceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetConferenceForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetConferenceForEditResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetInvitedParticipants;
import su.nornetia.meeting.soap.newMobileApp.dto.GetInvitedParticipantsResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetMeetingDays;
import su.nornetia.meeting.soap.newMobileApp.dto.GetMeetingDaysResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetNonPeriodicalConferenceForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetNonPeriodicalConferenceForEditResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalConferenceSessionForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalConferenceSessionForEditResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalPlannedConferenceSessionForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetPeriodicalPlannedConferenceSessionForEditResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.GetRoomForEdit;
import su.nornetia.meeting.soap.newMobileApp.dto.GetRoomForEditResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.HasConferenceRecord;
import su.nornetia.meeting.soap.newMobileApp.dto.HasConferenceRecordResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.InviteToCurrentConference;
import su.nornetia.meeting.soap.newMobileApp.dto.InviteToCurrentConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.RegisterDevice;
import su.nornetia.meeting.soap.newMobileApp.dto.RegisterDevice2;
import su.nornetia.meeting.soap.newMobileApp.dto.RegisterDevice2Response;
import su.nornetia.meeting.soap.newMobileApp.dto.RegisterDeviceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.RemoveFromConference;
import su.nornetia.meeting.soap.newMobileApp.dto.RemoveFromConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.SetRecording;
import su.nornetia.meeting.soap.newMobileApp.dto.SetRecordingResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateNonPeriodicalConference;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateNonPeriodicalConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConference;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConferenceResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConferenceSession;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdatePeriodicalConferenceSessionResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateRoom;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateRoomResponse;

/**
 * Адаптер для SOAP API Videoconference WebService
 */
public class NewMobileAppWebServiceSoapBinding extends SoapBinding {
    /**
     * One MarshalFloat instance is shared by every operation and registered into each new
     * envelope, so float, double and decimal values in requests and replies are mapped to and from
     * their XML schema types.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();
    /**
     * Host handed as the first argument to HttpsTransportSE on every attempt of every operation;
     * it stays null after the one-argument constructor.
     */
    private String mEndpoint;
    /**
     * Port handed to HttpsTransportSE together with mEndpoint; it stays 0 after the one-argument
     * constructor.
     */
    private int mPort;
    /**
     * Path of the service on the host; HttpsTransportSE places it after host and port when it
     * builds the https request URL.
     */
    private String mFile;


    /**
     * Keeps only the Api, leaving mEndpoint, mPort and mFile at null, 0 and null, and every
     * operation passes those three fields unchanged into HttpsTransportSE.
     */
    public NewMobileAppWebServiceSoapBinding(Api api){
        super(api);
    }

    /**
     * Stores host, port and file once; each attempt of each operation reads them again when it
     * builds its transport, so they must be set before the first call.
     */
    public NewMobileAppWebServiceSoapBinding(Api api, String host, int port, String file) {
        super(api);
        mEndpoint = host;
        mPort = port;
        mFile = file;
    }

    /**
     * Sends the getNonPeriodicalConferenceForEdit operation and returns the reply as a
     * GetNonPeriodicalConferenceForEditResponse. It returns only when bodyIn is a SoapObject;
     * every other outcome is retried or ends in ApiException. InterruptedException can escape only
     * from steps outside the try block, because the generic catch wraps everything thrown inside
     * it.
     */
    public GetNonPeriodicalConferenceForEditResponse getNonPeriodicalConferenceForEdit(GetNonPeriodicalConferenceForEdit parameters) throws ApiException, InterruptedException {
        // The element is named after the operation and sits in the service namespace; the call
        // below passes an empty SOAPAction, so this element is the only place the request names
        // the operation.
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getNonPeriodicalConferenceForEdit");
        // The parameter object copies its fields into the request as properties; this happens
        // once, before the loop, so every retry resends exactly the same body.
        parameters.saveToSoapObject(request);
        // Built once and reused by every pass of the loop; only headerOut is replaced between
        // passes, and each transport.call parses its reply into this same envelope.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes makes ksoap2 omit xsi:type attributes on serialized values, and dotNet set
        // to false keeps ksoap2's non-.NET element and namespace handling.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        // Registration must come before transport.call, because the envelope's type mapping is
        // used both when the request is written and when the reply is parsed.
        mFloatMarshaller.register(envelope);
        // errorCount counts failures since the start or since its one reset and ends the call at
        // 2; retryCount counts retryable failures that are not of level 4 or 1, is never reset,
        // and ends the call at 2.
        int errorCount = 0;
        int retryCount = 0;
        // Each pass is one attempt, and the loop exits only by return or throw. At most three
        // passes happen: a reset needs errorCount at 0 before the failure, so after one reset two
        // more failures of any kind bring errorCount to 2 and throw.
        while(true) {
            // Headers are rebuilt on every pass, so a retry carries the session token and locale
            // that the Api holds at that moment, not the ones sent with the failed attempt.
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                // SessionToken header in the services namespace with two child elements, Session
                // and Locale, which are created with a null namespace.
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                // This runs outside the try block, so anything getSessionTokenOrWaitForIt throws,
                // InterruptedException included, leaves the method at once without being counted,
                // retried or passed to notifyError.
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                // The locale text is read from getLocalizationToken on the same Api on each pass,
                // so a change between attempts reaches the retry.
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            // Optional second header whose content is written as a CDATA section, so any markup
            // inside sosmHeaderContent travels as text and is not turned into child elements.
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            // At this point the list always holds the SessionToken element, so headerOut is
            // replaced on every pass with one or two elements.
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                // A new transport is made per attempt, and getRequestTimeout is read each time, so
                // a timeout changed between passes applies to the next one.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The reply is parsed into the envelope. A SOAP fault is stored in bodyIn as a
                // SoapFault object instead of being thrown by call, which is why bodyIn is
                // inspected next.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    // In ksoap2 SoapFault extends IOException, so this throw goes to the generic
                    // catch and is classified by inferFromException, not to the ApiException
                    // catch.
                    throw (SoapFault)o;
                }
                // A body that is neither a fault nor a SoapObject becomes an ApiException built
                // from 4, false and the unexpectedServerError string. It goes through the
                // ApiException catch, so on a first failure it is retried once before being
                // reported.
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                // A fresh response object is filled from the body by loadFromSoapObject; anything
                // that call throws is still inside the try and is handled by one of the two
                // catches below.
                GetNonPeriodicalConferenceForEditResponse responseObject = new GetNonPeriodicalConferenceForEditResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // Levels 4 and 1 get a second pass only when the error is retryable and this is
                // the first counted failure; any other case reports and throws at once. Example: a
                // retryable level 1 error sets errorCount to 1 and loops, and a repeat sets it to
                // 2 and throws.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // For every other level, a second counted failure ends the call even when the
                // error is retryable. This check comes before the retry block, so the reset below
                // can only follow a failure that found errorCount at 0.
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // A retryable error of another level is reported and then retried with errorCount
                // set back to 0. A non-retryable one skips this block, and the loop simply runs
                // again without any report.
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    // The second retryable error of this kind ends the call. The listener receives
                    // a separate ApiError built from 2, false and the userSessionTerminated
                    // string, while the thrown exception still wraps the original error. Example:
                    // pass 1 sets retryCount to 1 and resets errorCount, and pass 2 sets
                    // retryCount to 2 and throws.
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // After the reset the next pass may fail once more and still loop; only a
                    // failure after that brings errorCount back to 2.
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends inviteToCurrentConference with an InviteToCurrentConference body and returns an
     * InviteToCurrentConferenceResponse. Request building, headers and the attempt loop match
     * getNonPeriodicalConferenceForEdit step for step, so any change to the retry rules has to be
     * repeated in every operation method.
     */
    public InviteToCurrentConferenceResponse inviteToCurrentConference(InviteToCurrentConference parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","inviteToCurrentConference");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example: if call throws twice and inferFromException maps both to a
                // non-retryable error of a level other than 4 or 1, the first pass loops silently
                // with errorCount 1 and the second reaches 2, reports and throws, so the request
                // is sent twice.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                InviteToCurrentConferenceResponse responseObject = new InviteToCurrentConferenceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                // Both catches share errorCount, so the limit of two counted failures applies to
                // the sum of ApiException and other failures, not to each kind separately.
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends removeFromConference with a RemoveFromConference body and returns a
     * RemoveFromConferenceResponse built from the reply; it uses the same attempt loop, headers
     * and error rules as the other operation methods.
     */
    public RemoveFromConferenceResponse removeFromConference(RemoveFromConference parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","removeFromConference");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                // A fault reply for this operation is thrown here and then classified like an IO
                // error, so whether it is retried depends entirely on the level and retry flag
                // that inferFromException gives it, not on this method.
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                RemoveFromConferenceResponse responseObject = new RemoveFromConferenceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // Example: a fault mapped to a non-retryable level 1 error ends the call on the
                // first pass, with errorCount 1, one notifyError call and no second request.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getRoomForEdit with a GetRoomForEdit body and returns a GetRoomForEditResponse; each
     * successful pass creates a new response object, so nothing from a failed pass leaks into the
     * result.
     */
    public GetRoomForEditResponse getRoomForEdit(GetRoomForEdit parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getRoomForEdit");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                // Example: if the body is not a SoapObject twice in a row, pass 1 sets errorCount
                // to 1 and loops without a report, and pass 2 sets it to 2, reports the ApiError
                // and rethrows the second ApiException instance.
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetRoomForEditResponse responseObject = new GetRoomForEditResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                // Header building sits before this try, so only the transport call, body checks
                // and response parsing can feed errors into this classification.
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends updateNonPeriodicalConference with an UpdateNonPeriodicalConference body and returns
     * an UpdateNonPeriodicalConferenceResponse; the body is serialized once and the identical
     * request can be sent up to three times.
     */
    public UpdateNonPeriodicalConferenceResponse updateNonPeriodicalConference(UpdateNonPeriodicalConference parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","updateNonPeriodicalConference");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example of the longest run: pass 1 fails with a retryable error that is not of
                // level 4 or 1 (reported, retryCount 1, errorCount reset to 0); pass 2 fails with
                // an ApiException (errorCount 1, loop); pass 3 fails again (errorCount 2, throw).
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                UpdateNonPeriodicalConferenceResponse responseObject = new UpdateNonPeriodicalConferenceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // This is the only place errorCount goes back to 0, and it is also the only place
                // retryCount grows, so the two limits interact only through errors that reach this
                // block.
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends deregisterDevice with a DeregisterDevice body and returns a DeregisterDeviceResponse
     * after the usual header, transport and parsing steps; an error can still follow a request
     * that already reached the server, because the reply is checked only after the call completes.
     */
    public DeregisterDeviceResponse deregisterDevice(DeregisterDevice parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","deregisterDevice");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example: a first failure mapped to a non-retryable level 4 error reports once
                // and throws ApiException on the first pass, because the level branch never looks
                // at errorCount when retry is not possible.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                DeregisterDeviceResponse responseObject = new DeregisterDeviceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // The level test runs before the errorCount test, so for levels 4 and 1 the retry
                // flag alone decides whether a first failure is retried.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends setRecording with a SetRecording body and returns a SetRecordingResponse from the
     * reply; the SessionToken and optional Sosm headers are attached to each attempt before the
     * request goes out.
     */
    public SetRecordingResponse setRecording(SetRecording parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","setRecording");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example: two retryable failures of a level other than 4 or 1 give two passes and
                // two notifyError calls. The first reports the original error and resets
                // errorCount; the second reports the userSessionTerminated error and throws the
                // original.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                SetRecordingResponse responseObject = new SetRecordingResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    // retryCount is local to this invocation, so the two-strike limit starts again
                    // from 0 on the next call to this or any other operation.
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getInvitedParticipants with a GetInvitedParticipants body and returns a
     * GetInvitedParticipantsResponse filled by loadFromSoapObject; like every operation here it
     * blocks the calling thread until the reply arrives or the loop gives up.
     */
    public GetInvitedParticipantsResponse getInvitedParticipants(GetInvitedParticipants parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getInvitedParticipants");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            // sosmHeaderContent is read again on every pass; when it is null the envelope carries
            // only the SessionToken header, and when it becomes non-null between passes the retry
            // carries both.
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // httpHeaders, an inherited field, is passed unchanged to every call, so the extra
                // HTTP headers are the same on each attempt.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetInvitedParticipantsResponse responseObject = new GetInvitedParticipantsResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends registerDevice2 with a RegisterDevice2 body and returns a RegisterDevice2Response;
     * apart from the operation name and the two DTO types it is identical to registerDevice
     * further down.
     */
    public RegisterDevice2Response registerDevice2(RegisterDevice2 parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","registerDevice2");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                RegisterDevice2Response responseObject = new RegisterDevice2Response();
                // If loadFromSoapObject throws, the error is counted like a transport failure: an
                // ApiException goes to the first catch and anything else is mapped by
                // inferFromException, and in both cases the request may be sent again.
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                // The same ApiError is reported and wrapped, so on every throw from this catch the
                // listener and the caller see the same classification, except in the
                // userSessionTerminated case.
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends createConference with a CreateConference body and returns a CreateConferenceResponse
     * built from the reply; it runs the same attempt loop as every operation in this class.
     */
    public CreateConferenceResponse createConference(CreateConference parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","createConference");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                // The timeout passed here comes from getRequestTimeout on each pass; with up to
                // three passes, the total time before the call gives up can approach three times
                // that value, plus any time spent waiting for the session token.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                CreateConferenceResponse responseObject = new CreateConferenceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // Example: a retryable level 4 error on the first pass loops with errorCount 1 and
                // no report; only if the second pass fails too is anything passed to notifyError.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends updatePeriodicalConferenceSession with an UpdatePeriodicalConferenceSession body and
     * returns an UpdatePeriodicalConferenceSessionResponse; the request properties are written
     * once, and the headers are rebuilt on each pass.
     */
    public UpdatePeriodicalConferenceSessionResponse updatePeriodicalConferenceSession(UpdatePeriodicalConferenceSession parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","updatePeriodicalConferenceSession");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example ending in success: pass 1 fails with a retryable error of another level
                // (reported, errorCount reset), pass 2 fails with a retryable level 1 error
                // (errorCount 1, loop), and pass 3 returns the response after two failures and one
                // report.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                UpdatePeriodicalConferenceSessionResponse responseObject = new UpdatePeriodicalConferenceSessionResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // Only this block reports an error and then keeps looping; every other notifyError
                // call in the loop is followed by a throw.
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getPeriodicalPlannedConferenceSessionForEdit with a
     * GetPeriodicalPlannedConferenceSessionForEdit body and returns the matching response type;
     * the envelope, request object and marshal registration are created once and shared by all
     * passes.
     */
    public GetPeriodicalPlannedConferenceSessionForEditResponse getPeriodicalPlannedConferenceSessionForEdit(GetPeriodicalPlannedConferenceSessionForEdit parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getPeriodicalPlannedConferenceSessionForEdit");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                // headerOut is replaced, not appended to, so each attempt sends only the headers
                // built in this pass, never duplicates from earlier passes.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    // The same envelope is parsed again on each pass, so bodyIn here always
                    // reflects the reply to the call just made before it is checked.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetPeriodicalPlannedConferenceSessionForEditResponse responseObject = new GetPeriodicalPlannedConferenceSessionForEditResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getMeetingDays with a GetMeetingDays body and returns a GetMeetingDaysResponse; it
     * declares InterruptedException alongside ApiException because the header steps run outside
     * the try block.
     */
    public GetMeetingDaysResponse getMeetingDays(GetMeetingDays parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getMeetingDays");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                // If getSessionTokenOrWaitForIt throws InterruptedException on a retry pass, the
                // method exits with that exception: counters are dropped, no notifyError call is
                // made, and an earlier failure that caused the retry is never reported.
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetMeetingDaysResponse responseObject = new GetMeetingDaysResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // Example: a non-retryable level 4 error on pass 1 throws at once, while the same
                // error at a level other than 4 or 1 loops silently and throws only on a second
                // failure.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends updatePeriodicalConference with an UpdatePeriodicalConference body and returns an
     * UpdatePeriodicalConferenceResponse; failures follow the shared rules, so a non-retryable
     * error can still cause the request to be resent.
     */
    public UpdatePeriodicalConferenceResponse updatePeriodicalConference(UpdatePeriodicalConference parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","updatePeriodicalConference");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example: pass 1 has a retryable error of another level (reset, retryCount 1),
                // pass 2 a non-retryable one of another level (errorCount 1, silent loop), and
                // pass 3 another retryable one that throws through the errorCount check with
                // retryCount still 1.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                UpdatePeriodicalConferenceResponse responseObject = new UpdatePeriodicalConferenceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // Reaching 2 here reports and wraps the current error, not the first one, so the
                // caller sees only the most recent classification.
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getPeriodicalConferenceSessionForEdit with a GetPeriodicalConferenceSessionForEdit
     * body and returns the matching response; the request element, headers and retry loop are the
     * same as in the neighbouring methods.
     */
    public GetPeriodicalConferenceSessionForEditResponse getPeriodicalConferenceSessionForEdit(GetPeriodicalConferenceSessionForEdit parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getPeriodicalConferenceSessionForEdit");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Each pass opens its connection through a newly built HttpsTransportSE, so
                // nothing from a failed connection object carries over into the retry.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetPeriodicalConferenceSessionForEditResponse responseObject = new GetPeriodicalConferenceSessionForEditResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // A reset does not soften levels 4 and 1. Example: pass 1 resets after a retryable
                // error of another level, and pass 2 then fails with a non-retryable level 4
                // error, which reports and throws with errorCount only at 1.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends registerDevice with a RegisterDevice body and returns a RegisterDeviceResponse; it
     * differs from registerDevice2 only in the operation name and DTO types, and it shares the
     * SessionToken header path, so it needs a session token like every other operation.
     */
    public RegisterDeviceResponse registerDevice(RegisterDevice parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","registerDevice");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Counting reports over a three-pass failure: a retryable error of another level
                // is reported on pass 1, an ApiException on pass 2 is silent, and an ApiException
                // on pass 3 is reported and thrown, which makes two notifyError calls in total.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                RegisterDeviceResponse responseObject = new RegisterDeviceResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    // retryCount is checked only after the errorCount test has passed, so it can
                    // reach 2 only on the pass right after a reset.
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends callParticipants with a CallParticipants body and returns a CallParticipantsResponse
     * filled from the reply body; any repeat of the request comes from the shared retry loop.
     */
    public CallParticipantsResponse callParticipants(CallParticipants parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","callParticipants");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The operation name reaches the server only through the request element, because
                // the SOAPAction argument is empty for every method in this class.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                CallParticipantsResponse responseObject = new CallParticipantsResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // Example: pass 1 has a non-retryable error of another level (errorCount 1, silent
                // loop), and pass 2 has a retryable one that throws here with errorCount 2, before
                // the retry block can count it, so retryCount stays 0.
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends updateRoom with an UpdateRoom body and returns an UpdateRoomResponse; a successful
     * pass returns at once, and failures move through the two catches and their shared counter.
     */
    public UpdateRoomResponse updateRoom(UpdateRoom parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","updateRoom");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // Example across both catches: pass 1 gets a non-SoapObject body (ApiException,
                // errorCount 1, loop), and pass 2 gets a retryable level 4 error, which reports
                // and throws because errorCount is now 2.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                UpdateRoomResponse responseObject = new UpdateRoomResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                // A non-retryable error of another level neither reports nor resets here, so it
                // uses up one of the two counted failures without any notice to the listener.
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getConferenceForEdit with a GetConferenceForEdit body and returns a
     * GetConferenceForEditResponse; nothing in the loop depends on the operation, so it is resent
     * under exactly the same rules as every other method here.
     */
    public GetConferenceForEditResponse getConferenceForEdit(GetConferenceForEdit parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","getConferenceForEdit");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The call blocks until a reply is parsed or the transport throws, and both
                // outcomes are handled inside this try, so control always reaches either the
                // return or one of the catches.
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                GetConferenceForEditResponse responseObject = new GetConferenceForEditResponse();
                responseObject.loadFromSoapObject(so);
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                // The classification rests only on getLevel and isRetryPossible of the inferred
                // ApiError, so the way inferFromException maps exceptions decides how often this
                // request is sent.
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }

    /**
     * Sends hasConferenceRecord with a HasConferenceRecord body and returns a
     * HasConferenceRecordResponse. Like every method here it ends in one of three ways: a returned
     * response, an ApiException after the retry rules run out, or an exception from the header
     * steps outside the try.
     */
    public HasConferenceRecordResponse hasConferenceRecord(HasConferenceRecord parameters) throws ApiException, InterruptedException {
        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/","hasConferenceRecord");
        parameters.saveToSoapObject(request);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);
        int errorCount = 0;
        int retryCount = 0;
        while(true) {
            ArrayList<Element> headerList = new ArrayList<Element>();
            {
                Element h = new Element();
                h.setName("SessionToken");
                h.setNamespace("http://services.nornetia.su");
                Element session = h.createElement(null, "Session");
                h.addChild(Node.ELEMENT, session);
                session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element locale = h.createElement(null, "Locale");
                h.addChild(Node.ELEMENT, locale);
                locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                headerList.add(h);
            }
            if (sosmHeaderContent != null) {
                Element h = new Element();
                h.setName("Sosm");
                h.setNamespace("http://services.nornetia.su");
                h.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(h);
            }
            if(headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object o = envelope.bodyIn;
                if (o instanceof SoapFault) {
                    throw (SoapFault)o;
                }
                if (!(o instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject so = (SoapObject)o;
                HasConferenceRecordResponse responseObject = new HasConferenceRecordResponse();
                responseObject.loadFromSoapObject(so);
                // The returned object is new for this call and is filled only from the successful
                // pass's body.
                return responseObject;
            } catch(ApiException e) {
                errorCount += 1;
                if(errorCount < 2) continue;
                notifyError(e.getApiError());
                throw e;
            } catch(Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                errorCount += 1;
                if(apiError.getLevel() == 4 || apiError.getLevel() == 1) {
                    if(apiError.isRetryPossible()) {
                        if(errorCount < 2) continue;
                    }
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(errorCount >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
                if(apiError.isRetryPossible()) {
                    retryCount++;
                    // The userSessionTerminated report goes only to notifyError; the caller
                    // catching the ApiException gets the original classified error.
                    if (retryCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    errorCount = 0;
                }
            }
        }
    }
}
