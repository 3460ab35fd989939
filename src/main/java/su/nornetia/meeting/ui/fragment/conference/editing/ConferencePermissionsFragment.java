/*
 * Shows a card of checkboxes for the attendee permissions and the microphone and camera settings
 * of a conference being edited. Each row pairs a CheckboxAdapter, which owns the checkbox, with a
 * ModelAdapter, which reads and writes the state through the host activity's Interface. A toggle
 * goes to the host at once, then the box is redrawn from what the host reports. Done calls
 * commitPermissionsChanges and Cancel calls cancelPermissionsChanges, and both then go back. The
 * action bar title is swapped in onStart and restored in onStop from the fragment arguments.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.newMobileApp.dto.MediaState;
import su.nornetia.meeting.ui.fragment.CardFragment;

public class ConferencePermissionsFragment extends CardFragment {
    /**
     * Argument key for the action bar title that onStop restores when this screen closes; the
     * creator of the fragment has to put it in the arguments bundle.
     */
    public static final String EXTRA_PRESERVED_TITLE = "EXTRA_PRESERVED_TITLE";
    /**
     * The order of this list is the order of the rows on screen. It is filled in the constructor,
     * before any view exists.
     */
    private List<CheckboxAdapter> checkboxAdapters = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach. Every model adapter checks it for null, so while
     * detached every read gives false and every write is dropped.
     */
    private Interface listener;

    /**
     * Builds fourteen rows: camera, then microphone, then twelve permission flags that each map to
     * one ConferencePermissionType value.
     */
    public ConferencePermissionsFragment() {
        addAdapter(R.string.fineTuningVideoLabel, new CamModelAdapter());
        addAdapter(R.string.fineTuningAudioLabel, new MicModelAdapter());
        addAdapter(R.string.fineTuningReceiveMediaLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.RECEIVE_MEDIA));
        addAdapter(R.string.fineTuningInvitingLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.INVITING_PARTICIPANTS));
        addAdapter(R.string.fineTuningRecordAccessLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.RECORD_ACCESS));
        addAdapter(R.string.fineTuningUploadDocumentLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.UPLOAD_DOCUMENT));
        addAdapter(R.string.fineTuningDownloadDocsLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.DOWNLOAD_DOCUMENTS));
        addAdapter(R.string.fineTuningDownloadRecordLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.DOWNLOAD_RECORD));
        addAdapter(R.string.fineTuningBoardDrawingLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.BOARD_DRAWING));
        addAdapter(R.string.fineTuningPollingCreationLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.POLLING_CREATION));
        addAdapter(R.string.fineTuningDemonstrateDocsLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS));
        addAdapter(R.string.fineTuningChatMessageLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.PUBLISH_MESSAGES_IN_CHAT));
        addAdapter(R.string.fineTuningChatMessageWithoutModerationLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.CHAT_SEND_WITHOUT_PREMODERATION));
        addAdapter(R.string.fineTuningLinkLabel, new AttendeePermissionModelAdapter(ConferencePermissionType.Value.PUBLISH_HTTP_REFERENCE_IN_CHAT));
    }

    /**
     * The label is kept as a resource id; the checkbox itself is bound later in createChoiceView.
     */
    private void addAdapter(int nameResourceId, ModelAdapter modelAdapter) {
        CheckboxAdapter checkboxAdapter = new CheckboxAdapter(nameResourceId, modelAdapter);
        checkboxAdapters.add(checkboxAdapter);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement Interface; otherwise this cast throws
        // ClassCastException during attach.
        listener = (Interface) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the activity and its action bar can be null here, so each is checked before the
        // title is changed.
        if(getActivity()!=null)
        {
            if(getActivity().getActionBar() != null)
                 getActivity().getActionBar().setTitle(R.string.attendeePermissions);
        }
    }

    @Override
    public void onStop()
    {
        // The previous title is read back from the arguments under EXTRA_PRESERVED_TITLE and set
        // before super.onStop runs.
        if(getActivity()!=null)
        {
            if(getActivity().getActionBar() != null)
                 getActivity().getActionBar().setTitle(getArguments().getString(EXTRA_PRESERVED_TITLE));
        }
        super.onStop();
    }
    /**
     * Re-reads the model into every bound checkbox, for use when the host changes the state from
     * elsewhere. Rows with no view yet are skipped inside updateViews.
     */
    public void update() {
        for (CheckboxAdapter checkboxAdapter : checkboxAdapters)
            checkboxAdapter.updateViews();
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conference_permissions, container, false);
        createChoicesView((ViewGroup) v.findViewById(R.id.choicesList));
        return v;
    }

    private void createChoicesView(ViewGroup choiceListView) {
        for (CheckboxAdapter checkboxAdapter : checkboxAdapters) {
            createChoiceView(choiceListView, checkboxAdapter);
        }
    }

    private void createChoiceView(ViewGroup choiceListView, CheckboxAdapter checkboxAdapter) {
        // Inflated with attachToRoot set to false so the row's own layout params are kept; it is
        // added by hand below.
        View v = LayoutInflater.from(choiceListView.getContext()).inflate(R.layout.view_choice_checkbox_standalone, choiceListView, false);
        CompoundButton checkbox = (CompoundButton) v.findViewById(R.id.compoundButton);
        checkbox.setText(checkboxAdapter.nameResourceId);
        // Binding the view also loads its checked and enabled state and registers the change
        // listener.
        checkboxAdapter.setView(checkbox);
        choiceListView.addView(v);
    }

    @Override
    public void onSetupButtons() {
        // Cancel is offered only when a host is attached and reports that it supports cancelling.
        boolean isCancelSupported = listener != null && listener.isCancelSupported();

        // When cancel is not supported the negative button is still configured but hidden.
        getNegativeButton().setText(R.string.cancel).setVisible(isCancelSupported).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelPermissionsChanges();
                }
                goBack();
            }
        });
        getPositiveButton().setText(R.string.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.commitPermissionsChanges();
                }
                goBack();
            }
        });

        // With a cancel button, Cancel takes the home position and Done goes into the overflow
        // menu (SHOW_AS_ACTION_NEVER). Without one, Done takes the home position.
        if (isCancelSupported) {
            getNegativeButton().displayAsHome();
            getPositiveButton().displayAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            getPositiveButton().displayAsHome();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        for (CheckboxAdapter checkboxAdapter : checkboxAdapters) {
            // Drops the references to the destroyed checkboxes so that later update calls leave
            // them alone. setView(null) runs updateViews, which does nothing when the view is
            // null.
            checkboxAdapter.setView(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on the model adapters read false and ignore writes.
        listener = null;
    }

    @Override
    public boolean isContainsScrollableViews() {
        return false;
    }

    /**
     * Bridge between one checkbox and one piece of conference state: read it, write it, and say
     * whether the user may change it.
     */
    private interface ModelAdapter {
        boolean isEnabledInModel();

        void setEnabledInModel(boolean enabled);

        boolean isCanBeChanged();
    }

    /**
     * Keeps one checkbox in step with its ModelAdapter and acts as that checkbox's change
     * listener.
     */
    private class CheckboxAdapter implements CompoundButton.OnCheckedChangeListener {
        private final int nameResourceId;
        private final ModelAdapter modelAdapter;
        /**
         * Null until the card view is created and again after onDestroyView.
         */
        private CompoundButton checkbox;

        private CheckboxAdapter(int nameResourceId, ModelAdapter modelAdapter) {
            this.nameResourceId = nameResourceId;
            this.modelAdapter = modelAdapter;
        }

        public void setView(CompoundButton view) {
            checkbox = view;

            updateViews();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box is redrawn after the write because the model may not take the new value. For
            // example, with no host attached the write is dropped and isEnabledInModel returns
            // false, so the box unchecks itself again.
            modelAdapter.setEnabledInModel(isChecked);
            updateViews();
        }

        public void updateViews() {
            if (checkbox != null) {
                // The listener is removed while the state is set, so that setChecked does not call
                // onCheckedChanged and write the same value back into the model.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(modelAdapter.isEnabledInModel());
                checkbox.setEnabled(modelAdapter.isCanBeChanged());
                checkbox.setOnCheckedChangeListener(this);
            }
        }

        public CompoundButton getCheckbox() {
            return checkbox;
        }
    }

    /**
     * The host activity implements this. It holds the pending permission and media state and
     * decides when to commit or discard it.
     */
    public interface Interface {
        boolean isCancelSupported();

        MediaState.Value getConferenceMediaState();

        boolean isCanSetConferenceMediaState();

        void setConferenceMediaState(MediaState.Value value);

        void commitPermissionsChanges();

        void cancelPermissionsChanges();

        boolean isConferenceCustomPermissionEnabled(ConferencePermissionType.Value type);

        void setConferenceCustomPermission(ConferencePermissionType.Value type, boolean isEnabled);
    }

    /**
     * One attendee permission flag, stored by the host under its ConferencePermissionType value.
     * These rows are always enabled.
     */
    private class AttendeePermissionModelAdapter implements ModelAdapter {
        private final ConferencePermissionType.Value permission;

        private AttendeePermissionModelAdapter(ConferencePermissionType.Value permission) {
            this.permission = permission;
        }

        @Override
        public boolean isEnabledInModel() {
            return listener != null && listener.isConferenceCustomPermissionEnabled(permission);
        }

        @Override
        public void setEnabledInModel(boolean enabled) {
            if (listener != null) {
                listener.setConferenceCustomPermission(permission, enabled);
            }
        }

        @Override
        public boolean isCanBeChanged() {
            return true;
        }
    }

    /**
     * Microphone row. It changes only the audio half of the media state and keeps the video half.
     * NONE turned on becomes AUDIO, AUDIO turned off becomes NONE, VIDEO turned on becomes
     * AUDIO_VIDEO, and AUDIO_VIDEO turned off becomes VIDEO.
     */
    private class MicModelAdapter implements ModelAdapter {
        @Override
        public boolean isEnabledInModel() {
            if (listener != null) {
                // AUDIO and AUDIO_VIDEO mean the microphone is on. Any other state falls through
                // to false.
                switch (listener.getConferenceMediaState()) {
                    case AUDIO:
                    case AUDIO_VIDEO:
                        return true;
                }
            }
            return false;
        }

        @Override
        public void setEnabledInModel(boolean enabled) {
            if (listener != null) {
                MediaState.Value newMediaState = null;
                switch (listener.getConferenceMediaState()) {
                    case AUDIO:
                        if (!enabled)
                            newMediaState = MediaState.Value.NONE;
                        break;

                    case NONE:
                        if (enabled)
                            newMediaState = MediaState.Value.AUDIO;
                        break;

                    case AUDIO_VIDEO:
                        if (!enabled)
                            newMediaState = MediaState.Value.VIDEO;
                        break;

                    case VIDEO:
                        if (enabled)
                            newMediaState = MediaState.Value.AUDIO_VIDEO;
                        break;
                }
                // A request that matches the current state, such as turning audio on while in
                // AUDIO, leaves newMediaState null, and nothing is sent to the host.
                if (newMediaState != null)
                    listener.setConferenceMediaState(newMediaState);
            }
        }

        @Override
        public boolean isCanBeChanged() {
            // Both media rows share the host's single permission to change the media state.
            return listener != null && listener.isCanSetConferenceMediaState();
        }
    }

    /**
     * Camera row. It changes only the video half of the media state. NONE turned on becomes VIDEO,
     * AUDIO turned on becomes AUDIO_VIDEO, AUDIO_VIDEO turned off becomes AUDIO, and VIDEO turned
     * off becomes NONE.
     */
    private class CamModelAdapter implements ModelAdapter {
        @Override
        public boolean isEnabledInModel() {
            if (listener != null) {
                switch (listener.getConferenceMediaState()) {
                    case VIDEO:
                    case AUDIO_VIDEO:
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }

        @Override
        public void setEnabledInModel(boolean enabled) {
            if (listener != null) {
                MediaState.Value newMediaState = null;
                switch (listener.getConferenceMediaState()) {
                    case AUDIO:
                        if (enabled)
                            newMediaState = MediaState.Value.AUDIO_VIDEO;
                        break;
                    case NONE:
                        if (enabled)
                            newMediaState = MediaState.Value.VIDEO;
                        break;

                    case AUDIO_VIDEO:
                        if (!enabled)
                            newMediaState = MediaState.Value.AUDIO;
                        break;

                    case VIDEO:
                        if (!enabled)
                            newMediaState = MediaState.Value.NONE;
                        break;
                }
                // As with the microphone, a request that matches the current state sends nothing.
                if (newMediaState != null)
                    listener.setConferenceMediaState(newMediaState);
            }
        }

        @Override
        public boolean isCanBeChanged() {
            return listener != null && listener.isCanSetConferenceMediaState();
        }
    }
}
