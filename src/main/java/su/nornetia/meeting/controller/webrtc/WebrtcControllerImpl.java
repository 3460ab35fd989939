/*
 * Creates the three controllers once, each on its own new Connection, and the getters return those
 * same instances. The Android context is registered with Connection before any Connection is
 * built.
 */
package su.nornetia.meeting.controller.webrtc;

import android.content.Context;

import org.ralveto.Connection;

public class WebrtcControllerImpl implements WebrtcController {
    private PublishConnectionController publishConnectionController;
    private SubscribeConnectionController subscribeConnectionController;
    private ContentConnectionController contentConnectionController;

    public WebrtcControllerImpl(Context context) {
        Connection.initializeAndroidContext(context);
        // The publish constructor runs resetSettings, so it reads Settings through Locator here
        // and writes the initial capture settings to its connection.
        publishConnectionController = new PublishConnectionController(new Connection(), context);
        subscribeConnectionController = new SubscribeConnectionController(context, new Connection());
        contentConnectionController = new ContentConnectionController(new Connection());
    }

    public PublishConnectionController getPublishConnection() {
        return publishConnectionController;
    }

    public SubscribeConnectionController getSubscribeConnection() {
        return subscribeConnectionController;
    }

    public ContentConnectionController getContentConnection() {
        return contentConnectionController;
    }

    public ConnectionController getLogicConnection() {
        return subscribeConnectionController;
    }
}
