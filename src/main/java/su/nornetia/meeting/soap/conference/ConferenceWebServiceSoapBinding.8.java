package su.nornetia.meeting.soap.conference;

import java.util.ArrayList;
import java.util.List;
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
import su.nornetia.meeting.soap.conference.dto.DoHandUp;
import su.nornetia.meeting.soap.conference.dto.DoHandUpResponse;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptions;
import su.nornetia.meeting.soap.conference.dto.GetActiveSubscriptionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfo;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoResponse;
import su.nornetia.meeting.soap.conference.dto.SetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.SetCurrentConferenceAttendeePermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.StopCurrentConferenceSession;
import su.nornetia.meeting.soap.conference.dto.StopCurrentConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffForAll;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffForAllResponse;

/**
 * Each public method sends one operation to the conference SOAP service and loads the reply body
 * into its response type. All seven methods repeat the same envelope setup, header set and retry
 * loop. A change to the headers or retry rules must be made in every method to keep them
 * consistent.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {

    private String mEndpoint;
    private int mPort;
    private String mFile;
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * Sends doHandUp and returns the parsed reply. Throws ApiException once its retries are spent.
     * notifyError is called on final failure and on the first session error.
     */
    public DoHandUpResponse doHandUp(DoHandUp request) throws ApiException, InterruptedException {

        // The body element uses the api namespace, which ends in a slash. The headers use a
        // different, services namespace.
        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "doHandUp");
        // Request fields are written once. Every retry resends this same body unchanged.
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With implicitTypes set, ksoap2 leaves xsi:type attributes out of the outgoing elements.
        // dotNet false keeps the non-.NET encoding style.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        // numberOfErrors counts failures since the last session recovery. numberOfSessionErrors
        // counts recoveries over the whole call and is never reset, so at most one recovery
        // happens.
        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        // Every pass returns, throws, or raises a counter that is capped at 2. numberOfErrors is
        // reset only while numberOfSessionErrors is still 1, so the loop always ends. At most
        // three sends happen: a session error, then one retried failure, then any third failure.
        while (true) {
            // Headers are rebuilt on each pass so that a retry sends the session token current at
            // that moment, not the one the previous attempt used.
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                // Session and Locale are created with a null namespace rather than the header's
                // namespace.
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // This runs outside the try. Any exception here, including InterruptedException,
                // leaves the method at once, without a retry and without notifyError.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            // This is always true, because the SessionToken header is always added. headerOut is
            // therefore replaced on every pass and never keeps the previous attempt's array.
            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                // A new transport is created for each attempt, so getRequestTimeout() is read
                // again on every retry.
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The SOAPAction is empty. httpHeaders is inherited from SoapBinding and is sent
                // with every attempt.
                httpsTransportSE.call("", envelope, httpHeaders);

                // Only a SoapObject body counts as success. Anything else, including a null body,
                // becomes a level-4 ApiException.
                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // The fault is rethrown rather than returned. It is not an ApiException, so
                    // the generic Exception handler classifies it through
                    // ApiError.inferFromException, the same way as a transport failure.
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    // This ApiException is caught by the ApiException handler below. That handler
                    // retries once even though this error's retry flag is false.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                DoHandUpResponse response = new DoHandUpResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                // Levels 1 and 4 get one silent retry when the error allows it. Otherwise they
                // fail at once and never reach the session handling.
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
                    if (numberOfSessionErrors >= 2) {
                        // Listeners receive the level-2 session-terminated error, but the
                        // exception thrown to the caller carries the inferred error instead.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends getActiveSubscriptions. The envelope, headers and retry rules are the same as in
     * doHandUp, and at most three sends happen.
     */
    public GetActiveSubscriptionsResponse getActiveSubscriptions(GetActiveSubscriptions request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "getActiveSubscriptions");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        // Each pass rebuilds the headers, so a retry after a session error reads the token again.
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    // Caught by the ApiException handler, which allows one retry despite the false
                    // flag.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                GetActiveSubscriptionsResponse response = new GetActiveSubscriptionsResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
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
                    if (numberOfSessionErrors >= 2) {
                        // Listeners get the session-terminated error, while the caller gets the
                        // inferred one.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends getConferenceSessionInfo. The envelope, headers and retry rules are the same as in
     * doHandUp.
     */
    public GetConferenceSessionInfoResponse getConferenceSessionInfo(GetConferenceSessionInfo request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "getConferenceSessionInfo");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                // This is outside the try, so an exception here skips the retry handling and
                // notifyError.
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    // Rethrown so the generic handler classifies the fault with
                    // inferFromException.
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                GetConferenceSessionInfoResponse response = new GetConferenceSessionInfoResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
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
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends findConferenceSession. The envelope, headers and retry rules are the same as in
     * doHandUp.
     */
    public FindConferenceSessionResponse findConferenceSession(FindConferenceSession request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "findConferenceSession");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                FindConferenceSessionResponse response = new FindConferenceSessionResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
                if ((apiError.getLevel() == 1) || (apiError.getLevel() == 4)) {
                    if (apiError.isRetryPossible() && (numberOfErrors < 2)) {
                        continue;
                    }
                    notifyError(apiError);
                    // Reached when a level 1 or 4 error is not retryable, or when it is the second
                    // failure.
                    throw new ApiException(apiError);
                } else if (numberOfErrors >= 2) {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                } else if (apiError.isRetryPossible()) {
                    ++numberOfSessionErrors;
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends turnAudioOffForAll. The envelope, headers and retry rules are the same as in doHandUp.
     * A failed attempt is sent again, so the server may receive the request more than once.
     */
    public TurnAudioOffForAllResponse turnAudioOffForAll(TurnAudioOffForAll request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "turnAudioOffForAll");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                TurnAudioOffForAllResponse response = new TurnAudioOffForAllResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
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
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends stopCurrentConferenceSession. The envelope, headers and retry rules are the same as in
     * doHandUp. A retried attempt resends the stop request unchanged.
     */
    public StopCurrentConferenceSessionResponse stopCurrentConferenceSession(StopCurrentConferenceSession request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "stopCurrentConferenceSession");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                StopCurrentConferenceSessionResponse response = new StopCurrentConferenceSessionResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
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
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    numberOfErrors = 0;
                }


            }
        }

    }

    /**
     * Sends setCurrentConferenceAttendeePermissions. The envelope, headers and retry rules are the
     * same as in doHandUp. The request object is serialized only once, so the permissions resent
     * on retry are those present when the call began.
     */
    public SetCurrentConferenceAttendeePermissionsResponse setCurrentConferenceAttendeePermissions(SetCurrentConferenceAttendeePermissions request) throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.meeting-service.example/", "setCurrentConferenceAttendeePermissions");
        request.saveToSoapObject(so);

    /*
        SoapEnvelope.VER11 means SOAP 1.1.
    */
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
    /*
        Register the marshaler for the float type so you get a float in the result
        instead of a SoapPrimitive element
    */
        mFloatMarshaller.register(envelope);

        int numberOfErrors = 0;
        int numberOfSessionErrors = 0;
        while (true) {
            final List<Element> soapHeadersList = new ArrayList<>();
            // Add Session Token header
            {
                Element headerSessionToken = new Element();
                headerSessionToken.setName("SessionToken");
                headerSessionToken.setNamespace("http://services.meeting-service.example");
                Element sessionElement = headerSessionToken.createElement(null, "Session");
                headerSessionToken.addChild(Node.ELEMENT, sessionElement);
                sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
                Element localeElement = headerSessionToken.createElement(null, "Locale");
                headerSessionToken.addChild(Node.ELEMENT, localeElement);
                localeElement.addChild(Node.TEXT, getApi().getLocalizationToken());
                soapHeadersList.add(headerSessionToken);
            }
            // Add Sosm header
            if (sosmHeaderContent != null) {
                Element headerSosm = new Element();
                headerSosm.setName("Sosm");
                headerSosm.setNamespace("http://services.meeting-service.example");
                headerSosm.addChild(Node.CDSECT, sosmHeaderContent);
                soapHeadersList.add(headerSosm);
            }


            if (soapHeadersList.size() > 0) {
                Element[] headers = new Element[soapHeadersList.size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = soapHeadersList.get(i);
                }
                envelope.headerOut = headers;
            }
            try {
                HttpsTransportSE httpsTransportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransportSE.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault) {
                    throw (SoapFault) result;
                }
                if (!(result instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject objectResult = (SoapObject) result;
                SetCurrentConferenceAttendeePermissionsResponse response = new SetCurrentConferenceAttendeePermissionsResponse();
                response.loadFromSoapObject(objectResult);
                return response;
            } catch (ApiException e) {
                ++numberOfErrors;
                if (numberOfErrors >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                ++numberOfErrors;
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
                    if (numberOfSessionErrors >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }
                    notifyError(apiError);
                    // The reset gives the attempt after session recovery a fresh error count.
                    // numberOfSessionErrors still blocks a second recovery.
                    numberOfErrors = 0;
                }


            }
        }

    }

}
