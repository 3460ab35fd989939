/*
 * Controls the whiteboard button in the video controls. It sets the whiteboard icon at
 * construction, takes its label from resources once a button is attached, and forwards clicks to a
 * single listener.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;
import android.view.View;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;

public class WhiteboardButtonController extends VideoButtonController {
    private OnClickListener mListener;

    public WhiteboardButtonController() {
        setIconResId(R.drawable.selector_whiteboard_dropdown);
    }

    @Override
    public void attachButton(ControlWithCounterInterface button) {
        super.attachButton(button);

        // Treats the attached button as an Android View so that its context can load the title
        // string.
        Context context = ((View) button).getContext();
        setText(context.getResources().getString(R.string.whiteboard_Title));
    }

    @Override
    public void onClick(float associatedX) {
        // Clicks are dropped while no listener is set, and setting a new listener replaces the old
        // one.
        if (mListener != null) {
            mListener.onSwitchToWhiteboard();
        }
    }


    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onSwitchToWhiteboard();
    }
}
