/*
 * Screen for choosing whether a conference starts automatically or manually. Two radio buttons are
 * preset from the template's run type. Checking one writes the matching ConferenceRunType into the
 * shared model, commits it and returns to the previous screen.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRunType;

public class StartTypeSelectionFragment extends BaseConferenceEditFragment implements CompoundButton.OnCheckedChangeListener {
    public static StartTypeSelectionFragment create(ConferenceModel model) {
        StartTypeSelectionFragment fragment = new StartTypeSelectionFragment();
        fragment.setModel(model);
        return fragment;
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_type_selection, container, false);
        RadioButton radioButtonAutomatically = (RadioButton) rootView.findViewById(R.id.radioStartAutomatically);
        RadioButton radioButtonManually = (RadioButton) rootView.findViewById(R.id.radioStartManually);

        // mRunType must be non-null here; its value only selects which radio starts checked, and
        // other values leave both unchecked.
        switch (getModel().getConferenceTemplate().mRunType.mValue) {
            case AUTO:
                radioButtonAutomatically.setChecked(true);
                break;
            case MANUALLY:
                radioButtonManually.setChecked(true);
                break;
        }

        // Listeners are attached after the initial setChecked so that presetting a radio does not
        // commit the model and leave the screen.
        radioButtonAutomatically.setOnCheckedChangeListener(this);
        radioButtonManually.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onSetupButtons() {
        getNegativeButton().displayAsHome().setText(R.string.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.runType);
    }

    @Override
    protected void onModelChanged(ConferenceModel model) {
        // Нет данных для обновления на экране.
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button being unchecked reports isChecked false and is ignored, so one selection
        // commits only once.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioStartAutomatically:
                    // A fresh ConferenceRunType replaces the template's run type rather than
                    // altering the old object.
                    getModel().getConferenceTemplate().mRunType = new ConferenceRunType(ConferenceRunType.Value.AUTO);
                    break;
                case R.id.radioStartManually:
                    getModel().getConferenceTemplate().mRunType = new ConferenceRunType(ConferenceRunType.Value.MANUALLY);
                    break;
            }

            // Commit precedes goBack, so the choice is stored before this screen is left.
            commitModel();
            goBack();
        }
    }
}
