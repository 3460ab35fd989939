/*
 * Provides a text field with a button that opens a list of suggested values. The list shows inline
 * inside the view's own layout, or, when the layout has no such list, in a dropdown dialog
 * anchored to the button. Button clicks toggle between showSuggestionsList and
 * dismissSuggestionsList, which share the isExpanded flag and, in dialog mode, the dialog field.
 * Picking a row writes it into the field, collapses the list and reports it to the Listener, which
 * also hears when the inline list fills its parent and when the field loses focus. Suggestions,
 * expanded state and text survive recreation through SavedState rather than through the child
 * views.
 */
package su.nornetia.meeting.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Strings;

public class SuggestionListView extends FrameLayout
        implements View.OnClickListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener {

    private EditText editText;
    /**
     * Kept from the constructor so dismissSuggestionsList can restore typing after inline mode
     * sets the key listener to null.
     */
    private KeyListener editTextKeyListener;
    private ImageButton buttonShowSuggestions;
    /**
     * Null when the inflated layout has no inline list, and that alone picks dialog mode over
     * inline mode in both show and dismiss.
     */
    private ListView internalList;
    private View internalContainer;
    /**
     * Non-null only while the dropdown dialog is showing; it is cleared whichever side ends the
     * dismissal.
     */
    private Dialog dialog;
    private List<String> suggestionsList = new ArrayList<>();
    private boolean isExpanded;
    private Listener listener;
    /**
     * Mirror the last margins that setFieldMargins actually applied; they stay 0 when the
     * container lacks margin layout params.
     */
    private int fieldMarginLeft;
    private int fieldMarginRight;
    private View containerInputText;

    public SuggestionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_suggestion_list, this);

        // Attribute indices within R.styleable.SuggestionListView
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuggestionListView);
        // The styled attributes are read by position: index 5 as the dark-background flag, 4 as
        // the icon, 3 as the hint, and 0 to 2 as pixel sizes for the arrow and field margins. All
        // of them are read before recycle.
        boolean dark = a.getBoolean(5, false);

        EditText light = (EditText) findViewById(R.id.editTextLight);
        EditText dark_bg = (EditText) findViewById(R.id.editTextDark);
        // The layout holds both field variants; the unused one is set GONE, and all later code
        // works only through editText.
        if (dark) {
            editText = dark_bg;
            light.setVisibility(GONE);
        } else {
            editText = light;
            dark_bg.setVisibility(GONE);
        }
        editText.setOnFocusChangeListener(this);
        // Captured here, before inline mode can set it to null, so it holds the field's own key
        // listener.
        editTextKeyListener = editText.getKeyListener();

        buttonShowSuggestions = (ImageButton) findViewById(R.id.buttonShowSuggestions);
        // Stays disabled until setSuggestions receives a non-empty list.
        buttonShowSuggestions.setEnabled(false);
        buttonShowSuggestions.setOnClickListener(this);

        internalList = (ListView) findViewById(R.id.listInternal);
        internalContainer = findViewById(R.id.containerInternal);

        setIcon(a.getDrawable(4));
        setHint(a.getString(3));

        int arrowRightMargin = a.getDimensionPixelSize(0, 0);
        int marginLeft = a.getDimensionPixelSize(1, 0);
        int marginRight = a.getDimensionPixelSize(2, 0);
        a.recycle();

        // A zero size keeps whatever the layout defines, and the arrow margin is applied only if
        // the arrow view exists with margin params.
        if (arrowRightMargin != 0) {
            View listArrow = findViewById(R.id.internalListArrow);
            if (listArrow != null && listArrow.getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) listArrow.getLayoutParams()).rightMargin = arrowRightMargin;
            }
        }

        containerInputText = findViewById(R.id.containerInputText);
        if (marginLeft != 0 || marginRight != 0) {
            setFieldMargins(marginLeft, marginRight);
        }
    }

    /**
     * Sets left and right margins for the input field of the view.
     */
    public void setFieldMargins(int left, int right) {
        // Without margin params nothing changes, including the stored values the getters return.
        if (containerInputText == null ||
                !(containerInputText.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }

        // The existing params object is modified in place.
        MarginLayoutParams params = ((MarginLayoutParams) containerInputText.getLayoutParams());
        params.leftMargin = left;
        params.rightMargin = right;

        fieldMarginLeft = left;
        fieldMarginRight = right;
    }

    public int getFieldMarginLeft() {
        return fieldMarginLeft;
    }

    public int getFieldMarginRight() {
        return fieldMarginRight;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            buttonShowSuggestions.setImageDrawable(drawable);
        }
    }

    public void setHint(String hint) {
        // The hint passes through Strings.indemnify before use, as does the text getValue returns.
        editText.setHint(Strings.indemnify(hint));
    }

    public void setSuggestions(List<String> suggestions) {
        // The caller's list is copied, so later changes to it don't reach the adapter. A non-empty
        // list puts its first entry into the field and enables the button; an empty list leaves
        // both as they were.
        suggestionsList = new ArrayList<>(suggestions);
        if (suggestionsList.size() > 0) {
            editText.setText(suggestionsList.get(0));
            buttonShowSuggestions.setEnabled(true);
        }
    }

    public String getValue() {
        return Strings.indemnify(editText.getText());
    }

    @Override
    public void onClick(View v) {
        if (v == buttonShowSuggestions) {
            if (!isExpanded) {
                showSuggestionsList(v);
            } else {
                dismissSuggestionsList();
            }
        }
    }

    private void showSuggestionsList(final View v) {
        if (isExpanded) {
            return;
        }

        // The flag is set first, so a second call while the list is open returns at the guard
        // above.
        isExpanded = true;
        updateButtonState();
        // A fresh adapter is built for each opening over the current suggestionsList, so
        // suggestions set while the list is open appear only the next time.
        final HostsAdapter adapter = new HostsAdapter(suggestionsList);
        if (internalList == null) {
            // Dialog mode uses a dropdown anchored to the button v, with its arrow at the bottom
            // and centred horizontally; the adapter also handles item clicks.
            dialog = new ControlsDropdown.HomogeneousDialogBuilder(v.getContext())
                    .setAdapter(adapter)
                    .setOnItemClickListener(adapter)
                    .create(v, ArrowSide.BOTTOM, ArrowSide.CENTER_HORIZONTAL);
            dialog.setOnDismissListener(this);
            // Shifts the dialog by half the padding difference so it centres on the button's
            // content rather than its bounds. For example, paddingLeft 8 and paddingRight 24 give
            // (8 - 24) / 2 = -8, so x moves 8 pixels left.
            dialog.getWindow().getAttributes().x += (v.getPaddingLeft() - v.getPaddingRight()) / 2;
            dialog.show();
        } else {
            // Inline mode makes the list container fill its parent, which is then laid out again.
            internalContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            internalContainer.getParent().requestLayout();
            // The field stops taking focus and keys, so taps can't start editing while the list is
            // open; a tap on the field closes the list instead.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setKeyListener(null);
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSuggestionsList();
                }
            });
            internalList.setAdapter(adapter);
            internalList.setOnItemClickListener(adapter);
            // Lets the host react to this view filling its parent; dismissing sends false.
            if (listener != null) {
                listener.onParentFill(true);
            }
        }
    }

    public void dismissSuggestionsList() {
        // Does nothing when already collapsed. This also makes the onDismiss callback that follows
        // dialog.dismiss() return without effect.
        if (isExpanded) {
            isExpanded = false;
            updateButtonState();
            if (internalList == null) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } else {
                internalContainer.getLayoutParams().height = 0;
                internalContainer.getParent().requestLayout();
                internalList.setOnItemClickListener(null);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setOnClickListener(null);
                // Restores the key listener captured in the constructor, undoing the null set on
                // expansion.
                editText.setKeyListener(editTextKeyListener);
                if (listener != null) {
                    listener.onParentFill(false);
                }
            }
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    private void updateButtonState() {
        if (buttonShowSuggestions != null) {
            buttonShowSuggestions.setActivated(isExpanded);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs whenever the dialog closes, including taps outside it. Clearing the field first
        // keeps dismissSuggestionsList from dismissing the dialog again while it still resets the
        // flag and button.
        this.dialog = null;
        dismissSuggestionsList();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The dialog must not outlive the window it was shown from.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves the suggestions, the expanded flag and the current field text alongside the
        // superclass state.
        return new SavedState(super.onSaveInstanceState(), suggestionsList, isExpanded, getValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // setSuggestions puts the first suggestion into the field, so the saved text is written
        // after it and takes precedence.
        setSuggestions(savedState.suggestionsList);
        editText.setText(savedState.value);
        // Reopening waits for the button's next layout so the dropdown anchors to a positioned
        // view. The one-shot listener removes itself after its first call and passes the button as
        // v, just as onClick does.
        if (savedState.isExpanded) {
            buttonShowSuggestions.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    showSuggestionsList(v);
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen; the children, including both EditTexts, save
        // nothing of their own, because the text travels in SavedState.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Mirrors the save side by thawing only this view.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reports the text only when focus is lost, not on every edit.
        if (!hasFocus && listener != null) {
            listener.onTextChanged(getValue());
        }
    }

    public interface Listener {
        void onParentFill(boolean doesFill);

        void onTextChanged(String value);
    }

    /**
     * Supplies the rows for both the dialog and the inline list, and handles clicks on them.
     */
    private class HostsAdapter
            extends BaseListAdapter<String>
            implements AdapterView.OnItemClickListener {

        private HostsAdapter(List<String> list) {
            setItems(list);
        }

        @Override
        protected View createView(View convertView, int position) {
            // Inflates a row whose root updateView treats as a TextView.
            return LayoutInflater.from(SuggestionListView.this.getContext()).inflate(R.layout.view_list_suggestion, (ViewGroup) convertView, false);
        }

        @Override
        protected void updateView(String item, View view) {
            TextView suggestionItem = (TextView) view;
            suggestionItem.setText(item);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String suggestion = getItem(position);
            // The field is filled before the list collapses, and the listener is told last with
            // the picked string.
            editText.setText(suggestion);
            dismissSuggestionsList();
            if (listener != null) {
                listener.onTextChanged(suggestion);
            }
        }
    }

    /**
     * writeToParcel and the Parcel constructor must handle the fields in the same order: list,
     * flag, then text.
     */
    public static class SavedState extends BaseSavedState {
        private final List<String> suggestionsList;
        private final boolean isExpanded;
        private final String value;

        public SavedState(Parcelable superSState, List<String> suggestionsList, boolean isExpanded, String value) {
            super(superSState);
            this.suggestionsList = suggestionsList;
            this.isExpanded = isExpanded;
            this.value = value;
        }

        private SavedState(Parcel source) {
            super(source);
            suggestionsList = new ArrayList<>();
            source.readStringList(suggestionsList);
            // The flag travels as an int, written below as 1 or 0.
            isExpanded = source.readInt() > 0;
            value = source.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeStringList(suggestionsList);
            out.writeInt(isExpanded ? 1 : 0);
            out.writeString(value);
        }

        /**
         * Parcelable requires this static CREATOR field to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Returns whichever field variant the dark flag selected, never the hidden one.
     */
    public EditText getTextField() {
        return editText;
    }
}
