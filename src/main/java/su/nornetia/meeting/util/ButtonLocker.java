/*
 * Enables buttons, card buttons and menu items only while every watched text field holds at least
 * minLength characters after trimming. It registers itself as the text-change listener on the
 * fields. It recomputes the state after each edit and after each attach or detach call. With no
 * fields attached the check passes, so all targets are enabled.
 */
package su.nornetia.meeting.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.nornetia.meeting.ui.CardActivity;
import su.nornetia.meeting.ui.view.FormInfoView;

public class ButtonLocker implements TextWatcher {

    private List<EditText> textFields = new ArrayList<>();
    private List<FormInfoView> formInfoViews =
        new ArrayList<>();
    private List<Button> buttons = new ArrayList<>();
    private List<CardActivity.ButtonInterface> cardButtons = new ArrayList<>();
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * The default of 1 means a field holding only spaces disables the targets.
     */
    private int minLength = 1;

    /**
     * Does not recompute the state, so the new length takes effect on the next edit or attach
     * call.
     */
    public void setMinAllowedLength(int minLength) {
        this.minLength = minLength;
    }

    public void attachToTextFields(EditText... textFields) {
        for (EditText textField : textFields) {
            // Removing first means a field attached twice still gets only one listener
            // registration.
            textField.removeTextChangedListener(this);
            textField.addTextChangedListener(this);
        }
        this.textFields.addAll(Arrays.asList(textFields));
        updateState();
    }

    public void attachToTextFields(FormInfoView... textFields) {
        for (FormInfoView textField : textFields) {
            textField.removeOnTextChangedListener(this);
            textField.addOnTextChangedListener(this);
        }
        this.formInfoViews.addAll(Arrays.asList(textFields));
        updateState();
    }

    public void detachFromTextFields() {
        for (EditText textField : textFields) {
            textField.removeTextChangedListener(this);
        }

        for (FormInfoView textField : formInfoViews) {
            textField.removeOnTextChangedListener(this);
        }

        textFields.clear();
        formInfoViews.clear();
        // With the field lists now empty, this enables every target still attached.
        updateState();
    }

    public void attachToButtons(Button... buttons) {
        this.buttons.addAll(Arrays.asList(buttons));
        updateState();
    }

    public void attachToButtons(CardActivity.ButtonInterface... buttonInterfaces) {
        this.cardButtons.addAll(Arrays.asList(buttonInterfaces));
        updateState();
    }

    public void attachToButtons(MenuItem... buttons) {
        this.menuItems.addAll(Arrays.asList(buttons));
        updateState();
    }

    /**
     * Cleared targets keep the enabled state they were last given.
     */
    public void detachFromButtons() {
        buttons.clear();
        cardButtons.clear();
        menuItems.clear();
        updateState();
    }

    private void updateState() {
        // Starts true and is ANDed with each field's check. Example with minLength 2: fields "ab"
        // and " a " give true and false, so every target is disabled.
        boolean isUnlockable = true;

        for (EditText textField : textFields) {
            isUnlockable &= Strings.indemnify(textField).trim().length() >= minLength;
        }

        for (FormInfoView textField : formInfoViews) {
            isUnlockable &= textField.getValue().trim().length() >= minLength;
        }

        for (Button button : buttons) {
            button.setEnabled(isUnlockable);
        }

        for (CardActivity.ButtonInterface button : cardButtons) {
            button.setEnabled(isUnlockable);
        }

        for (MenuItem button : menuItems) {
            button.setEnabled(isUnlockable);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateState();
    }

}
