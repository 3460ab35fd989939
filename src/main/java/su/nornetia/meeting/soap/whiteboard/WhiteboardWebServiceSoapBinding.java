/*
 * Exposes the whiteboard operations of a SOAP 1.1 web service as blocking Java calls, one public
 * method per remote operation, each taking a request DTO and returning the matching response DTO.
 * Every method takes the same path: the DTO writes its fields into a SoapObject named after the
 * operation, that object goes into an envelope with a float marshaller, a SessionToken header with
 * the Api's current session and locale tokens is attached, and the envelope is posted over HTTPS
 * to the host, port and path held by the instance. The reply body is then loaded into a fresh
 * response DTO. Failures go through the same retry policy in each method, built on two local
 * counters; they are reported through notifyError and end as an ApiException. Apart from the
 * inherited httpHeaders and Api, the instance keeps only the marshaller and the transport target
 * fixed at construction, and all per-call state lives in locals.
 */
package su.nornetia.meeting.soap.whiteboard;

import java.util.ArrayList;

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
import su.nornetia.meeting.soap.whiteboard.dto.AddBook;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookBasedOnDocument;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookBasedOnDocumentResponse;
import su.nornetia.meeting.soap.whiteboard.dto.AddBookResponse;
import su.nornetia.meeting.soap.whiteboard.dto.AddMarker;
import su.nornetia.meeting.soap.whiteboard.dto.AddMarkerResponse;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboard;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardFull;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardFullResponse;
import su.nornetia.meeting.soap.whiteboard.dto.LoadWhiteboardResponse;
import su.nornetia.meeting.soap.whiteboard.dto.RenameBook;
import su.nornetia.meeting.soap.whiteboard.dto.RenameBookResponse;
import su.nornetia.meeting.soap.whiteboard.dto.SaveChange;
import su.nornetia.meeting.soap.whiteboard.dto.SaveChangeResponse;
import su.nornetia.meeting.soap.whiteboard.dto.SetWhiteboardDemonstration;
import su.nornetia.meeting.soap.whiteboard.dto.SetWhiteboardDemonstrationResponse;
import su.nornetia.meeting.soap.whiteboard.dto.Undo;
import su.nornetia.meeting.soap.whiteboard.dto.UndoResponse;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateCursorViewState;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateCursorViewStateResponse;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateWhiteboardDemonstrationViewState;
import su.nornetia.meeting.soap.whiteboard.dto.UpdateWhiteboardDemonstrationViewStateResponse;

/**
 * All methods below are built the same way, so a change to the header, the transport or the retry
 * policy has to be made in each of them to keep their behaviour aligned.
 */
public class WhiteboardWebServiceSoapBinding extends SoapBinding {
	/**
	 * Registered into every envelope so that Float, Double and BigDecimal properties of the DTOs
	 * can be written and read, which ksoap2 does not do without this marshaller.
	 */
	private Marshal mFloatMarshaller;	
	/**
	 * Host given to HttpsTransportSE on every attempt; the one-argument constructor leaves it
	 * null, mPort at 0 and mFile null.
	 */
	private String mEndpoint;
	/**
	 * Port used for each HTTPS connection, passed unchanged to the transport.
	 */
	private int mPort;
	/**
	 * Path on the host to which each envelope is posted.
	 */
	private String mFile;
	
	/**
	 * Sets up only the marshaller, so the transport target fields keep their Java defaults and
	 * every call builds its HttpsTransportSE from those values.
	 */
	public WhiteboardWebServiceSoapBinding(Api api) {
		super(api);
		this.mFloatMarshaller = new MarshalFloat();
	}
	
	/**
	 * Fixes the transport target for all later calls; nothing here checks endpoint, port or path,
	 * so a bad value shows up only when a call first connects, and then goes through the retry
	 * handling.
	 */
	public WhiteboardWebServiceSoapBinding(Api api, String endpoint, int port, String path) {
		super(api);
		this.mFloatMarshaller = new MarshalFloat();
		mEndpoint = endpoint;
		mPort = port;
		mFile = path;
	}
	
	/**
	 * Sends updateWhiteboardDemonstrationViewState and returns the parsed reply; the loop makes at
	 * most three HTTPS attempts before it either returns or throws an ApiException.
	 */
	public UpdateWhiteboardDemonstrationViewStateResponse updateWhiteboardDemonstrationViewState(UpdateWhiteboardDemonstrationViewState parameters) throws ApiException, InterruptedException {
		// The namespace URI and operation name select the remote operation; saveToSoapObject then
		// adds the DTO's fields as properties of this request object.
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updateWhiteboardDemonstrationViewState");
		parameters.saveToSoapObject(request);
		
		// 110 is the value of ksoap2's SoapEnvelope.VER11, so the request is sent as SOAP 1.1;
		// implicitTypes true leaves out xsi:type attributes and dotNet false keeps the non-.NET
		// encoding.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		// The envelope is built once per call and reused by every attempt; only headerOut and,
		// after each call, bodyIn change, and the marshaller is registered before the first send.
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		// exceptionCount counts failed attempts since its last reset and limits plain retries to
		// one; noSessionCount counts passes through the retryable fallback branch and ends the
		// call on the second.
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		// Each pass is one attempt and the loop ends only by return or throw; for example a
		// retryable error of a level other than 1 or 4, then a retryable level-1 error, then any
		// failure gives three attempts and a throw.
		while (true)
		{
			// The header is rebuilt on every pass so a retry sends whatever tokens the Api holds
			// at that moment; these calls sit outside the try, so an exception from either token
			// getter skips the retry handling and leaves the method directly.
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			// Session and Locale are created with a null namespace as children of the namespaced
			// SessionToken element, and each carries one text node.
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			// Assigning headerOut replaces the header of the previous attempt rather than adding a
			// second SessionToken.
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				// A new transport is made per attempt with the current getRequestTimeout value;
				// the empty SOAPAction and the inherited httpHeaders go with each call.
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				// ksoap2 leaves either the parsed body or a SoapFault in bodyIn; SoapFault is an
				// IOException, so throwing it lands in the generic catch below, not in the
				// ApiException catch.
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				// A body that is neither a fault nor a SoapObject becomes an ApiException with
				// level 4 and false as its second argument, and that exception goes to the
				// ApiException catch.
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				// The response DTO is filled from the reply's properties; a new one is made on
				// each successful attempt, so nothing carries over from failed ones.
				UpdateWhiteboardDemonstrationViewStateResponse success = new UpdateWhiteboardDemonstrationViewStateResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				// An ApiException gets one retry whatever its error says: the first sets the count
				// to 1 and loops, the second reports its ApiError and rethrows the same object;
				// because the count is shared, an ApiException after one generic failure is thrown
				// at once.
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				// inferFromException turns the thrown exception into an ApiError whose level and
				// retry flag decide which branch below runs.
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				// For levels 1 and 4 the call is retried once only if the error allows a retry;
				// otherwise, or on the second failure, the error is reported and wrapped in a new
				// ApiException.
				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				// Errors of any other level reach this check with the count at 1 or 2, and at 2
				// the call ends with the inferred error.
				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				// At count 1 a retryable error is reported, exceptionCount goes back to 0 and the
				// loop continues; an error that does not allow a retry skips this block unreported
				// and is still tried once more, then thrown at count 2.
				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						// On the second pass through this branch the user is told the session
						// ended, through a level-2 error with false as its second argument, while
						// the exception thrown still carries the inferred error.
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					// The reset is what lets a call reach three attempts, since the next failure
					// starts counting from zero again.
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends loadWhiteboardFull and returns LoadWhiteboardFullResponse, with the same envelope,
	 * header, transport and retry handling as updateWhiteboardDemonstrationViewState.
	 */
	public LoadWhiteboardFullResponse loadWhiteboardFull(LoadWhiteboardFull parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "loadWhiteboardFull");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			// getSessionTokenOrWaitForIt is read on each attempt, so a token that the Api replaces
			// between a reported error and the retry is the one sent.
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					// Trace: an unexpected body on the first attempt loops with the count at 1,
					// and an unexpected body again on the second reports it and ends the call.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				LoadWhiteboardFullResponse success = new LoadWhiteboardFullResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				// A SoapFault returned by the server arrives here through the throw above, so how
				// it is retried depends only on the level inferFromException gives it.
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends addMarker and returns AddMarkerResponse; an error that allows a retry can repeat the
	 * request to the server, so one call may send the same marker more than once.
	 */
	public AddMarkerResponse addMarker(AddMarker parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "addMarker");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				// The timeout is read again per attempt, so a retry uses the value
				// getRequestTimeout returns at that moment.
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				AddMarkerResponse success = new AddMarkerResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				// Trace: a retryable level-4 error on attempt 1 loops with the count at 1; the
				// same error on attempt 2 raises the count to 2, so it is reported and thrown
				// without another try.
				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends setWhiteboardDemonstration and returns SetWhiteboardDemonstrationResponse, following
	 * the same request and retry steps as the methods above.
	 */
	public SetWhiteboardDemonstrationResponse setWhiteboardDemonstration(SetWhiteboardDemonstration parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setWhiteboardDemonstration");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			// One SessionToken element is added per attempt, so the header array always holds
			// exactly one entry.
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				SetWhiteboardDemonstrationResponse success = new SetWhiteboardDemonstrationResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				// A level-1 error that does not allow a retry is reported and thrown on its first
				// occurrence, with no second attempt.
				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends addBookBasedOnDocument and returns AddBookBasedOnDocumentResponse through the same
	 * retry loop.
	 */
	public AddBookBasedOnDocumentResponse addBookBasedOnDocument(AddBookBasedOnDocument parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "addBookBasedOnDocument");
		// The request object is filled once, before the loop, so every retry sends the same
		// parameters even if the caller changes the DTO later.
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				AddBookBasedOnDocumentResponse success = new AddBookBasedOnDocumentResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends saveChange and returns SaveChangeResponse; as with any method here, a retry resends
	 * the change after the previous attempt failed.
	 */
	public SaveChangeResponse saveChange(SaveChange parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "saveChange");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				// The transport writes the reply into the shared envelope, so bodyIn below always
				// belongs to this attempt's call.
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				SaveChangeResponse success = new SaveChangeResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					// noSessionCount is never reset inside the loop, so the second pass through
					// this branch ends the call even if other failures came between the two.
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends addBook and returns AddBookResponse, built and retried in the same way as the other
	 * operations.
	 */
	public AddBookResponse addBook(AddBook parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "addBook");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					// The same unexpectedServerError resource is used by every method here for a
					// reply body that is not a SoapObject.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				AddBookResponse success = new AddBookResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					// Errors that reach this point are reported before being wrapped, so the
					// caller gets both the notification and the exception.
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends updateCursorViewState and returns UpdateCursorViewStateResponse; a single call can
	 * take up to three request timeouts plus token waits before it fails.
	 */
	public UpdateCursorViewStateResponse updateCursorViewState(UpdateCursorViewState parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updateCursorViewState");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			// The locale token goes into every request header next to the session token.
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				UpdateCursorViewStateResponse success = new UpdateCursorViewStateResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				// The original ApiException object is rethrown, so the caller sees the exception
				// that was built on the last attempt, not one from an earlier attempt.
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends renameBook and returns RenameBookResponse through the same request and retry steps.
	 */
	public RenameBookResponse renameBook(RenameBook parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "renameBook");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					// This exception is thrown inside the try, so it counts toward exceptionCount
					// like any other failed attempt.
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				RenameBookResponse success = new RenameBookResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					// Trace: a retryable error of level 2 on attempt 1 is reported, the count goes
					// to 0 and noSessionCount to 1; the same error on attempt 2 sets
					// noSessionCount to 2 and ends the call.
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends loadWhiteboard and returns LoadWhiteboardResponse; only the operation name and the DTO
	 * types differ from loadWhiteboardFull.
	 */
	public LoadWhiteboardResponse loadWhiteboard(LoadWhiteboard parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "loadWhiteboard");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				LoadWhiteboardResponse success = new LoadWhiteboardResponse();
				// The response DTO reads its own properties from the reply, so which fields the
				// result holds depends on LoadWhiteboardResponse.
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					// Because the count at this point is either 1 or 2, this branch is the one
					// that stops errors of other levels on their second failed attempt.
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

	/**
	 * Sends undo and returns UndoResponse; an error that allows a retry can repeat the request to
	 * the server, so one call may send undo more than once.
	 */
	public UndoResponse undo(Undo parameters) throws ApiException, InterruptedException {
		SoapObject request = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "undo");
		parameters.saveToSoapObject(request);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		envelope.implicitTypes = true;
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		mFloatMarshaller.register(envelope);		
		
		int exceptionCount = 0;
		int noSessionCount = 0;
		
		while (true)
		{
			ArrayList<Element> headerOut = new ArrayList<>();
			Element sessionToken = new Element();
			sessionToken.setName("SessionToken");
			sessionToken.setNamespace("http://services.nornetia.su");
			Element session = sessionToken.createElement(null, "Session");
			sessionToken.addChild(Element.ELEMENT, session);
			session.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			Element locale = sessionToken.createElement(null, "Locale");
			sessionToken.addChild(Element.ELEMENT, locale);
			locale.addChild(Element.TEXT, getApi().getLocalizationToken());
			headerOut.add(sessionToken);
			if (headerOut.size() > 0) {
			envelope.headerOut = headerOut.toArray(new Element[headerOut.size()]);
			}
			try {
				HttpsTransportSE httpTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());		
				// Empty SOAPAction: the operation is selected by the body element's name and
				// namespace, not by the action header.
				httpTransport.call("", envelope, httpHeaders);
				Object result = envelope.bodyIn;
				if (result instanceof SoapFault)
				{
					throw (SoapFault)result;
				}
				if (!(result instanceof SoapObject))
				{
					throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));	
				}

				SoapObject soap = (SoapObject)result;

				UndoResponse success = new UndoResponse();
				success.loadFromSoapObject(soap);
				return success;
			}
			catch (ApiException apiException)
			{
				exceptionCount++;

				if (exceptionCount < 2)
				{
					continue;
				}
				notifyError(apiException.getApiError());		
				throw apiException;
			}
			catch (Exception exception)
			{
				ApiError error = ApiError.inferFromException(exception);
				exceptionCount++;

				if (error.getLevel() == 1 || error.getLevel() == 4)
				{
					if (error.isRetryPossible() && exceptionCount < 2)
					{
						continue;
					}
					notifyError(error);
					throw new ApiException(error);		
				}

				if (exceptionCount >= 2)
				{
					notifyError(error);
					throw new ApiException(error);
				}

				if (error.isRetryPossible())
				{
					noSessionCount++;
					if (noSessionCount >= 2)
					{
						ApiError noSession = new ApiError(2, false, R.string.userSessionTerminated);
						notifyError(noSession);
						throw new ApiException(error);
					}
					// The reported error reaches the user before the retry, so a call that then
					// succeeds still leaves that notification behind.
					notifyError(error);
					exceptionCount = 0;
				}
			}
		}	
	}

}
