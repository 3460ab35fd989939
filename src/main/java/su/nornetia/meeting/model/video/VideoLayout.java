/*
 * Converts between the app's video layouts and the service's client layout modes in both
 * directions: MOSAIC to DEFAULT, SELECTOR to ONE_BIG_VIDEO, CONTINUOUS_PRESENCE to
 * ONE_BIG_VIDEO_WITH_SOME_SMALL.
 */
package su.nornetia.meeting.model.video;

import su.nornetia.meeting.soap.login.dto.ClientLayoutMode;

public enum VideoLayout {
    MOSAIC, 
    SELECTOR, 
    CONTINUOUS_PRESENCE;
    
    static {
        // Each constant's layout field points at itself, and toClientLayoutMode switches on this
        // field.
        MOSAIC.layout = MOSAIC;
        SELECTOR.layout = SELECTOR;
        CONTINUOUS_PRESENCE.layout = CONTINUOUS_PRESENCE;
    }
    
    private VideoLayout layout;
    
    /**
     * A null or unlisted mode gives null.
     */
    public static VideoLayout fromClientLayoutMode(ClientLayoutMode.Value value) {
        if (value == null)
            return null;
        
        switch (value) {
        case DEFAULT:
            return VideoLayout.MOSAIC;
        case ONE_BIG_VIDEO:
            return VideoLayout.SELECTOR;
        case ONE_BIG_VIDEO_WITH_SOME_SMALL:
            return VideoLayout.CONTINUOUS_PRESENCE;
        }
        
        return null;
    }
    
    public ClientLayoutMode.Value toClientLayoutMode() {
        switch (layout) {
        case MOSAIC:
            return ClientLayoutMode.Value.DEFAULT;
        case SELECTOR:
            return ClientLayoutMode.Value.ONE_BIG_VIDEO;
        case CONTINUOUS_PRESENCE:
            return ClientLayoutMode.Value.ONE_BIG_VIDEO_WITH_SOME_SMALL;
        }
        
        // Falls back to DEFAULT if no case matched.
        return ClientLayoutMode.Value.DEFAULT;
    }
    
}
