package su.nornetia.meeting.soap.conference;

import java.util.ArrayList;
import org.ksoap2.SoapEnvelope;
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
import su.nornetia.meeting.soap.conference.dto.DeleteConference;
import su.nornetia.meeting.soap.conference.dto.DeleteConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.GetQuestionnaire;
import su.nornetia.meeting.soap.conference.dto.GetQuestionnaireResponse;
import su.nornetia.meeting.soap.conference.dto.SetCustomParticipantPermissions;
import su.nornetia.meeting.soap.conference.dto.SetCustomParticipantPermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.SetMaxMediaProfile;
import su.nornetia.meeting.soap.conference.dto.SetMaxMediaProfileResponse;
import su.nornetia.meeting.soap.conference.dto.SetParticipantName;
import su.nornetia.meeting.soap.conference.dto.SetParticipantNameResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConference;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceResponse;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceSession;
import su.nornetia.meeting.soap.conference.dto.UnsubscribeConferenceSessionResponse;

// SOAP call methods of the conference web service binding. Each method builds a request
// envelope with session and locale headers, sends it, and retries or reports errors.
public class ConferenceWebServiceSoapBinding extends SoapBinding
{
	/**
	 * A single MarshalFloat instance is registered into every envelope, so float and double
	 * parameters can be serialized and parsed.
	 */
	private Marshal mFloatMarshaller = new MarshalFloat ();
	private String mEndpoint;
	private int mPort;
	private String mFile;
	
	/**
	 * Calls getQuestionnaire and returns the parsed response. On failure it makes at most three
	 * attempts, then reports the error through notifyError and throws ApiException.
	 * InterruptedException is not caught and leaves the loop at once.
	 */
	public GetQuestionnaireResponse getQuestionnaire (GetQuestionnaire getQuestionnaireParam)
		throws ApiException, InterruptedException
	{
		// The request element is named after the operation in the service namespace. The other
		// methods differ only in this name and in their parameter and response types.
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "getQuestionnaire");
		// The parameter object writes its own fields into the request element. This happens once,
		// before the retry loop.
		getQuestionnaireParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With implicit types, ksoap2 leaves xsi:type attributes off the request elements. The
        // envelope and request body are built once and reused unchanged across retries.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	// apiRetries is shared by both catch blocks, so failures of different kinds add up toward
    	// the limit of 2. For example, one unexpected response followed by one level 1 error ends
    	// the call.
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        // The token is read again on every pass, so a retry sends whatever token is current
	        // after the previous failure rather than the one from the first attempt.
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        // Locale is nested inside the SessionToken element, created without its own namespace,
	        // rather than sent as a separate header.
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // The content goes out as a CDATA section, so markup in it is not escaped. It is
		        // checked on every pass, so a value set between attempts is used by the next one.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	// headerOut is replaced on each pass, so headers from an earlier attempt are never
	        	// sent again.
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	// A new transport is built for each attempt from the endpoint host, port and path
	        	// fields and the current request timeout.
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            // A SOAP fault is thrown on purpose so that the generic catch below turns it into
	            // an ApiError, which then follows the same retry rules as transport errors.
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            // A body that is neither a fault nor a SoapObject becomes a level 4, non-retryable
	            // unexpected-server error. Because it is caught as ApiException, it is still
	            // retried once.
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	// The response object fills itself from the returned SoapObject. Any exception it
            	// throws is handled by the same catch blocks as a failed call.
            	GetQuestionnaireResponse rslt = new GetQuestionnaireResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	// Only the non-SoapObject response check throws ApiException inside the try. Its
	        	// level and retry flag are not consulted here: the first one loops again silently
	        	// and the second is reported and rethrown.
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	// The ApiException handler has to stay above this one; otherwise the
	        	// unexpected-response error would be re-inferred from the exception instead of
	        	// being rethrown as it is.
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	// Level 1 and level 4 errors are retried silently, without notifyError, and only
	        	// while isRetryPossible holds. The second failure, or any non-retryable one, is
	        	// reported and thrown.
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	// Errors at any other level are reported and thrown once two failures have been
	        	// counted since the last reset. A non-retryable one below the limit falls through,
	        	// and the loop runs again without a report.
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	// A retryable error at the other levels is reported to listeners on every
	        	// occurrence before the next attempt, unlike the silent level 1 and level 4
	        	// retries.
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		// On the second retryable error at the other levels, listeners get a level
		        		// 2, non-retryable session-terminated error, but the thrown ApiException
		        		// still wraps the original inferred error.
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	// Resetting apiRetries after a reported retryable error is what allows a third
		        	// attempt; errorRetries is never reset. Worked sequence: a retryable error at
		        	// another level (apiRetries 1 then 0, errorRetries 1), then a retryable level
		        	// 1 error (apiRetries 1, continue), then any failure (apiRetries 2) ends the
		        	// call. At most three calls are made.
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls deleteConference, using the same envelope, header and retry rules as getQuestionnaire:
	 * at most three attempts, with errors reported before the exception is thrown.
	 */
	public DeleteConferenceResponse deleteConference (DeleteConference deleteConferenceParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "deleteConference");
		deleteConferenceParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        // Locale is nested inside SessionToken here as well, not sent as a header of its own.
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        // As in getQuestionnaire, the content is sent as CDATA and read again on every
		        // pass.
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	DeleteConferenceResponse rslt = new DeleteConferenceResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls setParticipantName, using the same envelope, header and retry rules as
	 * getQuestionnaire: at most three attempts, with errors reported before the exception is
	 * thrown.
	 */
	public SetParticipantNameResponse setParticipantName (SetParticipantName setParticipantNameParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setParticipantName");
		setParticipantNameParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetParticipantNameResponse rslt = new SetParticipantNameResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls setMaxMediaProfile, using the same envelope, header and retry rules as
	 * getQuestionnaire. Float values in the parameter object go through the registered
	 * MarshalFloat.
	 */
	public SetMaxMediaProfileResponse setMaxMediaProfile (SetMaxMediaProfile setMaxMediaProfileParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setMaxMediaProfile");
		setMaxMediaProfileParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetMaxMediaProfileResponse rslt = new SetMaxMediaProfileResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls setCustomParticipantPermissions, using the same envelope, header and retry rules as
	 * getQuestionnaire: at most three attempts before ApiException.
	 */
	public SetCustomParticipantPermissionsResponse setCustomParticipantPermissions (SetCustomParticipantPermissions setCustomParticipantPermissionsParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "setCustomParticipantPermissions");
		setCustomParticipantPermissionsParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	SetCustomParticipantPermissionsResponse rslt = new SetCustomParticipantPermissionsResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls unsubscribeConferenceSession, using the same envelope, header and retry rules as
	 * getQuestionnaire. The request may be sent up to three times.
	 */
	public UnsubscribeConferenceSessionResponse unsubscribeConferenceSession (UnsubscribeConferenceSession unsubscribeConferenceSessionParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "unsubscribeConferenceSession");
		unsubscribeConferenceSessionParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	UnsubscribeConferenceSessionResponse rslt = new UnsubscribeConferenceSessionResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
	/**
	 * Calls startNewConference, using the same envelope, header and retry rules as
	 * getQuestionnaire. The request may be sent up to three times, and each attempt carries the
	 * same body.
	 */
	public StartNewConferenceResponse startNewConference (StartNewConference startNewConferenceParam)
		throws ApiException, InterruptedException
	{
		SoapObject callObject = new SoapObject ("http://api.soap.web.videoconference.nornetia.su/", "startNewConference");
		startNewConferenceParam.saveToSoapObject (callObject);
		// soap envelope
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject (callObject);
        mFloatMarshaller.register (envelope);
        
    	int apiRetries = 0;
    	int errorRetries = 0;
    	while (true)
    	{
	        // build soap headers
	        ArrayList<Element> headers = new ArrayList<Element>();
	        // session token header
	        Element sessionTokenHeader = new Element ();
	        sessionTokenHeader.setName ("SessionToken");
	        sessionTokenHeader.setNamespace ("http://services.nornetia.su");
	        Element sessionTokenHeaderSession = sessionTokenHeader.createElement (null, "Session");
	        sessionTokenHeader.addChild (Element.ELEMENT, sessionTokenHeaderSession);
	        sessionTokenHeaderSession.addChild (Element.TEXT, getApi().getSessionTokenOrWaitForIt());
	        // locale token header
	        Element localeTokenHeader = sessionTokenHeader.createElement (null, "Locale");
	        sessionTokenHeader.addChild (Element.ELEMENT, localeTokenHeader);
	        localeTokenHeader.addChild (Element.TEXT, getApi().getLocalizationToken ());
	        headers.add (sessionTokenHeader);
	        // sosm header (if needed)
	        if (sosmHeaderContent != null)
	        {
		        Element sosmHeader = new Element ();
		        sosmHeader.setName ("Sosm");
		        sosmHeader.setNamespace ("http://services.nornetia.su");
		        sosmHeader.addChild (Element.CDSECT, sosmHeaderContent);
		        headers.add (sosmHeader);
	        }
	        // setup headers
	        if (headers.size () > 0)
	        {
	        	envelope.headerOut = headers.toArray (new Element[headers.size ()]);
	        }
	        // make call
	        try
	        {
	        	HttpsTransportSE  httpsTransport;
	        	httpsTransport = new HttpsTransportSE (mEndpoint, mPort, mFile, getRequestTimeout());
	            httpsTransport.call("", envelope, httpHeaders);
	            Object response = envelope.bodyIn;
	            if (response instanceof SoapFault)
	            	throw (SoapFault) response;
	            if (!(response instanceof SoapObject))
            		throw new ApiException (new ApiError (4, false, R.string.unexpectedServerError));
            	SoapObject responseObject = (SoapObject) response;
            	StartNewConferenceResponse rslt = new StartNewConferenceResponse ();
            	rslt.loadFromSoapObject (responseObject);
            	return rslt;
	        } 
	        catch (ApiException ae)
	        {
	        	apiRetries ++;
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae.getApiError());
	        		throw ae;
	        	}
	        }
	        catch (Exception e)
	        {
	        	ApiError ae = ApiError.inferFromException (e);
	        	apiRetries ++;
	        	if (ae.getLevel () == 1 || ae.getLevel () == 4)
	        	{
	        		if (!ae.isRetryPossible () || apiRetries >= 2)
	        		{
		        		// can do nothing, just report error
		        		notifyError (ae);
		        		throw new ApiException (ae);
		        	}	
	        		continue;
	        	}
	        	if (apiRetries >= 2)
	        	{
	        		notifyError (ae);
	        		throw new ApiException (ae);
	        	}
	        	if (ae.isRetryPossible ())
	        	{
		        	errorRetries ++;
		        	if (errorRetries >= 2)
		        	{
		        		notifyError (new ApiError (2, false, R.string.userSessionTerminated));
		        		throw new ApiException (ae);
		        	}
		        	notifyError (ae);
		        	apiRetries = 0;
	        	}
	        }
    	}
	}
	
}
