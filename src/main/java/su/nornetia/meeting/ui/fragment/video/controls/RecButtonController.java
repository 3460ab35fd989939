/*
 * Drives the recording button, which only a moderator may use and which HIDE_RECORDING locks
 * entirely. Its listener and context live only while at least one button is attached. The context
 * comes from the first attached view and is needed for the label and dialogs. Model changes
 * refresh the recording flag, selection, label and lock. A click either explains that recording
 * auto-starts or runs a background task to flip recording on the server. Before starting, that
 * task checks that a document can still be uploaded.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.documents.dto.CanUploadDocument;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.soap.newMobileApp.NewMobileAppWebServiceSoapBinding;
import su.nornetia.meeting.soap.newMobileApp.dto.SetRecording;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.controlsWithCounter.ControlWithCounterInterface;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

class RecButtonController extends VideoButtonController implements SessionController.Listener {

    private final SessionController controller;
    private boolean recordAllowed;
    private Context context;

    RecButtonController() {
        this.controller = Locator.locate(SessionController.class);
        SessionModel sessionModel = Locator.locate(SessionController.class).getModel();
        // This initial value lasts only until the first model change, which recomputes it from the
        // new conference.
        this.recordAllowed = sessionModel == null || !sessionModel.getConference().hasFeature(ConferenceFeatureType.Value.HIDE_RECORDING);
    }

    @Override
    public void onModelChanged(SessionModel model, int changeFlags) {
        if (model == null) {
            setLocked(true);
        } else {
            recordAllowed = !model.getConference().hasFeature(ConferenceFeatureType.Value.HIDE_RECORDING);
            setSelected(isRecording(model));
            // Pushes the combined lock into the button: HIDE_RECORDING or not a moderator.
            setLocked(!recordAllowed || !isCanBeChanged(model));
        }
    }

    @Override
    public void attachButton(final ControlWithCounterInterface newButton) {
        super.attachButton(newButton);

        if (isAnyButtonAttached()) {
            // Attached buttons are assumed to be Views; only the first one supplies the context.
            this.context = ((View) getAttachedButtons().get(0)).getContext();
            // Removing first keeps repeated attaches from registering the listener twice.
            controller.removeListener(this);
            controller.addWeakListener(this);
            // All low 16 bits are set, though this class's handler ignores the flags and refreshes
            // everything.
            onModelChanged(controller.getModel(), 0xFFFF);
        }
    }

    @Override
    public void detachButton(ControlWithCounterInterface button) {
        super.detachButton(button);

        if (!isAnyButtonAttached()) {
            this.context = null;
            controller.removeListener(this);
        }
    }

    @Override
    public boolean isLocked() {
        // Unlike the base, this recomputes the lock from live state. So setLocked(isLocked())
        // re-derives it from the feature flag, the model and the moderator role.
        return !recordAllowed || super.isLocked() || controller.getModel() == null || !isCanBeChanged(controller.getModel());
    }

    private boolean isCanBeChanged(SessionModel model) {
        ParticipantAggregator p = model.getUserParticipant();
        return p.hasRole(ConferenceRoleType.Value.MODERATOR);
    }

    private boolean isRecording(SessionModel model) {
        // Auto-start sessions count as recording even when the mRecording flag is false.
        return model.getMediaRoomInfo().mCurrentSession.mRecording || model.getMediaRoomInfo().mCurrentSession.mFeatures.contains(new ConferenceFeatureType(ConferenceFeatureType.Value.RECORD_AUTO_START));
    }

    @Override
    public void setSelected(boolean value) {
        // The label depends only on the model, not on the value passed in, so it is refreshed on
        // every selection update.
        updateText();

        super.setSelected(value);
    }

    private void updateText() {
        // With no attached button there is no context, and the label is left unchanged.
        if (context == null) {
            return;
        }

        SessionModel model = controller.getModel();
        if (model != null && isRecording(model)) {
            setText(context.getString(R.string.recordingEnabledState));
        } else if (model != null && isCanBeChanged(model)) {
            setText(context.getString(R.string.recordingDisabledState));
        } else {
            setText(context.getString(R.string.recordingNoPermission));
        }
    }

    @Override
    public void onClick(float touchSize) {
        SessionModel model = controller.getModel();
        if (model != null && isCanBeChanged(model)) {
            // When recording auto-starts, the user cannot toggle it, so the click only shows an
            // explanation.
            if (model.getMediaRoomInfo().mCurrentSession.mFeatures.contains(new ConferenceFeatureType(ConferenceFeatureType.Value.RECORD_AUTO_START))) {
                AlertDialogsHelper.createBuilder(context)
                        .setMessage(R.string.recordingIsOnByDefault)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            } else {
                // The requested state is the opposite of what isRecording reports, so an
                // auto-start session would be asked to stop.
                new ChangeRecordingStateTask().execute(!isRecording(model));
            }
        }
    }

    @Override
    public void onSessionStateChanged(SessionController source, Object oldState) {

    }

    private class ChangeRecordingStateTask extends AsyncTask<Boolean, Void, Pair<Boolean, Boolean>> {
        @Override
        protected Pair<Boolean, Boolean> doInBackground(Boolean... param) {
            try {
                // Only turning recording on is gated by the upload check. A false reply yields
                // (false, false), which shows the space-limit dialog.
                if (param[0]) {
                    CanUploadDocument canUploadDocument = new CanUploadDocument();
                    boolean result = Locator.locate(Api.class).getDocumentsService().canUploadDocument(canUploadDocument).mReturn;
                    if (!result) {
                        return new Pair<>(false, false);
                    }
                }
                NewMobileAppWebServiceSoapBinding binding = Locator.locate(Api.class).getNewMobileAppService();
                boolean enableSosm = Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm);
                // The SOSM header and cookie are added only when the enableSosm boolean resource
                // is true.
                if (enableSosm) {
                    binding.setSosmHeaderContent(SosmDataBuilder.getHeaderForRecording(param[0]));
                    binding.setCookieHeader();
                }
                binding.suppressErrors(4);
                binding.setRecording(new SetRecording(param[0]));
                // The pair carries success first and the requested state second.
                return new Pair<>(true, param[0]);
            } catch (ApiException | InterruptedException e) {
                // On an API error or interruption no dialog is shown; the result is null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> result) {
            if (result == null) {
                // After a failure the lock is re-derived from current state through the overridden
                // isLocked.
                setLocked(isLocked());
                return;
            }
            Boolean isUpdated = result.first;
            Boolean needUpdate = result.second;
            // A successful request shows nothing here.
            if (!isUpdated && context != null) {
                AlertDialogsHelper.createBuilder(context)
                        .setMessage(R.string.cannotStartRecordSpaceLimitExceeded)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }
    }

}
