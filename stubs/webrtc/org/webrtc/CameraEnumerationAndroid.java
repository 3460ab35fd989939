// Stand-in for WebRTC's org.webrtc.CameraEnumerationAndroid: the capture format type, and the
// formats the stand-in cameras offer.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class CameraEnumerationAndroid {
    /**
     * A size with a frame rate range; the rates are frames per second times 1000.
     */
    public static class CaptureFormat {
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }

    /**
     * What every stand-in camera offers: 1280x720, 640x480 and 320x240, at 15 to 30 fps.
     */
    static List<CaptureFormat> standardFormats() {
        List<CaptureFormat> formats = new ArrayList<CaptureFormat>();
        formats.add(new CaptureFormat(1280, 720, 15000, 30000));
        formats.add(new CaptureFormat(640, 480, 15000, 30000));
        formats.add(new CaptureFormat(320, 240, 15000, 30000));
        return formats;
    }
}
