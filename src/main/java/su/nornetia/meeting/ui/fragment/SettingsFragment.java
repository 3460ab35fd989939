/*
 * Shows four checkboxes that read and write preferences held in the shared Settings object, and
 * offers a Done button that goes back. Settings is looked up once in the constructor. Each
 * checkbox is loaded from it when the view is built and writes back to it on every toggle, so
 * there is no separate save step.
 */
package su.nornetia.meeting.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.ui.view.AdvancedCheckBox;
import su.nornetia.meeting.util.Locator;

public class SettingsFragment extends CardFragment {
    private Settings settings;

    public SettingsFragment() {
        // Resolved once for each fragment instance; every checkbox listener below writes to this
        // one Settings object.
        settings = Locator.locate(Settings.class);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        initCheckboxes(v);

        return v;
    }

    private void initCheckboxes(View v) {
        AdvancedCheckBox checkboxEnableCamera = (AdvancedCheckBox) v.findViewById(R.id.checkboxEnableCameraAtEnter);
        // The stored value is applied before the listener is attached, so loading it does not
        // immediately write it back to Settings.
        checkboxEnableCamera.setCheckedSilent(settings.getCameraDefault());
        checkboxEnableCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, so leaving by any route keeps the change.
                settings.setCameraDefault(isChecked);
            }
        });

        AdvancedCheckBox checkboxEnableMic = (AdvancedCheckBox) v.findViewById(R.id.checkboxEnableMicAtEnter);
        checkboxEnableMic.setCheckedSilent(settings.getMicDefault());
        checkboxEnableMic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setMicDefault(isChecked);
            }
        });

        AdvancedCheckBox checkboxConfirmEventLeaving = (AdvancedCheckBox) v.findViewById(R.id.checkboxConfirmEventLeaving);
        // This uses the same load-then-listen order as the camera and microphone boxes.
        checkboxConfirmEventLeaving.setCheckedSilent(settings.isConfirmEventLeaving());
        checkboxConfirmEventLeaving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setConfirmEventLeaving(isChecked);
            }
        });

        AdvancedCheckBox checkboxEnableAutoLogin = (AdvancedCheckBox) v.findViewById(R.id.checkboxEnableAutoLogin);
        // This also uses the load-then-listen order; nothing here checks whether stored login
        // details exist.
        checkboxEnableAutoLogin.setCheckedSilent(settings.isAutoLoginEnabled());
        checkboxEnableAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAutoLoginEnabled(isChecked);
            }
        });
    }

    @Override
    public void onSetupButtons() {
        // Done is the only button set up, and it only navigates back because the values are
        // already stored.
        getNeutralButton().displayAsHome().setText(R.string.done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
