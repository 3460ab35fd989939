// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SoapObject as the request Body
// and reads the response Body back into SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An envelope whose body is a {@link SoapObject}. Requests are written as literal XML: the body
 * element in its namespace, properties as unqualified child elements in order, nested SoapObjects
 * as nested elements, attributes as given. Values carry no xsi:type.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Write values without xsi:type (the callers always set true; the stand-in never writes types). */
    public boolean implicitTypes;

    /** .NET-style encoding (the callers always set false; the stand-in has no .NET mode). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            writeElement(writer, body.getNamespace(), body.getName(), body);
        }
    }

    private void writeElement(XmlSerializer writer, String namespace, String name, Object value) throws IOException {
        final String ns = namespace == null ? "" : namespace;
        writer.startTag(ns, name);
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            AttributeInfo attribute = new AttributeInfo();
            for (int i = 0; i < object.getAttributeCount(); i++) {
                object.getAttributeInfo(i, attribute);
                writer.attribute(null, attribute.getName(), String.valueOf(attribute.getValue()));
            }
            PropertyInfo property = new PropertyInfo();
            for (int i = 0; i < object.getPropertyCount(); i++) {
                object.getPropertyInfo(i, property);
                if (property.name == null) {
                    SoapObject child = (SoapObject) property.getValue();
                    writeElement(writer, child.getNamespace(), child.getName(), child);
                } else {
                    writeElement(writer, "", property.name, property.getValue());
                }
            }
        } else if (value == null) {
            writer.attribute(XSI, "nil", "true");
        } else {
            writer.text(value.toString());
        }
        writer.endTag(ns, name);
    }

    /**
     * Reads the first Body child: a Fault becomes a SoapFault, any other element a SoapObject.
     */
    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        super.parseBody(parser);
        if (bodyIn == null && parser.getEventType() == XmlPullParser.START_TAG) {
            bodyIn = readElement(parser, true);
        }
    }

    /**
     * Read the element whose start tag the parser stands on, up to its end tag. An element with
     * child elements, or without any text, becomes a SoapObject (each child a property named after
     * it, all attributes kept under their local names, so xsi:type is "type"); an element with only
     * text becomes that text as a String.
     */
    private Object readElement(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, false));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        if (asObject || object.getPropertyCount() > 0 || text.toString().trim().isEmpty()) {
            return object;
        }
        return text.toString();
    }
}
