/*
 * A linear layout filled from a layout resource chosen by the caller, whose
 * ControlWithCounterInterface setters all do nothing and whose hasCounterControl reports false.
 */
package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class LinearLayoutWithFakeCounter extends LinearLayout implements ControlWithCounterInterface
{
    /**
     * The only constructor takes a resource id rather than an AttributeSet, so this class can be
     * created only from code, not inflated from XML.
     */
    public LinearLayoutWithFakeCounter(Context context, int resId)
    {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the contents of resId as children of this
        // layout.
        inflater.inflate(resId, this);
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

    }

    @Override
    public void setSelected(ControlWithCounterArea area, boolean selected) {

    }

    @Override
    public boolean hasCounterControl() {
        return false;
    }
}
