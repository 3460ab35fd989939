/*
 * CheckBox that remembers its change listener so that setCheckedSilent can change the checked
 * state without notifying it.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class AdvancedCheckBox extends CheckBox {
    // Standard listener that matters
    private CompoundButton.OnCheckedChangeListener listener;

    public AdvancedCheckBox(Context context) {
        super(context);
    }

    public AdvancedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Kept so that setCheckedSilent can reattach the same listener after detaching it; setting
        // null here also clears the copy.
        this.listener = listener;
    }

    /**
     * Check/uncheck this checkbox with silent behavior,
     * listener will not be notified.
     * @param checked true - checked, false - unchecked.
     */
    public void setCheckedSilent(boolean checked) {
        // Detaches, sets the state, and then reattaches the stored listener, so no callback fires
        // even when the state actually changes.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
