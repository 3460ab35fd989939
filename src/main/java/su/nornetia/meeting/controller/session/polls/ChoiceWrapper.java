/*
 * Decorator that puts another Choice inside a row with a radio button, a checkbox or neither,
 * chosen by SelectionType, and keeps both choices in step. Row clicks and compound-button changes
 * update the wrapper and the inner choice and notify the wrapper's listener. The wrapper also
 * listens to the inner choice, so the inner choice's own changes, such as typed text, propagate
 * outward. onSetupView writes state into the button with the button's listener detached, so it
 * does not trigger itself. Parcelling appends the selection type ordinal and the inner choice
 * after the base fields.
 */
package su.nornetia.meeting.controller.session.polls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;

public class ChoiceWrapper extends Choice implements Choice.Listener, CompoundButton.OnCheckedChangeListener {
    private Choice innerChoice;
    private SelectionType selectionType;

    private CompoundButton button;
    private View rowContainer;

    public ChoiceWrapper(SelectionType selectionType, Choice innerChoice) {
        super(innerChoice.getName(), innerChoice.getId());
        this.selectionType = selectionType;
        this.innerChoice = innerChoice;
        // Registering as the inner choice's listener replaces any listener it had before.
        this.innerChoice.setListener(this);
    }

    private ChoiceWrapper(Parcel source) {
        super(source);
        // Reads back the ordinal written by writeToParcel, so the enum's order decides how stored
        // values map back.
        this.selectionType = SelectionType.values()[source.readInt()];
        this.innerChoice = (Choice) source.readParcelable(Choice.class.getClassLoader());
        if (innerChoice != null) {
            // Listeners are not parcelled, so the link to the inner choice is re-attached here.
            this.innerChoice.setListener(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.selectionType.ordinal());
        dest.writeParcelable(innerChoice, 0);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View container = createContainerView(parent);
        this.rowContainer = container.findViewById(R.id.containerRow);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click toggles the choice: setSelected refreshes both views, then
                // notifyChecked reports the change, because setSelected alone does not notify.
                boolean newChecked = !isSelected();
                setSelected(newChecked);
                notifyChecked(newChecked);
            }
        });
        ViewGroup innerContainer = (ViewGroup) container.findViewById(R.id.container);
        if (innerContainer != null) {
            // The inner choice builds its own view, which is nested inside this row's container.
            innerContainer.addView(innerChoice.createView(innerContainer));
        }
        // Layouts without a compoundButton id leave button null, and every later use checks for
        // that.
        button = (CompoundButton) container.findViewById(R.id.compoundButton);
        if (button != null) {
            button.setOnCheckedChangeListener(this);
        }
        return container;
    }

    private View createContainerView(ViewGroup parent) {
        int layoutId;
        switch (this.selectionType) {
            case NONE:
                layoutId = R.layout.view_choice_dummy;
                break;
            case SINGLE:
                layoutId = R.layout.view_choice_radio;
                break;
            // MULTIPLE falls through to the checkbox layout.
            default:
                layoutId = R.layout.view_choice_checkbox;
        }
        // Inflated without attaching; Choice.createView returns it for the caller to add.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Passes the stored flag on, so the inner choice matches the wrapper.
        innerChoice.setSelected(isSelected());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        innerChoice.setEnabled(isEnabled());
    }

    @Override
    public String getStringValue() {
        return innerChoice.getStringValue();
    }

    @Override
    protected void onSetupView() {
        getView().setEnabled(isEnabled());
        if (button != null) {
            // The listener is detached so setChecked does not fire onCheckedChanged and notify
            // again.
            button.setOnCheckedChangeListener(null);
            button.setChecked(isSelected());
            button.setEnabled(isEnabled());
            button.setOnCheckedChangeListener(this);
        }
        if (rowContainer != null) {
            // Row highlighting through the activated state follows selection.
            rowContainer.setActivated(isSelected());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        innerChoice.setSelected(isChecked);
        this.notifyChecked(isChecked);
        onSetupView();
    }

    @Override
    protected void onDestroyView() {
        // Runs from Choice.destroyView while the view field is still set.
        this.getView().setOnClickListener(null);
        this.rowContainer = null;
        if (button != null) {
            button.setOnCheckedChangeListener(null);
        }
        button = null;
    }

    @Override
    public boolean isCanBeAccepted() {
        return innerChoice.isCanBeAccepted();
    }

    @Override
    public void validate() throws ValidationException {
        innerChoice.validate();
    }

    @Override
    public void setStringValue(String selectedChoice) {
        innerChoice.setStringValue(selectedChoice);
    }

    @Override
    public void onChecked(Choice choice) {
        notifyChecked(choice.isSelected());
        onSetupView();
    }

    public enum SelectionType {
        NONE,
        SINGLE,
        MULTIPLE;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ChoiceWrapper createFromParcel(Parcel source) {
            return new ChoiceWrapper(source);
        }

        @Override
        public ChoiceWrapper[] newArray(int size) {
            return new ChoiceWrapper[size];
        }
    };
}
