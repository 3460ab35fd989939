// Stand-in for ksoap2-android's SoapFault: a SOAP 1.1 Fault read from a response Body, thrown by
// the bindings as an IOException. detail is a kdom Node whose first child is the <detail> element.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP Fault: faultcode, faultstring and the detail element.
 */
public class SoapFault extends IOException {
    /** Text of the faultcode element, e.g. "S:Server". */
    public String faultcode;

    /** Text of the faultstring element. */
    public String faultstring;

    /** A node whose child 0 is the detail element, with the exception element(s) inside it. */
    public Node detail;

    public SoapFault() {
    }

    /**
     * Read the Fault element whose start tag the parser stands on, up to and including its end
     * tag. Children other than faultcode, faultstring and detail are skipped.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        while (parser.getEventType() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                // Whitespace or comments left by the kdom parse of detail.
                parser.next();
                continue;
            }
            final String name = parser.getName();
            if ("detail".equals(name)) {
                detail = new Node();
                Element element = detail.createElement(parser.getNamespace(), name);
                detail.addChild(Node.ELEMENT, element);
                // Reads up to and including </detail> and moves to the next token.
                element.parse(parser);
                continue;
            }
            if ("faultcode".equals(name)) {
                faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                faultstring = parser.nextText();
            } else {
                SoapEnvelope.skipElement(parser);
            }
            parser.next();
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' detail: " + detail;
    }
}
