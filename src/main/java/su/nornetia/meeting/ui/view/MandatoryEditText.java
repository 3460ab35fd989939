/*
 * An EditText that, when built, wraps any hint it was given in the requiredHintMask string
 * resource to mark the field as required.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import su.nornetia.meeting.R;

public class MandatoryEditText extends EditText{
    public MandatoryEditText(Context context) {
		super(context);
        init();
	}

	public MandatoryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public MandatoryEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

    private void init() {
        CharSequence text = super.getHint();
        if (text != null) {
            // The old hint is the format argument; with no hint nothing changes, and hints set
            // after construction are not wrapped.
            setHint(getResources().getString(R.string.requiredHintMask, text.toString()));
        }
    }
}
