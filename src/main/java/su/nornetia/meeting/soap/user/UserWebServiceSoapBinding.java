/*
 * Wraps ten operations of a SOAP user service (public and current profile, login, logout, user
 * update, password change and recovery, SIP connection info, support mail, SMS confirmation) as
 * blocking methods that each return a typed response DTO. Each method has its parameter DTO write
 * itself into a request SoapObject and places it in a SOAP 1.1 envelope. It then loops: it
 * rebuilds the SessionToken and optional Sosm headers, posts through a fresh HttpsTransportSE and
 * decodes the body into the response DTO. The Api link, sosmHeaderContent, httpHeaders,
 * getRequestTimeout and notifyError are inherited from SoapBinding and shared by every method.
 * Failures are classified by ApiError.inferFromException and are then either retried or reported
 * and thrown as ApiException, with two local counters bounding the number of attempts.
 */
package su.nornetia.meeting.soap.user;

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
import su.nornetia.meeting.soap.user.dto.ChangePassword;
import su.nornetia.meeting.soap.user.dto.ChangePasswordResponse;
import su.nornetia.meeting.soap.user.dto.ConfirmSmsSend;
import su.nornetia.meeting.soap.user.dto.ConfirmSmsSendResponse;
import su.nornetia.meeting.soap.user.dto.GetCurrentProfile;
import su.nornetia.meeting.soap.user.dto.GetCurrentProfileResponse;
import su.nornetia.meeting.soap.user.dto.GetPublicProfile;
import su.nornetia.meeting.soap.user.dto.GetPublicProfileResponse;
import su.nornetia.meeting.soap.user.dto.GetSipConnectInfo;
import su.nornetia.meeting.soap.user.dto.GetSipConnectInfoResponse;
import su.nornetia.meeting.soap.user.dto.Login;
import su.nornetia.meeting.soap.user.dto.LoginResponse;
import su.nornetia.meeting.soap.user.dto.Logout;
import su.nornetia.meeting.soap.user.dto.LogoutResponse;
import su.nornetia.meeting.soap.user.dto.SendMailToSupport;
import su.nornetia.meeting.soap.user.dto.SendMailToSupportResponse;
import su.nornetia.meeting.soap.user.dto.SendRecoveryPasswordToken;
import su.nornetia.meeting.soap.user.dto.SendRecoveryPasswordTokenResponse;
import su.nornetia.meeting.soap.user.dto.UpdateUser;
import su.nornetia.meeting.soap.user.dto.UpdateUserResponse;

public class UserWebServiceSoapBinding extends SoapBinding {

	/**
	 * Host handed to every new HttpsTransportSE; it is set only by the four-argument constructor.
	 */
	private String mEndpoint;
	/**
	 * HTTPS port for each transport; it stays 0 unless the four-argument constructor sets it.
	 */
	private int mPort;
	/**
	 * Server path the transport posts to, passed unchanged on every attempt of every operation.
	 */
	private String mFile;

	// Serialization-specific stuff
	private Marshal mFloatMarshaller = new MarshalFloat();

	/**
	 * Sets only the inherited Api link; mEndpoint, mPort and mFile keep their defaults (null, 0,
	 * null), and every call passes those fields to the transport as they are.
	 */
	public UserWebServiceSoapBinding(Api api) {
		super(api);
	}

	/**
	 * Fixes the target of every call: endpoint, port and file together address each
	 * HttpsTransportSE created later.
	 */
	public UserWebServiceSoapBinding(Api api, String endpoint, int port, String file) {
		super(api);

		mEndpoint = endpoint;
		mPort = port;
		mFile = file;
	}

	/**
	 * Sends getPublicProfile and returns the decoded response; throws ApiException once the
	 * counters below run out or the error is not retryable.
	 */
	public GetPublicProfileResponse getPublicProfile(GetPublicProfile parameter) throws ApiException, InterruptedException {
		// Namespace of the request element; the SOAP headers built below use a different
		// namespace.
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "getPublicProfile";

		// Request element named after the operation; the parameter DTO adds its fields to it as
		// properties.
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// implicitTypes true tells ksoap2 not to write type attributes for the values; dotNet
		// false keeps its .NET-compatible encoding off.
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// The request is attached once; the same envelope is reused on every retry, and only
		// headerOut and the received body change between attempts.
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		// errorLevel4Count counts failed attempts in both catches and stops the call at two;
		// errorLevel1Count counts retryable errors whose level is neither 1 nor 4, and it also
		// stops the call at two.
		int errorLevel4Count = 0;
		// The loop ends only by returning a decoded response or by throwing; each continue or
		// fall-through from a catch starts a new attempt.
		while (true) {
			// Headers are rebuilt on every pass, so each attempt sends the session and locale
			// tokens current at that moment.
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			// Builds a SessionToken header in the service namespace with two children, Session and
			// Locale, that have no namespace.
			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			// createElement only makes the child; addChild attaches it, and the text is then added
			// through headerInner, which still refers to the attached element.
			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			// Fetched on every attempt and outside the try, so anything this call throws, such as
			// an interruption, goes straight to the caller with no retry and no notifyError.
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			// Locale text travels in the same SessionToken header as the session token.
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			// Added unconditionally, so the header list is never empty.
			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				// Sent only when the inherited sosmHeaderContent is non-null; its text is written
				// as a CDATA section, so markup inside it is not escaped.
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				// The check always passes because SessionToken is always present; assigning
				// replaces the headers left over from the previous attempt.
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				// A new transport for each attempt, with the inherited timeout read again each
				// time.
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// Empty SOAPAction, so only the request element names the operation; the inherited
				// httpHeaders are sent as extra HTTP headers.
				androidHttpTransport.call("", envelope, httpHeaders);

				// A fault body is thrown here so that the generic catch classifies it; a SoapFault
				// is not an ApiException, so it never reaches the first catch.
				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					// The response DTO fills itself from the returned SoapObject; an exception
					// while loading is handled by the catches just like a transport failure.
					GetPublicProfileResponse result = new GetPublicProfileResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					// The body is neither a fault nor an object: a level-4 error marked not
					// retryable. It still lands in the ApiException catch, which retries once
					// whatever that flag says.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				// Example: the first ApiException raises the count to 1 and retries; a second
				// raises it to 2, reports it and rethrows the same exception. The count is shared
				// with the generic catch, so one earlier counted failure of any kind leaves no
				// retry here.
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				// Maps the exception (transport error, SoapFault or other) to a level and a retry
				// flag, which together choose the branch below.
				ApiError error = ApiError.inferFromException(e);

				// Levels 1 and 4: a retryable error gets one more attempt (the count reaches 1 and
				// retries, then reaches 2 and throws); a non-retryable one is reported and thrown
				// on the spot.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						// Reports and throws without touching either counter.
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Any other level is counted first, so a second counted failure ends the call
					// whatever its retry flag; a non-retryable error of such a level still falls
					// through to one retry.
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					// A retryable error of another level is reported without throwing and resets
					// errorLevel4Count, so the next attempt starts a fresh failure count;
					// errorLevel1Count is never reset.
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							// Trace: the first retryable other-level error leaves errorLevel4Count
							// 1, then errorLevel1Count 1, notifies, resets to 0 and retries. The
							// second leaves errorLevel4Count 1 and errorLevel1Count 2; it reports
							// a level-2 userSessionTerminated error, while the thrown ApiException
							// wraps the original error.
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						// The only path that calls notifyError and keeps looping.
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Same send, classify and retry sequence as getPublicProfile, returning a
	 * SendMailToSupportResponse.
	 */
	public SendMailToSupportResponse sendMailToSupport(SendMailToSupport parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "sendMailToSupport";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		// Both counters are local, so each call starts with a full retry allowance, whatever
		// earlier calls on this binding did.
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					// If the inferred error for this fault is level 1 or 4 and not retryable, it
					// is reported and thrown on the first attempt with no resend.
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					SendMailToSupportResponse result = new SendMailToSupportResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				// Every exception other than ApiException that the try raises, a rethrown
				// SoapFault included, gets its level and retry flag from here.
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Login also waits for getSessionTokenOrWaitForIt and sends the SessionToken header, exactly
	 * like the other operations.
	 */
	public LoginResponse login(Login parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "login";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					// Returned as soon as a SoapObject body is loaded; the retry counters play no
					// part on success.
					LoginResponse result = new LoginResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// Example: a retryable level-4 failure sets the count to 1. If the next
					// attempt then fails with a retryable error of another level, this increment
					// makes it 2 and that later error is thrown, with no session-terminated
					// report.
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Logout uses the same per-attempt headers, so it sends whatever token the Api returns at the
	 * moment of each attempt.
	 */
	public LogoutResponse logout(Logout parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "logout";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The DTO writes into the request once; retries resend the same request content.
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					// Decoded only from a SoapObject body; any other body type goes to the
					// unexpected-server-error branch.
					LogoutResponse result = new LogoutResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							// The reported error differs from the thrown one: listeners get the
							// level-2 session-terminated error, while the caller's ApiException
							// carries the error inferred from this exception.
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Sends updateUser with the shared retry rules; at most two attempts end in the catches
	 * without a reset, and a reset happens only after a retryable error whose level is neither 1
	 * nor 4.
	 */
	public UpdateUserResponse updateUser(UpdateUser parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "updateUser";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The request content is fixed before the loop; a retry cannot pick up changes made to the
		// parameter later.
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				// Replacing headerOut, rather than appending to it, keeps a retry from sending two
				// SessionToken headers.
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					UpdateUserResponse result = new UpdateUserResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				// A second ApiException (such as two unexpected bodies in a row) ends the call
				// with the exception that was caught last.
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Sends changePassword; the response DTO is returned as loaded, with no checks made here.
	 */
	public ChangePasswordResponse changePassword(ChangePassword parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "changePassword";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// A failure inside call, such as a timeout or I/O error, skips the body checks and
				// goes to the generic catch.
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					ChangePasswordResponse result = new ChangePasswordResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				// The level alone decides whether the retry flag is honored at once (1 or 4) or
				// only after counting (any other level).
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Fetches SIP connection info with the shared header building and retry handling.
	 */
	public GetSipConnectInfoResponse getSipConnectInfo(GetSipConnectInfo parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "getSipConnectInfo";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					// The caller gets a new response object filled from this attempt's body only.
					GetSipConnectInfoResponse result = new GetSipConnectInfoResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							// Reaching two here takes two retryable other-level errors in one
							// call, since only errorLevel4Count is reset between them.
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Sends sendRecoveryPasswordToken; like the other operations, it still waits for a session
	 * token before every attempt.
	 */
	public SendRecoveryPasswordTokenResponse sendRecoveryPasswordToken(SendRecoveryPasswordToken parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "sendRecoveryPasswordToken";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			// A token is added on every attempt; this method has no path that leaves the Session
			// element out.
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					SendRecoveryPasswordTokenResponse result = new SendRecoveryPasswordTokenResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					// A non-retryable error of another level skips this block and simply loops
					// once more, with errorLevel4Count left at 1.
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Sends getCurrentProfile and returns the decoded profile response under the shared retry
	 * rules.
	 */
	public GetCurrentProfileResponse getCurrentProfile(GetCurrentProfile parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "getCurrentProfile";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				// The timeout is read on each attempt, so a change to the inherited value takes
				// effect on the next retry.
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					GetCurrentProfileResponse result = new GetCurrentProfileResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						// This reset lets a later level-1 or level-4 error still get one retry
						// after a recovered other-level error.
						errorLevel4Count = 0;
					}
				}
			}
		}
	}

	/**
	 * Sends confirmSmsSend; apart from the DTO types and operation name, the body matches every
	 * other method in the class.
	 */
	public ConfirmSmsSendResponse confirmSmsSend(ConfirmSmsSend parameter) throws ApiException, InterruptedException {
		final String NAMESPACE = "http://api.soap.web.videoconference.nornetia.su/";
		final String METHOD_NAME = "confirmSmsSend";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		parameter.saveToSoapObject(request);

		// Setting up the call
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		// Registering marshallers
		mFloatMarshaller.register(envelope);

		// Calling
		int errorLevel1Count = 0;
		int errorLevel4Count = 0;
		while (true) {
			List<Element> soapHeaders = new ArrayList<>();

			// SessionToken header
			Element headerInner;

			Element sessionTokenHeader = new Element();
			sessionTokenHeader.setName("SessionToken");
			sessionTokenHeader.setNamespace("http://services.nornetia.su");

			headerInner = sessionTokenHeader.createElement(null, "Session");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());

			headerInner = sessionTokenHeader.createElement(null, "Locale");
			sessionTokenHeader.addChild(Element.ELEMENT, headerInner);
			headerInner.addChild(Element.TEXT, getApi().getLocalizationToken());

			soapHeaders.add(sessionTokenHeader);

			// Sosm header
			if (sosmHeaderContent != null) {
				Element sosmHeader = new Element();
				sosmHeader.setName("Sosm");
				sosmHeader.setNamespace("http://services.nornetia.su");
				// The Sosm content is read again on each attempt, so it is sent only on attempts
				// that start while it is set.
				sosmHeader.addChild(Element.CDSECT, sosmHeaderContent);

				soapHeaders.add(sosmHeader);
			}

			// Adding all headers
			if (soapHeaders.size() > 0) {
				envelope.headerOut = soapHeaders.toArray(new Element[soapHeaders.size()]);
			}

			try {
				HttpsTransportSE androidHttpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				androidHttpTransport.call("", envelope, httpHeaders);

				if (envelope.bodyIn instanceof SoapFault) {
					throw (SoapFault) envelope.bodyIn;
				} else if (envelope.bodyIn instanceof SoapObject) {
					ConfirmSmsSendResponse result = new ConfirmSmsSendResponse();
					result.loadFromSoapObject((SoapObject) envelope.bodyIn);

					return result;
				} else {
					// Failures from unexpected bodies count against the same errorLevel4Count as
					// exceptions from the transport.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
			} catch (ApiException e) {
				if (++errorLevel4Count >= 2) {
					notifyError(e.getApiError());
					throw e;
				} else {
					continue;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible()) {
						if (++errorLevel4Count >= 2) {
							notifyError(error);
							throw new ApiException(error);
						}
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (++errorLevel4Count >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
					if (error.isRetryPossible()) {
						if (++errorLevel1Count >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}
						notifyError(error);
						// The loop continues after this reset, rebuilding the headers before the
						// next attempt.
						errorLevel4Count = 0;
					}
				}
			}
		}
	}
}
