package su.nornetia.meeting.controller.connection;

/**
 * Tells what kind of network the device is on now; SoapBinding picks its request timeout by it.
 */
public interface ConnectionController {

    enum Network {
        /**
         * No active network
         */
        NONE,

        /**
         * Mobile network slower than 3.5G
         */
        SLOW,

        /**
         * Wi-Fi, Ethernet or a 3.5G/4G mobile network
         */
        FAST
    }

    /**
     * Cheap and thread-safe: it is called from worker threads on every SOAP request.
     */
    Network getCurrentNetwork();

}
