/*
 * Sends contact and personal-note operations to a SOAP 1.1 service over HTTPS, with one public
 * method per remote operation, and each method follows the same steps. It copies the request DTO
 * into a SoapObject named after the operation and wraps it in an envelope with the shared float
 * marshaller registered. It then loops: it rebuilds a SessionToken header from the session and
 * locale values that getApi() returns, sends the envelope on a new transport, and loads the reply
 * body into a fresh response DTO. Failures go through a retry policy kept in two local counters,
 * so each call starts with a clean count, and errors that end a call are reported through
 * notifyError before an ApiException is thrown. The host, port and path are set at construction
 * and shared by every call.
 */
package su.nornetia.meeting.soap.contact;

import java.util.ArrayList;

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
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.contact.dto.AcceptInvitation;
import su.nornetia.meeting.soap.contact.dto.AcceptInvitationResponse;
import su.nornetia.meeting.soap.contact.dto.CreateNoteContact;
import su.nornetia.meeting.soap.contact.dto.CreateNoteContactResponse;
import su.nornetia.meeting.soap.contact.dto.FindContacts;
import su.nornetia.meeting.soap.contact.dto.FindContactsResponse;
import su.nornetia.meeting.soap.contact.dto.FindPersonalContactAndNote;
import su.nornetia.meeting.soap.contact.dto.FindPersonalContactAndNoteResponse;
import su.nornetia.meeting.soap.contact.dto.FindPersonalContacts;
import su.nornetia.meeting.soap.contact.dto.FindPersonalContactsResponse;
import su.nornetia.meeting.soap.contact.dto.GetContact;
import su.nornetia.meeting.soap.contact.dto.GetContactList;
import su.nornetia.meeting.soap.contact.dto.GetContactListResponse;
import su.nornetia.meeting.soap.contact.dto.GetContactResponse;
import su.nornetia.meeting.soap.contact.dto.GetPersonalTagList;
import su.nornetia.meeting.soap.contact.dto.GetPersonalTagListResponse;
import su.nornetia.meeting.soap.contact.dto.InviteContact;
import su.nornetia.meeting.soap.contact.dto.InviteContactResponse;
import su.nornetia.meeting.soap.contact.dto.RejectInvitation;
import su.nornetia.meeting.soap.contact.dto.RejectInvitationResponse;
import su.nornetia.meeting.soap.contact.dto.RemoveContact;
import su.nornetia.meeting.soap.contact.dto.RemoveContactResponse;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactName;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactNameResponse;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactPhone;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactPhoneResponse;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalContactInfos;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalContactInfosResponse;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalNote;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalNoteResponse;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalTags;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalTagsResponse;

/**
 * Holds no per-call state of its own: the envelope, headers and retry counters are locals of each
 * method, so one call never sees another's. The httpHeaders map and getApi, getRequestTimeout and
 * notifyError are not declared here and come from SoapBinding.
 */
public class ContactWebServiceSoapBinding extends SoapBinding {
	/**
	 * Host, port and service path are handed unchanged to every HttpsTransportSE built in the
	 * request loops. All three keep the Java defaults of null and 0 when the one-argument
	 * constructor is used.
	 */
	private String mEndpoint;
	private int mPort;
	private String mFile;
	/**
	 * One MarshalFloat instance is shared by all methods and registered on each new envelope, so
	 * floating-point values in request and response DTOs can be written and read. Registration
	 * puts mappings on that envelope only, and the marshaller object itself is reused.
	 */
	private Marshal mFloatMarshaller = new MarshalFloat();
	
	/**
	 * Leaves mEndpoint, mPort and mFile unset, so calls made through this instance pass a null
	 * host and port 0 to the transport.
	 */
	public ContactWebServiceSoapBinding(final Api api) { 
		super(api);
	}
	
	/**
	 * file is the path part of the service address on the given host and port, as HttpsTransportSE
	 * takes host, port and path as separate arguments.
	 */
	public ContactWebServiceSoapBinding(final Api api, String endpoint, int port, String file) { 
		super(api);
		mEndpoint = endpoint;
		mPort = port;
		mFile = file;
	}
	
	/**
	 * Calls the findPersonalContactAndNote operation and returns the reply as a
	 * FindPersonalContactAndNoteResponse. Every other public method repeats this body with only
	 * the operation name and the two DTO types changed, so the notes in this method apply to them
	 * as well.
	 */
	public FindPersonalContactAndNoteResponse findPersonalContactAndNote(final FindPersonalContactAndNote input) throws ApiException, InterruptedException { 
		// This object is built once, before the loop, so every retry resends exactly the same body
		// content; only the header changes between passes.
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findPersonalContactAndNote");
		// The DTO writes its own fields as properties of requestSoap; the binding adds nothing
		// else to the body.
		input.saveToSoapObject(requestSoap);
		
		// SOAP 1.1 envelope, matching the VER11 constant.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With implicitTypes set, ksoap2 leaves out the xsi:type attributes on the values it
		// writes.
		envelope.implicitTypes = true;
		// False keeps ksoap2's default element encoding instead of its .NET-specific style.
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		// Must run before the first call, because ksoap2 looks up marshallers on the envelope both
		// when writing the request and when parsing the reply.
		mFloatMarshaller.register(envelope);
		
		// Counts failed sends since the start or since the last session reset; reaching 2 ends
		// every failure path.
		int attemptsPerSession = 0;
		// Counts session resets in this call. It is never cleared inside the call, so the second
		// reset request ends the call instead of looping.
		int sessionRecreateCount = 0;
		// Each pass is one send; the loop exits only by returning a result or by throwing.
		while (true) {			
			// Headers are rebuilt on every pass so that the session value read after a reset is
			// the one sent, not the value from the first pass.
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			// The session value is read inside the loop but outside the try block, so an exception
			// from this call is neither counted nor reported here and leaves the method at once.
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			// A second child of SessionToken carries the localization value, read fresh on each
			// pass just like the session value.
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			// The list holds exactly one element at this point, so this condition is always true.
			// headerOut is replaced rather than appended to, so headers built on a failed pass are
			// not sent again.
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				// A new transport is built on every pass, so a retry uses whatever
				// getRequestTimeout() returns at that moment.
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// Sends with an empty SOAPAction and the inherited httpHeaders. When the call
				// returns normally, the parsed reply body is in envelope.bodyIn.
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				// ksoap2 can leave a server fault in bodyIn instead of throwing it. Rethrowing it
				// sends the fault to the generic catch below, so ApiError.inferFromException
				// classifies it the same way as a transport error.
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				// Any other body type, such as a SoapPrimitive, becomes a level 4 error marked not
				// retryable. Because it is an ApiException, it is handled by the first catch,
				// where the level and retry flag are never read, so it still gets one more pass.
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				// The response DTO fills itself from the body's properties. An exception thrown
				// here goes to the catches below like a failed send.
				final FindPersonalContactAndNoteResponse result = new FindPersonalContactAndNoteResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				// Levels 1 and 4 never reset the session. A retryable one gets a second pass only
				// while this is the first failure: 1 < 2 loops once more, and the next failure
				// makes the count 2 and throws. A non-retryable one is reported and thrown after a
				// single send.
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				// Reached for other levels only. A second failure in the same session ends the
				// call whatever its retry flag says, before any session reset is considered.
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				// Only a retryable error of another level can reset the session. A non-retryable
				// one skips this block and leaves the catch with attemptsPerSession at 1, so the
				// loop sends once more, and the next failure is stopped by the check above.
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					// Trace: the first pass fails with a retryable level 2 error, so this count
					// becomes 1, attempts return to 0 and the loop resends with a new header. If
					// that pass fails the same way, the count reaches 2 and the call ends.
					if (sessionRecreateCount >= 2) {
						// The user is told the session was terminated, but the exception thrown
						// still wraps the error that caused the failure. Callers therefore get a
						// different ApiError from the one passed to notifyError.
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						// Resetting gives the new session its own allowance of failures. With the
						// check above, at most three sends happen per call: the one that triggers
						// the reset and up to two more afterwards.
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends getContactList with the fields of a GetContactList and returns a
	 * GetContactListResponse loaded from the reply. The envelope setup, header and retry steps are
	 * those described for findPersonalContactAndNote.
	 */
	public GetContactListResponse getContactList(final GetContactList input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getContactList");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// On a first-try success both counters stay at 0, exactly one send is made, and
				// notifyError is never called.
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					// If the body is not a SoapObject twice in a row, two sends are made. The
					// first ApiException sets attemptsPerSession to 1 and loops; the second sets
					// it to 2, notifies and rethrows.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final GetContactListResponse result = new GetContactListResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends getContact with the fields of a GetContact and returns a GetContactResponse built from
	 * the reply body. Retries follow the same counters and limits as the other methods.
	 */
	public GetContactResponse getContact(final GetContact input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getContact");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final GetContactResponse result = new GetContactResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						// For a level 1 or 4 error that is not retryable, this branch runs on the
						// first failure. The call then ends after one send and one notification,
						// and sessionRecreateCount is never touched.
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends updatePersonalNote with the fields of an UpdatePersonalNote and returns the
	 * UpdatePersonalNoteResponse read from the reply. A retried pass resends the same note
	 * content, since the body is written once before the loop.
	 */
	public UpdatePersonalNoteResponse updatePersonalNote(final UpdatePersonalNote input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updatePersonalNote");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				// A fault reply returns normally from this call and is thrown by the check below.
				// Its inferred ApiError then chooses between a same-session retry, a session reset
				// or an immediate throw.
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final UpdatePersonalNoteResponse result = new UpdatePersonalNoteResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						// attemptsPerSession is zeroed here, but sessionRecreateCount keeps its
						// value of 1, so the next retryable failure of this kind ends the call.
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends findPersonalContacts with the fields of a FindPersonalContacts and returns a
	 * FindPersonalContactsResponse filled from the reply body.
	 */
	public FindPersonalContactsResponse findPersonalContacts(final FindPersonalContacts input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findPersonalContacts");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final FindPersonalContactsResponse result = new FindPersonalContactsResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				// Worked maximum: pass 1 fails with a retryable level 2 error and resets the
				// session. Pass 2 fails with a retryable level 1 error, the count becomes 1 and
				// the loop repeats. Pass 3 fails again, the count becomes 2 and the call throws.
				// That is three sends and two notifications.
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends removeContact with the fields of a RemoveContact and returns a RemoveContactResponse
	 * loaded from the reply. It can send the same request up to three times, so the server may see
	 * the request more than once.
	 */
	public RemoveContactResponse removeContact(final RemoveContact input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "removeContact");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final RemoveContactResponse result = new RemoveContactResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				// Trace for a non-retryable error whose level is neither 1 nor 4: the first
				// failure sets the count to 1, skips this block and loops. A second failure of any
				// kind sets it to 2 and throws, so such errors still cause two sends.
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends acceptInvitation with the fields of an AcceptInvitation and returns an
	 * AcceptInvitationResponse read from the reply body.
	 */
	public AcceptInvitationResponse acceptInvitation(final AcceptInvitation input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "acceptInvitation");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			// Waiting for or failing to get the session value happens before each send and outside
			// the error handling. Neither counter reflects it, and notifyError is not called for
			// it here.
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final AcceptInvitationResponse result = new AcceptInvitationResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						// The thrown ApiException wraps the same inferred error that was just
						// reported, so listeners and callers see one error for this outcome.
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends findContacts with the fields of a FindContacts and returns a FindContactsResponse
	 * loaded from the reply.
	 */
	public FindContactsResponse findContacts(final FindContacts input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findContacts");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		// Registered once per call, not once per pass: the envelope is reused across the loop and
		// keeps the mapping.
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final FindContactsResponse result = new FindContactsResponse();
				// This is the only line in the loop that depends on the operation; the response
				// type decides how the body's properties are mapped back into fields.
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends rejectInvitation with the fields of a RejectInvitation and returns a
	 * RejectInvitationResponse read from the reply body.
	 */
	public RejectInvitationResponse rejectInvitation(final RejectInvitation input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "rejectInvitation");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final RejectInvitationResponse result = new RejectInvitationResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				// Trace: a retryable level 1 failure on the first pass sets attemptsPerSession to
				// 1, and because 1 < 2 the loop resends without touching sessionRecreateCount. A
				// second level 1 failure makes it 2, and the call ends with a single notification.
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends updateNoteContactName with the fields of an UpdateNoteContactName and returns an
	 * UpdateNoteContactNameResponse built from the reply.
	 */
	public UpdateNoteContactNameResponse updateNoteContactName(final UpdateNoteContactName input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updateNoteContactName");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final UpdateNoteContactNameResponse result = new UpdateNoteContactNameResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				// This check comes before the retry-flag test. A retryable error that is the
				// second failure of a session therefore ends the call with its own error, not with
				// the session-terminated notice.
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends getPersonalTagList with the fields of a GetPersonalTagList and returns a
	 * GetPersonalTagListResponse loaded from the reply body.
	 */
	public GetPersonalTagListResponse getPersonalTagList(final GetPersonalTagList input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getPersonalTagList");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final GetPersonalTagListResponse result = new GetPersonalTagListResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				// Both catches share attemptsPerSession. An ApiException followed by a retryable
				// level 2 error therefore ends at the next check with two sends and no session
				// reset.
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends updatePersonalTags with the fields of an UpdatePersonalTags and returns an
	 * UpdatePersonalTagsResponse read from the reply.
	 */
	public UpdatePersonalTagsResponse updatePersonalTags(final UpdatePersonalTags input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updatePersonalTags");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final UpdatePersonalTagsResponse result = new UpdatePersonalTagsResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends inviteContact with the fields of an InviteContact and returns an InviteContactResponse
	 * filled from the reply body. Two calls on this binding share only the endpoint fields, the
	 * marshaller and the inherited header map.
	 */
	public InviteContactResponse inviteContact(final InviteContact input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "inviteContact");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final InviteContactResponse result = new InviteContactResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						// The level 1 and 4 branch never reaches the session-reset code. An error
						// at these levels ends the call within the current session, after at most
						// two sends.
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends updateNoteContactPhone with the fields of an UpdateNoteContactPhone and returns an
	 * UpdateNoteContactPhoneResponse read from the reply.
	 */
	public UpdateNoteContactPhoneResponse updateNoteContactPhone(final UpdateNoteContactPhone input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updateNoteContactPhone");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			// The Session and Locale children are created with a null namespace, so only the outer
			// SessionToken element is given the service namespace.
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final UpdateNoteContactPhoneResponse result = new UpdateNoteContactPhoneResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends createNoteContact with the fields of a CreateNoteContact and returns a
	 * CreateNoteContactResponse built from the reply. A retried pass resends the same body, so the
	 * server may receive the same create request twice.
	 */
	public CreateNoteContactResponse createNoteContact(final CreateNoteContact input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "createNoteContact");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				final CreateNoteContactResponse result = new CreateNoteContactResponse();
				result.loadFromSoapObject(responseFromBody);
				
				// After a retry that succeeds through the ApiException path or the level 1 or 4
				// path, the result is returned normally. No notifyError call is made for the
				// earlier failure.
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
	/**
	 * Sends updatePersonalContactInfos with the fields of an UpdatePersonalContactInfos and
	 * returns an UpdatePersonalContactInfosResponse loaded from the reply body.
	 */
	public UpdatePersonalContactInfosResponse updatePersonalContactInfos(final UpdatePersonalContactInfos input) throws ApiException, InterruptedException { 
		SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updatePersonalContactInfos");
		input.saveToSoapObject(requestSoap);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(requestSoap);
		mFloatMarshaller.register(envelope);
		
		int attemptsPerSession = 0;
		int sessionRecreateCount = 0;
		while (true) {			
			final ArrayList<Element> headerArray = new ArrayList<Element>();
			
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Node.ELEMENT, session);
			session.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());
				
			Element localeToken = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Node.ELEMENT, localeToken);
			localeToken.addChild(Node.TEXT, getApi().getLocalizationToken());
			
			headerArray.add(sessionToken);
			
			if (headerArray.size() > 0) {
				envelope.headerOut = headerArray.toArray(new Element[headerArray.size()]);
			}
			
			try {
				final HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
				httpsTransport.call("", envelope, httpHeaders);
				
				final Object response = envelope.bodyIn;
				
				if (response instanceof SoapFault) {
					throw (SoapFault) response;
				}
				
				if (!(response instanceof SoapObject)) {
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
				}
				
				final SoapObject responseFromBody = (SoapObject) response;
				// A new response object is created on each successful pass and returned directly;
				// the binding keeps no reference to it afterward.
				final UpdatePersonalContactInfosResponse result = new UpdatePersonalContactInfosResponse();
				result.loadFromSoapObject(responseFromBody);
				
				return result;
			} catch (ApiException apiException) {
				attemptsPerSession++;
				if (attemptsPerSession >= 2) {
					notifyError(apiException.getApiError());
					throw apiException;
				}
			} catch (Exception exception) {				
				final ApiError apiError = ApiError.inferFromException(exception);
				
				attemptsPerSession++;
				
				if (apiError.getLevel() == 1 || apiError.getLevel() == 4) {
					if (apiError.isRetryPossible() && attemptsPerSession < 2) {
						// try again 
						continue;
					} else {
						notifyError(apiError);
						throw new ApiException(apiError);
					}
				}
				
				if (attemptsPerSession >= 2) {
					notifyError(apiError);
					throw new ApiException(apiError);
				}
	
				if (apiError.isRetryPossible()) {
					sessionRecreateCount++;
					if (sessionRecreateCount >= 2) {
						// When the call reaches this point, exactly two retryable failures have
						// each been the first failure of their session, and that second session's
						// error is the one thrown.
						notifyError(new ApiError(2, false, R.string.userSessionTerminated));
						throw new ApiException(apiError);
					} else {
						// report the session problem and retry with a fresh session token
						notifyError(apiError);
						attemptsPerSession = 0;
						continue;
					}
				} 
			}
		}
	}
}
