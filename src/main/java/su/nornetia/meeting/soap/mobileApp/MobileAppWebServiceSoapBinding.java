/*
 * Calls two operations of a SOAP web service over HTTPS and turns each reply into a response
 * object. Each method writes its request DTO into an RPC SoapObject, wraps it in a SOAP 1.1
 * envelope and then loops: it opens a fresh transport to the stored endpoint, port and file, sends
 * the envelope and reads bodyIn. A SoapObject body is loaded into the response DTO and returned.
 * Faults and other failures go through a retry policy driven by an attempt counter and a session
 * counter, which reports through notifyError before throwing ApiException. Only the user agreement
 * call attaches a SOAP header carrying the session and locale tokens.
 */
package su.nornetia.meeting.soap.mobileApp;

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
import su.nornetia.meeting.soap.mobileApp.dto.GetMobileApiVersion;
import su.nornetia.meeting.soap.mobileApp.dto.GetMobileApiVersionResponse;
import su.nornetia.meeting.soap.mobileApp.dto.GetUserAgreementLink;
import su.nornetia.meeting.soap.mobileApp.dto.GetUserAgreementLinkResponse;

public class MobileAppWebServiceSoapBinding extends SoapBinding{

	/**
	 * One MarshalFloat instance is registered on every envelope this binding builds, so float
	 * values in requests and replies can be serialized.
	 */
	private Marshal mFloatMarshaller = new MarshalFloat();

	/**
	 * These three values are the target of every call and are set only by the four-argument
	 * constructor. After the single-argument constructor, the endpoint and file stay null and the
	 * port stays 0.
	 */
	private String mEndpoint;
	private int mPort;
	private String mFile;

	public MobileAppWebServiceSoapBinding(Api abstractApi){
		super(abstractApi);
	}

	public MobileAppWebServiceSoapBinding(Api abstractApi, String endpoint, int port, String file){
		super(abstractApi);
		mEndpoint = endpoint;
		mPort = port;
		mFile = file;
	}

	/**
	 * Sends getUserAgreementLink with session and locale headers and returns the parsed reply, or
	 * throws ApiException once the retry policy below gives up.
	 */
	public GetUserAgreementLinkResponse getUserAgreementLink(GetUserAgreementLink request) throws ApiException, InterruptedException{
		SoapObject rpc = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getUserAgreementLink");
		request.saveToSoapObject(rpc);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(rpc);
		mFloatMarshaller.register(envelope);
		SoapObject response;
		ApiError apiError;
		// retryCount counts failed attempts and ends the loop when it reaches 2;
		// sessionInvalidatedCount counts resets after retryable errors and also ends the loop at
		// 2.
		int retryCount = 0;
		int sessionInvalidatedCount = 0;
		while(true){
			// The header is rebuilt on each pass, so every attempt reads the session and locale
			// tokens from the Api again.
			List<Element> headers = new ArrayList<Element>();
			Element sessionHeader = new Element();
			sessionHeader.setName("SessionToken");
			sessionHeader.setNamespace("http://services.nornetia.su");
			Element sessionNode = sessionHeader.createElement(null, "Session");
			sessionHeader.addChild(Element.ELEMENT, sessionNode);
			sessionNode.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element localeHeader = sessionHeader.createElement(null, "Locale");
			sessionHeader.addChild(Element.ELEMENT, localeHeader);
			localeHeader.addChild(Element.TEXT, getApi().getLocalizationToken());
			headers.add(sessionHeader);
			if(headers.size() > 0){
				envelope.headerOut = headers.toArray(new Element[headers.size()]);
			}
			try{
				// A new transport is created for each attempt while the envelope is reused; call
				// fills envelope.bodyIn.
				final HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transportSE.call("", envelope, httpHeaders);
				Object body = envelope.bodyIn;
				// A fault body is thrown so the general handler below catches it and classifies it
				// like any transport error.
				if(body instanceof SoapFault){
					throw (SoapFault)body;
				}else if(body instanceof SoapObject){
					response = (SoapObject) body;
					GetUserAgreementLinkResponse result = new GetUserAgreementLinkResponse();
					result.loadFromSoapObject(response);
					return result;
				}else{
					// Any other body type becomes a non-retryable level 4 ApiException, which the
					// handler below still tries once more before giving up.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			}catch(ApiException exception){
				// An ApiException is retried once whatever it contains: the first one raises
				// retryCount to 1 and loops, and the second makes it 2, so it is reported and
				// rethrown.
				retryCount++;
				if(retryCount >= 2){
					notifyError(exception.getApiError());
					throw exception;
				}
			}catch (Exception exception){
				apiError = ApiError.inferFromException(exception);
				retryCount++;
				// Levels 1 and 4 get at most one retry, and only when retry is possible; otherwise
				// they are reported and thrown at once.
				if(apiError.getLevel() == 1 || apiError.getLevel() == 4){
					if(apiError.isRetryPossible() && retryCount < 2){
						continue;
					}else{
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				// For other levels, a second consecutive failure ends the call. For example, a
				// non-retryable error on the first attempt leaves retryCount at 1, skips the
				// branch below and loops; the same error again makes it 2 and it is thrown here.
				if(retryCount >= 2){
					notifyError(apiError);
					throw new ApiException(apiError);
				}
				if(apiError.isRetryPossible()){
					// A retryable error counts against the session and restarts the attempt counter.
					sessionInvalidatedCount++;
					// For example, a retryable error on the first attempt gives
					// sessionInvalidatedCount 1, resets retryCount to 0 and loops. A second such
					// error raises the count to 2, so the user is told the session ended while the
					// thrown exception still carries the original error.
					if(sessionInvalidatedCount >= 2){
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					}else{
						notifyError(apiError);
						retryCount = 0;
						continue;
					}
				}
			}
		}
	}
	/**
	 * Follows the same request flow as getUserAgreementLink but builds no header, so
	 * envelope.headerOut keeps whatever value the new envelope started with.
	 */
	public GetMobileApiVersionResponse getMobileApiVersion(GetMobileApiVersion request) throws ApiException, InterruptedException{
		SoapObject rpc = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMobileApiVersion");
		request.saveToSoapObject(rpc);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(rpc);
		mFloatMarshaller.register(envelope);
		SoapObject response;
		ApiError apiError;
		int retryCount = 0;
		int sessionInvalidatedCount = 0;
		while(true){
			try{
				final HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transportSE.call("", envelope, httpHeaders);
				Object body = envelope.bodyIn;
				if(body instanceof SoapFault){
					throw (SoapFault)body;
				}else if(body instanceof SoapObject){
					response = (SoapObject) body;
					GetMobileApiVersionResponse result = new GetMobileApiVersionResponse();
					result.loadFromSoapObject(response);
					return result;
				}else{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			}catch(ApiException exception){
				// The retry handling below matches getUserAgreementLink step for step.
				retryCount++;
				if(retryCount >= 2){
					notifyError(exception.getApiError());
					throw exception;
				}
			}catch (Exception exception){
				apiError = ApiError.inferFromException(exception);
				retryCount++;
				if(apiError.getLevel() == 1 || apiError.getLevel() == 4){
					if(apiError.isRetryPossible() && retryCount < 2){
						continue;
					}else{
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				if(retryCount >= 2){
					notifyError(apiError);
					throw new ApiException(apiError);
				}
				if(apiError.isRetryPossible()){
					// A retryable error counts against the session and restarts the attempt counter.
					sessionInvalidatedCount++;
					if(sessionInvalidatedCount >= 2){
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					}else{
						notifyError(apiError);
						retryCount = 0;
						continue;
					}
				}
			}
		}
	}
}
