/*
 * Calls the operations of a SOAP login web service over HTTPS, with one public method per
 * operation that takes a request DTO and returns its response DTO. Each method writes the request
 * into a SoapObject in the service namespace and wraps it in a SOAP 1.1 envelope. On every attempt
 * it adds a Sosm header when the inherited sosmHeaderContent is set, and sends it with the
 * inherited HTTP headers and timeout. The reply body is checked for a fault or a wrong type, then
 * loaded into a new response object. Each method makes at most two transport calls: it retries
 * once after an ApiException or after an inferred error of level 1 or 4 marked retryable, and
 * throws every other failure at once as ApiException.
 */
package su.nornetia.meeting.soap.login;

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
import su.nornetia.meeting.soap.login.dto.DestroyAuthToken;
import su.nornetia.meeting.soap.login.dto.DestroyAuthTokenResponse;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionInfo;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionInfoResponse;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionJoinInfoResponse;
import su.nornetia.meeting.soap.login.dto.GetCurrentUserSessionInfo;
import su.nornetia.meeting.soap.login.dto.GetCurrentUserSessionInfoResponse;
import su.nornetia.meeting.soap.login.dto.GetDomainInfo;
import su.nornetia.meeting.soap.login.dto.GetDomainInfoResponse;
import su.nornetia.meeting.soap.login.dto.GetUserSessionInfo;
import su.nornetia.meeting.soap.login.dto.GetUserSessionInfoResponse;
import su.nornetia.meeting.soap.login.dto.Login;
import su.nornetia.meeting.soap.login.dto.LoginAsGuest;
import su.nornetia.meeting.soap.login.dto.LoginAsGuestResponse;
import su.nornetia.meeting.soap.login.dto.LoginResponse;
import su.nornetia.meeting.soap.login.dto.LoginWithToken;
import su.nornetia.meeting.soap.login.dto.LoginWithTokenResponse;
import su.nornetia.meeting.soap.login.dto.RegisterUser;
import su.nornetia.meeting.soap.login.dto.RegisterUserResponse;
import su.nornetia.meeting.soap.login.dto.RegisterUserWithDetails;
import su.nornetia.meeting.soap.login.dto.RegisterUserWithDetailsResponse;

/**
 * Its own state is the connection target and one marshaller. The Sosm header content, HTTP headers
 * and timeout come from SoapBinding and are read inside each retry loop, so a change made there
 * between attempts shows up in the next attempt.
 */
public class LoginWebServiceSoapBinding extends SoapBinding {
	
	/**
	 * Host given as the first argument to every HttpsTransportSE built here; with mPort and mFile
	 * it fixes where each operation is posted.
	 */
	private String mEndpoint;
	/**
	 * Port passed unchanged to the HTTPS transport; nothing here checks its range.
	 */
	private int mPort;
	/**
	 * Path of the service on the host, passed as the transport's file argument.
	 */
	private String mFile;
	
	/**
	 * Only stores the target; each operation builds a fresh transport from these three values on
	 * every attempt.
	 */
	public LoginWebServiceSoapBinding(String endpoint, int port, String file){
		this.mEndpoint = endpoint;
		this.mPort = port;
		this.mFile = file;
	}
	
	/**
	 * One MarshalFloat shared by all operations and registered on each new envelope, so
	 * floating-point and decimal values in requests and replies can be written and read.
	 */
	private Marshal mFloatMarshaller = new MarshalFloat();
	
	/**
	 * Sends destroyAuthToken and returns the parsed reply. Every other operation repeats this
	 * exact sequence and differs only in the operation name and the response class it fills.
	 */
	public DestroyAuthTokenResponse destroyAuthToken(DestroyAuthToken request) throws ApiException{
    	
		// The element's namespace and name select the remote operation; the request DTO supplies
		// its children.
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"destroyAuthToken");
        
		// The body is filled once, before the retry loop, so a second attempt resends the same
		// request content.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Values are written without xsi:type attributes and not in the .NET layout; these
        // settings are made once and kept across the retry.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        // Must run before the call so the envelope uses this marshaller when it writes the request
        // and reads the reply.
        mFloatMarshaller.register(envelope);
        
        // Counts failed attempts; each catch block increments it before deciding. Example: the
        // first failure sets it to 1, which is below 2, so the loop runs again; a second failure
        // sets it to 2 and the error is thrown. So there are never more than two calls.
        int attempt = 0;
        while (true) {
            // The header list is rebuilt on each pass, so it reflects sosmHeaderContent as it is
            // at that moment rather than when the method was entered.
            List<Element> headerList = new ArrayList<Element>();
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                // The content is added as a CDATA section, so characters like < or & in it are
                // sent as text and not parsed as XML markup.
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            // headerOut is assigned only when a header exists. If sosmHeaderContent is null, the
            // envelope keeps whatever headerOut it already had.
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            // A new transport per attempt, using the timeout that getRequestTimeout returns at
            // that moment.
            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // Writes the envelope, sends it with the inherited HTTP headers, and leaves the
                // parsed reply in envelope.bodyIn.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                // A SOAP fault arrives as the body object. Rethrowing it sends it to the generic
                // handler below, where ApiError.inferFromException maps it like any transport
                // error.
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                // Any body that is not a SoapObject gets a level-4, non-retryable error. Because
                // it is thrown inside the try, the ApiException handler below still counts it and
                // makes one more call before it propagates.
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                DestroyAuthTokenResponse result = new DestroyAuthTokenResponse();
                // The response fills itself from the body's children; a new instance is made on
                // each successful attempt.
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                // The inferred level and retry flag alone decide what happens next.
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // Only levels 1 and 4 can retry. Example: a retryable level-1 error on the first
                // call sets attempt to 1 and loops; the same error again sets it to 2 and throws.
                // A level-4 error marked not retryable is thrown after the first call, and any
                // other level is thrown at once.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends the login operation and returns a LoginResponse only after a SoapObject reply has been
	 * loaded into it. Otherwise it throws ApiException after one or two calls, following the rules
	 * traced in destroyAuthToken.
	 */
	public LoginResponse login(Login request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"login");
        
		// The Login DTO decides which children the login element carries; the filled body is
		// reused unchanged if the call is repeated.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        // Registered before the loop, so both attempts share the same marshalling setup.
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // The field is read inside the loop. If another part of the program sets
            // sosmHeaderContent after a failed first call, the second call carries the header.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            // Built inside the loop but outside the try, so it is not covered by the handlers
            // below.
            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                // Faults take the inferFromException path rather than the ApiException one, so
                // whether they retry depends on the inferred level and flag.
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                LoginResponse result = new LoginResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Example: a reply whose body is not a SoapObject raises ApiException, which sets
                // attempt to 1, and the login is sent once more; a second such reply raises it
                // again and it is rethrown.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // A retryable error of any level other than 1 or 4 is still thrown after the first
                // call.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends loginWithToken and returns a LoginWithTokenResponse loaded from the reply body, with
	 * the same header, timeout and two-call limit as the other operations.
	 */
	public LoginWithTokenResponse loginWithToken(LoginWithToken request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"loginWithToken");
        
		// The token and any other fields go into the body through the DTO's own saveToSoapObject.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        // The envelope is created once per method call, and its output body is set here before any
        // attempt.
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // With sosmHeaderContent null on every pass, no SOAP header is added and the request
            // goes out with an empty header section.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // The same envelope object is sent on both attempts; the call replaces bodyIn with
                // the newest reply.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                // Reached only when the body is a SoapObject, so this cast cannot fail.
                SoapObject body = (SoapObject) envBody;
                LoginWithTokenResponse result = new LoginWithTokenResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Two ApiExceptions in a row mean two sends of loginWithToken; the second one is
                // rethrown.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                // Transport, parsing and fault errors all land here and are turned into an
                // ApiError before any decision.
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends registerUser and returns a RegisterUserResponse. Because a failure can trigger a
	 * second send of the same body, the service may receive the registration twice.
	 */
	public RegisterUserResponse registerUser(RegisterUser request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"registerUser");
        
		// Fields are written once, so both sends carry identical registration data.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Same serialization settings as every other operation here, so the DTOs must write values
        // that make sense without type attributes.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                // Every operation uses the same header namespace, independent of the operation
                // namespace set above.
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // httpHeaders is passed unchanged, so the same HTTP headers go out on both
                // attempts.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                // A null body also fails this instanceof test and ends up as the level-4
                // unexpectedServerError.
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                RegisterUserResponse result = new RegisterUserResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Unlike the generic branch, this one has no level test; any ApiException counts
                // toward the limit of two.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // A non-retryable error at level 1 or 4 is thrown after the first attempt,
                    // before the counter is checked.
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends getDomainInfo and returns a GetDomainInfoResponse filled from the reply, or throws
	 * ApiException under the shared two-call rule.
	 */
	public GetDomainInfoResponse getDomainInfo(GetDomainInfo request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"getDomainInfo");
        
		// The GetDomainInfo DTO controls the request content; this method adds no fields of its
		// own.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // The header is built from scratch on each pass, so a retry does not add a second Sosm
            // element.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            // The timeout is applied per call. With two attempts, the total wait before an error
            // can reach about twice this value plus the time between calls.
            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                // The fault object itself is thrown, so inferFromException receives the SoapFault
                // as it came from the reply.
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                GetDomainInfoResponse result = new GetDomainInfoResponse();
                // Child elements of the reply are read by the response class; this method does not
                // inspect them.
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                // The counter is incremented after the error is inferred but before the level is
                // tested, so the limit check below sees this attempt counted.
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends getConferenceSessionJoinInfo and returns a GetConferenceSessionJoinInfoResponse filled
	 * from the reply body, with the same retry and error rules as the other operations.
	 */
	public GetConferenceSessionJoinInfoResponse getConferenceSessionJoinInfo(GetConferenceSessionJoinInfo request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"getConferenceSessionJoinInfo");
        
		// The join request's fields become the children of the operation element.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // Headers follow the same rule as every other operation: one Sosm element, or none
            // when the content is null.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // The call blocks until a reply arrives or the transport gives up; the outcome
                // decides between returning and retrying.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                // The level-4 error chosen here is marked not retryable, yet it is still retried
                // once through the ApiException handler.
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                GetConferenceSessionJoinInfoResponse result = new GetConferenceSessionJoinInfoResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Example: if the first call gets a SoapObject body but loading it throws
                // ApiException, attempt becomes 1 and the request is sent again.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // Errors outside levels 1 and 4 stop the loop after the first call.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends getUserSessionInfo and returns a GetUserSessionInfoResponse, throwing ApiException
	 * after at most two calls.
	 */
	public GetUserSessionInfoResponse getUserSessionInfo(GetUserSessionInfo request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"getUserSessionInfo");
        
		// The request DTO decides what identifies the session; this method only forwards what it
		// writes.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // Between attempts the header reflects sosmHeaderContent's current value, not its
            // value when the method started.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            // New transport on each pass; the first attempt's transport is not reused for the
            // retry.
            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                // A SoapFault never reaches this check, because the fault test above has already
                // thrown it.
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                GetUserSessionInfoResponse result = new GetUserSessionInfoResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // The counter lives only inside this call, so each new call of the method starts
                // again with two attempts.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // When the inferred error cannot be retried, it is wrapped and thrown right
                    // away, whatever the count.
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends getConferenceSessionInfo and returns a GetConferenceSessionInfoResponse built from the
	 * reply, or an ApiException after one or two calls.
	 */
	public GetConferenceSessionInfoResponse getConferenceSessionInfo(GetConferenceSessionInfo request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"getConferenceSessionInfo");
        
		// The body is written into the operation element before the envelope references it; both
		// attempts send this same object.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // The Sosm header is optional; without it the request carries only the body and the
            // HTTP headers.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // Both the SOAP header and the HTTP headers travel with this call.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                // A fresh response object is created only on this successful path, so a failed
                // first attempt leaves nothing half-filled behind.
                GetConferenceSessionInfoResponse result = new GetConferenceSessionInfoResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // The limit is two failures in total, not two per kind. One ApiException followed
                // by one retryable inferred error also ends the loop.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // Example: a first failure of level 4 marked retryable gives attempt 1 and another
                // pass; a second failure of level 1 marked retryable gives attempt 2 and is
                // thrown.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends getCurrentUserSessionInfo and returns a GetCurrentUserSessionInfoResponse under the
	 * same header, timeout and retry rules as the rest of this class.
	 */
	public GetCurrentUserSessionInfoResponse getCurrentUserSessionInfo(GetCurrentUserSessionInfo request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"getCurrentUserSessionInfo");
        
		// The DTO writes whatever fields this operation takes; the method itself adds nothing.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // Only the header content comes from shared state; the header's name and namespace are
            // fixed here.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // The reply is read from envelope.bodyIn right after the call, so no other use of
                // this envelope may happen in between.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                // The body is known to be a SoapObject here; parsing its fields is left to the
                // response class.
                GetCurrentUserSessionInfoResponse result = new GetCurrentUserSessionInfoResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Example: after two ApiExceptions the one from the second attempt is rethrown,
                // and the first is dropped.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // Only these two levels can ever repeat the call; this matches every other
                // operation in the class.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends loginAsGuest and returns a LoginAsGuestResponse filled from the reply, or throws
	 * ApiException once the retry rules are exhausted.
	 */
	public LoginAsGuestResponse loginAsGuest(LoginAsGuest request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"loginAsGuest");
        
		// Guest login fields are taken from the request DTO and written once before the loop.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // A guest login sends the Sosm header too whenever the inherited content is set, just
            // as the other operations do.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // As in the other operations, the empty first argument is passed unchanged as the
                // SOAP action on every call.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                LoginAsGuestResponse result = new LoginAsGuestResponse();
                // Loading fills the response in place from the body's children.
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // Any ApiException from the try block is counted here, including the one thrown
                // above for a wrong body type.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // The retry flag is consulted only for levels 1 and 4; for other levels it
                    // makes no difference.
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
	/**
	 * Sends registerUserWithDetails and returns a RegisterUserWithDetailsResponse. As with
	 * registerUser, a retry can deliver the same registration request twice.
	 */
	public RegisterUserWithDetailsResponse registerUserWithDetails(RegisterUserWithDetails request) throws ApiException{
    	
		SoapObject envelopeBody = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
				"registerUserWithDetails");
        
		// All detail fields are written here once; the retry sends exactly the same body.
		request.saveToSoapObject(envelopeBody);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(envelopeBody);
        mFloatMarshaller.register(envelope);
        
        int attempt = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            // The same optional Sosm header is built here as in every other operation in this
            // class.
            if (sosmHeaderContent != null) {
                Element sosmHeader = new Element();
                sosmHeader.setName("Sosm");
                sosmHeader.setNamespace("http://services.nornetia.su");
                sosmHeader.addChild(Node.CDSECT, sosmHeaderContent);
                headerList.add(sosmHeader);
            }
            if (headerList.size() > 0) {
                Element[] headerOut = new Element[headerList.size()];
                headerList.toArray(headerOut);
                envelope.headerOut = headerOut;
            }

            HttpsTransportSE aht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

            // make the call
            try {
                // A failure inside this call skips the rest of the try block and goes straight to
                // one of the two handlers.
                aht.call("", envelope, httpHeaders);
                Object envBody = envelope.bodyIn;
                if (envBody instanceof SoapFault) {
                    throw (SoapFault) envBody;
                }
                // Together with the fault check, this means only a SoapObject body reaches the
                // loader.
                if (!(envBody instanceof SoapObject)) {
                    throw new ApiException(new ApiError(
                            4, false,
                            R.string.unexpectedServerError));
                }
                SoapObject body = (SoapObject) envBody;
                RegisterUserWithDetailsResponse result = new RegisterUserWithDetailsResponse();
                result.loadFromSoapObject(body);
                
                return result;
            } catch (ApiException apiEx) {
                // A second ApiException ends the method by rethrowing it; the first only sends the
                // request again.
                attempt++;
                if (attempt >= 2) {
                    throw apiEx;
                }
            } catch (Exception ex) {
                ApiError apiError = ApiError.inferFromException(ex);
                attempt++;
                // Example: a first failure inferred at level 2 is thrown at once, with attempt at
                // 1 and no second send.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (!apiError.isRetryPossible()) {
                        throw new ApiException(apiError);
                    } else if (attempt >= 2) {
                        throw new ApiException(apiError);
                    }
                } else {
                    throw new ApiException(apiError);
                }
            }
        }
    }	
	
}
