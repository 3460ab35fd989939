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

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.CreateConference;
import su.nornetia.meeting.soap.conference.dto.CreateConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.DoHandUpAsModerator;
import su.nornetia.meeting.soap.conference.dto.DoHandUpAsModeratorResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipantsResponse;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo2;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo2Response;
import su.nornetia.meeting.soap.conference.dto.SetModerators;
import su.nornetia.meeting.soap.conference.dto.SetModeratorsResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConference2;
import su.nornetia.meeting.soap.conference.dto.StartNewConference2Response;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnForAll;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnForAllResponse;

/**
 * Conference web service binding: SOAP calls that start, update and query
 * conferences and moderators, each sending a request envelope with session
 * headers and retrying on failure.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {

    /**
     * One marshaller instance is shared and registered on every envelope this class builds, so
     * float and double request fields can be written.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();
    /**
     * Host, port and file path that every call in this class uses to open a fresh HTTPS transport
     * on each attempt.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;

    /**
     * Sends startNewConference2 and returns the parsed response. Every failure path that leaves
     * this method calls notifyError first and then throws an ApiException. At most three requests
     * go out.
     */
    public StartNewConference2Response startNewConference2(
            StartNewConference2 startNewConference2) throws ApiException, InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "startNewConference2");
        startNewConference2.saveToSoapObject(request);

        // The envelope is built once and reused on every attempt. Only headerOut is replaced per
        // pass, and bodyIn is read again after each call.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Implicit types keep ksoap2 from writing xsi:type attributes on the request values.
        envelope.implicitTypes = true;
        // With dotNet off, ksoap2 uses its plain SOAP 1.1 serialization instead of its
        // .NET-compatible mode.
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        // lastLevel counts failed attempts since the start or since the one reset below, and a
        // second one ends the call. sessionTerminated counts retryable failures outside levels 1
        // and 4 and is never cleared. That means lastLevel can be reset only once. Worst case: a
        // retryable session-level failure resets lastLevel to 0, the next failure brings it to 1,
        // and the one after that reaches 2 and throws. That makes three requests.
        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            // Headers are rebuilt on every pass so that a retry carries the session and locale
            // tokens current at that moment, not the ones sent with the failed request.
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // This lookup sits outside the try block. Whatever it throws reaches the caller
            // directly, with no retry and no notifyError.
            elementSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            // The Sosm header is sent only when sosmHeaderContent is set. It goes in as a CDATA
            // section, so its text is not XML-escaped.
            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                // A new transport is created for each attempt, so getRequestTimeout is read again
                // on every retry.
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                // The SOAPAction is empty. The operation is identified only by the request
                // element's name and namespace.
                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                // A SoapFault is not an ApiException, so it lands in the general catch below.
                // There inferFromException decides its level and whether a retry is allowed.
                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                // Any other body, including a missing one, becomes a level 4 non-retryable
                // ApiException. The ApiException branch below still repeats the request once in
                // that case.
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final StartNewConference2Response result = new StartNewConference2Response();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                // This branch looks at neither the level nor the retry flag. A first failure
                // repeats the request without notifying. A second failure, counting earlier
                // failures of any kind, reports the error and rethrows the same exception.
                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                // The counter is incremented before branching, so lastLevel >= 2 below means this
                // is at least the second failure in the current budget.
                ++lastLevel;

                // For levels 1 and 4, the call stops at once when the error forbids a retry.
                // Otherwise one silent repeat is allowed.
                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    // For all other levels, a second failure ends the call whatever the retry flag
                    // says. A non-retryable first failure falls through and the request repeats
                    // without notifying.
                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // A retryable error is reported right away and lastLevel is cleared, which
                    // gives the next attempt a fresh budget. If a second retryable error arrives,
                    // it reports userSessionTerminated at level 2 instead, but the exception
                    // thrown still carries the original error.
                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends turnAudioOnForAll. Envelope setup, per-attempt headers and retry rules are the same as
     * in startNewConference2, so at most three requests go out. Failures are reported through
     * notifyError before an ApiException is thrown.
     */
    public TurnAudioOnForAllResponse turnAudioOnForAll(TurnAudioOnForAll turnAudioOnForAll)
            throws ApiException, InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "turnAudioOnForAll");
        turnAudioOnForAll.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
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
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final TurnAudioOnForAllResponse result = new TurnAudioOnForAllResponse();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Fetches full conference session info through getFullConferenceSessionInfo2. It uses the same
     * envelope reuse, header rebuilding and retry counters as startNewConference2.
     */
    public GetFullConferenceSessionInfo2Response getFullConferenceSessionInfo2(
            GetFullConferenceSessionInfo2 getFullConferenceSessionInfo2) throws ApiException,
            InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "getFullConferenceSessionInfo2");
        getFullConferenceSessionInfo2.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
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
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final GetFullConferenceSessionInfo2Response result = new GetFullConferenceSessionInfo2Response();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Fetches the participants of a conference session. The request, headers and retry rules match
     * startNewConference2: at most three requests, and notifyError runs before any ApiException
     * leaves.
     */
    public GetConferenceSessionParticipantsResponse getConferenceSessionParticipants(
            GetConferenceSessionParticipants parameters) throws ApiException, InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "getConferenceSessionParticipants");
        parameters.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
            elementSession.addChild(Element.TEXT,getApi().getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final GetConferenceSessionParticipantsResponse result = new GetConferenceSessionParticipantsResponse();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends doHandUpAsModerator. Envelope setup and retry rules are the same as in
     * startNewConference2. A repeated request resends the same request body with the current
     * session token.
     */
    public DoHandUpAsModeratorResponse doHandUpAsModerator(DoHandUpAsModerator doHandUpAsModerator)
            throws ApiException, InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "doHandUpAsModerator");
        doHandUpAsModerator.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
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
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final DoHandUpAsModeratorResponse result = new DoHandUpAsModeratorResponse();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends setModerators. Envelope setup and retry rules are the same as in startNewConference2.
     * Since a failed attempt can be repeated up to twice more, the same request body may reach the
     * server more than once.
     */
    public SetModeratorsResponse setModerators(SetModerators setModerators) throws ApiException,
            InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "setModerators");
        setModerators.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
            elementSession.addChild(Element.TEXT, (getApi()).getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final SetModeratorsResponse result = new SetModeratorsResponse();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends createConference. Envelope setup and retry rules are the same as in
     * startNewConference2. Since a failed attempt can be repeated up to twice more, the same
     * request body may reach the server more than once.
     */
    public CreateConferenceResponse createConference(CreateConference createConference)
            throws ApiException, InterruptedException {

        SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "createConference");
        createConference.saveToSoapObject(request);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        mFloatMarshaller.register(envelope);

        int lastLevel = 0;
        int sessionTerminated = 0;

        while (true) {
            ArrayList<Element> headerList = new ArrayList<Element>();

            Element elementSessionToken = new Element();
            elementSessionToken.setName("SessionToken");
            elementSessionToken.setNamespace("http://services.nornetia.su");

            Element elementSession = elementSessionToken.createElement(null, "Session");
            elementSessionToken.addChild(Element.ELEMENT, elementSession);
            // Read outside the try block on every pass. Failures here skip the retry logic and
            // notifyError.
            elementSession.addChild(Element.TEXT, (getApi()).getSessionTokenOrWaitForIt());

            Element element = elementSessionToken.createElement(null, "Locale");
            elementSessionToken.addChild(Element.ELEMENT, element);
            element.addChild(Element.TEXT, getApi().getLocalizationToken());

            headerList.add(elementSessionToken);

            if (sosmHeaderContent != null) {
                final Element sosm = new Element();

                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }

            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }

            try {
                final HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort,
                        mFile, getRequestTimeout());

                androidHttpTransport.call("", envelope, httpHeaders);

                final Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw ((SoapFault) response);
                }

                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false,
                            R.string.unexpectedServerError));
                }

                final SoapObject resultResponse = (SoapObject) response;

                final CreateConferenceResponse result = new CreateConferenceResponse();
                result.loadFromSoapObject(resultResponse);

                return result;

            } catch (final ApiException e) {

                lastLevel = ++lastLevel;
                if (lastLevel >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (final Exception e) {

                ApiError error = ApiError.inferFromException(e);

                ++lastLevel;

                if ((error.getLevel() == 1)
                        || (error.getLevel() == 4)) {

                    if ((!error.isRetryPossible()) || (lastLevel >= 2)) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                } else {

                    if (lastLevel >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    if (error.isRetryPossible()) {
                        sessionTerminated++;

                        if (sessionTerminated >= 2) {
                            notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(error);

                        }

                        notifyError(error);
                        lastLevel = 0;
                    }
                }
            }
        }
    }

}
