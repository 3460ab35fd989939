// Stand-in for ksoap2-android's AttributeInfo: the name and value of one SoapObject attribute,
// filled in by SoapObject.getAttributeInfo.
package org.ksoap2.serialization;

/**
 * Name and value of an attribute.
 */
public class AttributeInfo extends PropertyInfo {
    public AttributeInfo() {
    }
}
