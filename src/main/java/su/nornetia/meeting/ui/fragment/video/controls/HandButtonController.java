/*
 * Runs the raise-hand button. Its selected state mirrors the user's hand flag in the session
 * model, and a click sends the opposite state to the conference service on an AsyncTask. The
 * button is locked when the conference has the HIDE_HAND_UP feature, and its label switches
 * between the lower and raise texts with the selected state.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.DoHandUp;
import su.nornetia.meeting.soap.media.dto.ConferenceFeatureType;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

public class HandButtonController extends SessionButtonController {

    private boolean handRiseAllowed;
    private Context context;

    public HandButtonController(Context context) {
        super();
        this.context = context;

        this.setIconResId(R.drawable.selector_hand_dropdown);

        SessionController sessionController = Locator.locate(SessionController.class);
        SessionModel sessionModel = sessionController.getModel();
        // Hand raising is allowed when there is no model yet. The flag is read once here; later
        // model changes do not update it.
        this.handRiseAllowed = sessionModel == null || !sessionModel.getConference().hasFeature(ConferenceFeatureType.Value.HIDE_HAND_UP);
        // Called with bit 4 so the selected state and label match the model from construction.
        this.onModelChanged(getSessionController().getModel(), 4);
    }

    @Override
    protected boolean isLockedByAncestor() {
        return !this.handRiseAllowed;
    }

    @Override
    public void onClick(float anchorCenterY) {
        SessionModel sessionModel = getSessionController().getModel();
        ParticipantAggregator me = null;
        if (sessionModel != null) {
            me = sessionModel.getUserParticipant();
        }
        if (me != null) {
            // A missing web info or a null hand state counts as lowered; nothing is sent when the
            // user participant is unknown.
            new SwitchHandStateTask(me.getWebInfo() != null && me.getWebInfo().mHandState != null && me.getWebInfo().mHandState)
                .execute();
        }
    }

    @Override
    public void onModelChanged(SessionModel sessionModel, int changedValues) {
        super.onModelChanged(sessionModel, changedValues);
        // Bit 4 is the only change that refreshes the selected state here.
        if ((changedValues & 4) > 0) {
            ParticipantAggregator me = null;
            if (sessionModel != null) {
                me = sessionModel.getUserParticipant();
            }
            setSelected(me != null && me.getWebInfo() != null && me.getWebInfo().mHandState != null && me.getWebInfo().mHandState);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setText(context.getString(R.string.lowerHand));
        } else {
            setText(context.getString(R.string.riseHand));
        }
    }

    private class SwitchHandStateTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean initialState;

        private SwitchHandStateTask(boolean initialState) {
            super();
            this.initialState = initialState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Flips the button before the request and marks it busy, so the click shows at once.
            setSelected(!initialState);
            setBusy(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final ConferenceWebServiceSoapBinding conferenceService = Locator.locate(Api.class).getConferenceService();
                // When the enableSosm resource is true, the SOSM header and cookie are set before
                // the call.
                if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                    conferenceService.setSosmHeaderContent(SosmDataBuilder.getHeaderForHandUp(!initialState));
                    conferenceService.setCookieHeader();
                }
                conferenceService.doHandUp(new DoHandUp(!initialState));
                // Returns the new state on success. On ApiException or InterruptedException it
                // returns the initial state, so onPostExecute undoes the early flip. For example,
                // initialState false with a successful call gives true, and the button stays
                // selected with the lowerHand text.
                return initialState ? false : true;
            } catch (ApiException e) {
                return initialState;
            } catch (InterruptedException e) {
                return initialState;
            }
        }

        @Override
        protected void onPostExecute(Boolean handStateAfterChange) {
            super.onPostExecute(handStateAfterChange);
            // Runs on the UI thread and settles the button on the result and clears busy, whether
            // the call succeeded or failed.
            setSelected(handStateAfterChange);
            setBusy(false);
        }
    }
}
