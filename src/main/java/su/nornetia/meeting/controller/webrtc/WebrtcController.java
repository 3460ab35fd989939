/*
 * Gives access to the publish, subscribe and content connection controllers, plus a logic
 * connection.
 */
package su.nornetia.meeting.controller.webrtc;

public interface WebrtcController {

    PublishConnectionController getPublishConnection();

    SubscribeConnectionController getSubscribeConnection();

    ContentConnectionController getContentConnection();

    ConnectionController getLogicConnection();
}
