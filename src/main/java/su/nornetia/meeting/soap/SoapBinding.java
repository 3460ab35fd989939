package su.nornetia.meeting.soap;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.controller.connection.ConnectionController;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Holds the HTTP headers sent with SOAP requests and routes request errors to the Api, or to the
 * log when no Api is set.
 */
public class SoapBinding {
    private static final String COOKIE = "Cookie";
    private static final String USER_AGENT = "User-Agent";

    protected List<HeaderProperty> httpHeaders = new ArrayList<>();
    protected String sosmHeaderContent;
    private int errorSuppressionMask;

    private Api api;

    public SoapBinding() {
        // Locale.US keeps the %d build number in ASCII digits whatever the device locale.
        final String agent = String.format(Locale.US, "Mozilla/5.0 (Android; Android OS %s; %s) IvcsMeeting/%s (%d)", Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, "1.9", 191);
        HeaderProperty property = new HeaderProperty(USER_AGENT, agent);
        httpHeaders.add(property);
        // Without an Api, setCookieHeader adds nothing and errors are only logged.
        api = null;
    }

    public SoapBinding(Api api) {
        final String agent = String.format(Locale.US, "Mozilla/5.0 (Android; Android OS %s; %s) IvcsMeeting/%s (%d)", Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL, "1.9", 191);
        HeaderProperty property = new HeaderProperty(USER_AGENT, agent);
        httpHeaders.add(property);
        this.api = api;
    }

    /**
     * Assign the error suppression mask for SOAP requests performed via this binding.
     *
     * @param mask The error suppression mask to use.
     * @see ApiError#getLevel()
     */
    public void suppressErrors(int mask) {
        errorSuppressionMask = mask;
    }

    /**
     * Set SOSM header XML content.
     *
     * @param value XML snippet to use in the SOAP request header.
     */
    public void setSosmHeaderContent(String value) {
        sosmHeaderContent = value;
    }

    /**
     * Fill Cookie header
     */
    public void setCookieHeader() {
        // The session token is read when this is called, so call it once the session exists. Each
        // call appends a further Cookie header.
        if (api != null) {
            String token = "su.nornetia.session=" + api.getSessionToken();
            HeaderProperty property = new HeaderProperty(COOKIE, token);
            httpHeaders.add(property);
        }
    }

    /**
     * Notify an error according to the configured error suppression mask. The method does
     * nothing if the error level is suppressed.
     *
     * @param error the error
     */
    protected final void notifyError(ApiError error) {
        // An error is reported only when its level has no bit set in the mask. For example, mask 0
        // reports every error.
        if ((this.errorSuppressionMask & error.getLevel()) == 0) {
            if (api != null) {
                api.notifyError(error);
            } else {
                Debug.log(SoapBinding.class, "ApiError [" + String.valueOf(error) + "] was ignored");
            }
        } else {
            Debug.log(SoapBinding.class, "ApiError [" + String.valueOf(error) + "] suppressed");
        }
    }

    /**
     * Timeout in milliseconds: 10 s on a FAST network, 15 s otherwise.
     */
    protected final int getRequestTimeout() {
        switch (Locator.locate(ConnectionController.class).getCurrentNetwork()) {
            case FAST:
                return 10000;

            default:
                return 15000;
        }
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
