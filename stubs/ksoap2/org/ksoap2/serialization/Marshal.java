// Stand-in for ksoap2-android's Marshal: something that registers itself on an envelope to write
// and read values of certain types.
package org.ksoap2.serialization;

/**
 * A (de)serializer for some value types.
 */
public interface Marshal {
    void register(SoapSerializationEnvelope envelope);
}
