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
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.FindRooms;
import su.nornetia.meeting.soap.conference.dto.FindRoomsResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoByIdResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfoResponse;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSession;
import su.nornetia.meeting.soap.conference.dto.JoinConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.SetSpeakers;
import su.nornetia.meeting.soap.conference.dto.SetSpeakersResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffForAll;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffForAllResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnForAll;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnForAllResponse;

/**
 * Client for the conference SOAP 1.1 service. Every public method sends one operation using the
 * same header building, transport and retry rules. That code is repeated in each method, so a
 * change to one copy has to be made in all seven.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {
    /**
     * This namespace is used for the operation element in every request body. The SOAP headers use
     * a different namespace.
     */
    private static final String ENVELOPE_NS = "http://api.soap.web.videoconference.nornetia.su/";

    /**
     * This is the shared cap for both stepsCount and retryCount in every method. Raising it
     * lengthens both retry paths at once.
     */
    private static final int DEFAULT_RETRY_COUNT = 2;


    /**
     * This one instance is registered on each new envelope before the first attempt.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * mFile, mEndpoint and mPort are the path, host and port handed to HttpsTransportSE on every
     * attempt.
     */
    private String mFile;
    private String mEndpoint;
    private int mPort;

    public SetSpeakersResponse setSpeakers(SetSpeakers setSpeakers) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "setSpeakers");
        // The request body is filled once, before the loop, and every retry resends the same
        // properties.
        setSpeakers.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // implicitTypes keeps ksoap2 from writing xsi:type attributes on the request values.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        // Registering MarshalFloat lets the envelope serialize float, double and BigDecimal
        // values. Without it, ksoap2 cannot write those properties.
        mFloatMarshaller.register(envelope);
        // retryCount counts recoveries from errors whose level is neither 1 nor 4. stepsCount
        // counts failed attempts since the start or since the last such recovery. Both are capped
        // by DEFAULT_RETRY_COUNT. With the cap at 2, the loop makes at most three attempts. A
        // recovery can happen only on the first failure, when stepsCount goes from 0 to 1. It
        // resets stepsCount to 0, and within the next two failures either a second recovery or
        // stepsCount reaching 2 throws.
        int retryCount = 0;
        int stepsCount = 0;
        do {
            // The header is rebuilt on every attempt, so each retry sends the session token and
            // locale current at that moment rather than those from the first attempt.
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // This runs outside the try below. An exception thrown here leaves the method
                    // at once, with no retry and no notifyError.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            // The Sosm header is sent only when sosmHeaderContent is set. Its text goes in a CDATA
            // section, so it is written without XML escaping.
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            // headerOut is replaced rather than appended on each attempt, so headers from an
            // earlier attempt are not sent twice.
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                // A new transport is built for every attempt, so getRequestTimeout() is read again
                // each time.
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The SOAPAction is empty. The operation is named only by the body element created
                // from ENVELOPE_NS and the method name.
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                // ksoap2 leaves a server fault in bodyIn instead of throwing it. Rethrowing it
                // sends it to the generic catch, where ApiError.inferFromException classifies it
                // like any other failure.
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    SetSpeakersResponse setSpeakersResponse = new SetSpeakersResponse();
                    setSpeakersResponse.loadFromSoapObject(soapObject);
                    return setSpeakersResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                // For levels 1 and 4, the call gives up at once when the error is not retryable.
                // Otherwise it retries until stepsCount reaches the cap. stepsCount is never reset
                // on this path.
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        // The second recovery for the same call throws instead of retrying.
                        // Resetting stepsCount lets the new attempt count its failures from zero.
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            // Listeners hear about the error even though the call goes on to
                            // another attempt.
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends turnVideoOnForAll with the same header, transport and retry rules as setSpeakers.
     * With the cap at 2, it also makes at most three attempts.
     */
    public TurnVideoOnForAllResponse turnVideoOnForAll(TurnVideoOnForAll turnVideoOnForAll) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "turnVideoOnForAll");
        turnVideoOnForAll.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    TurnVideoOnForAllResponse turnVideoOnForAllResponse = new TurnVideoOnForAllResponse();
                    turnVideoOnForAllResponse.loadFromSoapObject(soapObject);
                    return turnVideoOnForAllResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends turnVideoOffForAll with the same header, transport and retry rules as
     * setSpeakers.
     */
    public TurnVideoOffForAllResponse turnVideoOffForAll(TurnVideoOffForAll turnVideoOffForAll) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "turnVideoOffForAll");
        turnVideoOffForAll.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    TurnVideoOffForAllResponse turnVideoOffForAllResponse = new TurnVideoOffForAllResponse();
                    turnVideoOffForAllResponse.loadFromSoapObject(soapObject);
                    return turnVideoOffForAllResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends findRooms with the same header, transport and retry rules as setSpeakers.
     */
    public FindRoomsResponse findRooms(FindRooms findRooms) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "findRooms");
        findRooms.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    FindRoomsResponse findRoomsResponse = new FindRoomsResponse();
                    findRoomsResponse.loadFromSoapObject(soapObject);
                    return findRoomsResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends joinConferenceSession with the same rules as setSpeakers. The only addition is
     * the optional forwardToken.
     */
    public JoinConferenceSessionResponse joinConferenceSession(JoinConferenceSession joinConferenceSession, String forwardToken) throws ApiException, InterruptedException {

        // This reads mConferenceSessionId.mId before any request is built. A null
        // mConferenceSessionId throws NullPointerException here, with no retry or notifyError.
        Log.d("JOIN_BUG", joinConferenceSession.mConferenceSessionId.mId);

        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "joinConferenceSession");
        joinConferenceSession.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            // A non-null forwardToken is sent as the HTTP header FORWARD_TOKEN, not inside the
            // SOAP header. Null adds nothing.
            if (forwardToken != null) {
                HeaderProperty forwardTokenHeaderProperty = new HeaderProperty("FORWARD_TOKEN", forwardToken);
                httpHeaders.add(forwardTokenHeaderProperty);
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    JoinConferenceSessionResponse joinConferenceSessionResponse = new JoinConferenceSessionResponse();
                    joinConferenceSessionResponse.loadFromSoapObject(soapObject);
                    return joinConferenceSessionResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends getConferenceSessionJoinInfo with the same header, transport and retry rules as
     * setSpeakers.
     */
    public GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfo(GetConferenceSessionJoinInfo getConferenceSessionJoinInfo) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "getConferenceSessionJoinInfo");
        getConferenceSessionJoinInfo.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfoResponse = new GetConferenceSessionJoinInfoResponse();
                    getConferenceSessionJoinInfoResponse.loadFromSoapObject(soapObject);
                    return getConferenceSessionJoinInfoResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }

    /**
     * This sends getConferenceSessionInfoById with the same header, transport and retry rules as
     * setSpeakers.
     */
    public GetConferenceSessionInfoByIdResponse getConferenceSessionInfoById(GetConferenceSessionInfoById getConferenceSessionInfoById) throws ApiException, InterruptedException {
        final SoapObject requestSoapObject = new SoapObject(ENVELOPE_NS, "getConferenceSessionInfoById");
        getConferenceSessionInfoById.saveToSoapObject(requestSoapObject);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestSoapObject);
        mFloatMarshaller.register(envelope);
        int retryCount = 0;
        int stepsCount = 0;
        do {
            List<Element> header = new ArrayList<Element>();
            Element SessionToken = new Element();
            SessionToken.setName("SessionToken");
            SessionToken.setNamespace("http://services.nornetia.su");
            {
                Element Session = SessionToken.createElement(null, "Session");
                {
                    SessionToken.addChild(Element.ELEMENT, Session);
                    // As in setSpeakers, this runs outside the try, so a failure here is neither
                    // retried nor reported.
                    Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                }
                Element Locale = SessionToken.createElement(null, "Locale");
                {
                    SessionToken.addChild(Element.ELEMENT, Locale);
                    Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
                }
            }
            header.add(SessionToken);
            if (sosmHeaderContent != null) {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                // As in setSpeakers, the CDATA section carries sosmHeaderContent without escaping.
                sosm.addChild(Node.CDSECT, sosmHeaderContent);
                header.add(sosm);
            }
            if (header.size() > 0) {
                envelope.headerOut = new Element[header.size()];
                header.toArray(envelope.headerOut);
            }
            try {
                HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transport.call("", envelope, httpHeaders);
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                } else if (result instanceof SoapObject) {
                    SoapObject soapObject = (SoapObject) result;
                    GetConferenceSessionInfoByIdResponse getConferenceSessionInfoByIdResponse = new GetConferenceSessionInfoByIdResponse();
                    getConferenceSessionInfoByIdResponse.loadFromSoapObject(soapObject);
                    return getConferenceSessionInfoByIdResponse;
                } else {
                    // As in setSpeakers, the first catch retries this once before rethrowing it.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException apiException) {
                stepsCount++;
                if (stepsCount >= DEFAULT_RETRY_COUNT) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            } catch (Exception e) {
                ApiError inferredError = ApiError.inferFromException(e);
                stepsCount++;
                if (inferredError.getLevel() == 1 || inferredError.getLevel() == 4) {
                    if (!inferredError.isRetryPossible() || stepsCount >= DEFAULT_RETRY_COUNT) {
                        notifyError(inferredError);
                        throw new ApiException(inferredError);
                    }
                } else if (stepsCount < DEFAULT_RETRY_COUNT) {
                    if (inferredError.isRetryPossible()) {
                        retryCount++;
                        if (retryCount < DEFAULT_RETRY_COUNT) {
                            stepsCount = 0;
                            notifyError(inferredError);
                        } else {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(inferredError);
                        }
                    }
                } else {
                    notifyError(inferredError);
                    throw new ApiException(inferredError);
                }
            }
        }
        while (true);
    }
}
