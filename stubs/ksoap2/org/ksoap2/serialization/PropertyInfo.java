// Stand-in for ksoap2-android's PropertyInfo: the name and value of one SoapObject property, filled
// in by SoapObject.getPropertyInfo.
package org.ksoap2.serialization;

/**
 * Name and value of a property. For a child added with {@link SoapObject#addSoapObject} the name
 * is null and the value is that SoapObject.
 */
public class PropertyInfo {
    public String name;

    Object value;

    public PropertyInfo() {
    }

    public String getName() {
        return name;
    }

    /**
     * A {@link SoapObject} for a nested element, otherwise the value whose {@code toString()} is
     * the text (a String for values read from a response).
     */
    public Object getValue() {
        return value;
    }
}
