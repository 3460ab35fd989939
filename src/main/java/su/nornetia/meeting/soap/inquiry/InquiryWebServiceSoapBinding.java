/*
 * Sends inquiry operations to a SOAP service over HTTPS through ksoap2 and turns each reply body
 * into the matching response object. Every public method takes the same path. The request DTO
 * writes itself into a SoapObject, which goes into a SOAP 1.1 envelope. A loop then rebuilds the
 * session and locale headers, makes the call, and either returns the parsed response or classifies
 * the failure to choose between retrying and throwing. The methods share the host, port and path
 * set at construction, one float marshaller, and the inherited HTTP headers, Sosm content and
 * notifyError. A caller sees a failure only as an ApiException, after notifyError has already
 * received an ApiError.
 */
package su.nornetia.meeting.soap.inquiry;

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
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.inquiry.dto.AddInquiry;
import su.nornetia.meeting.soap.inquiry.dto.AddInquiryResponse;
import su.nornetia.meeting.soap.inquiry.dto.BeginInquiry;
import su.nornetia.meeting.soap.inquiry.dto.BeginInquiryResponse;
import su.nornetia.meeting.soap.inquiry.dto.EditAnswer;
import su.nornetia.meeting.soap.inquiry.dto.EditAnswerResponse;
import su.nornetia.meeting.soap.inquiry.dto.EditInquiry;
import su.nornetia.meeting.soap.inquiry.dto.EditInquiryResponse;
import su.nornetia.meeting.soap.inquiry.dto.FindInquiryList;
import su.nornetia.meeting.soap.inquiry.dto.FindInquiryListForConferenceRecord;
import su.nornetia.meeting.soap.inquiry.dto.FindInquiryListForConferenceRecordResponse;
import su.nornetia.meeting.soap.inquiry.dto.FindInquiryListResponse;
import su.nornetia.meeting.soap.inquiry.dto.RemoveInquiry;
import su.nornetia.meeting.soap.inquiry.dto.RemoveInquiryResponse;
import su.nornetia.meeting.soap.inquiry.dto.StopInquiry;
import su.nornetia.meeting.soap.inquiry.dto.StopInquiryResponse;
import su.nornetia.meeting.soap.inquiry.dto.SubmitAnswer;
import su.nornetia.meeting.soap.inquiry.dto.SubmitAnswerResponse;

/**
 * Besides the Api accessor, getApi, getRequestTimeout, httpHeaders, sosmHeaderContent and
 * notifyError come from SoapBinding. Each call builds its own envelope, counters and transport, so
 * the only per-instance state here is the connection target and the marshaller.
 */
public class InquiryWebServiceSoapBinding extends SoapBinding
{
  /**
   * Host name handed to HttpsTransportSE on every attempt; it stays null when the one-argument
   * constructor is used.
   */
  private String mEndpoint;
  /**
   * Path part of the service URL, passed to the transport together with host and port.
   */
  private String mFile;
  /**
   * Port for the HTTPS connection; it is 0 unless set through the four-argument constructor.
   */
  private int mPort;
  /**
   * A single MarshalFloat shared by all operations. It is registered on each new envelope so that
   * float, double and BigDecimal values in requests and responses are mapped to SOAP numbers.
   */
  private Marshal mFloatMarshaller = new MarshalFloat();

  /**
   * Sets only the Api. Endpoint, port and file keep their defaults, so every transport built by
   * this instance receives null, 0 and null as they stand.
   */
  public InquiryWebServiceSoapBinding(Api api)
  {
    super(api);
  }

  /**
   * Stores the connection target for every operation; the transport joins host, port and file into
   * the HTTPS URL used on each attempt.
   */
  public InquiryWebServiceSoapBinding(Api api, String endpoint, int port, String file)
  {
    super(api);
    mEndpoint = endpoint;
    mPort = port;
    mFile = file;
  }

  /**
   * Sends a submitAnswer request and returns the SubmitAnswerResponse read from the reply. It
   * retries only as far as the error counters below allow, and throws ApiException once they run
   * out.
   */
  public SubmitAnswerResponse submitAnswer(SubmitAnswer request) throws ApiException, InterruptedException
  {
    // The operation name becomes the body element, and the DTO adds its own fields as properties.
    // This happens once, before the loop, so every retry resends exactly the same body.
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "submitAnswer");
    request.saveToSoapObject(requestSoap);
    // SOAP 1.1 envelope. implicitTypes stops ksoap2 from writing xsi:type attributes on the
    // parameters, and dotNet false keeps the non-.NET encoding of the body element.
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    // Registered before the call, so the float marshaller applies both when the request is
    // serialized and when the response is parsed.
    mFloatMarshaller.register(envelope);
    // errorCount counts failures since the last session reset. sessionReset counts retryable
    // errors whose level is neither 1 nor 4. Together they decide when the loop gives up.
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      // The SessionToken header holds two children, Session and Locale, each with one text node.
      // The token is fetched from the Api on every attempt, and that call may block until a token
      // exists. The call sits outside the try, so an InterruptedException raised here goes
      // straight to the caller without being counted.
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      // The Sosm header is added only when the inherited content is set. It is sent as a CDATA
      // section, so markup inside it goes out without escaping.
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        // headerOut is replaced rather than extended, so the reused envelope never collects
        // duplicate headers across attempts.
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        // A fresh transport per attempt, built from the stored host, port and file and the current
        // request timeout. The empty SOAP action and the inherited httpHeaders go along with the
        // call.
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        // After the call, ksoap2 leaves the parsed body in bodyIn: a SoapFault when the server
        // returned a fault, otherwise normally a SoapObject.
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          // SoapFault extends IOException, not ApiException. A server fault therefore skips the
          // first catch and is classified by ApiError.inferFromException in the general one.
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          // Any other body type becomes a level-4 error marked not retryable. It is thrown as an
          // ApiException, so it reaches the first catch, which still allows one more attempt.
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        // loadFromSoapObject copies the reply's properties into the new response before it is
        // returned.
        SubmitAnswerResponse response = new SubmitAnswerResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        // An ApiException gets one retry whatever its level. The first occurrence loops again; the
        // second, at errorCount 2, is reported and rethrown as the same object.
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        // The raw exception is turned into an ApiError whose level and retry flag pick the branch
        // below.
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        // Levels 1 and 4 never touch sessionReset. A non-retryable error stops at once with
        // errorCount 1. A retryable one is tried once more and stops when errorCount reaches 2.
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          // For any other level, two failures end the loop whatever the retry flag says. A
          // non-retryable error at errorCount 1 still loops once, without being reported.
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            // Example: the first attempt fails with a retryable level-2 error. errorCount becomes
            // 1 and sessionReset 1, the error is reported, and errorCount returns to 0. A reset
            // can happen only on the first failure, since any later failure without one already
            // hits errorCount 2. So the method never makes more than three attempts.
            sessionReset++;
            if (sessionReset >= 2)
            {
              // The listener receives a non-retryable level-2 session-terminated error, while the
              // exception thrown carries the inferred error.
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // The error is reported even though the loop continues. Zeroing errorCount gives the
              // following attempts a fresh budget of two failures.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Removes an inquiry through the same envelope and retry loop as submitAnswer and returns a
   * RemoveInquiryResponse. Because the body is built once, a retried removal resends identical
   * content.
   */
  public RemoveInquiryResponse removeInquiry(RemoveInquiry request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "removeInquiry");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    // Registration is per envelope, so each operation registers the shared marshaller on its own
    // newly built envelope.
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      // The Session text is read again on each pass, so a retry sends whatever token the Api holds
      // at that moment.
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        // If ht.call itself throws, bodyIn is never read. Control goes to the catch blocks with
        // errorCount carried over from earlier attempts.
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        RemoveInquiryResponse response = new RemoveInquiryResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        // Example: a retryable level-1 error on the first attempt loops with errorCount 1. The
        // same error again raises it to 2, and the method reports and throws.
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // Reaching this point means this was the first failure and sessionReset has just
              // become 1. The next failure with the same classification therefore ends the call.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Changes an answer using the submitAnswer flow and returns the EditAnswerResponse parsed from
   * the reply body.
   */
  public EditAnswerResponse editAnswer(EditAnswer request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "editAnswer");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      // The Locale element carries the Api's localization token, refreshed on every attempt just
      // like the session token.
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          // Casting and rethrowing the fault hands it to the general handler rather than the
          // ApiException one, so its level decides the retry.
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        EditAnswerResponse response = new EditAnswerResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          // At level 1 or 4, a non-retryable error ends the call on its first occurrence, with
          // errorCount still at 1.
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          // Only a retryable error outside levels 1 and 4 counts toward sessionReset; a
          // non-retryable one just waits for errorCount to reach 2.
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Fetches the inquiry list with the same request building and retry rules as submitAnswer,
   * returning a FindInquiryListResponse filled from the reply body.
   */
  public FindInquiryListResponse findInquiryList(FindInquiryList request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findInquiryList");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        // The timeout is read on each attempt, so a changed request timeout takes effect from the
        // next retry.
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        FindInquiryListResponse response = new FindInquiryListResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        // A second ApiException in a row reports its own ApiError and then rethrows the same
        // exception object.
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          // Example: a non-retryable level-3 error first gives errorCount 1 and loops without
          // reporting. Any failure after that reaches errorCount 2 and is reported and thrown.
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // This is the one place the loop reports an error and still goes on to try again.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Stops an inquiry through the shared flow and returns a StopInquiryResponse parsed from the
   * reply.
   */
  public StopInquiryResponse stopInquiry(StopInquiry request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "stopInquiry");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      // The SessionToken element always goes first in the header list; Sosm, when present, follows
      // it.
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          // A body that is neither a fault nor a SoapObject is handled like any other
          // ApiException, so it is retried once before being reported.
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        StopInquiryResponse response = new StopInquiryResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            // Once this counter reaches 2, the call ends regardless of errorCount.
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // Listeners can see this error even for a call whose next attempt then succeeds.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Creates an inquiry with the submitAnswer flow and parses an AddInquiryResponse. If a failed
   * attempt had already been processed by the server, a retry sends the same creation body again.
   */
  public AddInquiryResponse addInquiry(AddInquiry request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "addInquiry");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      // Without Sosm content the header array holds one element, SessionToken; with it, it holds
      // two, in that order.
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        // The cast cannot fail here, because the branch above has already thrown for every other
        // body type.
        SoapObject rs = (SoapObject) result;
        AddInquiryResponse response = new AddInquiryResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        // Exceptions raised while loading the response, if they are not ApiException, also end up
        // here and are classified like transport errors.
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // After this reset a later ApiException or level 1 or 4 error again gets one retry
              // before errorCount reaches 2.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Starts an inquiry through the same request building and retry loop, returning a
   * BeginInquiryResponse.
   */
  public BeginInquiryResponse beginInquiry(BeginInquiry request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "beginInquiry");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      // Each attempt builds its own header elements, so nothing from an earlier attempt's
      // SessionToken carries over.
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        // The same envelope object is reused for every attempt, and each call overwrites bodyIn
        // with its new result.
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        BeginInquiryResponse response = new BeginInquiryResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        // The ApiError inferred here is also what a later throw in this block carries, apart from
        // the separately reported session error.
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              // A second retryable error outside levels 1 and 4 ends the call here. The listener
              // sees the session-terminated error, not the one inferred from the exception.
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Edits an inquiry with the same flow as submitAnswer and returns the EditInquiryResponse read
   * from the reply.
   */
  public EditInquiryResponse editInquiry(EditInquiry request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "editInquiry");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        // The Sosm value is read from the inherited field on each attempt, so content set or
        // cleared between retries changes what the next attempt sends.
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        // The SOAP action is empty, so the server has only the body element name to identify the
        // operation.
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        SoapObject rs = (SoapObject) result;
        EditInquiryResponse response = new EditInquiryResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        // Example: a retryable level-4 error followed by a non-retryable level-4 error ends on the
        // second attempt, because the retry flag alone stops it.
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              // With errorCount back at 0, an ApiException on the next attempt is again allowed
              // one retry.
              notifyError(apiError);
              errorCount = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Looks up inquiries for a conference record with the same retry and header handling as
   * submitAnswer, returning a FindInquiryListForConferenceRecordResponse.
   */
  public FindInquiryListForConferenceRecordResponse findInquiryListForConferenceRecord(FindInquiryListForConferenceRecord request) throws ApiException, InterruptedException
  {
    SoapObject requestSoap = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "findInquiryListForConferenceRecord");
    request.saveToSoapObject(requestSoap);
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.implicitTypes = true;
    envelope.dotNet = false;
    envelope.setOutputSoapObject(requestSoap);
    mFloatMarshaller.register(envelope);
    int errorCount = 0;
    int sessionReset = 0;
    while (true)
    {
      // Headers are rebuilt on every attempt
      ArrayList<Element> soapHeaders = new ArrayList<Element>();
      Element e;
      Element s;
      Element l;
      e = new Element();
      e.setName("SessionToken");
      e.setNamespace("http://services.nornetia.su");
      s = e.createElement(null, "Session");
      e.addChild(Element.ELEMENT, s);
      // Session text comes from getSessionTokenOrWaitForIt on every pass, so this call may pause
      // here before each attempt.
      s.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
      l = e.createElement(null, "Locale");
      e.addChild(Element.ELEMENT, l);
      l.addChild(Element.TEXT, getApi().getLocalizationToken());
      soapHeaders.add(e);
      if (sosmHeaderContent != null)
      {
        e = new Element();
        e.setName("Sosm");
        e.setNamespace("http://services.nornetia.su");
        e.addChild(Element.CDSECT, sosmHeaderContent);
        soapHeaders.add(e);
      }
      if (soapHeaders.size() > 0)
      {
        envelope.headerOut = new Element[soapHeaders.size()];
        soapHeaders.toArray(envelope.headerOut);
      }
      try
      {
        HttpsTransportSE ht = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
        // The transport uses the inherited httpHeaders as given, on every retry as on the first
        // attempt.
        ht.call("", envelope, httpHeaders);
        Object result = envelope.bodyIn;
        if (result instanceof SoapFault)
        {
          throw (SoapFault) result;
        }
        else if (!(result instanceof SoapObject))
        {
          ApiError apiError = new ApiError(4, false, R.string.unexpectedServerError);
          throw new ApiException(apiError);
        }
        // Only a SoapObject body reaches this point; faults and other types have already been
        // thrown.
        SoapObject rs = (SoapObject) result;
        FindInquiryListForConferenceRecordResponse response = new FindInquiryListForConferenceRecordResponse();
        response.loadFromSoapObject(rs);
        return response;
      }
      catch (ApiException exxx)
      {
        errorCount++;
        if (errorCount >= 2)
        {
          notifyError(exxx.getApiError());
          throw exxx;
        }
      }
      catch (Exception ex)
      {
        ApiError apiError = ApiError.inferFromException(ex);
        errorCount++;
        if (apiError.getLevel() == 1 ||
            apiError.getLevel() == 4)
        {
          // A retryable error at level 1 or 4 is allowed exactly one further attempt before the
          // second failure is thrown.
          if (!apiError.isRetryPossible() || errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
        }
        else
        {
          if (errorCount >= 2)
          {
            notifyError(apiError);
            throw new ApiException(apiError);
          }
          if (apiError.isRetryPossible())
          {
            sessionReset++;
            if (sessionReset >= 2)
            {
              // The exception thrown here carries the inferred error, while the listener receives
              // this session-terminated error instead.
              ApiError e1 = new ApiError(2, false, R.string.userSessionTerminated);
              notifyError(e1);
              throw new ApiException(apiError);
            }
            else
            {
              notifyError(apiError);
              // Resetting here happens at most once per call, because sessionReset never goes back
              // down.
              errorCount = 0;
            }
          }
        }
      }
    }
  }
}
