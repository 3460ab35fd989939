/*
 * Acts as an ordinary EditText that logs through Debug whenever an input method asks it to create
 * an input connection or checks whether a view may proxy that connection. Both overrides log first
 * and then return exactly what EditText returns.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import su.nornetia.meeting.util.Debug;

public class TestEditText extends EditText {

    public TestEditText(Context context) {
        super(context);
    }

    public TestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Debug.log(TestEditText.class, "Create input connection");
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        Debug.log(TestEditText.class, "Check connection proxy");
        return super.checkInputConnectionProxy(view);
    }
}
