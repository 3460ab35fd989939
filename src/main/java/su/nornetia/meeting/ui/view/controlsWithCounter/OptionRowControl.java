/*
 * An option row that inflates view_option_row into this linear layout and keeps its icon, text and
 * counter views in fields. The text, counter and icon setters and the per-area calls write
 * straight to one of those views. Unlike the button control, every area maps to a real view, so
 * the per-area calls need no null check, and setIcon sets the image directly.
 */
package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

/**
 * Option row control with icon, text and counter areas.
 */
public class OptionRowControl extends LinearLayout implements ControlWithCounterInterface
{
    private ImageView iconControl;
    private TextView textControl;
    private TextView counterControl;

    public OptionRowControl(Context context)
    {
        this(context, null, 0);
    }

    public OptionRowControl(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OptionRowControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Only the context is used; attrs reach the LinearLayout constructor but are not read for
        // the row's own views.
        initControl(context);
    }

    private void initControl(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_option_row, this);

        // If the layout lacks one of these ids, the field stays null, and later calls for that
        // area throw a NullPointerException.
        iconControl = (ImageView) findViewById(R.id.controllableIcon);
        textControl = (TextView) findViewById(R.id.controllableText);
        counterControl = (TextView) findViewById(R.id.controllableCount);
    }

    @Override
    public void setText(String text)
    {
        textControl.setText(text);
    }

    @Override
    public void setCounterText(String text) {
        counterControl.setText(text);
    }

    @Override
    public void setIcon(int iconId)
    {
        iconControl.setImageResource(iconId);
    }

    @Override
    public void setVisibility(ControlWithCounterArea area, int visibility)
    {
        // No null check is needed here because getAreaByCode returns a field for each of the three
        // constants.
        getAreaByCode(area).setVisibility(visibility);
    }

    @Override
    public void setEnabled(ControlWithCounterArea area, boolean enabled)
    {
        getAreaByCode(area).setEnabled(enabled);
    }

    @Override
    public void setSelected(ControlWithCounterArea area, boolean selected) {
        getAreaByCode(area).setSelected(selected);
    }

    @Override
    public boolean hasCounterControl() {
        return false;
    }

    /**
     * Maps each area to its view. The default branch is reached only by an enum constant without a
     * case, and a null area throws at the switch.
     */
    private View getAreaByCode(ControlWithCounterArea area)
    {
        switch (area)
        {
            case Text:
                return textControl;
            case Icon:
                return iconControl;
            case Counter:
                return counterControl;
            default:
                throw new UnsupportedOperationException("This area is not supported: " + area);
        }
    }
}
