/*
 * Base for SOAP data objects that carry a map of string attributes. loadFromSoapObject copies
 * every attribute of a ksoap2 SoapObject into the map, passing the name through Strings.indemnify
 * and turning a null value into an empty string. saveToSoapObject writes the map back as
 * attributes, and the map is created on the first put. getAttribute never returns null: a missing
 * name yields a shared placeholder with an empty name and value. createSoapObject chooses which
 * class to instantiate for a nested element from its type attribute.
 */
package su.nornetia.meeting.soap;

import java.io.Serializable;
import java.util.HashMap;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.util.Strings;

/**
 * Базовый класс для более сложных объектов в SOAP-протоколе, включая вложенные структуры.
 */
public class ComplexSoapObject implements Serializable {
    /** Используется в {@link #getAttribute(String)} в качестве псевдоатрибута по умолчанию. */
    private static final Attribute DEGENERATE_ATTRIBUTE = new Attribute("", "");

    /**
     * Хранит атрибуты объекта по их именам.
     */
    private HashMap<String, Attribute> attributes;

    /**
     * Вернуть требуемый атрибут данного объекта, либо вернуть псевдоатрибут с {@code value} "" в
     * том случае, если требуемого атрибута нет.
     *
     * @param attributeName имя требуемого атрибута
     * @return найденный атрибут или псевдоатрибут
     */
    public Attribute getAttribute(String attributeName) {
        if (attributes != null && attributes.containsKey(attributeName)) {
            return attributes.get(attributeName);
        }

        // The placeholder is immutable, so one instance serves every caller, and getValue() can be
        // read without a null check.
        return DEGENERATE_ATTRIBUTE;
    }

    public void loadFromSoapObject(SoapObject res) {
        int attributeCount = res.getAttributeCount();
        if (attributeCount > 0) {
            // One AttributeInfo is refilled for each index; putAttribute copies its name and value
            // out before the next iteration overwrites them.
            AttributeInfo attribInfo = new AttributeInfo();
            for (int i = 0; i < attributeCount; i++) {
                res.getAttributeInfo(i, attribInfo);
                putAttribute(attribInfo);
            }
        }
    }

    /**
     * Установить атрибут данного объекта.
     *
     * @param name  имя атрибута
     * @param value значение атрибута
     */
    public void putAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new HashMap<>();
        }

        // A later put with the same name replaces the earlier attribute.
        attributes.put(name, new ComplexSoapObject.Attribute(name, value));
    }

    private void putAttribute(AttributeInfo attribInfo) {
        putAttribute(
                Strings.indemnify(attribInfo.getName()),
                attribInfo.getValue() == null ? "" : attribInfo.getValue().toString()
        );
    }

    public void saveToSoapObject(SoapObject res) {
        if (attributes != null) {
            // HashMap iteration order is unspecified, so attributes are written in no fixed order.
            for (ComplexSoapObject.Attribute attr : attributes.values()) {
                res.addAttribute(attr.getName(), attr.getValue());
            }
        }
    }

    /**
     * Chooses the concrete class for a nested element: its type attribute, without any namespace
     * prefix, becomes a class name in cls's package, and that class is used if it is a subtype of
     * cls, otherwise cls itself; returns null if the chosen class cannot be instantiated.
     */
    protected <T> T createSoapObject(Class<T> cls, SoapObject v) {
        if (v.hasAttribute("type")) {
            String wsdlType = v.getAttribute("type") + "";
            final int colonIndex = wsdlType.indexOf(":");
            // colonIndex > 0 strips a prefix such as tns:user_info to user_info, while a type
            // starting with a colon is kept as is.
            if (colonIndex > 0) {
                wsdlType = wsdlType.substring(colonIndex + 1);
            }

            // For example, with cls in package p, type user_info becomes p.UserInfo.
            final String className = cls.getPackage().getName() + "." + createClassNameFromWsdlType(wsdlType);
            try {
                final Class<?> derivedClass = Class.forName(className);
                // A class of that name that is not a subtype of cls is ignored in favour of cls.
                if (cls.isAssignableFrom(derivedClass)) {
                    // Мы можем с такой дочерней сущностью работать на месте параметра.
                    return (T) instantiate(derivedClass);
                }

                // Иначе возвращаем родительский класс:
                return instantiate(cls);
            } catch (ClassNotFoundException e) {
                return instantiate(cls);
            }
        } else {
            return instantiate(cls);
        }
    }

    /**
     * Uppercases the first letter of each underscore-separated part and joins them, so user_info
     * becomes UserInfo.
     */
    private String createClassNameFromWsdlType(String wsdlType) {
        StringBuilder className = new StringBuilder();
        String[] parts = wsdlType.split("_");
        for (String p: parts) {
            className
                    .append(p.substring(0, 1).toUpperCase())
                    .append(p.substring(1));
        }
        return className.toString();
    }

    /**
     * Requires an accessible no-argument constructor; an InstantiationException or
     * IllegalAccessException yields null.
     */
    private <T> T instantiate(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Immutable name and value pair; the protected constructor limits creation to this package and
     * to subclasses, such as through putAttribute.
     */
    public static class Attribute implements Serializable {

        private final String name;
        private final String value;

        protected Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
