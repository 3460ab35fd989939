/*
 * A search field that reports its trimmed text to an optional Listener on every edit. init
 * inflates the layout from getLayout and then attaches a TextWatcher to the EditText. A subclass
 * can swap the layout this way, as long as the new one still has an EditText with the id
 * textSearch.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import su.nornetia.meeting.R;

public class FilterView extends FrameLayout {
    public interface Listener {
        void onTextChanged(String text);
    }

    private EditText editText;
    private Listener listener;

    public FilterView(Context context) {
        super(context);

        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // getLayout is called from the constructor, before a subclass's own fields are set, so an
        // override must not depend on them.
        LayoutInflater.from(getContext()).inflate(getLayout(), this);

        editText = (EditText) findViewById(R.id.textSearch);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(listener != null) {
                    // The listener gets the text trimmed, so "  abc " arrives as "abc"; the field
                    // is read at each change, so setListener can swap or clear the listener at any
                    // time.
                    listener.onTextChanged(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public String getText() {
        // Unlike the listener callback, this returns the text untrimmed.
        return editText.getText().toString();
    }

    public void setText(String text) {
        // Setting text runs the TextWatcher, so the current listener is told about this change
        // too.
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    protected int getLayout() {
        return R.layout.view_filter;
    }
}
