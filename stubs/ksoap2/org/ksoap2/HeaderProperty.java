// Stand-in for ksoap2-android's HeaderProperty: one HTTP request header (key and value) that
// HttpTransportSE.call sends with the SOAP request.
package org.ksoap2;

/**
 * An HTTP header sent with a SOAP request, e.g. {@code User-Agent} or {@code Cookie}.
 */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
