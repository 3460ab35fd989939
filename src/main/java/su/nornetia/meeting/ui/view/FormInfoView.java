/*
 * A form field that shows a title and a value in read mode and switches to an editable text field
 * in edit mode. The constructor inflates an inner layout, finds the title, value and editor by id,
 * configures them from styled attributes, then enters read mode. Mode changes go to a phone or
 * tablet agent chosen from a boolean resource. Both agents toggle child visibility with short
 * fades, copy the edited text into the value when leaving edit mode, and then recompute the whole
 * view's visibility, which in automatic mode hides the view in read mode when the value is empty.
 * The current value is saved and restored through a Bundle.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Strings;

/**
 * Информационный блок формы.
 */
@SuppressWarnings("WeakerAccess")
public class FormInfoView extends RelativeLayout {

    public static final int VISIBILITY_VISIBLE = VISIBLE;
    public static final int VISIBILITY_GONE = GONE;
    /**
     * A value unlike VISIBLE, GONE or INVISIBLE, so it can mean "decide from the content" rather
     * than a fixed visibility.
     */
    public static final int VISIBILITY_AUTO = 16;
    private int forcedVisibilityMode = VISIBILITY_AUTO;
    private TextView textTitle;
    private TextView textValue;
    /**
     * Starts true, so setValue called from attributes during construction keeps the view visible
     * until the read-mode transition sets it false.
     */
    private boolean isEditMode = true;
    private EditText textEditValue;
    private boolean isRequired;
    /**
     * Chosen once in the constructor and never replaced.
     */
    private final Agent agent;

    public FormInfoView(Context context) {
        this (context, null, 0);
    }

    public FormInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        agent = context.getResources().getBoolean(R.bool.isPhone)
                ? new PhoneAgent() : new TabletAgent();
        // In a layout editor preview nothing is inflated and all child fields stay null, which the
        // null checks throughout allow for.
        if (!isInEditMode()) {
            int layoutId;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInfoView);
            try {
                // Attribute index 0 picks the inner layout; view_form_info_item is used when it is
                // absent.
                layoutId = a.getResourceId(0, R.layout.view_form_info_item);
                LayoutInflater lInflater = LayoutInflater.from(context);
                lInflater.inflate(layoutId, this);
                textTitle = findViewById(R.id.textTitle);
                textValue = findViewById(R.id.textValue);
                textEditValue = findViewById(R.id.textEditValue);
                if (textEditValue != null) {
                    // Every form info view's editor has this id, so the editor keeps no state of
                    // its own: this view's saved value restores it.
                    textEditValue.setSaveEnabled(false);
                }
                loadFromAttributes(a);
            } finally {
                // Recycling in finally releases the array even if inflation throws.
                a.recycle();
            }
            // Called on the agent directly rather than through setEditMode, so the read-mode setup
            // runs even though isEditMode starts true.
            transitToReadMode();
        }
    }

    /**
     * Reads attributes by index. maxLines 0 gives a single-line value and editor, 1 gives a
     * multi-line value with a single-line editor, and 2 or more also gives a multi-line editor of
     * 3 to 8 lines.
     */
    private void loadFromAttributes(TypedArray a) {
        int titleWidth = a.getDimensionPixelSize(5, 0);
        int titleMarginEnd = a.getDimensionPixelSize(3, 0);
        CharSequence title = a.getText(4);
        int maxLines = a.getInt(7, 0);
        boolean infoMultiline = maxLines > 0;
        boolean editMultiline = maxLines > 1;
        isRequired = a.getBoolean(1, false);
        if (textTitle != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    titleWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : titleWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, titleMarginEnd, 0);
            textTitle.setLayoutParams(params);
            // Both agents return true from useSemicolon, so the title always gets a trailing colon
            // here.
            textTitle.setText(String.format(Locale.getDefault(), "%s%s", title,
                    agent.useSemicolon() ? ":" : ""));
            // An attribute value of 0 aligns the title left; any other value aligns it right.
            textTitle.setGravity(a.getInt(2, 0) == 0
                    ? Gravity.LEFT : Gravity.RIGHT);
        }
        TextView titleHolder = textEditValue;
        if (titleHolder != null) {
            if (!isRequired) {
                titleHolder.setHint(title);
            } else {
                // A required field's hint is the title placed into the requiredHintMask string
                // rather than the bare title.
                titleHolder.setHint(getResources().getString(R.string.requiredHintMask, Strings.indemnify(title)));
            }
            if (editMultiline) {
                textEditValue.setSingleLine(false);
                textEditValue.setMinLines(3);
                textEditValue.setMaxLines(8);
            } else {
                textEditValue.setSingleLine(true);
                textEditValue.setMinLines(1);
                textEditValue.setMaxLines(1);
            }
        }
        if (textValue != null) {
            if (infoMultiline) {
                textValue.setSingleLine(false);
                textValue.setMaxLines(100);
                textValue.setEllipsize(null);
            } else {
                textValue.setSingleLine(true);
                textValue.setMaxLines(1);
                textValue.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The cast requires the inflated layout to give the value view RelativeLayout params.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) textValue.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.textTitle);
            textValue.setLayoutParams(layoutParams);
        }
        String value = a.getString(6);
        if (value != null) {
            // setValue also recomputes whole-view visibility.
            setValue(value);
        }
    }


    /**
     * Takes a string resource id and adds the same colon suffix as the attribute title.
     */
    public void setTitle(int anotherTitle) {
        if (textTitle != null) {
            String resultTitle = getContext().getString(anotherTitle) + (agent.useSemicolon() ? ":" : "");
            textTitle.setText(resultTitle);
        }
    }

    /**
     * True moves the value below the title; false puts it back to the right of the title, each
     * time removing the other rule.
     */
    public void setValueOnNewLine(boolean flag) {
        if (textValue != null) {
            LayoutParams layoutParams = (LayoutParams) textValue.getLayoutParams();
            if (flag) {
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.textTitle);
            } else {
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.textTitle);
            }
            textValue.setLayoutParams(layoutParams);
        }
    }

    /**
     * In automatic mode, a read-mode value of "" hides the view, while " " is not empty and keeps
     * it visible; edit mode, or a missing value view, always shows it. A forced mode is applied as
     * given.
     */
    private void adjustWholeViewVisibility() {
        if (forcedVisibilityMode == VISIBILITY_AUTO) {
            if (isEditMode
                    || textValue == null
                    || !"".equals(textValue.getText().toString())) {
                setVisibility(VISIBILITY_VISIBLE);
            } else {
                setVisibility(VISIBILITY_GONE);
            }
        } else {
            setVisibility(forcedVisibilityMode);
        }
    }

    /**
     * Acts only when the requested mode differs, so repeated calls do not restart the fades.
     */
    public void setEditMode(boolean editMode) {
        if (editMode && !isEditMode) {
            transitToEditMode();
        } else if (!editMode && isEditMode) {
            transitToReadMode();
        }
    }

    /**
     * Passing VISIBILITY_AUTO goes back to automatic visibility.
     */
    public void forceVisibility(int visibility) {
        forcedVisibilityMode = visibility;
        adjustWholeViewVisibility();
    }

    private void transitToEditMode() {
        agent.transitToEditMode();
    }

    private void transitToReadMode() {
        agent.transitToReadMode();
    }

    /**
     * Sets the start alpha at once, then animates to the end alpha over 200 ms.
     */
    private void fade(View view, float startAlpha, float endAlpha) {
        if (view != null) {
            view.setAlpha(startAlpha);
            view.animate().alpha(endAlpha).setDuration(200L).start();
        }
    }

    /**
     * Reads the editor in edit mode and the display text otherwise, trimmed either way.
     */
    public String getValue() {
        if (isEditMode) {
            return Strings.indemnify(textEditValue).trim();
        }
        return Strings.indemnify(textValue).trim();
    }

    /**
     * Both views are written so the value shows in either mode.
     */
    public void setValue(CharSequence value) {
        if (textValue != null) {
            textValue.setText(value);
        }
        TextView valueEdit = textEditValue;
        if (valueEdit != null) {
            valueEdit.setText(value);
        }
        adjustWholeViewVisibility();
    }

    public void addOnTextChangedListener(TextWatcher watcher) {
        if (textEditValue != null) {
            textEditValue.addTextChangedListener(watcher);
        }
    }

    public void removeOnTextChangedListener(TextWatcher watcher) {
        if (textEditValue != null) {
            textEditValue.removeTextChangedListener(watcher);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The value is stored under "value" and the parent state under "super";
        // onRestoreInstanceState reads the same keys.
        bundle.putString("value", getValue());
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle is ignored, including the parent's restore.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String value = bundle.getString("value");
            setValue(value);
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        }
    }

    /**
     * Strategy for mode changes, so phone and tablet can differ in what they hide and restore.
     */
    private interface Agent {
        boolean useSemicolon();
        void transitToEditMode();
        void transitToReadMode();
    }

    /**
     * On tablets, edit mode hides both title and value and leaves only the editor showing.
     */
    private class TabletAgent implements Agent {
        @Override
        public boolean useSemicolon() {
            return true;
        }

        @Override
        public void transitToEditMode() {
            TextView editTextView = textEditValue;
            // Without an editor, edit mode is refused and isEditMode stays unchanged.
            if (editTextView == null) {
                return;
            }
            isEditMode = true;
            editTextView.setVisibility(VISIBLE);
            if (textValue != null) {
                textValue.setVisibility(GONE);
            }
            if (textTitle != null) {
                textTitle.setVisibility(GONE);
            }
            fade(textEditValue, 0f, 1f);
            fade(textValue, 1f, 0f);
            adjustWholeViewVisibility();
        }

        @Override
        public void transitToReadMode() {
            // Read mode is entered even when there is no editor.
            isEditMode = false;
            if (textEditValue != null && textValue != null) {
                // Copying the editor text makes edits show in read mode, and getValue then returns
                // them.
                textValue.setText(textEditValue.getText());
            }
            if (textValue != null) {
                textValue.setVisibility(VISIBLE);
            }
            if (textEditValue != null) {
                textEditValue.setVisibility(GONE);
            }
            if (textTitle != null) {
                textTitle.setVisibility(VISIBLE);
            }
            fade(textValue, 0f, 1f);
            fade(textEditValue, 1f, 0f);
            adjustWholeViewVisibility();
        }
    }

    private class PhoneAgent implements Agent {
        /**
         * Padding and background saved on entering edit mode, for read mode to put back.
         */
        private Rect paddings = new Rect();
        private Drawable background;
        @Override
        public boolean useSemicolon() {
            return true;
        }

        @Override
        public void transitToEditMode() {
            TextView editTextView = textEditValue;
            if (editTextView == null) {
                return;
            }
            // Background and padding are saved before the background is cleared, so read mode can
            // restore both.
            background = getBackground();
            paddings.left = getPaddingLeft();
            paddings.right = getPaddingRight();
            paddings.top = getPaddingTop();
            paddings.bottom = getPaddingBottom();
            setBackground(null);
            isEditMode = true;
            editTextView.setVisibility(VISIBLE);
            if (textTitle != null) {
                textTitle.setVisibility(GONE);
            }
            if (textValue != null) {
                textValue.setVisibility(GONE);
            }
            fade(textValue, 1f, 0f);
            fade(textTitle, 1f, 0f);
            fade(textEditValue, 0f, 1f);
            adjustWholeViewVisibility();
        }

        @Override
        public void transitToReadMode() {
            // Restores only once a non-null background has been saved; the first read-mode call
            // from the constructor, or a view with no background, changes neither background nor
            // padding.
            if (background != null) {
                setBackground(background);
                setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
            }
            isEditMode = false;
            if (textEditValue != null && textValue != null) {
                textValue.setText(textEditValue.getText());
            }
            if (textTitle != null) {
                textTitle.setVisibility(VISIBLE);
            }
            if (textValue != null) {
                textValue.setVisibility(VISIBLE);
            }
            if (textEditValue != null) {
                textEditValue.setVisibility(GONE);
            }
            fade(textValue, 0f, 1f);
            fade(textTitle, 0f, 1f);
            fade(textEditValue, 1f, 0f);
            adjustWholeViewVisibility();
        }
    }

}
