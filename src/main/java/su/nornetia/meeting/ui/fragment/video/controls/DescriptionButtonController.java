/*
 * Shows or hides the description view: a click calls onToggleDescription on the receiver set
 * through setInterface, and does nothing until one is set.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;
import android.content.res.Resources;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;

/**
 * Shows/hides description view
 */
public class DescriptionButtonController extends SessionButtonController {

    private Interface anInterface;

    public DescriptionButtonController(Context context) {
        setText(context.getString(R.string.information));
        setIconResId(R.drawable.selector_info_fs);
    }

    /**
     * May be set to null, which makes later clicks do nothing.
     */
    public void setInterface(Interface anInterface) {
        this.anInterface = anInterface;
    }

    @Override
    public void onClick(float animationProgress) {
        if (anInterface != null) {
            anInterface.onToggleDescription();
        }
    }

    public interface Interface {
        void onToggleDescription();

        Resources getResources();
    }

}
