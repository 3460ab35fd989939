// Stand-in for ksoap2-android's SoapObject: an XML element as named properties in order (leaf
// values or nested SoapObjects) plus attributes.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with a namespace and a name, its child elements as properties in the order they were
 * added, and its attributes.
 */
public class SoapObject {
    protected String namespace;
    protected String name;

    /** Each entry is a PropertyInfo (from addProperty) or a SoapObject (from addSoapObject). */
    protected final List<Object> properties = new ArrayList<>();

    protected final List<AttributeInfo> attributes = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Add a property: a child element with this name whose text is {@code value.toString()}, or a
     * nested element when the value is a SoapObject.
     */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    /**
     * Add a nested element named after the SoapObject itself.
     */
    public SoapObject addSoapObject(SoapObject soapObject) {
        properties.add(soapObject);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * Fill {@code info} with the property at {@code index}. A child added by addSoapObject gives
     * name null and the SoapObject as value.
     */
    public void getPropertyInfo(int index, PropertyInfo info) {
        Object property = properties.get(index);
        if (property instanceof PropertyInfo) {
            info.name = ((PropertyInfo) property).name;
            info.value = ((PropertyInfo) property).value;
        } else {
            info.name = null;
            info.value = property;
        }
    }

    public void addAttribute(String name, Object value) {
        AttributeInfo info = new AttributeInfo();
        info.name = name;
        info.value = value;
        attributes.add(info);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public void getAttributeInfo(int index, AttributeInfo info) {
        AttributeInfo attribute = attributes.get(index);
        info.name = attribute.name;
        info.value = attribute.value;
    }

    public boolean hasAttribute(String name) {
        return findAttribute(name) != null;
    }

    /**
     * The value of the first attribute with this name, or null when there is none.
     */
    public Object getAttribute(String name) {
        AttributeInfo attribute = findAttribute(name);
        return attribute == null ? null : attribute.value;
    }

    private AttributeInfo findAttribute(String name) {
        for (AttributeInfo attribute : attributes) {
            if (name.equals(attribute.name)) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(name)).append('{');
        for (Object property : properties) {
            if (property instanceof PropertyInfo) {
                text.append(((PropertyInfo) property).name).append('=').append(((PropertyInfo) property).value);
            } else {
                text.append(property);
            }
            text.append("; ");
        }
        return text.append('}').toString();
    }
}
