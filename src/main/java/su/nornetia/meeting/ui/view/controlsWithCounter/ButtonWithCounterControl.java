package su.nornetia.meeting.ui.view.controlsWithCounter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.view.BadgeView;
import su.nornetia.meeting.util.AndroidUtils;

/**
 * Button control with an icon, a text badge and a counter badge.
 */
public class ButtonWithCounterControl extends FrameLayout implements ControlWithCounterInterface
{
    private ImageView iconControl;
    private BadgeView textControl;
    private BadgeView counterControl;
    private int badgeSize;
    private int badgeMarginLeft;
    private int badgeMarginTop;

    public ButtonWithCounterControl(Context context)
    {
        this(context, null, 0);
    }

    public ButtonWithCounterControl(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ButtonWithCounterControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Runs after super() so the inflated children exist before the fields are looked up.
        initControl(context, attrs);
    }

    private void initControl(Context context, AttributeSet attrs)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this FrameLayout, so findViewById below finds the layout's children here.
        inflater.inflate(R.layout.view_button_with_counter, this);

        iconControl = (ImageView) findViewById(R.id.icon);
        textControl = findViewById(R.id.controllableText);
        counterControl = findViewById(R.id.controllableCount);
        // Badge size and margins are read once; updateControlsLocation builds new layout params
        // from these cached values.
        badgeSize = AndroidUtils.dpToPx(getContext(), AndroidUtils.getDimensionExactly(getContext(), R.dimen.videoScreenButtonBadgeSize));
        badgeMarginLeft = AndroidUtils.dpToPx(getContext(), AndroidUtils.getDimensionExactly(getContext(), R.dimen.videoScreenButtonMarginLeft));
        badgeMarginTop = AndroidUtils.dpToPx(getContext(), AndroidUtils.getDimensionExactly(getContext(), R.dimen.videoScreenButtonMarginTop));
        // Must follow inflation, because attributes are written into iconControl and textControl.
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs)
    {
        // Controls created from code have no attribute set, so icon and text color stay as the
        // layout defines them.
        if (attrs == null)
        {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithCounterControl);
        // Indices 0 and 1 are positions in R.styleable.ButtonWithCounterControl; a missing icon
        // attribute yields 0.
        int drawable = a.getResourceId(0, 0);
        iconControl.setImageResource(drawable);

        ColorStateList textColorList = a.getColorStateList(1);
        if(textColorList != null)
        {
            textControl.setTextColor(textColorList);
        }

        // The TypedArray must not be read after recycle.
        a.recycle();
    }

    @Override
    public void setText(String text) {
        textControl.setText(text);
    }

    @Override
    public void setCounterText(String text) {
        counterControl.setText(text);
    }

    @Override
    public void setIcon(int iconId) {
        // 0: the controller sets no icon, so the one from the layout (bwcIcon) stays.
        if (iconId != 0)
            iconControl.setImageResource(iconId);
    }

    @Override
    public void setVisibility(ControlWithCounterArea area, int visibility) {
        View view = getAreaByCode(area);
        if(view != null) {
            view.setVisibility(visibility);
        }
        // Runs on every visibility change, including for Icon, which maps to no view.
        updateControlsLocation();
    }

    @Override
    public void setEnabled(ControlWithCounterArea area, boolean enabled) {
        View view = getAreaByCode(area);
        if(view != null)
            view.setEnabled(enabled);
    }

    @Override
    public void setSelected(ControlWithCounterArea area, boolean selected) {
        View view = getAreaByCode(area);
        if(view != null)
            view.setSelected(selected);
    }

    @Override
    public boolean hasCounterControl() {
        return true;
    }

    private View getAreaByCode(ControlWithCounterArea area)
    {
        switch (area)
        {
            case Text:
                return textControl;
            case Icon:
                // Icon has no separate view here; the area setters skip null, so Icon calls only
                // reach the badge layout update.
                return null;
            case Counter:
                return counterControl;
            default:
                throw new UnsupportedOperationException("This area is not supported: " + area);
        }
    }

    /**
     * Updates the location of the control badges.
     * If both of them are visible, the counter badge is scaled down
     * and moved closer to the left edge.
    */
    private void updateControlsLocation() {
        // With neither badge visible nothing changes. When both are shown, only the counter is
        // moved, and the text keeps the params from when it was last shown alone.
        if(textControl.getVisibility() == View.VISIBLE &&
                counterControl.getVisibility() == View.VISIBLE) {
            counterControl.setScaleX(0.85f);
            counterControl.setScaleY(0.85f);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badgeSize, badgeSize);
            // The cast truncates; a 15 px margin becomes 7 px.
            params.setMargins((int)(badgeMarginLeft * 0.5f), badgeMarginTop, 0, 0);
            counterControl.setLayoutParams(params);
        } else {
            if(textControl.getVisibility() == View.VISIBLE &&
                    counterControl.getVisibility() != View.VISIBLE) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badgeSize, badgeSize);
                params.setMargins(badgeMarginLeft, badgeMarginTop, 0, 0);
                textControl.setLayoutParams(params);
            } else {
                if(textControl.getVisibility() != View.VISIBLE &&
                        counterControl.getVisibility() == View.VISIBLE) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badgeSize, badgeSize);
                    params.setMargins(badgeMarginLeft, badgeMarginTop, 0, 0);
                    counterControl.setLayoutParams(params);
                    // Restores full size, since the both-visible branch may have scaled the
                    // counter to 0.85.
                    counterControl.setScaleX(1);
                    counterControl.setScaleY(1);
                }
            }
        }
    }
}
