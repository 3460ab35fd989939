/*
 * Sends chat-service operations as SOAP 1.1 calls over HTTPS and turns each reply into a typed
 * response object, with one public method per remote operation. Each method serializes its request
 * DTO into a SoapObject, wraps it in an envelope, then loops. On each pass it rebuilds the
 * SessionToken header, plus the optional Sosm header, from the Api and base-class state, calls the
 * configured endpoint, and either returns the parsed reply or classifies the failure. Failures are
 * counted as attempts and re-login rounds, reported through notifyError, and end in a thrown
 * ApiException. The endpoint fields and the shared float marshaller are read by every call.
 */
package su.nornetia.meeting.soap.chat;

import java.util.ArrayList;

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
import su.nornetia.meeting.soap.chat.dto.LoadChatHistory;
import su.nornetia.meeting.soap.chat.dto.LoadChatHistoryResponse;
import su.nornetia.meeting.soap.chat.dto.ModerateMessage;
import su.nornetia.meeting.soap.chat.dto.ModerateMessageResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveAllMessages;
import su.nornetia.meeting.soap.chat.dto.RemoveAllMessagesResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceMessages;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceMessagesResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceSessionMessages;
import su.nornetia.meeting.soap.chat.dto.RemoveConferenceSessionMessagesResponse;
import su.nornetia.meeting.soap.chat.dto.RemoveMessage;
import su.nornetia.meeting.soap.chat.dto.RemoveMessageResponse;
import su.nornetia.meeting.soap.chat.dto.SendChatMessage;
import su.nornetia.meeting.soap.chat.dto.SendChatMessageResponse;

/**
 * getApi, getRequestTimeout, notifyError, httpHeaders and sosmHeaderContent come from SoapBinding.
 * All seven operations depend on them, so a change there reaches every call here.
 */
public class ChatWebServiceSoapBinding extends SoapBinding {
    /**
     * Host, port and service path are handed to a new HttpsTransportSE on each attempt. Only the
     * four-argument constructor assigns them.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;
    /**
     * One MarshalFloat instance is shared by all calls. Each method registers it on its own fresh
     * envelope so floating-point values can be written and read.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * Leaves mEndpoint and mFile null and mPort 0. Nothing in this class assigns them later, so
     * every call hands those values to HttpsTransportSE.
     */
    public ChatWebServiceSoapBinding(final Api api) {
        super(api);
    }

    /**
     * Stores the connection target used by every attempt of every operation; the values are not
     * checked here.
     */
    public ChatWebServiceSoapBinding(final Api api, final String endpoint, final int port, final String file) {
        super(api);
        mEndpoint = endpoint;
        mPort = port;
        mFile = file;
    }

    /**
     * Runs removeAllMessages and returns its parsed reply. The caller is held for as many attempts
     * as the retry rules below allow, each bounded by getRequestTimeout.
     */
    public RemoveAllMessagesResponse removeAllMessages(final RemoveAllMessages request) throws ApiException, InterruptedException {
        // Creates the operation element in the service namespace; the request DTO then adds its
        // properties through saveToSoapObject.
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "removeAllMessages");
        request.saveToSoapObject(input);

        // Uses a SOAP 1.1 envelope. implicitTypes keeps xsi:type attributes off written elements,
        // and dotNet false selects ksoap2's non-.NET parameter encoding. The envelope and its body
        // are built once and reused by every attempt.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Registration happens before the first call because the envelope consults its marshals
        // while writing the request and parsing the reply.
        mFloatMarshaller.register(envelope);

        // retriesCount limits attempts within one round and is reset after a re-login round.
        // loginsCount limits those rounds and is not reset anywhere in the method.
        int retriesCount = 0;
        int loginsCount = 0;
        // The loop is left only by return or throw; the two counters bound the number of passes.
        while (true) {
            // Headers are rebuilt on every pass, so a session token, locale or Sosm content
            // changed between attempts goes out on the next one.
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            // The token lookup sits outside the try below, so any exception it raises leaves the
            // method without the retry handling.
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                // CDSECT puts the content in a CDATA section, so markup characters in it are sent
                // without escaping.
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                // Replaces, rather than extends, the headers left on the reused envelope by a
                // previous pass.
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                // Creates a new transport for each attempt, using the configured target and the
                // base-class request timeout.
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // Sends an empty SOAPAction, and the base-class httpHeaders go out as HTTP request
                // headers. The parsed reply body is left in envelope.bodyIn.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                // The fault is rethrown so the generic Exception handler maps it to an ApiError;
                // SoapFault is an IOException, not an ApiException.
                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    RemoveAllMessagesResponse loadRemoveAllMessagesResponse = new RemoveAllMessagesResponse();
                    loadRemoveAllMessagesResponse.loadFromSoapObject((SoapObject) response);
                    return loadRemoveAllMessagesResponse;
                } else {
                    // Any other body, null included, becomes an ApiException, which the handler
                    // just below catches.
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                // An ApiException bypasses inferFromException and its own retry flag. The first
                // one retries, and the second pushes the count to 2, which reports and rethrows.
                // Example: two unexpected bodies give counts 1 and then 2, then a throw.
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                // Other failures, including a rethrown SoapFault, are mapped to an ApiError whose
                // level and retry flag choose the branch below.
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                // Levels 1 and 4 get plain retries with no re-login round: at most two attempts,
                // then notify and throw.
                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    // This check comes before the re-login branch, so two failures since the last
                    // reset end the call even when the error allows a retry.
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    // A non-retryable error of another level does not throw here. The loop runs
                    // again, and a second failure hits the limit above (counts 1, then 2).
                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        // The caller receives the original error, while notifyError gets a
                        // separate session-terminated error.
                        if (loginsCount >= 2) {
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Runs moderateMessage through the same request cycle and returns a ModerateMessageResponse.
     */
    public ModerateMessageResponse moderateMessage(final ModerateMessage request) throws ApiException, InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "moderateMessage");
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        // Trace with a retryable error of another level on every pass. Pass 1 gives retries 1 and
        // logins 1, notifies, and resets retries to 0. Pass 2 gives retries 1 and logins 2, so
        // session-terminated is reported and the call throws after two requests.
        int retriesCount = 0;
        int loginsCount = 0;
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            // The token is read afresh for each pass, so a token that changed after notifyError
            // ran is used on the next attempt.
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                // headers always holds at least the SessionToken element at this point, so
                // headerOut is set on every pass.
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // Network, TLS, timeout and XML parse failures from this call all land in the
                // generic Exception handler.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    // Only a SoapObject body is parsed; loadFromSoapObject fills the new DTO from
                    // its properties.
                    ModerateMessageResponse moderateMessageResponse = new ModerateMessageResponse();
                    moderateMessageResponse.loadFromSoapObject((SoapObject) response);
                    return moderateMessageResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                // The attempt count is shared with the generic handler. A level 1 failure followed
                // by an ApiException reaches 2 and ends the call.
                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // Example: a retryable level 4 error twice. Count 1 continues and count 2
                    // notifies and throws. A non-retryable one throws on its first occurrence.
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    // loginsCount rises only for retryable errors at other levels; two such rounds
                    // in one call end it.
                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        if (loginsCount >= 2) {
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Loads chat history through loadChatHistory with the same retry cycle. The result is whatever
     * LoadChatHistoryResponse reads from the reply body.
     */
    public LoadChatHistoryResponse loadChatHistory(final LoadChatHistory request) throws ApiException, InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "loadChatHistory");
        // saveToSoapObject runs once, before the loop, so every retry resends exactly the same
        // body parameters.
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int retriesCount = 0;
        int loginsCount = 0;
        // Mixed trace: a retryable level 1 error gives retries 1 and continues. A following
        // retryable error of another level then makes retries 2, which throws at the limit check
        // before any re-login.
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            // The locale text from getLocalizationToken is re-read each pass and sits beside the
            // session value inside SessionToken.
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // The call blocks until the reply is parsed or the request timeout or an I/O error
                // ends it.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    // Throwing here moves the fault out of the try, so its ApiError mapping
                    // decides between retry and failure.
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    LoadChatHistoryResponse loadChatHistoryResponse = new LoadChatHistoryResponse();
                    loadChatHistoryResponse.loadFromSoapObject((SoapObject) response);
                    return loadChatHistoryResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    // Rethrows the same exception object, so the caller sees exactly the error
                    // that was notified.
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // continue skips notifyError, so a plain retry that later succeeds leaves
                    // listeners uninformed of the first failure.
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        if (loginsCount >= 2) {
                            // Reported instead of the round's own error; the loop ends here
                            // regardless of the count.
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Sends a chat message through sendChatMessage. A lost reply after delivery can lead to a
     * retry, so the server may receive the same body more than once.
     */
    public SendChatMessageResponse sendChatMessage(final SendChatMessage request) throws ApiException,
            InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "sendChatMessage");
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int retriesCount = 0;
        int loginsCount = 0;
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            // An empty session token is sent as-is; no check is made here.
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                // This element is appended after SessionToken, so the header order is
                // SessionToken, then Sosm.
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // No response caching: each pass performs a full HTTPS exchange.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    SendChatMessageResponse sendChatMessageResponse = new SendChatMessageResponse();
                    sendChatMessageResponse.loadFromSoapObject((SoapObject) response);
                    // A successful reply returns at once, however many failures came before.
                    return sendChatMessageResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    // The ApiError notified here is the one the exception already carries; no new
                    // one is built.
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // Both conditions must hold. A retryable error at count 2 still throws.
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        if (loginsCount >= 2) {
                            // Listeners get the session-terminated error, while the caller's
                            // exception still holds the error from this attempt.
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Removes conference messages through removeConferenceMessages with the shared request cycle
     * and returns the parsed reply.
     */
    public RemoveConferenceMessagesResponse removeConferenceMessages(final RemoveConferenceMessages request)
            throws ApiException, InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "removeConferenceMessages");
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        mFloatMarshaller.register(envelope);

        int retriesCount = 0;
        int loginsCount = 0;
        // A reset happens only when the first attempt of a round fails with a retryable error at
        // another level. So a call that keeps failing makes at most three requests: one that
        // starts a re-login round, then at most two more.
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                // Sosm is added only after SessionToken has been filled, so both carry values read
                // in the same pass.
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // Exceptions thrown here, including a SoapFault raised by the transport, are
                // handled by the catch clauses below.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    RemoveConferenceMessagesResponse removeConferenceMessagesResponse = new RemoveConferenceMessagesResponse();
                    removeConferenceMessagesResponse.loadFromSoapObject((SoapObject) response);
                    // The response object is created per call; nothing is kept on the binding.
                    return removeConferenceMessagesResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    // After a re-login reset the count starts again from 0, so an ApiException
                    // then needs two more occurrences to end the call.
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    // Retry happens without notifyError and without touching loginsCount.
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        // Reached only after an earlier round reset the count, since loginsCount
                        // starts at 0 and grows by one per round.
                        if (loginsCount >= 2) {
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Removes messages of one conference session through removeConferenceSessionMessages and
     * returns the parsed reply.
     */
    public RemoveConferenceSessionMessagesResponse removeConferenceSessionMessages(
            final RemoveConferenceSessionMessages request) throws ApiException, InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/",
                "removeConferenceSessionMessages");
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Registration runs on this call's own envelope, so concurrent calls do not share an
        // envelope.
        mFloatMarshaller.register(envelope);

        int retriesCount = 0;
        int loginsCount = 0;
        // Each pass reads sosmHeaderContent and httpHeaders from the base class, so changes made
        // elsewhere between passes take effect on the next request.
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                // The Sosm text is copied into the element on each pass rather than held from an
                // earlier one.
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // The transport is created fresh inside the try, so a failure while creating it is
                // handled like any other failed attempt.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    RemoveConferenceSessionMessagesResponse removeConferenceSessionMessagesResponse = new RemoveConferenceSessionMessagesResponse();
                    removeConferenceSessionMessagesResponse.loadFromSoapObject((SoapObject) response);
                    // Returning here leaves both counters behind; they are local to this call.
                    return removeConferenceSessionMessagesResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    // Throws after notifying, so listeners hear of the failure before the caller
                    // does.
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        // Example: a retryable level 1 error on pass 1 continues; success on pass
                        // 2 returns normally with no error reported.
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        throw new ApiException(apiError);
                    }

                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        if (loginsCount >= 2) {
                            // The session-terminated error is built with the userSessionTerminated
                            // string resource, separate from the error that triggered it.
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        retriesCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Removes one message through removeMessage and returns the parsed reply, using the same retry
     * and re-login rules.
     */
    public RemoveMessageResponse removeMessage(final RemoveMessage request) throws ApiException,
            InterruptedException {
        SoapObject input = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "removeMessage");
        request.saveToSoapObject(input);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(input);

        // Registration precedes the loop, so every attempt on this envelope shares the same
        // marshals.
        mFloatMarshaller.register(envelope);

        int retriesCount = 0;
        int loginsCount = 0;
        while (true) {
            ArrayList<Element> headers = new ArrayList<Element>();
            Element sessionHeader = new Element();
            sessionHeader.setName("SessionToken");
            sessionHeader.setNamespace("http://services.nornetia.su");

            Element sessionElement = sessionHeader.createElement(null, "Session");
            sessionHeader.addChild(Node.ELEMENT, sessionElement);
            // The session value is text inside the Session child of SessionToken.
            sessionElement.addChild(Node.TEXT, getApi().getSessionTokenOrWaitForIt());

            Element localeInfoElement = sessionHeader.createElement(null, "Locale");
            sessionHeader.addChild(Node.ELEMENT, localeInfoElement);
            localeInfoElement.addChild(Node.TEXT, getApi().getLocalizationToken());

            headers.add(sessionHeader);

            /*
             * The Sosm header is sent only when its content is set
             */
            if (super.sosmHeaderContent != null) {
                Element sosmElement = new Element();
                sosmElement.setName("Sosm");
                sosmElement.setNamespace("http://services.nornetia.su");
                sosmElement.addChild(Node.CDSECT, super.sosmHeaderContent);
                headers.add(sosmElement);
            }

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
                HttpsTransportSE httpsTransport = new HttpsTransportSE(mEndpoint, mPort, mFile,
                        getRequestTimeout());
                // Hands over the same envelope each pass, with headerOut refreshed above.
                httpsTransport.call("", envelope, super.httpHeaders);

                Object response = envelope.bodyIn;

                if (response instanceof SoapFault) {
                    throw (SoapFault) response;
                } else if (response instanceof SoapObject) {
                    RemoveMessageResponse removeMessageResponse = new RemoveMessageResponse();
                    removeMessageResponse.loadFromSoapObject((SoapObject) response);
                    // Returns whatever loadFromSoapObject fills in; fields missing from the reply
                    // are left as the DTO initializes them.
                    return removeMessageResponse;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException e) {
                retriesCount += 1;

                if (retriesCount >= 2) {
                    this.notifyError(e.getApiError());
                    // Ends the call after two counted failures in the current round.
                    throw e;
                }
            } catch (Exception e) {
                ApiError apiError = ApiError.inferFromException(e);
                retriesCount += 1;

                if (apiError.getLevel() == 1
                        || apiError.getLevel() == 4) {
                    if (apiError.isRetryPossible() && retriesCount < 2) {
                        // Any non-retryable error at levels 1 or 4 skips this and is reported and
                        // thrown at once.
                        continue;
                    }

                    this.notifyError(apiError);
                    throw new ApiException(apiError);

                } else {
                    if (retriesCount >= 2) {
                        this.notifyError(apiError);
                        // The limit is reached when the round already had one failure, even if
                        // this error would allow a re-login.
                        throw new ApiException(apiError);
                    }

                    if (apiError.isRetryPossible()) {
                        loginsCount += 1;

                        if (loginsCount >= 2) {
                            this.notifyError(new ApiError(2, false,
                                    R.string.userSessionTerminated));
                            // Throws the triggering error, not the session-terminated one given to
                            // notifyError.
                            throw new ApiException(apiError);
                        }

                        /*
                         * リトライ可能な場合、試行カウンタをリセットしてリクエストを再試行。
                         */
                        this.notifyError(apiError);
                        // After this reset the next pass rebuilds all headers and counts attempts
                        // from zero within the new round.
                        retriesCount = 0;
                    }
                }
            }
        }
    }
}
