/*
 * Calls eight operations of one SOAP media service namespace over HTTPS and turns each reply into
 * a matching response object. Every public method follows the same steps. It writes its argument
 * into a SoapObject once and builds one SOAP 1.1 envelope. It then loops, rebuilding the
 * SessionToken header and an optional Sosm header from inherited state before each send. A
 * SoapObject reply body is loaded into a new response and returned; faults, unexpected bodies and
 * transport exceptions go through a retry policy driven by two local counters, which reports
 * through notifyError and ends in ApiException. The methods keep no state of their own between
 * calls.
 */
package su.nornetia.meeting.soap.media;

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

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfo;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfoOldClient;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfoOldClientResponse;
import su.nornetia.meeting.soap.media.dto.LoadRoomInfoResponse;
import su.nornetia.meeting.soap.media.dto.OnAudioAttached;
import su.nornetia.meeting.soap.media.dto.OnAudioAttachedResponse;
import su.nornetia.meeting.soap.media.dto.OnAudioDetached;
import su.nornetia.meeting.soap.media.dto.OnAudioDetachedResponse;
import su.nornetia.meeting.soap.media.dto.OnVideoAttached;
import su.nornetia.meeting.soap.media.dto.OnVideoAttachedResponse;
import su.nornetia.meeting.soap.media.dto.OnVideoDetached;
import su.nornetia.meeting.soap.media.dto.OnVideoDetachedResponse;
import su.nornetia.meeting.soap.media.dto.ReportMediaStateChange;
import su.nornetia.meeting.soap.media.dto.ReportMediaStateChangeResponse;
import su.nornetia.meeting.soap.media.dto.SetParticipantMediaState;
import su.nornetia.meeting.soap.media.dto.SetParticipantMediaStateResponse;

/**
 * Holds only the transport address and a float marshaller; the session token, locale, request
 * timeout, extra HTTP headers and Sosm text are read from inherited members on every attempt.
 */
public class NewMediaServiceSoapBinding extends SoapBinding
{
	/**
	 * A single MarshalFloat is shared by all calls and registered on each new envelope, so float
	 * values in requests and replies use ksoap2's float marshalling.
	 */
	private Marshal mFloatMarshaller = new MarshalFloat();
	/**
	 * Host handed unchanged to every HttpsTransportSE built by the methods below.
	 */
	private String mEndpoint;
	private int mPort;
	/**
	 * Path part of the service URL, passed with host and port to each transport.
	 */
	private String mFile;
	
	/**
	 * Sets only the Api, so mEndpoint and mFile stay null and mPort stays 0, and those values are
	 * what every transport receives.
	 */
	public NewMediaServiceSoapBinding(Api api) {
		super(api);
	}

	/**
	 * Only stores the address parts; nothing is checked or contacted here, so a bad host or port
	 * first shows up as an exception during a send, inside the calling method's retry handling.
	 */
	public NewMediaServiceSoapBinding(Api api, String endpoint, int port, String file) {
		super(api);
		mEndpoint = endpoint;
		mPort = port;
		mFile = file;
	}

	/**
	 * Returns after the first send whose reply body is a SoapObject. Otherwise it throws
	 * ApiException once the counters below run out. InterruptedException can only escape from
	 * steps outside the try block, such as the session token wait, and those steps bypass the
	 * retry handling.
	 */
	public OnAudioAttachedResponse onAudioAttached(OnAudioAttached arg) throws ApiException, InterruptedException {
		// The request is built and filled once per call and reused by every retry, so the argument
		// is serialized a single time even when the call is sent several times.
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "onAudioAttached");
		arg.saveToSoapObject(request);
		// SOAP 1.1; implicitTypes true makes ksoap2 omit xsi:type attributes, and dotNet false
		// keeps its non-.NET namespace handling.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// Mappings live on the envelope, so registration must happen on each new envelope before
		// its first send.
		mFloatMarshaller.register(envelope);

		// Counts failed attempts since the last reset; both catch blocks add to it, and most paths
		// give up once it reaches 2.
		int retries = 0;
		// Counts how often a retryable error outside levels 1 and 4 has reset retries; the second
		// such error ends the call.
		int sessionRequests = 0;

		// One pass is one send; a pass ends by returning, by throwing, by continue, or by falling
		// out of a catch block back to the top.
		while (true) {
			// Headers are rebuilt each pass, so a retry carries the session token the Api holds at
			// that moment, not the one sent with the failed attempt.
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			// Waits until the Api yields a session token; this sits outside the try, so its
			// exceptions skip the retry counters.
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			// The Sosm header is optional and read again each pass; when the field is null only
			// the SessionToken header is sent.
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				// The content goes in as a CDATA section, so markup characters in it are not
				// escaped as text.
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			// headerOut is replaced rather than extended, so headers from an earlier attempt do
			// not pile up on the reused envelope.
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				// A new transport per attempt, with the timeout read again from getRequestTimeout
				// each time.
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// Sends with an empty SOAPAction plus the inherited HTTP headers; ksoap2 leaves
				// the parsed reply body in envelope.bodyIn.
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					// In ksoap2 SoapFault is an IOException, so this throw is handled by the
					// generic Exception handler below and classified by inferFromException, not by
					// the ApiException handler.
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					OnAudioAttachedResponse resultObject = new OnAudioAttachedResponse();
					// Any exception while reading the reply into the response is handled like a
					// failed send and can lead to the same request being sent again.
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					// A body that is neither fault nor object gives this level 4 ApiException,
					// which the handler below retries once without looking at its content.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				// Any ApiException from inside the try gets one more attempt with no
				// isRetryPossible check. The first failure sets retries to 1 and the loop repeats;
				// the second sets it to 2, and the error is reported and rethrown unchanged.
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					// Transport, parse and SOAP fault exceptions become an ApiError, whose level
					// and retry flag choose the branch below.
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					// Levels 1 and 4 allow at most one resend, and only for a retryable error. A
					// first retryable failure sets retries to 1 and loops; a second sets it to 2
					// and is reported and thrown.
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						// Every throw in these handlers comes after a notifyError, so a failure is
						// reported as well as thrown.
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							// If retries is below 2 and the error is not retryable, neither branch
							// runs and the catch block ends. The loop then sends again, and the
							// error is thrown only when a later failure brings retries to 2.
							if (apiError.isRetryPossible()) {
								// Trace: a first retryable failure sets retries to 1 and
								// sessionRequests to 1, resets retries to 0 and resends. A second
								// one raises sessionRequests to 2 and throws, so this path allows
								// two sends in all.
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									// The error is reported even though the call goes on, before
									// the next pass waits for a session token again.
									notifyError(apiError);
									continue;
								} else {
									// The reported error is a fixed level 2 userSessionTerminated
									// one, while the exception thrown still carries the original
									// apiError.
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							// Reached once retries is already 2, for example when a retried level
							// 1 failure is followed by a failure of another level.
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Same envelope, header and retry flow as onAudioAttached, for the onAudioDetached operation;
	 * only the operation name and the response type differ.
	 */
	public OnAudioDetachedResponse onAudioDetached(OnAudioDetached arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "onAudioDetached");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			// The token wait runs on every pass, including retries, so a call may block here again
			// after a failed send.
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				// Each attempt uses its own transport, so the call shares no connection object
				// with earlier attempts or other methods.
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					OnAudioDetachedResponse resultObject = new OnAudioDetachedResponse();
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				// Example: two replies in a row whose body is not a SoapObject give retries 1,
				// then 2, so the request is sent twice before the ApiException reaches the caller.
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Sends onVideoDetached with the shared retry policy and returns the parsed
	 * OnVideoDetachedResponse.
	 */
	public OnVideoDetachedResponse onVideoDetached(OnVideoDetached arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "onVideoDetached");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					// A SOAP fault reply is not returned to the caller as data; it always goes
					// through inferFromException and the level rules below.
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					OnVideoDetachedResponse resultObject = new OnVideoDetachedResponse();
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					// This count is shared with the ApiException handler, so failures of both
					// kinds together use up the same limit of 2.
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Sends loadRoomInfo and returns the reply loaded into LoadRoomInfoResponse; headers and
	 * retries work as in onAudioAttached.
	 */
	public LoadRoomInfoResponse loadRoomInfo(LoadRoomInfo arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "loadRoomInfo");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					LoadRoomInfoResponse resultObject = new LoadRoomInfoResponse();
					// The response reads everything it needs from this SoapObject; the envelope is
					// not reused after the method returns.
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						// Example: a retryable level 4 error on the first send leads to one
						// resend; if that one fails the same way, retries is 2 and the call ends
						// with that error.
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Calls the loadRoomInfoOldClient operation, which is separate from loadRoomInfo, with the
	 * same request, header and retry steps.
	 */
	public LoadRoomInfoOldClientResponse loadRoomInfoOldClient(LoadRoomInfoOldClient arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "loadRoomInfoOldClient");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// Failures such as timeouts or connection errors thrown here are classified by
				// inferFromException in the handler below.
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					LoadRoomInfoOldClientResponse resultObject = new LoadRoomInfoOldClientResponse();
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								// Only the first retryable error at these levels resets retries;
								// sessionRequests is never decreased within a call.
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Sends onVideoAttached and returns OnVideoAttachedResponse; it behaves like the other attach
	 * and detach calls.
	 */
	public OnVideoAttachedResponse onVideoAttached(OnVideoAttached arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "onVideoAttached");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			// If the token wait is interrupted, InterruptedException reaches the caller directly,
			// without notifyError.
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					OnVideoAttachedResponse resultObject = new OnVideoAttachedResponse();
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				// Here retries also counts failures from the generic handler, so one earlier
				// classified failure leaves room for only this single extra ApiException.
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Sends reportMediaStateChange and returns its parsed reply; request, headers and retries
	 * follow the shared pattern.
	 */
	public ReportMediaStateChangeResponse reportMediaStateChange(ReportMediaStateChange arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "reportMediaStateChange");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			// The list always holds the SessionToken header at this point, so headerOut is set on
			// every pass.
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					ReportMediaStateChangeResponse resultObject = new ReportMediaStateChangeResponse();
					resultObject.loadFromSoapObject(soapObject);
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					// Error levels other than 1 and 4 use the session reset branch instead of a
					// plain resend.
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

	/**
	 * Sends setParticipantMediaState and returns SetParticipantMediaStateResponse through the same
	 * envelope and retry flow.
	 */
	public SetParticipantMediaStateResponse setParticipantMediaState(SetParticipantMediaState arg) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setParticipantMediaState");
		arg.saveToSoapObject(request);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);

		int retries = 0;
		int sessionRequests = 0;

		while (true) {
			List<Element> extraHeaders = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			extraHeaders.add(sessionToken);
			
			if (sosmHeaderContent != null) {
				Element headerElement = new Element();
				headerElement.setName("Sosm");
				headerElement.setNamespace("http://services.nornetia.su");
				headerElement.addChild(Element.CDSECT, sosmHeaderContent);
				extraHeaders.add(headerElement);
			}
			
			if (extraHeaders.size() > 0) {
				envelope.headerOut = extraHeaders.toArray(new Element[extraHeaders.size()]);
			}
			
			try {
				HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
			
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault) {
					throw (SoapFault) result;
				} else if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					SetParticipantMediaStateResponse resultObject = new SetParticipantMediaStateResponse();
					resultObject.loadFromSoapObject(soapObject);
					// The only normal exit from the loop; every other exit is a throw.
					return resultObject;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException ae) {
				retries++;
				if (retries >= 2) {
					notifyError(ae.getApiError());
					throw ae;
				}
			} catch (Exception e) {
					ApiError apiError = ApiError.inferFromException(e);
					retries++;
					if (apiError.getLevel() == 1 || apiError.getLevel() == 4)  {
						if (apiError.isRetryPossible() && retries < 2) {
							continue;
						}
						notifyError(apiError);
						throw new ApiException(apiError);
					} else {
						// a retryable error restarts the retry count, but only once
						if (retries < 2) {
							if (apiError.isRetryPossible()) {
								sessionRequests++;
								// Example: a retryable error at another level on the first send
								// resets retries and resends once; the same error on the second
								// send ends the call with the session terminated notice.
								if (sessionRequests < 2) {
									retries = 0;
									notifyError(apiError);
									continue;
								} else {
									notifyError(new ApiError(2, false, R.string.userSessionTerminated));
									throw new ApiException(apiError);
								}
							}
						} else {
							// Final report for a failure that arrives when retries has already
							// reached 2; the classified error is thrown as an ApiException.
							notifyError(apiError);
							throw new ApiException(apiError);
						}
					}
			}
		}
	}

}
