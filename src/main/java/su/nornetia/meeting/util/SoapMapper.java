/*
 * Copies data between two objects of different classes by reflection: the source's public
 * saveToSoapObject writes into a fresh SoapObject, and the target's public loadFromSoapObject
 * reads it back. A missing method or an exception inside either call becomes a RuntimeException.
 */
package su.nornetia.meeting.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ksoap2.serialization.SoapObject;

/**
 * Stupid mapper: uses saveToSoapObject and loadFromSoapObject to map objects in case if they are of the different
 * classes.
 */
public class SoapMapper {
    public static void map(Object from, Object into) {
        Method save = findMethod("saveToSoapObject", from);
        Method load = findMethod("loadFromSoapObject", into);

        if (save == null || load == null) {
            throw new RuntimeException("No save/load methods");
        }

        SoapObject soapObject = new SoapObject();

        try {
            save.invoke(from, soapObject);
            load.invoke(into, soapObject);

        } catch (InvocationTargetException e) {
            throw new RuntimeException("Error during mapping", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Error during mapping", e);
        }
    }

    /**
     * Returns the first public method with this name, inherited ones included, matching by name
     * only; parameter types are not checked, and null means none was found.
     */
    private static Method findMethod(String name, Object into) {
        Method load = null;

        for (Method m : into.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                load = m;
                break;

            }
        }
        return load;
    }
}
