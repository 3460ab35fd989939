/*
 * Text view used as a badge that shows itself only while its text passes Strings.isNotNullOrEmpty
 * after Strings.indemnify, and otherwise hides.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import su.nornetia.meeting.util.Strings;

/**
 * BadgeView
 * Виджет-значок, скрывающийся при пустом тексте
 * {@link android.widget.TextView}
 */
public class BadgeView extends TextView {
    private static final long ANIMATION_DURATION_MS = 150;

    public BadgeView(Context context){
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // This runs after super.setText on every text change, including the call TextView makes
        // while it is being constructed. INVISIBLE rather than GONE keeps the badge's layout space
        // while it is hidden.
        setVisibility(Strings.isNotNullOrEmpty(Strings.indemnify(text))
                      ? VISIBLE
                      : INVISIBLE);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    public void setTextColor(ColorStateList color) {
        super.setTextColor(color);
    }
}
