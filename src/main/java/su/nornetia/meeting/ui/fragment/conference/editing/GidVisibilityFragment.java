/*
 * Screen where the user chooses whether the conference template's sharing level reaches all
 * participants or only moderators. Its two radio buttons are preset from the model. A check on
 * either one writes the matching SharingLevel value into the template, commits the model and
 * returns to the previous screen. When the model, template or sharing level is missing, the
 * moderators-only button is shown checked and checks change nothing.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.SharingLevel;

public class GidVisibilityFragment extends BaseConferenceEditFragment implements RadioButton.OnCheckedChangeListener {

    /**
     * The model is attached here so onCreateCardView can read the current sharing level when the
     * view is built.
     */
    public static GidVisibilityFragment create(ConferenceModel conferenceModel) {
        GidVisibilityFragment fragment = new GidVisibilityFragment();
        fragment.setModel(conferenceModel);
        return fragment;
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gid_visibility, container, false);

        RadioButton radioButtonVisibleOnlyForModerators = (RadioButton)view.findViewById(R.id.radioVisibleOnlyForModerators);
        RadioButton radioButtonVisibleForAll = (RadioButton)view.findViewById(R.id.radioVisibleForAll);

        // The preset check happens before the listeners are attached, so it does not trigger a
        // commit and goBack.
        if(isVisibleToAll()) {
            radioButtonVisibleForAll.setChecked(true);
        } else {
            radioButtonVisibleOnlyForModerators.setChecked(true);
        }

        radioButtonVisibleForAll.setOnCheckedChangeListener(this);
        radioButtonVisibleOnlyForModerators.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onSetupButtons() {
        // The negative button only leaves the screen and leaves the model unchanged.
        getNegativeButton().displayAsHome().setText(R.string.back).setOnClickListener
                ( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.gidVisibilitySetting);
    }

    public boolean isVisibleToAll() {
        // Returns false when the sharing level is unavailable, so a missing value shows as
        // moderators-only.
        return sharingLevelAvailable() && getModel().getConferenceTemplate().mSharingLevel.mValue == SharingLevel.Value.ALL_PARTICIPANTS;
    }

    private boolean sharingLevelAvailable() {
        ConferenceModel model = getModel();
        return (model != null) && (model.getConferenceTemplate() != null) && (model.getConferenceTemplate().mSharingLevel != null);
    }

    @Override
    protected void onModelChanged(ConferenceModel model) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events are ignored, so each choice is handled once, through the newly checked
        // button.
        if(isChecked && sharingLevelAvailable()) {
            switch (buttonView.getId()) {
                case R.id.radioVisibleForAll:
                    getModel().getConferenceTemplate().mSharingLevel.mValue = SharingLevel.Value.ALL_PARTICIPANTS;
                    break;
                case R.id.radioVisibleOnlyForModerators:
                    getModel().getConferenceTemplate().mSharingLevel.mValue = SharingLevel.Value.ONLY_MODERATORS;
                    break;
            }
            // The changed template is committed before the screen is left.
            commitModel();
            goBack();
        }
    }
}
