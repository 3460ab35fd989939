/*
 * Process-wide registry that maps a class key to one registered instance, used as a simple service
 * locator. Every public method is static and synchronized on the class, so access to the map is
 * serialized. An instance must be registered before locate can return it; registering a key twice
 * throws until the key is unregistered.
 */
package su.nornetia.meeting.util;

import java.util.HashMap;
import java.util.Map;

public class Locator {

    private Map<Class, Object> implementations = new HashMap<>();
    private static volatile Locator instance;

    public static synchronized boolean isRegistered(Class implementationClass) {
        Locator locator = getInstance();
        return locator.implementations.containsKey(implementationClass);
    }

    public static synchronized <T> void register(Class<T> implementationClass, T implementation) {
        Locator locator = getInstance();
        if (locator.implementations.containsKey(implementationClass)) {
            // Duplicates are rejected rather than replaced, so an existing instance is never
            // silently swapped.
            throw new RuntimeException("Already registered");
        }
        locator.implementations.put(implementationClass, implementation);
    }

    public static synchronized void unregister(Class<?> implementationClass) {
        Locator locator = getInstance();
        locator.implementations.remove(implementationClass);
    }

    /**
     * Throws the unchecked LocationException for an unknown key; the cast relies on register tying
     * the value's type to its key.
     */
    public static synchronized <T> T locate(Class<T> implementationClass) throws LocationException {
        Locator locator = getInstance();
        if (!locator.implementations.containsKey(implementationClass)) {
            throw new LocationException("Implementation of " + implementationClass.getName() + " not found");
        }
        return (T) locator.implementations.get(implementationClass);
    }

    public static synchronized boolean isEmpty() {
        return getInstance().implementations.isEmpty();
    }

    /**
     * Created lazily; every caller is a synchronized static method, so only one instance is ever
     * made.
     */
    private static Locator getInstance() {
        if (instance == null) {
            instance = new Locator();
        }
        return instance;
    }

    /**
     * The constructor is private, so only Locator can throw this exception.
     */
    public static class LocationException extends RuntimeException {

        private LocationException(String detailMessage) {
            super(detailMessage);
        }
    }
}
