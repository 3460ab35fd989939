// Stand-in for WebRTC's org.webrtc.MediaConstraints: mandatory and optional key/value constraints
// (e.g. OfferToReceiveVideo=true, DtlsSrtpKeyAgreement=false).
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    /**
     * No equals or hashCode here, so two pairs with the same key and value are unequal, unlike the
     * library's KeyValuePair, which compares both.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory;
    public final List<KeyValuePair> optional;

    public MediaConstraints() {
        mandatory = new LinkedList<KeyValuePair>();
        optional = new LinkedList<KeyValuePair>();
    }

    /**
     * The value of a constraint, mandatory first, or null when it is not set.
     */
    String find(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        for (KeyValuePair pair : optional) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
