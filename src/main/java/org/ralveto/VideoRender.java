/*
 * Holds how one video stream is drawn into a SurfaceView: a drawing order, a rectangle given as
 * left, top, right and bottom floats, a bitrate value and a flag for not keeping the aspect ratio.
 */
package org.ralveto;

import android.view.SurfaceView;

public class VideoRender {
    public static class Settings{
        public Settings() {

        }
        public Settings(SurfaceView i_texture, int i_order, float i_left, float i_top, float i_right, float i_bottom, long i_sdp_as_kbps, boolean i_not_keep_ratio) {
            texture = i_texture;
            order = i_order;
            left = i_left;
            top = i_top;
            right = i_right;
            bottom = i_bottom;
            sdp_as_kbps = i_sdp_as_kbps;
            not_keep_ratio = i_not_keep_ratio;
        }
        public SurfaceView texture;
        public int order;
        public float left;
        public float top;
        public float right;
        public float bottom;

        /**
         * These two fields have package access, so code outside org.ralveto can set them only
         * through the full constructor.
         */
        long sdp_as_kbps;
        boolean not_keep_ratio;


        /**
         * Prints only the surface and the aspect flag. The order, the rectangle and the bitrate
         * are left out.
         */
        public String toString() {
            String result = new String();
            result += "texture " + texture;
            result += ", not_keep_ratio " + not_keep_ratio;
            return result;
        }
    }
}
