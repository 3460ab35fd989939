// Stand-in for WebRTC's org.webrtc.VideoTrack: a video track, local (from a VideoSource) or
// received, with the renderers attached to it. No frames reach the renderers here.
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
    /**
     * The source of a local track, null for a received one.
     */
    final VideoSource source;
    private final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
