/*
 * Fetches the list of conference templates from a SOAP 1.1 service over HTTPS. The request DTO is
 * written into a getConferenceTemplates body, a SessionToken header with the current session and
 * locale is attached, and the reply body is parsed into a GetConferenceTemplatesResponse. Failures
 * loop back and resend, rebuilding the header on each pass, until the attempts and relogins
 * counters decide the error is final. A final error is reported through notifyError and thrown as
 * an ApiException.
 */
package su.nornetia.meeting.soap.conferenceTemplate;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conferenceTemplate.dto.GetConferenceTemplates;
import su.nornetia.meeting.soap.conferenceTemplate.dto.GetConferenceTemplatesResponse;

public class ConferenceTemplateWebServiceSoapBinding extends SoapBinding {

    /**
     * Registered on every envelope built here so that floating-point values can be serialized.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();
    /**
     * Host, port and path are handed to HttpsTransportSE on each send; only the four-argument
     * constructor sets them.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;

    public ConferenceTemplateWebServiceSoapBinding(Api backend) {
        super(backend);
    }

    public ConferenceTemplateWebServiceSoapBinding(Api backend, String host, int port, String file) {
        super(backend);
        mEndpoint = host;
        mPort = port;
        mFile = file;
    }

    /**
     * Blocks until a reply or a final error. Whatever getSessionTokenOrWaitForIt throws is outside
     * the try blocks, so it leaves the method without any retry.
     */
    public GetConferenceTemplatesResponse getConferenceTemplates(GetConferenceTemplates request) throws ApiException, InterruptedException {
        SoapObject requestObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferenceTemplates");
        request.saveToSoapObject(requestObject);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // The body is written without xsi:type attributes and without ksoap2's .NET-specific
        // encoding.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(requestObject);
        mFloatMarshaller.register(envelope);

        // relogins counts passes that asked for a fresh session; attempts counts failures since
        // the last such pass and is reset to 0 by it.
        int relogins = 0;

        int attempts = 0;
        while (true) {
        	// The headers are rebuilt inside the loop so each send reads the session token again,
        	// which lets a pass after a session error carry a new token.
        	List<Element> soapHeaders = new ArrayList<Element>();
        	
        	Element header0 = new Element();
            header0.setName("SessionToken");
            header0.setNamespace("http://services.nornetia.su");
            Element element1 = header0.createElement(null, "Session");
            header0.addChild(Element.ELEMENT, element1);
            element1.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element element3 = header0.createElement(null, "Locale");
            header0.addChild(Element.ELEMENT, element3);
            element3.addChild(Element.TEXT, getApi().getLocalizationToken());
            soapHeaders.add(header0);
            
            if (soapHeaders.size() > 0) {
            	envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
            }
        	
            try {
                HttpsTransportSE httpSoap = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                // The SOAPAction is empty, and httpHeaders is inherited from SoapBinding.
                httpSoap.call("", envelope, httpHeaders);
                Object bodyIn = envelope.bodyIn;
                // A fault body is thrown so that the generic catch below maps it to an ApiError
                // like any transport failure.
                if (bodyIn instanceof SoapFault) {
                    throw (SoapFault) bodyIn;
                }

                if (bodyIn instanceof SoapObject == false) {
                    // This is level 4 and not retryable, but as an ApiException it reaches the
                    // first catch, which still resends once; a second bad body in a row ends the
                    // call.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }

                SoapObject responseObject = (SoapObject) bodyIn;
                GetConferenceTemplatesResponse response = new GetConferenceTemplatesResponse();
                response.loadFromSoapObject(responseObject);

                return response;
            }
            catch (ApiException apiException) {
                // An ApiException gets one resend whatever its error: at attempts 1 the loop runs
                // again, and at attempts 2 the error is reported and rethrown.
                attempts++;
                if (attempts >= 2) {
                    notifyError(apiException.getApiError());
                    throw apiException;
                }
            }
            catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                attempts++;

                // Levels 1 and 4 never seek a new session. They end the call at once when not
                // retryable, otherwise after the second failure.
                if (error.getLevel() == 1 ||
                    error.getLevel() == 4) {
                    if (error.isRetryPossible() == false || attempts >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (attempts >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    }

                    // Retry with a fresh session, at most once
                    if (error.isRetryPossible()) {
                        // Example: a first retryable failure sets relogins to 1 and attempts to 0,
                        // then the loop runs with a new token. The same failure again sets
                        // relogins to 2, so the session-terminated error is reported and the
                        // original error thrown.
                        relogins++;
                        if (relogins >= 2) {
                            notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                            throw new ApiException(error);
                        }
                        attempts = 0;

                        // The error is reported even though the call goes on.
                        notifyError(error);
                    }
                }
            }
        }
    }

}
