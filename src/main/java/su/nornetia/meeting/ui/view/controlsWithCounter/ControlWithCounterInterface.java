/*
 * Contract for views with text, counter and icon areas, where per-area state is addressed through
 * ControlWithCounterArea.
 */
package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.view.View;

public interface ControlWithCounterInterface
{
    void setText(String text);
    void setCounterText(String text);
    void setIcon(int iconId);

    void setVisibility(ControlWithCounterArea area, int visibility);
    void setEnabled(ControlWithCounterArea area, boolean enabled);
    void setSelected(ControlWithCounterArea area, boolean selected);

    /**
     * This matches View's own method, so any View subclass satisfies it by inheritance.
     */
    void setOnClickListener(View.OnClickListener listener);

    boolean hasCounterControl();
}
