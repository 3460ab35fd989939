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
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplate;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplateResponse;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById2;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById2Response;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants2;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionParticipants2Response;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfo;
import su.nornetia.meeting.soap.conference.dto.GetFullConferenceSessionInfoResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3Response;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceSessionInvitation;
import su.nornetia.meeting.soap.conference.dto.ResponseToConferenceSessionInvitationResponse;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConference;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceResponse;

/**
 * SOAP-клиент web-сервиса конференций. Каждый вызов отправляет запрос, читает ответ
 * и при ошибке повторяет запрос или сообщает об ошибке.
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {
	
	/** Marshall для работы с числами с плавающей точкой. */
	private Marshal mFloatMarshaller = new MarshalFloat();
    
    /** Адрес получателя. */
	private String mEndpoint;
	
	/** Номер порта. */
	private int mPort;
	
	/** Файл web-сервиса. */
	private String mFile;
	
	/**
	 * Sends the getAllSubscriptionsByTemplate request and returns the parsed reply. A call makes
	 * at most three transport attempts. For example, a retryable session-level failure resets the
	 * attempt count once, and two more failures then end the call. Every failure that ends the
	 * call is passed to notifyError before an ApiException leaves the method.
	 */
	public GetAllSubscriptionsByTemplateResponse getAllSubscriptionsByTemplate(GetAllSubscriptionsByTemplate in0) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getAllSubscriptionsByTemplate");
		in0.saveToSoapObject(request);
		// The envelope is built once and reused by every attempt. Each call overwrites bodyIn, so
		// only the reply of the latest attempt is read.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With implicitTypes set, ksoap2 writes request values without xsi:type attributes.
		envelope.implicitTypes = true;
		// With dotNet off, ksoap2 keeps its default, non-.NET way of writing the body.
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// Registering the float marshaller lets float and double values be written and parsed by
		// this envelope. It must happen before the first call.
		mFloatMarshaller.register(envelope);
		// nTrySOAP counts failed attempts in the current round and is shared by both catch blocks.
		// nTrySession counts how many times a round was restarted after a session-level failure.
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			// Headers are rebuilt on every attempt, so the session token and locale are read anew
			// for each retry.
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			// This read sits outside the try block. Anything it throws leaves the method at once,
			// without a retry or notifyError.
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			// The Sosm header is added only while sosmHeaderContent is set. Its content goes out
			// as a CDATA section, so it is not escaped as XML text.
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				// A new transport is created for each attempt from the current endpoint, port,
				// file and request timeout.
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				// In ksoap2 SoapFault is an IOException, so throwing it here lands in the generic
				// catch below and is mapped by ApiError.inferFromException. A body that is neither
				// a fault nor a SoapObject instead becomes an ApiException of level 4, handled by
				// the next catch.
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				// bodyIn is known to be a SoapObject here, so the cast cannot fail.
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetAllSubscriptionsByTemplateResponse response2 = new GetAllSubscriptionsByTemplateResponse();
				// This runs inside the try block, so anything loadFromSoapObject throws is handled
				// by the catches below like a transport failure.
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				// An ApiException, including the unexpected-body one above, is retried once
				// without looking at isRetryPossible. The second one is reported and rethrown
				// unchanged.
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				// The counter is raised before the branch, so nTrySOAP < 2 below means this was
				// the first failure of the round.
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				// Levels 1 and 4 never restart the round. They are retried once when
				// isRetryPossible allows it, otherwise reported and thrown at once.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// For any other level on the first failure of a round, a retryable error opens
					// a new round and a non-retryable one is simply tried again once.
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							// A round may be restarted only once. The first time, the error is
							// reported and nTrySOAP is reset to 0, so the new round again gets two
							// attempts. The second time, listeners are told the user session was
							// terminated, while the thrown exception still carries the original
							// error.
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						// A second failure in the round ends the call, even when the error is
						// marked retryable.
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * getConferenceSessionInfoById2. A call makes at most three transport attempts.
	 */
	public GetConferenceSessionInfoById2Response getConferenceSessionInfoById2(GetConferenceSessionInfoById2 conferenceSessionInfoById2) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferenceSessionInfoById2");
		conferenceSessionInfoById2.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetConferenceSessionInfoById2Response response2 = new GetConferenceSessionInfoById2Response();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * getConferenceSessionParticipants2. A call makes at most three transport attempts.
	 */
	public GetConferenceSessionParticipants2Response getConferenceSessionParticipants2(GetConferenceSessionParticipants2 conferenceSessionParticipants2) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getConferenceSessionParticipants2");
		conferenceSessionParticipants2.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetConferenceSessionParticipants2Response response2 = new GetConferenceSessionParticipants2Response();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * responseToConferenceSessionInvitation. Every retry sends the same request body again.
	 */
	public ResponseToConferenceSessionInvitationResponse responseToConferenceSessionInvitation(ResponseToConferenceSessionInvitation conferenceSessionResponse) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "responseToConferenceSessionInvitation");
		conferenceSessionResponse.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final ResponseToConferenceSessionInvitationResponse response2 = new ResponseToConferenceSessionInvitationResponse();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * unsubscribeConference. Every retry sends the same request body again.
	 */
	public UnsubscribeConferenceResponse unsubscribeConference(UnsubscribeConference unsubscribeConferenceRequest) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "unsubscribeConference");
		unsubscribeConferenceRequest.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final UnsubscribeConferenceResponse response2 = new UnsubscribeConferenceResponse();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * getFullConferenceSessionInfo. A call makes at most three transport attempts.
	 */
	public GetFullConferenceSessionInfoResponse getFullConferenceSessionInfo(GetFullConferenceSessionInfo conferenceSessionInfoFull) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getFullConferenceSessionInfo");
		conferenceSessionInfoFull.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetFullConferenceSessionInfoResponse response2 = new GetFullConferenceSessionInfoResponse();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
	
	/**
	 * Same envelope, headers and retry scheme as getAllSubscriptionsByTemplate, applied to
	 * getMosaic3. A call makes at most three transport attempts.
	 */
	public GetMosaic3Response getMosaic3(GetMosaic3 mosaicRequest) throws ApiException, InterruptedException {
		final SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getMosaic3");
		mosaicRequest.saveToSoapObject(request);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);
		int nTrySOAP = 0, nTrySession = 0;
		while (true) {
			final List<Element> inheaders = new ArrayList<Element>();
			
			// Создание хидера "SessionToken" для сообщения.
			final Element session = new Element();
			session.setName("SessionToken");
			session.setNamespace("http://services.nornetia.su");
			final Element session_Session = session.createElement(null, "Session");
			session.addChild(Node.ELEMENT, session_Session);
			session_Session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
			// The token read above sits outside the try block, so a failure there is not retried
			// or reported.
			final Element session_Locale = session.createElement(null, "Locale");
			session.addChild(Node.ELEMENT, session_Locale);
			session_Locale.addChild(Node.TEXT, getApi().getLocalizationToken());
			inheaders.add(session);
			
			if (sosmHeaderContent != null) {
				Element sosm = new Element();
				sosm.setName("Sosm");
				sosm.setNamespace("http://services.nornetia.su");
				sosm.addChild(Node.CDSECT, sosmHeaderContent);
				
				inheaders.add(sosm);
			}
			
			if (inheaders.size() > 0) {
				envelope.headerOut = (Element[])inheaders.toArray(new Element[inheaders.size()]);
			}
			
			try {
				final HttpsTransportSE transport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				transport.call("", envelope, httpHeaders);
				
				if (envelope.bodyIn instanceof SoapFault)
					throw (SoapFault)(envelope.bodyIn);
				else if (!(envelope.bodyIn instanceof SoapObject))
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				
				final SoapObject r = (SoapObject)envelope.bodyIn;
				final GetMosaic3Response response2 = new GetMosaic3Response();
				response2.loadFromSoapObject(r);
				return response2;
			} catch (ApiException e) {
				if (++nTrySOAP < 2)
					continue;
				else
					notifyError(e.getApiError());
				throw e;
			} catch (Exception Ey) {
				final ApiError error = ApiError.inferFromException(Ey); 
				
				++nTrySOAP;
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (error.isRetryPossible() && nTrySOAP < 2)
						continue;
					else {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					if (nTrySOAP < 2) {
						if (error.isRetryPossible()) {
							if (++nTrySession < 2) {
								notifyError(error);
								nTrySOAP = 0;
								continue;
							} else {
								notifyError(new ApiError(2, false, R.string.userSessionTerminated));
								throw new ApiException(error);
							}
						} else
							continue;
					} else {
						notifyError(error);
						throw new ApiException(error);
					}
				}
			}
		}
	}
}
