/*
 * Free-text poll answer backed by an EditText, single-line or multiline. Typing stores the text
 * and marks the choice selected when the text is non-empty or deselected when it is empty,
 * notifying the listener each time. setStringValue writes text into the field without going
 * through that path. Validation runs only while selected and picks a row or paragraph rule from
 * the multiline flag. The flag and current text are parcelled after the base fields.
 */
package su.nornetia.meeting.controller.session.polls;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.util.Strings;

public class EditTextChoice extends Choice implements TextWatcher {
    private final boolean isMultiline;
    private EditText editText;
    private String stringValue;

    public EditTextChoice(String text, String id, boolean isMultiline) {
        super(text, id);
        this.isMultiline = isMultiline;
    }

    public EditTextChoice(Parcel source) {
        super(source);
        // Order matches writeToParcel: the multiline flag, then the text.
        this.isMultiline = source.readInt() > 0;
        this.stringValue = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isMultiline ? 1 : 0);
        dest.writeString(stringValue);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View result = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_choice_text_editable, parent, false);
        editText = (EditText) result.findViewById(R.id.editText);
        // Text is restored before the watcher is attached, so recreating the view does not fire
        // onTextChanged.
        editText.setText(stringValue);

        if (isMultiline) {
            editText.setSingleLine(false);
            editText.setMinLines(3);
            editText.setMaxLines(8);
            // Multiline answers show 3 to 8 lines, and the enter key inserts line breaks instead
            // of triggering an editor action.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }

        editText.addTextChangedListener(this);
        TextView nameText = (TextView) result.findViewById(R.id.textName);
        // A null name hides the label; an empty name still shows it.
        if(getName() == null) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setText(getName());
        }
        return result;
    }

    @Override
    protected void onSetupView() {
        // Relies on editText being set; Choice calls this only right after onCreateView or while a
        // view exists.
        editText.setEnabled(isEnabled());
    }

    @Override
    protected void onDestroyView() {
        this.editText = null;
    }

    @Override
    public boolean isCanBeAccepted() {
        // Accepted whether empty or not; emptiness is handled through selection and validate.
        return true;
    }

    @Override
    public void validate() throws ValidationException {
        // Unselected answers, which includes empty ones typed by the user, skip validation; the
        // value passes through Strings.indemnify first.
        if(isSelected()) {
            Validator.validate(Strings.indemnify(stringValue), R.string.freeTextAnswer, selectValidationType());
        }
    }

    private Validator.Type selectValidationType() {
        return isMultiline ? Validator.TYPE_FREE_TEXT_ANSWER_PARAGRAPH : Validator.TYPE_FREE_TEXT_ANSWER_ROW;
    }

    @Override
    public void setStringValue(String selectedChoice) {
        this.stringValue = selectedChoice;
        if (editText != null) {
            // The watcher is removed so programmatic text does not change selection or notify the
            // listener.
            editText.removeTextChangedListener(this);
            editText.setText(selectedChoice);
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public String getStringValue() {
        return this.stringValue;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: clearing the field stores "" and reports unselected, and typing "a" stores "a"
        // and reports selected. Every text change notifies, even when the selection stays the
        // same.
        this.stringValue = s == null ? "" : s.toString();
        if (s != null && !Strings.isNullOrEmpty(s.toString())) {
            notifyChecked(true);
        } else {
            notifyChecked(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EditTextChoice createFromParcel(Parcel source) {
            return new EditTextChoice(source);
        }

        @Override
        public EditTextChoice[] newArray(int size) {
            return new EditTextChoice[size];
        }
    };
}
