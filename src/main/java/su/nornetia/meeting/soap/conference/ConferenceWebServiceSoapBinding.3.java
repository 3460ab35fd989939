package su.nornetia.meeting.soap.conference;

import java.util.ArrayList;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceSession;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptions;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutDataResponse;
import su.nornetia.meeting.soap.conference.dto.KickParticipant;
import su.nornetia.meeting.soap.conference.dto.KickParticipantResponse;
import su.nornetia.meeting.soap.conference.dto.LeaveConferenceSession;
import su.nornetia.meeting.soap.conference.dto.LeaveConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOn;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOnResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOff;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOffResponse;

/**
 * Binding for the conference SOAP service. Each public method sends one SOAP 1.1 operation and
 * uses the same header and retry scheme. The methods differ only in operation name and response
 * type, so any change to headers or retry rules has to be repeated in every one of them.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {

    /**
     * One marshaller instance is shared, but it is registered on each new envelope, because
     * registration applies per envelope.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();
    /**
     * mEndpoint, mPort and mFile are passed to HttpsTransportSE as host, port and path for every
     * attempt.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;

    /**
     * Sends turnAudioOn and returns the parsed response. It makes at most two requests in the
     * plain case; retries that refresh the token can add more, as counted below. Every failure
     * that ends the call is passed to notifyError before the ApiException is thrown.
     */
    public TurnAudioOnResponse turnAudioOn(TurnAudioOn parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnAudioOn");
        // The request body is filled once, before the loop, and reused unchanged by every retry.
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // ksoap2 writes no xsi:type attributes here and uses non-.NET encoding; the server has to
        // accept untyped elements.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Lets float, double and decimal properties in the request and response go through the
        // envelope.
        mFloatMarshaller.register(envelope);

        // Both counters are shared by every failure path below. For example, an ApiException
        // followed by a transport error already makes generalRetries 2 and ends the call.
        int generalRetries = 0, specificRetries = 0;
        while (true) {
            // Headers are rebuilt on every pass, so a retry sends the token as it is now, not the
            // one from the failed attempt.
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            // The kxml2 node type 2 adds an element child and type 4 adds a text child. Session
            // and Locale both sit inside the single SessionToken header.
            sessionToken.addChild(2, sessionTokenChild);
            // This may block until a token exists. It runs outside the try, so anything it throws
            // leaves the method with no retry and no notifyError.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            // sosmHeaderContent is read again on each pass, so a value set between attempts is
            // sent on the retry.
            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                // Node type 5 adds the content as a CDATA section, so it is not escaped as text.
                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            // SessionToken is always added, so this is always true. headerOut is overwritten on
            // each pass and never grows across retries.
            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                // A new transport is made on each attempt, so the current getRequestTimeout()
                // value applies to every retry.
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                // A fault in the body is rethrown so it reaches the catch (Exception) clause and
                // goes through inferFromException like a transport error.
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    TurnAudioOnResponse resultTurnAudioOnResponse = new TurnAudioOnResponse();

                    // Only a SoapObject body is parsed. Any other body type becomes the error
                    // below.
                    resultTurnAudioOnResponse.loadFromSoapObject(return_);
                    return resultTurnAudioOnResponse;
                }
                else
                {
                    // This is level 4 and not retryable. Because it is thrown as an ApiException,
                    // the clause below still retries it once.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                // Every ApiException gets exactly one retry, whatever its retry flag says.
                // Example: two unexpected bodies in a row make generalRetries 1 and then 2, so the
                // second attempt notifies and rethrows.
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                // This clause is reached only for non-ApiException failures; ApiException is
                // caught above and never goes through inferFromException.
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

            // Levels 1 and 4 use the plain two-attempt limit. All other levels take the
            // token-refresh path below.
            if(apiError.getLevel() == 1 ||
                    apiError.getLevel() == 4)
            {
                // Example: a retryable level-1 error on both attempts makes generalRetries 1 and
                // then 2, so the call ends after the second request. A non-retryable one ends the
                // call on the first.
                if(generalRetries >= 2 || !apiError.isRetryPossible())
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }
            }
            else
            {
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // specificRetries is never reset, so it caps the refresh retries for the whole
                // call. Example: a retryable error of another level on every attempt. The first
                // attempt makes specificRetries 1, notifies, and resets generalRetries to 0. The
                // second makes it 2 and ends the call, so two requests are sent in total.
                ++specificRetries;
                if(specificRetries >= 2)
                {
                    // The user is told the session is over (level 2, not retryable), but the
                    // exception thrown still carries the original error.
                    notifyError(new ApiError(
                            2,
                            false,
                            R.string.userSessionTerminated
                    ));
                    throw new ApiException(apiError);
                }

                // The error is reported even though the call goes on. generalRetries is reset so
                // the next attempt, with a freshly fetched token, has the full plain limit again.
                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends kickParticipant. Headers, retries and notifications work exactly as in turnAudioOn, so
     * a change to either method has to be made in both.
     */
    public KickParticipantResponse kickParticipant(KickParticipant parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "kickParticipant");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Registered per envelope, as in turnAudioOn.
        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    KickParticipantResponse resultKickParticipantResponse = new KickParticipantResponse();

                    resultKickParticipantResponse.loadFromSoapObject(return_);
                    return resultKickParticipantResponse;
                }
                else
                {
                    // This is retried once by the ApiException clause despite its false retry
                    // flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends getMosaic3WithoutData. The header and retry scheme is the same as in turnAudioOn, and
     * both must be kept in step.
     */
    public GetMosaic3WithoutDataResponse getMosaic3WithoutData(GetMosaic3WithoutData parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic3WithoutData");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    GetMosaic3WithoutDataResponse resultGetMosaic3WithoutDataResponse = new GetMosaic3WithoutDataResponse();

                    resultGetMosaic3WithoutDataResponse.loadFromSoapObject(return_);
                    return resultGetMosaic3WithoutDataResponse;
                }
                else
                {
                    // Retried once by the ApiException clause despite its false retry flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends turnVideoOff. The header and retry scheme is the same as in turnAudioOn, and both must
     * be kept in step.
     */
    public TurnVideoOffResponse turnVideoOff(TurnVideoOff parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnVideoOff");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    TurnVideoOffResponse resultTurnVideoOffResponse = new TurnVideoOffResponse();

                    resultTurnVideoOffResponse.loadFromSoapObject(return_);
                    return resultTurnVideoOffResponse;
                }
                else
                {
                    // Retried once by the ApiException clause despite its false retry flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends leaveConferenceSession. The header and retry scheme is the same as in turnAudioOn, so
     * a retried attempt resends the same request body.
     */
    public LeaveConferenceSessionResponse leaveConferenceSession(LeaveConferenceSession parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "leaveConferenceSession");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    LeaveConferenceSessionResponse resultLeaveConferenceSessionResponse = new LeaveConferenceSessionResponse();

                    resultLeaveConferenceSessionResponse.loadFromSoapObject(return_);
                    return resultLeaveConferenceSessionResponse;
                }
                else
                {
                    // Retried once by the ApiException clause despite its false retry flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends getAllSubscriptions. The header and retry scheme is the same as in turnAudioOn, and
     * both must be kept in step.
     */
    public GetAllSubscriptionsResponse getAllSubscriptions(GetAllSubscriptions parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getAllSubscriptions");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    GetAllSubscriptionsResponse resultGetAllSubscriptionsResponse = new GetAllSubscriptionsResponse();

                    resultGetAllSubscriptionsResponse.loadFromSoapObject(return_);
                    return resultGetAllSubscriptionsResponse;
                }
                else
                {
                    // Retried once by the ApiException clause despite its false retry flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

    /**
     * Sends deleteConferenceSession. The header and retry scheme is the same as in turnAudioOn, so
     * a retried attempt resends the same request body.
     */
    public DeleteConferenceSessionResponse deleteConferenceSession(DeleteConferenceSession parameters) throws ApiException, InterruptedException
    {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deleteConferenceSession");
        parameters.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int generalRetries = 0, specificRetries = 0;
        while (true) {
            ArrayList<Element> inputHeaders = new ArrayList<>();
            Element sessionToken = new Element();
            sessionToken.setName("SessionToken");
            sessionToken.setNamespace("http://services.nornetia.su");
            Element sessionTokenChild = sessionToken.createElement(null, "Session");
            sessionToken.addChild(2, sessionTokenChild);
            // May block for a token. It runs outside the try, so its exceptions are not retried.
            sessionTokenChild.addChild(4, getApi().getSessionTokenOrWaitForIt());

            Element localeToken = sessionToken.createElement(null, "Locale");
            sessionToken.addChild(2, localeToken);
            localeToken.addChild(4, getApi().getLocalizationToken());

            inputHeaders.add(sessionToken);

            if(sosmHeaderContent != null)
            {
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");

                sosm.addChild(5, sosmHeaderContent);
                inputHeaders.add(sosm);
            }

            if(inputHeaders.size() > 0)
                envelope.headerOut = inputHeaders.toArray(new Element[inputHeaders.size()]);

            Exception callException;
            try {
                HttpTransportSE httpTransport = new HttpsTransportSE(
                        mEndpoint,
                        mPort,
                        mFile,
                        getRequestTimeout());

                httpTransport.call("", envelope, httpHeaders);

                Object result = envelope.bodyIn;
                if (result instanceof SoapFault)
                    throw (SoapFault) result;

                if (result instanceof SoapObject) {
                    SoapObject return_ = (SoapObject) result;
                    DeleteConferenceSessionResponse resultDeleteConferenceSessionResponse = new DeleteConferenceSessionResponse();

                    resultDeleteConferenceSessionResponse.loadFromSoapObject(return_);
                    return resultDeleteConferenceSessionResponse;
                }
                else
                {
                    // Retried once by the ApiException clause despite its false retry flag.
                    throw new ApiException(new ApiError(
                            4,
                            false,
                            R.string.unexpectedServerError));
                }
            }
            catch(ApiException apiException)
            {
                ++generalRetries;
                if(generalRetries >= 2)
                {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
                continue;
            }
            catch (Exception e) {
                callException = e;
            }

            ApiError apiError = ApiError.inferFromException(callException);

            ++generalRetries;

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
                if(generalRetries >= 2)
                {
                    notifyError(apiError);
                    throw new ApiException(apiError);
                }

                if(!apiError.isRetryPossible())
                    continue;

                // Caps refresh retries for the whole call: the second one ends it with the
                // session-terminated notice.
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

                notifyError(apiError);

                // попробуем ещё раз, с тем же обнологвливающимся токеном
                generalRetries = 0;
            }
        }
    }

}
