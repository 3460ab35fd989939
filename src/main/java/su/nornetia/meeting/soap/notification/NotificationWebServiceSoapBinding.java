/*
 * Client for the notification web service, where each public method sends one SOAP 1.1 request and
 * returns its parsed response. All three methods follow the same path. Each serializes the request
 * DTO into an RPC element and builds an envelope, then loops: it adds a SessionToken header with
 * the session and locale from the Api, calls the endpoint over HTTPS, and loads the body into a
 * new response DTO. Failures are classified through ApiError and either retried or reported
 * through notifyError and rethrown as ApiException. Host, port and WSDL path are set at
 * construction and shared by every call.
 */
package su.nornetia.meeting.soap.notification;

import java.util.ArrayList;
import java.util.List;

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
import su.nornetia.meeting.soap.notification.dto.Delete;
import su.nornetia.meeting.soap.notification.dto.DeleteResponse;
import su.nornetia.meeting.soap.notification.dto.GetCurrentUserNotifications;
import su.nornetia.meeting.soap.notification.dto.GetCurrentUserNotificationsResponse;
import su.nornetia.meeting.soap.notification.dto.GetNotificationById;
import su.nornetia.meeting.soap.notification.dto.GetNotificationByIdResponse;

public class NotificationWebServiceSoapBinding extends SoapBinding {
    /**
     * Registered on every envelope so that float and double values can be written and read.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * Leaves mHost, mPort and mWsdl at their defaults, and the calls pass those values to the
     * transport as they are.
     */
    public NotificationWebServiceSoapBinding(Api api) {
        super(api);
    }

    public NotificationWebServiceSoapBinding(Api api, String host, int port, String wsdl) {
        super(api);

        this.mHost = host;
        this.mPort = port;
        this.mWsdl = wsdl;
    }

    private String mHost;
    private int mPort;
    private String mWsdl;

    /**
     * Sends a delete request and returns a new DeleteResponse filled from the reply. The loop ends
     * only by returning or by throwing, so the result is never null.
     */
    public DeleteResponse delete(final Delete requestObject) throws ApiException, InterruptedException {
        SoapObject rpcObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "delete");
        requestObject.saveToSoapObject(rpcObject);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // implicitTypes leaves out xsi:type attributes, and setting dotNet to false keeps standard
        // SOAP encoding.
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpcObject);

        mFloatMarshaller.register(envelope);

        // errorCounter counts failed attempts toward the limit of two. resetCounter counts how
        // many times a retryable error in the last branch has restarted that count.
        int errorCounter = 0;
        int resetCounter = 0;

        do {
            // Headers are rebuilt on each attempt, so a retry carries the session token the Api
            // returns at that moment, not the earlier one.
            List<Element> headers = new ArrayList<>();

            // Session token and locale header.
			final Element elementSessionToken = new Element();
			elementSessionToken.setName("SessionToken");
			elementSessionToken.setNamespace("http://services.nornetia.su");
			{
				Element element = elementSessionToken.createElement(null, "Session");
				elementSessionToken.addChild(Element.ELEMENT, element);
				element.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			}
			{
				Element element = elementSessionToken.createElement(null, "Locale");
				elementSessionToken.addChild(Element.ELEMENT, element);
				element.addChild(Element.TEXT, getApi().getLocalizationToken());
			}
            headers.add(elementSessionToken);

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
				HttpsTransportSE transport = new HttpsTransportSE(mHost, mPort, mWsdl, getRequestTimeout());
				transport.call("", envelope, httpHeaders);

				final Object object = envelope.bodyIn;
					// A SOAP fault is thrown here so that the generic catch below turns it into an
					// ApiError like any transport failure.
					if (object instanceof SoapFault) {
						throw (SoapFault)object;
					}

					// A body that is neither a fault nor a SoapObject raises an ApiException,
					// which the first catch handles.
					if (!(object instanceof SoapObject)) {
						throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
					}

					SoapObject result = (SoapObject)object;

					DeleteResponse responseObject = new DeleteResponse();
					responseObject.loadFromSoapObject(result);

					return responseObject;
            } catch (ApiException e) {
				// An ApiException is retried once. The first one raises errorCounter to 1 and
				// loops; the second reports the error and rethrows it unchanged.
				if (++errorCounter >= 2) {
					 notifyError(e.getApiError());
					 throw e;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				// Errors at levels 1 and 4 end the call at once when not retryable. Otherwise they
				// get one more attempt and fail on the second.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (!error.isRetryPossible() || ++errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					// For other levels, every failure counts. For a retryable error that repeats,
					// attempt 1 sets errorCounter and resetCounter to 1, then clears errorCounter
					// and reports the error. Attempt 2 sets resetCounter to 2, reports a
					// terminated session and throws. A non-retryable error here is retried once
					// without a report, then thrown.
					++errorCounter;
					if (errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}

					if (error.isRetryPossible()) {
						if (++resetCounter >= 2) {
							// The report uses a session-terminated error, but the exception thrown
							// still carries the original error.
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}

						errorCounter = 0;
						notifyError(error);
					}
				}
            }
        } while (true);
    }

    /**
     * Uses the same request, header and retry flow as delete, returning the reply parsed into a
     * GetNotificationByIdResponse.
     */
    public GetNotificationByIdResponse getNotificationById(final GetNotificationById requestObject) throws ApiException, InterruptedException {
        SoapObject rpcObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getNotificationById");
        requestObject.saveToSoapObject(rpcObject);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpcObject);

        mFloatMarshaller.register(envelope);

        int errorCounter = 0;
        int resetCounter = 0;

        do {
            List<Element> headers = new ArrayList<>();

            // Session token and locale header.
			final Element elementSessionToken = new Element();
			elementSessionToken.setName("SessionToken");
			elementSessionToken.setNamespace("http://services.nornetia.su");
			{
				Element element = elementSessionToken.createElement(null, "Session");
				elementSessionToken.addChild(Element.ELEMENT, element);
				// Read again on each pass, as in delete.
				element.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			}
			{
				Element element = elementSessionToken.createElement(null, "Locale");
				elementSessionToken.addChild(Element.ELEMENT, element);
				element.addChild(Element.TEXT, getApi().getLocalizationToken());
			}
            headers.add(elementSessionToken);

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
				HttpsTransportSE transport = new HttpsTransportSE(mHost, mPort, mWsdl, getRequestTimeout());
				transport.call("", envelope, httpHeaders);

				final Object object = envelope.bodyIn;
					if (object instanceof SoapFault) {
						throw (SoapFault)object;
					}

					if (!(object instanceof SoapObject)) {
						throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
					}

					SoapObject result = (SoapObject)object;

					GetNotificationByIdResponse responseObject = new GetNotificationByIdResponse();
					responseObject.loadFromSoapObject(result);

					return responseObject;
            } catch (ApiException e) {
				if (++errorCounter >= 2) {
					 notifyError(e.getApiError());
					 throw e;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				// These retry rules and counters match delete.
				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (!error.isRetryPossible() || ++errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					++errorCounter;
					if (errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}

					if (error.isRetryPossible()) {
						if (++resetCounter >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}

						errorCounter = 0;
						notifyError(error);
					}
				}
            }
        } while (true);
    }

    /**
     * Uses the same flow as delete, returning the reply parsed into a
     * GetCurrentUserNotificationsResponse.
     */
    public GetCurrentUserNotificationsResponse getCurrentUserNotifications(final GetCurrentUserNotifications requestObject) throws ApiException, InterruptedException {
        SoapObject rpcObject = new SoapObject("http://api.soap.web.videoconference.nornetia.su/", "getCurrentUserNotifications");
        requestObject.saveToSoapObject(rpcObject);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(rpcObject);

        mFloatMarshaller.register(envelope);

        int errorCounter = 0;
        int resetCounter = 0;

        do {
            List<Element> headers = new ArrayList<>();

            // Session token and locale header.
			final Element elementSessionToken = new Element();
			elementSessionToken.setName("SessionToken");
			elementSessionToken.setNamespace("http://services.nornetia.su");
			{
				Element element = elementSessionToken.createElement(null, "Session");
				elementSessionToken.addChild(Element.ELEMENT, element);
				// The session token is fetched again on each attempt here too.
				element.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
			}
			{
				Element element = elementSessionToken.createElement(null, "Locale");
				elementSessionToken.addChild(Element.ELEMENT, element);
				element.addChild(Element.TEXT, getApi().getLocalizationToken());
			}
            headers.add(elementSessionToken);

            if (headers.size() > 0) {
                envelope.headerOut = headers.toArray(new Element[headers.size()]);
            }

            try {
				HttpsTransportSE transport = new HttpsTransportSE(mHost, mPort, mWsdl, getRequestTimeout());
				transport.call("", envelope, httpHeaders);

				final Object object = envelope.bodyIn;
					if (object instanceof SoapFault) {
						throw (SoapFault)object;
					}

					if (!(object instanceof SoapObject)) {
						throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
					}

					SoapObject result = (SoapObject)object;

					GetCurrentUserNotificationsResponse responseObject = new GetCurrentUserNotificationsResponse();
					responseObject.loadFromSoapObject(result);

					return responseObject;
            } catch (ApiException e) {
				if (++errorCounter >= 2) {
					 notifyError(e.getApiError());
					 throw e;
				}
			} catch (Exception e) {
				ApiError error = ApiError.inferFromException(e);

				if (error.getLevel() == 1 || error.getLevel() == 4) {
					if (!error.isRetryPossible() || ++errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}
				} else {
					++errorCounter;
					if (errorCounter >= 2) {
						notifyError(error);
						throw new ApiException(error);
					}

					if (error.isRetryPossible()) {
						// As in delete, two resets within one call end it.
						if (++resetCounter >= 2) {
							notifyError(new ApiError(2, false, R.string.userSessionTerminated));
							throw new ApiException(error);
						}

						errorCounter = 0;
						notifyError(error);
					}
				}
            }
        } while (true);
    }
}
