package su.nornetia.meeting.model.video;

/**
 * Quality of the video the user receives (the mosaic); sent to the server as
 * MosaicMediaQualityDTO. The order matters: the quality seek bar maps ordinal() to its ticks,
 * AUDIO_ONLY first.
 */
public enum VideoQuality {
    AUDIO_ONLY(0, 0, 0, 0),
    LOW(320, 240, 15, 300),
    MEDIUM(640, 480, 30, 500),
    HIGH(1280, 720, 30, 1000);

    public final int width;
    public final int height;
    public final int fps;

    /**
     * In kbps
     */
    public final int bitrate;

    VideoQuality(int width, int height, int fps, int bitrate) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
    }
}
