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

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.SoapBinding;
import su.nornetia.meeting.soap.conference.dto.GetCurrentConferenceAttendeePermissions;
import su.nornetia.meeting.soap.conference.dto.GetCurrentConferenceAttendeePermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetCustomParticipantPermissions;
import su.nornetia.meeting.soap.conference.dto.GetCustomParticipantPermissionsResponse;
import su.nornetia.meeting.soap.conference.dto.GetMosaic2;
import su.nornetia.meeting.soap.conference.dto.GetMosaic2Response;
import su.nornetia.meeting.soap.conference.dto.GetMosaicWithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaicWithoutDataResponse;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSession;
import su.nornetia.meeting.soap.conference.dto.StartCurrentConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceNow;
import su.nornetia.meeting.soap.conference.dto.StartNewConferenceNowResponse;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOn;
import su.nornetia.meeting.soap.conference.dto.TurnVideoOnResponse;

/**
 * Conference web service
 */
public class ConferenceWebServiceSoapBinding extends SoapBinding {

    /**
     * Marshaller needed to correctly handle float point variables.
     */
    private Marshal mFloatMarshaller = new MarshalFloat();

    /**
     * Host, port and path handed to every HttpsTransportSE created in the calls below.
     */
    private String mEndpoint;
    private int mPort;
    private String mFile;


    /**
     * Sends one getMosaicWithoutData request and returns the parsed reply, retrying inside the
     * loop below. Two counters bound the loop. oneToEightExceptionsCount counts failures since its
     * last reset and ends the call once it reaches 2. nineExceptionsCount counts how often the
     * branch for levels other than 1 and 4 reset it. The longest run is three transport calls:
     * first a retryable error of another level (counter reset to 0, nineExceptionsCount 1), then
     * an ApiException (counter 1), then any failure (counter 2, thrown).
     */
    public GetMosaicWithoutDataResponse getMosaicWithoutData(GetMosaicWithoutData parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "getMosaicWithoutData");
        parameters.saveToSoapObject(operation);
        // The envelope is built once, outside the loop, and resent with only its headers changing.
        // implicitTypes leaves xsi:type attributes out, and dotNet false keeps the plain SOAP 1.1
        // encoding.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        // Marshallers are registered per envelope, so this must run for every new envelope before
        // it is sent.
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            // Headers are rebuilt on every pass, so the session token and locale are read again
            // for each attempt.
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            // The Sosm header goes out only while sosmHeaderContent is non-null. It is written as
            // a CDATA section, so its content is not XML-escaped.
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                // The envelope is shared by all attempts. headerOut is overwritten on each pass
                // rather than appended to, so retries never send duplicate headers.
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                // A new transport is built per attempt from the current getRequestTimeout() value,
                // so a changed timeout applies from the next attempt on.
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                // A fault reply found in bodyIn is rethrown so it goes through
                // ApiError.inferFromException in the generic handler, the same as transport
                // exceptions.
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Any other body, null included, is treated as an unexpected server error with
                // level 4 and no retry flag. Because the first matching catch wins, it lands in
                // the ApiException handler below, not the generic one.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetMosaicWithoutDataResponse result = new GetMosaicWithoutDataResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                // An ApiException is retried once whatever its retry flag says, including the
                // unexpected-body one thrown above. Leaving this catch loops again without
                // notifying anyone. The second counted failure notifies the listener and rethrows
                // the same exception unchanged.
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                // Levels 1 and 4 retry silently, and only once. The counter is already 1 on the
                // first failure, so a second failure of these levels is reported and thrown. The
                // same happens to one that follows an earlier ApiException.
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    // For other levels, a failure without the retry flag is neither reported nor
                    // thrown while the counter is below 2. Control leaves the catch and the
                    // request is sent again, so such an error surfaces only on the next counted
                    // failure.
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            // Resetting the counter hands the limit for these errors to
                            // nineExceptionsCount. A following failure of any kind counts from 1
                            // again.
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // The second such retryable error ends the call. The listener receives
                            // a separate level 2, non-retryable userSessionTerminated error, while
                            // the caller gets the original error wrapped in an ApiException.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                // Unlike the level 1 and 4 path, this retry is reported to the
                                // listener before the next attempt.
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a getMosaic2 request with the same headers, envelope settings and retry rules as
     * getMosaicWithoutData. At most three transport calls are made before an ApiException reaches
     * the caller.
     */
    public GetMosaic2Response getMosaic2(GetMosaic2 parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "getMosaic2");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into GetMosaic2Response. Anything else becomes
                // a level 4 ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetMosaic2Response result = new GetMosaic2Response();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // A second retryable error of a level other than 1 or 4 tells the
                            // listener the session ended, but throws the original error.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a startCurrentConferenceSession request with the same headers, envelope settings and
     * retry rules as getMosaicWithoutData. A failure may send the request up to three times in
     * total.
     */
    public StartCurrentConferenceSessionResponse startCurrentConferenceSession(StartCurrentConferenceSession parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "startCurrentConferenceSession");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into StartCurrentConferenceSessionResponse.
                // Anything else becomes a level 4 ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    StartCurrentConferenceSessionResponse result = new StartCurrentConferenceSessionResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a startNewConferenceNow request with the same headers, envelope settings and retry
     * rules as getMosaicWithoutData. A failure may send the request up to three times in total.
     */
    public StartNewConferenceNowResponse startNewConferenceNow(StartNewConferenceNow parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "startNewConferenceNow");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into StartNewConferenceNowResponse. Anything
                // else becomes a level 4 ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    StartNewConferenceNowResponse result = new StartNewConferenceNowResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a getCustomParticipantPermissions request with the same headers, envelope settings and
     * retry rules as getMosaicWithoutData. At most three transport calls are made before an
     * ApiException reaches the caller.
     */
    public GetCustomParticipantPermissionsResponse getCustomParticipantPermissions(GetCustomParticipantPermissions parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "getCustomParticipantPermissions");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into GetCustomParticipantPermissionsResponse.
                // Anything else becomes a level 4 ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetCustomParticipantPermissionsResponse result = new GetCustomParticipantPermissionsResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a turnVideoOn request with the same headers, envelope settings and retry rules as
     * getMosaicWithoutData. A failure may send the request up to three times in total.
     */
    public TurnVideoOnResponse turnVideoOn(TurnVideoOn parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "turnVideoOn");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into TurnVideoOnResponse. Anything else becomes
                // a level 4 ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    TurnVideoOnResponse result = new TurnVideoOnResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends a getCurrentConferenceAttendeePermissions request with the same headers, envelope
     * settings and retry rules as getMosaicWithoutData. At most three transport calls are made
     * before an ApiException reaches the caller.
     */
    public GetCurrentConferenceAttendeePermissionsResponse getCurrentConferenceAttendeePermissions(GetCurrentConferenceAttendeePermissions parameters) throws ApiException, InterruptedException {
        String targetNamespace = "http://api.soap.web.videoconference.nornetia.su/";

        SoapObject operation = new SoapObject(targetNamespace, "getCurrentConferenceAttendeePermissions");
        parameters.saveToSoapObject(operation);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(operation);
        mFloatMarshaller.register(envelope);

        int oneToEightExceptionsCount = 0;
        int nineExceptionsCount = 0;
        while (true) {
            List<Element> headerList = new ArrayList<Element>();
            Element h = new Element();
            h.setName("SessionToken");
            h.setNamespace("http://services.nornetia.su");
            Element sess = h.createElement(null, "Session");
            h.addChild(Element.ELEMENT, sess);
            Element body = h.createElement(null, "Locale");
            h.addChild(Element.ELEMENT, body);
            sess.addChild(Element.TEXT, getApi().getSessionTokenOrWaitForIt());
            body.addChild(Element.TEXT, getApi().getLocalizationToken());
            headerList.add(h);
            if(sosmHeaderContent != null){
                Element sosm = new Element();
                sosm.setName("Sosm");
                sosm.setNamespace("http://services.nornetia.su");
                sosm.addChild(Element.CDSECT, sosmHeaderContent);
                headerList.add(sosm);
            }
            if (headerList.size() > 0) {
                envelope.headerOut = headerList.toArray(new Element[headerList.size()]);
            }


            SoapObject response;

            try {
                HttpsTransportSE transportSE = new HttpsTransportSE(mEndpoint, mPort, mFile, getRequestTimeout());
                transportSE.call("", envelope, httpHeaders);
                final Object soapObject = envelope.bodyIn;
                if (soapObject instanceof SoapFault) {
                    throw (SoapFault) soapObject;
                }

                // Only a SoapObject body is parsed into
                // GetCurrentConferenceAttendeePermissionsResponse. Anything else becomes a level 4
                // ApiException, which is retried once.
                if (soapObject != null && soapObject instanceof SoapObject) {
                    response = (SoapObject) soapObject;
                    GetCurrentConferenceAttendeePermissionsResponse result = new GetCurrentConferenceAttendeePermissionsResponse();
                    result.loadFromSoapObject(response);
                    return result;
                } else {
                    throw new ApiException(new ApiError(4, false, R.string.unexpectedServerError));
                }
            } catch (ApiException ae) {
                ++oneToEightExceptionsCount;
                if (oneToEightExceptionsCount >= 2) {
                    notifyError(ae.getApiError());
                    throw ae;
                }
            } catch (Exception e) {
                ApiError error = ApiError.inferFromException(e);
                ++oneToEightExceptionsCount;
                if (error.getLevel() == 1 || error.getLevel() == 4) {
                    if (error.isRetryPossible() && oneToEightExceptionsCount < 2) {
                        continue;
                    } else {
                        notifyError(error);
                        throw new ApiException(error);
                    }
                } else {
                    if (oneToEightExceptionsCount >= 2) {
                        notifyError(error);
                        throw new ApiException(error);
                    } else {
                        if (error.isRetryPossible()) {
                            oneToEightExceptionsCount = 0;
                            ++nineExceptionsCount;
                            // A second retryable error of a level other than 1 or 4 tells the
                            // listener the session ended, but throws the original error.
                            if (nineExceptionsCount >= 2) {
                                notifyError(new ApiError(2, false, R.string.userSessionTerminated));
                                throw new ApiException(error);
                            } else {
                                notifyError(error);
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }
}
