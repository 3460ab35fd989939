/*
 * An option row that inflates view_option_row_record into this linear layout and keeps only its
 * text view. setText writes to that view, while the counter and icon setters do nothing. Per-area
 * calls go through getAreaByCode, where Counter and Icon map to null, so only the Text area
 * reacts; for example, setVisibility(Counter, GONE) has no effect. hasCounterControl reports
 * false.
 */
package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

/**
 * Option row control that has only a text area.
 */
public class OptionRowRecordControl extends LinearLayout implements ControlWithCounterInterface
{
    private TextView textControl;

    public OptionRowRecordControl(Context context)
    {
        this(context, null, 0);
    }

    public OptionRowRecordControl(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OptionRowRecordControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The text field is set here, so setText depends on construction having completed.
        initControl(context);
    }

    private void initControl(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_option_row_record, this);

        // Only the text view is looked up; any other views in the layout are outside this class's
        // control.
        textControl = findViewById(R.id.controllableText);
    }

    @Override
    public void setText(String text)
    {
        textControl.setText(text);
    }

    @Override
    public void setCounterText(String text) {

    }

    @Override
    public void setIcon(int iconId)
    {

    }

    @Override
    public void setVisibility(ControlWithCounterArea area, int visibility)
    {
        // A null result for Counter or Icon is skipped without error rather than thrown.
        View view = getAreaByCode(area);
        if(view != null)
            view.setVisibility(visibility);
    }

    @Override
    public void setEnabled(ControlWithCounterArea area, boolean enabled)
    {
        View view = getAreaByCode(area);
        if(view != null)
            view.setEnabled(enabled);
    }

    @Override
    public void setSelected(ControlWithCounterArea area, boolean selected)
    {
        View view = getAreaByCode(area);
        if(view != null)
            view.setSelected(selected);
    }

    @Override
    public boolean hasCounterControl() {
        return false;
    }

    /**
     * Only Text resolves to a view here. The default branch is reached only by an enum constant
     * without a case, and a null area throws at the switch.
     */
    private View getAreaByCode(ControlWithCounterArea area)
    {
        switch (area)
        {
            case Text:
                return textControl;
            case Icon:
                return null;
            case Counter:
                return null;
            default:
                throw new UnsupportedOperationException("This area is not supported: " + area);
        }
    }
}
