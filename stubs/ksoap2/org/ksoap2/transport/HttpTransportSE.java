// Stand-in for ksoap2-android's HttpTransportSE: POSTs a SOAP envelope over HTTP and reads the
// response envelope back into it.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SOAP over HTTP to {@code http://host:port/file}.
 */
public class HttpTransportSE {
    protected final String url;
    protected final int timeout;

    public HttpTransportSE(String host, int port, String file, int timeout) {
        this("http", host, port, file, timeout);
    }

    protected HttpTransportSE(String scheme, String host, int port, String file, int timeout) {
        this.url = scheme + "://" + host + ":" + port + file;
        this.timeout = timeout;
    }

    /**
     * Send the envelope as a POST with the given headers and read the response into
     * {@code envelope.bodyIn}. A response whose status is not 2xx is read only when it has an XML
     * body (a SOAP Fault, usually with status 500); otherwise an IOException is thrown.
     *
     * @param soapAction value of the SOAPAction header
     * @param envelope   the envelope to write and to read the response into
     * @param headers    HTTP headers to send (HeaderProperty); a repeated key sends its last value
     * @return the response headers as HeaderProperty
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] body = request.toByteArray();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            List<HeaderProperty> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new HeaderProperty(entry.getKey(), value));
                    }
                }
            }

            InputStream in;
            if (status >= 200 && status < 300) {
                in = connection.getInputStream();
            } else {
                String contentType = connection.getContentType();
                in = connection.getErrorStream();
                if (in == null || contentType == null || !contentType.contains("xml")) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
            }
            try {
                XmlPullParser parser = new KXmlParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                envelope.parse(parser);
            } finally {
                in.close();
            }
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }
}
