// Stand-in for org.appspot.apprtc.PercentFrameLayout from the AppRTC demo (never published): a
// FrameLayout whose children take a box given in percent of its size. The app sets no box, so its
// children take the default one, the whole layout, as FrameLayout lays out a child that matches
// its parent.
package org.appspot.apprtc;

import android.content.Context;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {
    public PercentFrameLayout(Context context) {
        super(context);
    }
}
