// Stand-in for ksoap2-android's HttpsTransportSE: HttpTransportSE over HTTPS. The connection is a
// plain HttpsURLConnection, so the app's default hostname verifier and SSL socket factory apply.
package org.ksoap2.transport;

/**
 * SOAP over HTTPS to {@code https://host:port/file}.
 */
public class HttpsTransportSE extends HttpTransportSE {
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https", host, port, file, timeout);
    }
}
