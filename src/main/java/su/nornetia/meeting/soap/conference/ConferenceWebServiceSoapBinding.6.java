package su.nornetia.meeting.soap.conference;

import java.util.ArrayList;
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
import su.nornetia.meeting.soap.conference.dto.BindTicket;
import su.nornetia.meeting.soap.conference.dto.BindTicket2;
import su.nornetia.meeting.soap.conference.dto.BindTicket2Response;
import su.nornetia.meeting.soap.conference.dto.BindTicketResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferencePollList;
import su.nornetia.meeting.soap.conference.dto.GetConferencePollListResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4Response;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceInvitation;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceInvitationResponse;
import su.nornetia.meeting.soap.conference.dto.SaveAnswers;
import su.nornetia.meeting.soap.conference.dto.SaveAnswersResponse;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOff;
import su.nornetia.meeting.soap.conference.dto.TurnAudioOffResponse;

/**
 * SOAP binding for the conference web service. Each call sends a request
 * envelope with session and locale headers, then reads the reply and retries
 * or reports errors.
 */
public class ConferenceWebServiceSoapBinding
        extends SoapBinding {

    /**
     * Shared by every call and registered on each new envelope, so float and double values in
     * request and reply objects can be marshalled.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();
    /**
     * Host, port and path handed to every HttpsTransportSE built below.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;

    /**
     * Sends bindTicket and returns the parsed reply. Every failure path either throws or bumps a
     * counter, and internalServerErrorCount is reset at most once, so at most three calls are made
     * before an ApiException escapes. For example, if the first call fails with a retryable error
     * outside levels 1 and 4, sessionUpdateCount becomes 1 and the failure count is reset to 0. If
     * the second call then fails, the count becomes 1 and the call is retried. If the third call
     * fails, the count reaches 2 and the method throws.
     */
    public BindTicketResponse bindTicket(BindTicket argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "bindTicket");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Values are written without xsi:type attributes.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        // internalServerErrorCount counts failures since the last reset and ends the call at 2.
        // sessionUpdateCount counts retryable errors outside levels 1 and 4 and ends the call at 2
        // over the whole method.
        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        // Each pass ends in a return, a throw or another attempt; the method comment gives the
        // bound.
        while (true) {

            // Headers are rebuilt on every pass, so a retry carries the session token and locale
            // as they stand at that moment, not those of the failed attempt.
            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            // This runs outside the try block, so anything thrown while building headers leaves
            // the method directly and is not counted as a failed attempt.
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            // The Sosm header is sent only while sosmHeaderContent is non-null, and its value is
            // read again on each attempt.
            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                // Added as a CDATA section, so markup characters in the content are not escaped.
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                // A new transport per attempt picks up the current getRequestTimeout(). The
                // envelope is reused across attempts and its bodyIn is replaced by each call. The
                // SOAP action is sent empty.
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                // Rethrown so a server fault goes through ApiError.inferFromException with
                // transport errors, not through the ApiException branch.
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    // A body that is neither a fault nor an object becomes an ApiException, so it
                    // lands in the first catch below.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                BindTicketResponse result = new BindTicketResponse();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                // An ApiException from the try block, including the one above and any thrown while
                // loading the reply, gets one silent retry whatever its retry flag says. The
                // second one since the last reset is reported and rethrown.
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                // Faults, I/O errors and parse errors are mapped to an ApiError whose level and
                // retry flag decide what follows.
                ApiError apiError = ApiError.inferFromException(ex);
                // Computed before the level branch so both branches see the same failure count.
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                // For levels 1 and 4 a retryable error is tried once more. A non-retryable one, or
                // a second failure since the last reset, is reported and thrown.
                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    // Two failures since the last reset end the call before the retry flag is
                    // looked at.
                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    // A non-retryable error here still gets one more attempt, with no report and
                    // no change to sessionUpdateCount. Any failure on that attempt reaches a count
                    // of 2 and throws.
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    // The second retryable error of this kind in one call reports a terminated
                    // user session, but the exception thrown still carries the original error.
                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    // Reported before retrying, and the failure count is cleared so the following
                    // attempts get a full two tries. This happens at most once per call, because
                    // the next time this point is reached sessionUpdateCount hits 2 and the method
                    // throws first.
                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends bindTicket2 with the same headers, retry bounds and error reporting as bindTicket. A
     * change to one of these seven loops has to be repeated in the others.
     */
    public BindTicket2Response bindTicket2(BindTicket2 argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "bindTicket2");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                BindTicket2Response result = new BindTicket2Response();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends saveAnswers under the same request and retry scheme as bindTicket. A retry re-sends
     * the same envelope, so an attempt that failed after reaching the server can be followed by a
     * second identical save.
     */
    public SaveAnswersResponse saveAnswers(SaveAnswers argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "saveAnswers");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                SaveAnswersResponse result = new SaveAnswersResponse();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getConferencePollList under the same request and retry scheme as bindTicket, with at
     * most three calls per invocation.
     */
    public GetConferencePollListResponse getConferencePollList(GetConferencePollList argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferencePollList");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                GetConferencePollListResponse result = new GetConferencePollListResponse();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends getMosaic4 under the same request and retry scheme as bindTicket, with at most three
     * calls per invocation.
     */
    public GetMosaic4Response getMosaic4(GetMosaic4 argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic4");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                GetMosaic4Response result = new GetMosaic4Response();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends turnAudioOff under the same request and retry scheme as bindTicket. A retry re-sends
     * the same envelope after a failed attempt.
     */
    public TurnAudioOffResponse turnAudioOff(TurnAudioOff argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "turnAudioOff");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                TurnAudioOffResponse result = new TurnAudioOffResponse();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

    /**
     * Sends responseToConferenceInvitation under the same request and retry scheme as bindTicket.
     * A retry re-sends the same envelope after a failed attempt.
     */
    public ResponseToConferenceInvitationResponse responseToConferenceInvitation(ResponseToConferenceInvitation argument)
            throws ApiException, InterruptedException {

        SoapObject so = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "responseToConferenceInvitation");
        argument.saveToSoapObject(so);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(so);
        mFloatMarshaller.register(envelope);

        boolean internalServerErrorDetected;
        int internalServerErrorCount = 0;
        int sessionUpdateCount = 0;

        while (true) {

            ArrayList<Element> arrayList = new ArrayList<Element>();

            Element e = new Element();
            e.setName("SessionToken");
            e.setNamespace("http://services.nornetia.su");
            Element text = e.createElement(null, "Session");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            text = e.createElement(null, "Locale");
            e.addChild(Element.ELEMENT, text);
            text.addChild(Element.TEXT, getApi().getLocalizationToken());
            arrayList.add(e);

            if (sosmHeaderContent != null) {
                e = new Element();
                e.setName("Sosm");
                e.setNamespace("http://services.nornetia.su");
                e.addChild(Element.CDSECT, sosmHeaderContent);
                arrayList.add(e);
            }

            if (arrayList.size() > 0) {
                envelope.headerOut = arrayList.toArray(new Element[arrayList.size()]);
            }

            try {
                new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout()).call("", envelope, httpHeaders);

                Object response = envelope.bodyIn;
                if (response instanceof SoapFault) {
                    throw (SoapFault)response;
                }
                if (!(response instanceof SoapObject)) {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
                SoapObject soapResponse = (SoapObject) response;

                ResponseToConferenceInvitationResponse result = new ResponseToConferenceInvitationResponse();
                result.loadFromSoapObject(soapResponse);
                return result;

            } catch (ApiException e1) {
                if (++internalServerErrorCount >= 2) {
                    notifyError(e1.getApiError());
                    throw e1;
                }
            } catch (Exception ex) {

                ApiError apiError = ApiError.inferFromException(ex);
                internalServerErrorDetected = ++internalServerErrorCount >= 2;

                if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible() || internalServerErrorCount >= 2) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                } else {

                    if (internalServerErrorDetected) {
                        notifyError(apiError);
                        throw new ApiException(apiError);
                    }
                    if (!apiError.isRetryPossible()) {
                        continue;
                    }

                    if (++sessionUpdateCount >= 2) {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(apiError);
                    }

                    notifyError(apiError);
                    internalServerErrorCount = 0;
                }
            }
        }
    }

}
