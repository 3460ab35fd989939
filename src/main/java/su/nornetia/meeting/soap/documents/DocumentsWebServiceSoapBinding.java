/*
 * Sends document-service calls to a SOAP 1.1 endpoint over HTTPS. There is one public method per
 * remote operation, and each takes a request object and returns the matching response object.
 * Every method follows the same path: the request object writes its fields into a body element and
 * the envelope gets a float marshaller. A loop then attaches session and locale headers, plus an
 * optional extra header from the base class, posts the envelope, and turns a SoapObject body into
 * the response object. Failures are sorted by ApiError into a small retry budget kept in two local
 * counters, reported through notifyError when the call gives up or restarts, and rethrown as
 * ApiException.
 */
package su.nornetia.meeting.soap.documents;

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
import su.nornetia.meeting.soap.documents.dto.CanUploadDocument;
import su.nornetia.meeting.soap.documents.dto.CanUploadDocumentResponse;
import su.nornetia.meeting.soap.documents.dto.CanUploadDocumentToConference;
import su.nornetia.meeting.soap.documents.dto.CanUploadDocumentToConferenceResponse;
import su.nornetia.meeting.soap.documents.dto.CommitResource;
import su.nornetia.meeting.soap.documents.dto.CommitResourceResponse;
import su.nornetia.meeting.soap.documents.dto.Copy;
import su.nornetia.meeting.soap.documents.dto.CopyInConference;
import su.nornetia.meeting.soap.documents.dto.CopyInConferenceResponse;
import su.nornetia.meeting.soap.documents.dto.CopyResponse;
import su.nornetia.meeting.soap.documents.dto.CreateDocument;
import su.nornetia.meeting.soap.documents.dto.CreateDocumentInConference;
import su.nornetia.meeting.soap.documents.dto.CreateDocumentInConferenceResponse;
import su.nornetia.meeting.soap.documents.dto.CreateDocumentResponse;
import su.nornetia.meeting.soap.documents.dto.CreateFolder;
import su.nornetia.meeting.soap.documents.dto.CreateFolderResponse;
import su.nornetia.meeting.soap.documents.dto.CreateResource;
import su.nornetia.meeting.soap.documents.dto.CreateResourceResponse;
import su.nornetia.meeting.soap.documents.dto.Delete;
import su.nornetia.meeting.soap.documents.dto.DeleteInConference;
import su.nornetia.meeting.soap.documents.dto.DeleteInConferenceResponse;
import su.nornetia.meeting.soap.documents.dto.DeleteResource;
import su.nornetia.meeting.soap.documents.dto.DeleteResourceResponse;
import su.nornetia.meeting.soap.documents.dto.DeleteResponse;
import su.nornetia.meeting.soap.documents.dto.GetDocumentById;
import su.nornetia.meeting.soap.documents.dto.GetDocumentByIdResponse;
import su.nornetia.meeting.soap.documents.dto.GetRootDirectory;
import su.nornetia.meeting.soap.documents.dto.GetRootDirectoryResponse;
import su.nornetia.meeting.soap.documents.dto.ListDirectory;
import su.nornetia.meeting.soap.documents.dto.ListDirectoryResponse;
import su.nornetia.meeting.soap.documents.dto.Move;
import su.nornetia.meeting.soap.documents.dto.MoveResponse;
import su.nornetia.meeting.soap.documents.dto.Rename;
import su.nornetia.meeting.soap.documents.dto.RenameInConference;
import su.nornetia.meeting.soap.documents.dto.RenameInConferenceResponse;
import su.nornetia.meeting.soap.documents.dto.RenameResponse;
import su.nornetia.meeting.soap.documents.dto.SetDemonstrationDocument;
import su.nornetia.meeting.soap.documents.dto.SetDemonstrationDocumentResponse;
import su.nornetia.meeting.soap.documents.dto.SetDocumentSourceIsPublic;
import su.nornetia.meeting.soap.documents.dto.SetDocumentSourceIsPublicResponse;
import su.nornetia.meeting.soap.documents.dto.ShowDocumentPage;
import su.nornetia.meeting.soap.documents.dto.ShowDocumentPageResponse;
import su.nornetia.meeting.soap.documents.dto.UpdateCursorViewState;
import su.nornetia.meeting.soap.documents.dto.UpdateCursorViewStateResponse;

public class DocumentsWebServiceSoapBinding extends SoapBinding {

    /**
     * Registered on every envelope built below so that float and double values can be marshalled,
     * since ksoap2 does not handle those types by default; the one instance is shared by all
     * methods and all calls.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * Host, port and path (mEndpoint, mPort, mFile) together form the HTTPS address that every
     * attempt of every call posts to; only the four-argument constructor sets them.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;

    /**
     * Leaves mEndpoint and mFile null and mPort 0, and every method passes these three fields
     * straight to HttpsTransportSE, so an instance built this way sends with those values.
     */
    public DocumentsWebServiceSoapBinding(Api api) {
        super(api);
    }

    /**
     * Stores the host, port and path used to build a new HttpsTransportSE for each attempt;
     * nothing here checks them, so a bad value shows up only when a request is sent.
     */
    public DocumentsWebServiceSoapBinding(Api api, String endpoint, int port, String file) {
        super(api);
        mEndpoint = endpoint;
        mPort = port;
        mFile = file;
    }

    /**
     * Calls the remote deleteInConference operation and returns its parsed reply. The method
     * leaves only by returning a DeleteInConferenceResponse or by throwing ApiException. Every
     * other method in this class repeats the same steps and retry rules, so a change to the policy
     * here must be made in all of them to keep them alike.
     */
    public DeleteInConferenceResponse deleteInConference(DeleteInConference dic) throws ApiException, InterruptedException {
        // The namespace and operation name become the body element; the transport call below
        // passes an empty SOAPAction, so this element name is the only place the operation is
        // named.
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deleteInConference");

        // The body is written once, before the loop, and the same SoapObject is resent on every
        // retry; only the headers are rebuilt per attempt.
        dic.saveToSoapObject(soapRequest);

        // SOAP 1.1 envelope. implicitTypes suppresses xsi:type attributes on written values and
        // dotNet false keeps ksoap2's default encoding, so the server must resolve element types
        // from its own schema.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Without this mapping ksoap2 cannot serialise float or double properties, so any request
        // or response field of those types would fail to marshal.
        mFloatMarshaller.register(envelope);

        // Both counters are local, so each call starts with a fresh budget. networkErrorsCount
        // counts failures since the last reset. sessionErrorsCount counts retryable failures
        // outside levels 1 and 4 and is never reset. Together they cap a call at three HTTPS
        // attempts. A retryable failure of another level resets the network count to 0, the next
        // failure raises it to 1 and retries, and the third raises it to 2, where every branch
        // throws.
        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        // The loop has no exit condition; it ends only by returning a response or through one of
        // the throw statements in the handlers below.
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            // The session header is rebuilt on every pass rather than once, so a retry after a
            // notified session error sends whatever token the Api holds at that moment.
            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // Called outside the try, so anything it throws skips the retry counters and reaches
            // the caller unchanged; this includes the InterruptedException the method declares.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            // The locale text comes from getLocalizationToken on each pass and sits in a Locale
            // element next to Session inside the same SessionToken header.
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            // sosmHeaderContent is a base-class field; when it is null only the session header is
            // sent. Its text is added as CDATA, so characters such as < and & reach the server
            // unescaped inside the header.
            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            // headerOut is overwritten on each pass, so the array from a failed attempt is never
            // sent again; at this point the list always holds at least the session header.
            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // A fresh transport is built per attempt and getRequestTimeout is read each time,
                // so a timeout changed in the base class applies from the next attempt on.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                // The empty string is the SOAPAction, and httpHeaders from the base class go out
                // as extra HTTP headers. On return ksoap2 has parsed the reply into
                // envelope.bodyIn, which the checks below inspect.
                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // ksoap2 stores a server fault in bodyIn rather than throwing it. Rethrowing it
                // here sends it, as an IOException subclass, to the general handler, where
                // ApiError.inferFromException classifies it like any transport failure.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    // A SoapObject body is the only success path: the response object reads its
                    // fields from it and is returned straight out of the loop.
                    SoapObject so = (SoapObject) soapResponse;

                    DeleteInConferenceResponse response = new DeleteInConferenceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                // Reached by the ApiException thrown for a body that is neither a fault nor a
                // SoapObject, and by any other ApiException raised inside the try. The first such
                // failure restarts the loop without notifying; the second, with the count at 2,
                // notifies and rethrows the same exception. Example: two null bodies in a row give
                // two attempts and then an error built with R.string.unexpectedServerError.
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                // Every other exception, including the rethrown SoapFault and I/O errors from the
                // transport, is mapped to an ApiError whose level and retry flag choose the branch
                // below.
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Levels 1 and 4 get at most one silent retry, and only when the error says retry
                // is possible; a non-retryable error at these levels is notified and thrown on its
                // first occurrence. Example: a retryable level-1 failure on attempt one moves the
                // count to 1 and loops, and the same failure on attempt two moves it to 2 and
                // throws.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // For all other levels, a second failure since the last reset ends the call,
                // whatever the retry flag says.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // A retryable error of another level is counted as a session error; the first one
                // is notified, yet the call is retried with the network count cleared. A
                // non-retryable error of another level, with the count at 1, skips this block and
                // falls to the end of the loop, so it is also tried once more.
                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        // The notification and the thrown exception differ: listeners receive a
                        // new ApiError built with R.string.userSessionTerminated, while the
                        // caller's ApiException still wraps ae.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Sends the delete operation and returns a DeleteResponse read from the reply body. Its steps
     * and retry budget match deleteInConference; only the operation name, request type and
     * response type differ, and those three must stay consistent with each other.
     */
    public DeleteResponse delete(Delete d) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "delete");

        d.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Registration happens once, before the loop; the envelope is reused across attempts, so
        // retries keep the float mapping without registering it again.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // Example of the attempt count: if the first send fails with a retryable level-4
                // error, this line runs a second time; if that also fails, the call throws after
                // two transports were built.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    DeleteResponse response = new DeleteResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: a retryable first failure of another level sets the session count to 1
                // and the network count back to 0, so a later retryable level-1 failure still gets
                // its one allowed repeat.
                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Sends setDemonstrationDocument with the fields the request object writes and returns the
     * parsed SetDemonstrationDocumentResponse; any failure either restarts the loop or leaves as
     * ApiException, after notifyError on every path that throws from the handlers.
     */
    public SetDemonstrationDocumentResponse setDemonstrationDocument(SetDemonstrationDocument sdd) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setDemonstrationDocument");

        // Runs before the loop and outside any try, so if writing the request throws, no attempt
        // is made and notifyError is not called.
        sdd.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // No code here asks for a new token after a failure; a retry relies on
            // getSessionTokenOrWaitForIt returning whatever token the Api currently holds.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    SetDemonstrationDocumentResponse response = new SetDemonstrationDocumentResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // The test uses the count already incremented for this failure, so
                // networkErrorsCount < 2 holds only for the first failure since the last reset.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls getDocumentById: the request object's fields are sent, and the reply is loaded into a
     * GetDocumentByIdResponse created for this call alone.
     */
    public GetDocumentByIdResponse getDocumentById(GetDocumentById gdbi) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getDocumentById");

        gdbi.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        // sessionErrorsCount is the only counter that is never reset, and a second retryable
        // failure of another level always ends the call. It ends either at the network check, if a
        // level-1 retry came in between, or at the session check.
        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // A fault thrown from inside the try is counted like a lost connection; its detail
                // reaches the caller only through the ApiError that inferFromException builds from
                // it.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    GetDocumentByIdResponse response = new GetDocumentByIdResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: a non-retryable failure of a level other than 1 or 4 on attempt one
                // leaves both counts as they were apart from the network count of 1, sends no
                // notification and loops; any failure on attempt two then throws.
                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls canUploadDocument and returns a CanUploadDocumentResponse filled from the reply, under
     * the same two-counter retry budget as the other methods.
     */
    public CanUploadDocumentResponse canUploadDocument(CanUploadDocument cud) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "canUploadDocument");

        cud.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        // The body is attached before any header exists; assigning headerOut inside the loop
        // changes only the header part and leaves this body as it is.
        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // Port and file come from the four-argument constructor, and HttpsTransportSE
                // combines them with the host into the address it posts to on each construction.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CanUploadDocumentResponse response = new CanUploadDocumentResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // When the error is level 1 or 4 and retryable, continue skips every later check,
                // so such failures never move the session counter.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        // This ApiError is sent in place of ae, so listeners see the original
                        // error only for the first of the two session failures.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls rename, passing whatever the request object writes into the body, and returns the
     * RenameResponse read from a SoapObject reply.
     */
    public RenameResponse rename(Rename r) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "rename");

        r.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // Children created through sessionHead are placed in the header only by the explicit
            // addChild call; the creating call alone does not attach them.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // Without the fault check first, a SoapFault, which is not a SoapObject, would
                // fall to the final else and be reported as an unexpected server error instead of
                // being classified.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    RenameResponse response = new RenameResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                // This handler never looks at the error's level or retry flag; it only counts, so
                // even a non-retryable ApiException raised in the try is attempted twice.
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls copyInConference and returns a CopyInConferenceResponse; like its siblings, it may
     * send the same body up to three times before giving up.
     */
    public CopyInConferenceResponse copyInConference(CopyInConference cic) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "copyInConference");

        cic.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // The float mapping is added to this call's own envelope; no other call's envelope is
        // affected.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            // The Sosm header is appended after the session header, so when present the header
            // array has two entries in that order.
            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CopyInConferenceResponse response = new CopyInConferenceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Example across handlers: attempt one returns an unexpected body, so the count is
                // 1 and the call retries; attempt two fails with a retryable level-4 error, the
                // count becomes 2, and this branch throws because the count is no longer below 2.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        // Clearing the count here gives a second round of network tolerance after
                        // the first session-type error, which is what allows a third attempt in
                        // total.
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls showDocumentPage and returns a ShowDocumentPageResponse; the request object is written
     * once and the call then blocks in the loop until it returns or throws.
     */
    public ShowDocumentPageResponse showDocumentPage(ShowDocumentPage sdp) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "showDocumentPage");

        // Whatever the request object writes is what every attempt of this call resends.
        sdp.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // The transport is built inside the try, so any exception from constructing it is
                // classified and counted like a failed send.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    ShowDocumentPageResponse response = new ShowDocumentPageResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                // The count includes the current failure, so 2 means one failure already happened
                // since the last reset, whichever handler saw it.
                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: attempt one fails with a retryable level-1 error and continues; attempt
                // two fails with an error of another level, the count reaches 2, and this check
                // throws before the session logic runs.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls listDirectory and returns a ListDirectoryResponse built from the SoapObject reply;
     * errors are retried, notified and rethrown as in deleteInConference.
     */
    public ListDirectoryResponse listDirectory(ListDirectory ld) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "listDirectory");

        ld.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                // httpHeaders is passed as it stands when each attempt starts, so changes the base
                // class makes to it between attempts are picked up by the retry.
                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    ListDirectoryResponse response = new ListDirectoryResponse();
                    // The response object alone reads the body; this method does not check which
                    // fields the reply contains.
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // A non-retryable error at level 1 or 4 is notified and thrown on the very first
                // attempt, with no second try.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        // The error is notified even though the call goes on; a listener can see
                        // this notification and then still get a successful result from the retry.
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls move and returns a MoveResponse parsed from the reply body; the method returns nothing
     * partial, only a loaded response or an ApiException.
     */
    public MoveResponse move(Move m) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "move");

        m.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Must run before the send; the marshaller is consulted while the envelope is written and
        // while the reply is parsed.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // When this returns, its value becomes the text of the Session element for this
            // attempt only; the next attempt reads it again.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // bodyIn is checked by type alone; its element name is not compared with the
                // operation that was sent.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    MoveResponse response = new MoveResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // ae.getLevel() is called twice, so the branch depends on the level staying the
                // same for one ApiError.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        // After this reset the retry starts as if no network failure had happened,
                        // but sessionErrorsCount keeps its 1, so the next retryable failure of
                        // another level ends the call.
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls createResource and returns a CreateResourceResponse; on failure the same request is
     * resent under the shared retry budget, so the server may receive it more than once when a
     * reply was lost after the server read it.
     */
    public CreateResourceResponse createResource(CreateResource cr) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "createResource");

        cr.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Adds float and double marshalling to the envelope, because ksoap2 does not handle those
        // types by itself.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            // The content is read from the base class on every pass, so a value set or cleared
            // there between attempts changes whether the retry carries this header.
            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CreateResourceResponse response = new CreateResourceResponse();
                    // If loading throws ApiException it is caught by the handler just below and
                    // counted; any other exception goes to the general handler.
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: an unexpected body counts 1 and retries, then a transport error of
                // another level counts 2; this check throws, and the session counter stays at 0.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls updateCursorViewState and returns an UpdateCursorViewStateResponse; the envelope,
     * headers and retry budget are built the same way as in the other methods.
     */
    public UpdateCursorViewStateResponse updateCursorViewState(UpdateCursorViewState ucvs) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "updateCursorViewState");

        ucvs.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // The registration is per envelope, so each call to this method registers again on its own
        // new envelope.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // A new transport per attempt means no connection object is carried from a failed
                // attempt into the retry.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    UpdateCursorViewStateResponse response = new UpdateCursorViewStateResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    // The retry flag alone does not allow a repeat here: with the count already at
                    // 2 even a retryable level-4 error is thrown.
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        // The caller's exception wraps ae, not this session-terminated error; code
                        // that catches ApiException sees the underlying cause.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls deleteResource and returns a DeleteResourceResponse read from the reply; up to three
     * sends may be made before an ApiException ends the call.
     */
    public DeleteResourceResponse deleteResource(DeleteResource dr) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "deleteResource");

        // Any exception here happens before the counters exist and bypasses notifyError.
        dr.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // The Session text is whatever string the Api returns; no check is made here for its
            // form before it is sent.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // A fault body never returns a value: it is thrown here, and once in the handler
                // it is either retried or wrapped in ApiException.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    DeleteResourceResponse response = new DeleteResourceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Only levels other than 1 and 4 reach this point, and for them the second failure
                // since the last reset is final regardless of retryability.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls createFolder and returns a CreateFolderResponse built from the reply. A failed send
     * may be repeated with the same body, as in every method here, so a folder creation could be
     * resent after a lost reply.
     */
    public CreateFolderResponse createFolder(CreateFolder cf) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "createFolder");

        cf.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // The envelope is fully configured, with output body and float mapping, before the first
        // header is attached.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                // The header holds this content as a single CDATA child and nothing else.
                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CreateFolderResponse response = new CreateFolderResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                // Example: an unexpected body on attempt one counts 1 and loops silently; an
                // unexpected body on attempt two counts 2, and notifyError receives the same
                // ApiError that is then rethrown.
                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    // Because of the order of checks, this increment can happen only when the
                    // network count is 1, that is, on the first failure since the last reset.
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls commitResource and returns a CommitResourceResponse from the reply body; retries
     * resend the same body under the budget described in deleteInConference.
     */
    public CommitResourceResponse commitResource(CommitResource cr) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "commitResource");

        cr.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Adds the float marshaller; without it a float or double field on either side of the
        // exchange would fail to marshal.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                // The call writes the envelope, including the current headerOut, and fills bodyIn
                // from the reply; anything it throws goes to the general handler.
                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CommitResourceResponse response = new CommitResourceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Levels 1 and 4 never reach the session logic, so these failures can end a call
                // but can never produce the session-terminated notification.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        // Listeners get a notification built with false as its second argument and
                        // R.string.userSessionTerminated, while the thrown exception carries the
                        // original error.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls renameInConference and returns a RenameInConferenceResponse parsed from the reply;
     * apart from its names it matches every other method here.
     */
    public RenameInConferenceResponse renameInConference(RenameInConference ric) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "renameInConference");

        // The request object decides which child elements the body gets; this method adds nothing
        // to the body itself.
        ric.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            // getLocalizationToken is called once per attempt, so the Locale element carries the
            // value current at that attempt.
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                // A body that is neither a fault nor a SoapObject falls through to the final else,
                // whose ApiException is caught by the first handler below, not the general one.
                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    RenameInConferenceResponse response = new RenameInConferenceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: attempt one fails with a non-retryable error of another level and falls
                // through, so the count is 1; attempt two fails with any error of another level,
                // and this check throws.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls setDocumentSourceIsPublic and returns the SetDocumentSourceIsPublicResponse loaded
     * from the reply; errors pass through the same classification and retry steps as in the other
     * methods.
     */
    public SetDocumentSourceIsPublicResponse setDocumentSourceIsPublic(SetDocumentSourceIsPublic sdsip) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "setDocumentSourceIsPublic");

        sdsip.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // The same shared MarshalFloat instance is registered here as in every other method; it is
        // added to each new envelope.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            // When the field is non-null, the header is rebuilt as a new element on each attempt,
            // like the session header.
            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    SetDocumentSourceIsPublicResponse response = new SetDocumentSourceIsPublicResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                // A failure counted here also counts against later failures of any kind, because
                // all handlers share networkErrorsCount.
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        // Only here is the network count lowered; every other path raises it by
                        // one per failure.
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls canUploadDocumentToConference and returns the CanUploadDocumentToConferenceResponse
     * read from the reply; it differs from the other methods only in its operation name and types.
     */
    public CanUploadDocumentToConferenceResponse canUploadDocumentToConference(CanUploadDocumentToConference cudtc) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "canUploadDocumentToConference");

        cudtc.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // The mapping is added after the body is attached and before any send, which is when
        // ksoap2 uses it.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // Example: with the count at 0 after a session-type reset, this line may run twice
                // more; the third failure in total always ends the call.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CanUploadDocumentToConferenceResponse response = new CanUploadDocumentToConferenceResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Only the retry flag and the count decide between continue and throw here; the
                // error's other fields are not used.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        // Reached when the session count hits 2, at most once per call, since the
                        // throw below ends the method.
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls copy and returns a CopyResponse from the reply body; a failed attempt is resent with
     * the same body, so a copy request can reach the server more than once when a reply is lost.
     */
    public CopyResponse copy(Copy c) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "copy");

        c.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Adds float support to this call's envelope before any send.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                // The envelope object is reused across attempts, so bodyIn is replaced by the
                // parse of each new reply.
                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CopyResponse response = new CopyResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Example: a retryable level-4 error on attempt one continues at once, without
                // notifyError, so the first failure of this kind is never reported.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        // The notification above fires before the retry, so listeners hear of the
                        // first session-type error whether or not the retried call then succeeds.
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls createDocumentInConference and returns a CreateDocumentInConferenceResponse built from
     * the reply; its envelope, headers and retry counters work as in deleteInConference.
     */
    public CreateDocumentInConferenceResponse createDocumentInConference(CreateDocumentInConference cdic) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "createDocumentInConference");

        // The request object writes the body once here; retries reuse it unchanged by this method.
        cdic.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            // Each attempt creates new header elements, so nothing from a previous attempt's
            // header tree is reused.
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CreateDocumentInConferenceResponse response = new CreateDocumentInConferenceResponse();
                    // The response is created only after the body has been checked to be a
                    // SoapObject, so loadFromSoapObject never receives a fault or a null.
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                // Example: a retryable level-1 error counts 1 and continues, then a retryable
                // error of another level counts 2 and is thrown here, without moving the session
                // counter.
                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls getRootDirectory and returns a GetRootDirectoryResponse parsed from the reply; it
     * follows the same send and retry steps as the other methods.
     */
    public GetRootDirectoryResponse getRootDirectory(GetRootDirectory grd) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getRootDirectory");

        grd.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Adds the float mapping; this step is the same in every method of this class.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                // The array replaces the previous one whole; the transport sends exactly these
                // header elements on this attempt.
                envelope.headerOut = requestHeadsArr;
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    GetRootDirectoryResponse response = new GetRootDirectoryResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // A retryable level-1 or level-4 error returns to the top of the loop through
                // continue, which rebuilds the headers and sends again.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        // Clearing the count to 0, not to 1, means the failure just handled no
                        // longer counts toward the limit of 2.
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

    /**
     * Calls createDocument and returns a CreateDocumentResponse loaded from the reply body. As in
     * every method here, a failed send may be repeated with the same request, and the call ends
     * only by returning or by throwing ApiException.
     */
    public CreateDocumentResponse createDocument(CreateDocument cd) throws ApiException, InterruptedException {
        SoapObject soapRequest = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "createDocument");

        cd.saveToSoapObject(soapRequest);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;

        envelope.setOutputSoapObject(soapRequest);

        // Adds the float marshaller to this call's envelope so float and double fields can be
        // marshalled.
        mFloatMarshaller.register(envelope);

        int sessionErrorsCount = 0;
        int networkErrorsCount = 0;
        do {
            ArrayList<Element> requestHeads = new ArrayList<>();

            Element sessionHead = new Element();
            sessionHead.setName("SessionToken");
            sessionHead.setNamespace("http://services.nornetia.su");
            Element docSession = sessionHead.createElement(null, "Session");
            sessionHead.addChild(Element.ELEMENT, docSession);
            docSession.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            Element docLocale = sessionHead.createElement(null, "Locale");
            sessionHead.addChild(Element.ELEMENT, docLocale);
            docLocale.addChild(Element.TEXT, getApi().getLocalizationToken());
            requestHeads.add(sessionHead);

            if (sosmHeaderContent != null) {
                Element sosmLegalRequestHead = new Element();
                sosmLegalRequestHead.setName("Sosm");
                sosmLegalRequestHead.setNamespace("http://services.nornetia.su");

                sosmLegalRequestHead.addChild(Element.CDSECT, sosmHeaderContent);

                requestHeads.add(sosmLegalRequestHead);
            }

            if (requestHeads.size() > 0) {
                Element[] requestHeadsArr = new Element[requestHeads.size()];
                requestHeads.toArray(requestHeadsArr);
                envelope.headerOut = requestHeadsArr;
            }

            try {
                // A new transport object is created on each pass, using the endpoint fields and
                // the current request timeout.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());

                httpsTransport.call("", envelope, httpHeaders);

                Object soapResponse = envelope.bodyIn;

                if (soapResponse instanceof SoapFault)
                    throw (SoapFault) soapResponse;
                else if (soapResponse instanceof SoapObject) {
                    SoapObject so = (SoapObject) soapResponse;

                    CreateDocumentResponse response = new CreateDocumentResponse();
                    response.loadFromSoapObject(so);

                    return response;
                } else
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
            } catch (ApiException e) {
                ++networkErrorsCount;

                if (networkErrorsCount >= 2) {
                    notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception exc) {
                ApiError ae = ApiError.inferFromException(exc);

                ++networkErrorsCount;

                // Example: a non-retryable level-4 error on the first attempt is notified and
                // thrown here at once, so only one send is made.
                if (ae.getLevel() == 1 || ae.getLevel() == 4) {
                    if (ae.isRetryPossible() && networkErrorsCount < 2)
                        continue;
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (networkErrorsCount >= 2) {
                    notifyError(ae);
                    throw new ApiException(ae);
                }

                if (ae.isRetryPossible()) {
                    ++sessionErrorsCount;

                    if (sessionErrorsCount < 2) {
                        notifyError(ae);
                        // After this reset the loop restarts; the next pass rebuilds the headers
                        // and fetches the session token again before sending.
                        networkErrorsCount = 0;
                    } else {
                        notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                        throw new ApiException(ae);
                    }
                }
            }
        } while (true);
    }

}
