// Stand-in for ksoap2-android's SoapEnvelope: the SOAP 1.1 envelope with the header elements going
// out, the body going out and the body that came back. It writes and reads the Envelope, Header and
// Body elements; SoapSerializationEnvelope writes and reads what is inside the Body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope.
 */
public class SoapEnvelope {
    /** SOAP 1.1, the only version the callers use. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Namespace of the SOAP 1.1 encoding. */
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    /** Namespace of XML Schema instance attributes (xsi:type, xsi:nil). */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Namespace of XML Schema types. */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The body read from the response: a SoapObject, a SoapFault, or null for an empty Body. */
    public Object bodyIn;

    /** The object written into the request Body. */
    public Object bodyOut;

    /** The elements written into the request Header, each as it is (kxml2 kdom). */
    public Element[] headerOut;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Write the whole envelope: Header with {@link #headerOut}, then Body with {@link #bodyOut}.
     */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                header.write(writer);
            }
        }
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /**
     * Write the content of the Body. This base class has no serialization of its own.
     */
    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /**
     * Read a response envelope (the parser must process namespaces). The Header is skipped; the
     * Body is read by {@link #parseBody(XmlPullParser)}.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parseBody(parser);
    }

    /**
     * Read the content of the Body; the parser stands on the Body start tag. A Fault becomes a
     * {@link SoapFault} in {@link #bodyIn}; anything else is left to the subclass.
     */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG
                && ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        }
    }

    /**
     * Skip the element whose start tag the parser stands on, up to and including its end tag.
     */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }
}
