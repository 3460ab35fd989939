/*
 * Applies one of two bundled Roboto font assets to a TextView while it is being constructed,
 * chosen by a styled attribute value. Each constructor forwards to the matching TextView
 * constructor and then reads the attribute through obtainStyledAttributes, so values from XML, the
 * default style attribute and the theme are all taken into account.
 */
package su.nornetia.meeting.ui.commonControls.robotoTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import su.nornetia.meeting.R;

/**
 * TextView that takes its Roboto font from the first RobotoTextField attribute; when the attribute
 * is not set, the default font is kept.
 */
public class RobotoTextViewControl extends TextView
{
    private static final String REGULAR_TYPE = "regular";
    private static final String BOLD_TYPE = "bold";

    public RobotoTextViewControl(Context context)
    {
        super(context);
        initComponent(context, null, 0);
    }

    public RobotoTextViewControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initComponent(context, attrs, 0);
    }

    public RobotoTextViewControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        processAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Runs from every constructor after super, so the typeface set here replaces any typeface
     * applied by the TextView's own attribute handling.
     */
    private void processAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.RobotoTextField, defStyleAttr, 0);
        String fontType = attributes.getString(0);
        // The string has already been copied out, so the TypedArray can be recycled before the
        // value is used.
        attributes.recycle();
        if (fontType == null)
        {
            return;
        }
        // Lower-casing lets values such as "Bold" or "REGULAR" in a layout match the constants.
        fontType = fontType.toLowerCase();

        String fileName = null;
        switch (fontType)
        {
            case REGULAR_TYPE:
            {
                fileName = "Roboto-Regular.ttf";
                break;
            }
            case BOLD_TYPE:
            {
                fileName = "Roboto-Bold.ttf";
                break;
            }
            default:
            {
                // Any other value throws during construction, so a misspelt value in a layout
                // fails at inflation instead of silently keeping the default font.
                throw new UnsupportedOperationException("This value is not supported: " + fontType);
            }
        }

        // The file names are resolved relative to the root of the app's assets folder.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fileName);
        setTypeface(typeface);
    }
}
