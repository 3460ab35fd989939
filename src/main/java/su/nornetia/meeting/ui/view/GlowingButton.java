/*
 * A button that, when constructed, rewrites its text through HTML format strings taken from styled
 * attributes and clears any shadow set by its style. If the text holds a newline and a header-body
 * format is set, the part before the first newline and the rest fill that format's two arguments.
 * Otherwise a header format, if set, wraps the whole text. On API 16 and later the style's shadow
 * values are copied into fields before the shadow layer is cleared.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Strings;

public class GlowingButton extends Button {
    private int shadowColor;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;

    private String headerBodyFormatString;
    private String headerFormatString;

    public GlowingButton(Context context) {
        super(context);

        init(context, null);
    }

    public GlowingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public GlowingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GlowingButton,
                android.R.attr.buttonStyle, 0);

        // Attribute index 0 is the two-argument header-body format and index 1 the one-argument
        // header format; either may be null.
        headerBodyFormatString = ta.getString(0);
        headerFormatString = ta.getString(1);

        ta.recycle();

        // The shadow getters exist only from API 16, so on older versions these fields stay 0.
        if (Build.VERSION.SDK_INT >= 16) {
            shadowRadius = getShadowRadius();
            shadowColor = getShadowColor();
            shadowDx = getShadowDx();
            shadowDy = getShadowDy();
        }

        // Runs only once, so text set later with setText is shown without these formats.
        applyTextTransformation();

        // Disable any shadow setting from style
        setShadowLayer(0, 0, 0, 0);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
    }

    private void applyTextTransformation() {
        String text = Strings.indemnify(getText());

        // Empty text is left as it is, even when a format is set.
        if (Strings.isNullOrEmpty(text)) {
            return;
        }

        if (text.contains("\n") && !Strings.isNullOrEmpty(headerBodyFormatString)) {
            // Only the first newline splits: "Title\nline one\nline two" gives header "Title" and
            // body "line one\nline two".
            int newLineIndex = text.indexOf('\n');
            String header = text.substring(0, newLineIndex);
            String body = text.substring(newLineIndex + 1);

            // The filled format is parsed as HTML, so its tags turn into styled spans.
            setText(Html.fromHtml(String.format(headerBodyFormatString, header, body)));
        } else if (!Strings.isNullOrEmpty(headerFormatString)) {
            setText(Html.fromHtml(String.format(headerFormatString, text)));
        }
    }
}
