/*
 * Wraps an inflated layout holding one text view and lets callers get or set its text, set its
 * gravity, and switch its padding between 8 dp on every side and none.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class SpinnerElementView extends FrameLayout {

    private TextView text;

    public SpinnerElementView(Context context) {
        super(context);
        init();
    }

    public SpinnerElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_element, this);

        text = (TextView) findViewById(R.id.text);
    }

    public String getText() {
        // Turns the text into a String, so any styling spans in it are lost.
        return text.getText().toString();
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setGravity(int gravity) {
        text.setGravity(gravity);
    }

    public void enablePaddings() {
        // The padding is converted to pixels for the current screen density, so 8 dp becomes 16 px
        // at density 2.0.
        int pad = dpToPx(8);
        text.setPadding(pad, pad, pad, pad);
    }

    public void disablePaddings() {
        text.setPadding(0, 0, 0, 0);
    }

    private int dpToPx(int dp) {
        // The cast truncates, so at density 1.5 a value of 8.5 would become 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
