/*
 * A plain image button that fulfils ControlWithCounterInterface without any text, counter or icon
 * areas, so it can be used wherever the interface is expected. Its text, counter, icon and
 * per-area setters leave the button unchanged, and hasCounterControl reports false.
 */
package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

public class ImageButtonWithFakeCounter extends ImageButton implements ControlWithCounterInterface
{
    public ImageButtonWithFakeCounter(Context context)
    {
        super(context);
    }

    public ImageButtonWithFakeCounter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageButtonWithFakeCounter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void setCounterText(String text) {

    }

    @Override
    public void setIcon(int iconId) {

    }

    @Override
    public void setVisibility(ControlWithCounterArea area, int visibility) {

    }

    @Override
    public void setEnabled(ControlWithCounterArea area, boolean enabled) {
        Log.d("","");
    }

    @Override
    public void setSelected(ControlWithCounterArea area, boolean selected) {

    }

    @Override
    public boolean hasCounterControl() {
        // Tells callers that this control has no counter to update.
        return false;
    }
}
