/*
 * Sends a password-recovery token request to a SOAP 1.1 service over HTTPS and turns the reply
 * into a response object or an ApiException. The request DTO writes its fields into one SoapObject
 * and envelope, which are built once and reused by every attempt. Each attempt opens a new
 * transport from the stored endpoint, port and file. A fault body is thrown, a SoapObject body is
 * loaded into the response DTO, and any other body becomes an ApiException. The loop makes at most
 * two attempts before it gives up.
 */
package su.nornetia.meeting.soap.userRecovery;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.userRecovery.dto.SendRecoveryPasswordToken;
import su.nornetia.meeting.soap.userRecovery.dto.SendRecoveryPasswordTokenResponse;

public class UserRecoveryWebServiceSoapBinding extends SoapBinding {
    private String mEndpoint;
    private int mPort;
    private String mFile;

    public UserRecoveryWebServiceSoapBinding(String endpoint, int port, String file) {
        this.mEndpoint = endpoint;
        this.mPort = port;
        this.mFile = file;
    }

    /**
     * Registered on each envelope built below so ksoap2 can marshal floating-point values; one
     * instance serves every call on this binding.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    public SendRecoveryPasswordTokenResponse sendRecoveryPasswordToken(SendRecoveryPasswordToken sendRecoveryPasswordToken)
            throws ApiException {
        // An empty SOAPAction is sent with every call.
        String soapAction = "";
        SoapObject soapObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "sendRecoveryPasswordToken");
        sendRecoveryPasswordToken.saveToSoapObject(soapObject);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With implicitTypes set, ksoap2 writes no xsi:type attributes, and dotNet false keeps its
        // non-.NET encoding.
        soapEnvelope.implicitTypes = true;
        soapEnvelope.dotNet = false;
        soapEnvelope.setOutputSoapObject(soapObject);
        mFloatMarshaller.register(soapEnvelope);
        // Counts failed attempts; the loop only ends by returning or throwing, so a second failure
        // always throws.
        int attemptNo = 0;
        while (true) {
            try {
                // Uses the timeout from getRequestTimeout and the httpHeaders field of
                // SoapBinding.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(this.mEndpoint, mPort, mFile, getRequestTimeout());
                httpsTransport.call(soapAction, soapEnvelope, httpHeaders);
                Object bodyIn = soapEnvelope.bodyIn;
                // The thrown fault is not an ApiException, so it lands in the generic catch below
                // and is mapped through ApiError.inferFromException.
                if (bodyIn instanceof SoapFault)
                    throw (SoapFault) bodyIn;
                if (bodyIn instanceof SoapObject) {
                    SoapObject result = (SoapObject) bodyIn;
                    SendRecoveryPasswordTokenResponse resultComp = new SendRecoveryPasswordTokenResponse();
                    resultComp.loadFromSoapObject(result);
                    return resultComp;
                }
                // A body that is neither a fault nor a SoapObject gives this error, which the
                // first catch retries once.
                throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            }
            catch (ApiException e) {
                // First failure makes attemptNo 1 and the loop repeats; a second makes it 2 and
                // the exception is rethrown.
                if (++attemptNo >= 2)
                    throw e;
            }
            catch (Exception e) {
                // Other failures are retried only if the error allows it, this was the first
                // attempt, and its level is 1 or 4; otherwise they leave as an ApiException.
                ApiError apiError = ApiError.inferFromException(e);
                ++attemptNo;
                if (!apiError.isRetryPossible() || attemptNo >= 2)
                    throw new ApiException(apiError);
                if (apiError.getLevel() != 1 && apiError.getLevel() != 4)
                    throw new ApiException(apiError);
            }
        }
    }
}
