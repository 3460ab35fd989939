/*
 * Checked exception that carries either a prebuilt ApiError, a raw SOAP fault, or a plain message
 * and cause; getFault reads the fault from whichever of the first two is present.
 */
package su.nornetia.meeting.api;

import org.ksoap2.SoapFault;

public class ApiException extends Exception {
    private ApiError apiError;
    private final SoapFault fault;

    public ApiException(ApiError apiError) {
        this.apiError = apiError;
        this.fault = null;
    }

    /**
     * Leaves apiError null, so getApiError returns null and the alert builder shows the generic
     * message.
     */
    public ApiException(SoapFault fault) {
        this.fault = fault;
    }

    public ApiException(String message) {
        super(message);
        this.fault = null;
    }

    public ApiException(String message, SoapFault fault) {
        super(message);
        this.fault = fault;
    }

    public ApiException(String message, Throwable cause, SoapFault fault) {
        super(message, cause);
        this.fault = fault;
    }

    public ApiException(Throwable cause, SoapFault fault) {
        super(cause);
        this.fault = fault;
    }

    /**
     * A fault given directly takes precedence over one held inside the ApiError.
     */
    public SoapFault getFault() {
        if(fault != null)
            return fault;

        if(apiError != null)
            return apiError.getFault();

        return null;
    }

    public ApiError getApiError() { return apiError; }
}
