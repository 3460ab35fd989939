// Stand-in for ksoap2-android's MarshalFloat: lets float and double values go through an envelope.
package org.ksoap2.serialization;

/**
 * Float and double values. The stand-in envelope writes every value by its {@code toString()} and
 * reads every leaf element as its text, so floats need nothing registered.
 */
public class MarshalFloat implements Marshal {
    @Override
    public void register(SoapSerializationEnvelope envelope) {
    }
}
