/*
 * Session state that refetches chosen parts of the session model on a background task and then
 * hands control to the next state. updateMask is the bit set of fields to refetch. onStart
 * registers for comet events and runs the first update, and each later updateModel call ORs more
 * bits in and launches another task. leave and stop do not switch state at once; they record
 * nextState, which onPostExecute honours ahead of the fetched result. Otherwise a built model
 * leads to ActiveState, and an API or interrupt error leads to RejoiningState.
 */
package su.nornetia.meeting.controller.session;

import android.os.AsyncTask;

import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.LayoutPreference;
import su.nornetia.meeting.soap.conference.dto.MobileAttendeePermissionsDTO;
import su.nornetia.meeting.soap.media.dto.MobileMediaRoomInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

class UpdatingSessionState extends SessionControllerImpl.State implements Api.CometListener {

    private final SessionModel model;
    /**
     * Accumulated bits of the fields to refetch. Bits are only ORed in here and never cleared, so
     * each later task refetches everything requested so far.
     */
    private int updateMask;

    /**
     * Set by leave or stop while an update runs; when non-null it takes priority over the task's
     * result in onPostExecute.
     */
    private SessionControllerImpl.State nextState;

    UpdatingSessionState(SessionControllerImpl controller, SessionModel model, int updateMask) {
        super(controller);
        this.model = model;
        this.updateMask = updateMask;
    }

    @Override
    void join() {
        // Ignored while updating
    }

    @Override
    void leave() {
        // Deferred transition: the running update task applies it when it finishes.
        nextState = new LeavingState(getImpl());
    }

    @Override
    void stop() {
        nextState = new StoppingState(getImpl());
    }

    @Override
    SessionController.State getType() {
        return SessionController.State.UPDATE;
    }

    @Override
    SessionModel getModel() {
        return model;
    }

    @Override
    void onStart() {
        // Listening starts before the first task, so a session-finished event during the fetch is
        // caught; onStop removes the listener.
        Locator.locate(Api.class).addCometListener(this);
        updateModel(updateMask);
    }

    @Override
    void onStop() {
        Locator.locate(Api.class).removeCometListener(this);
    }

    @Override
    void updateModel(int fields) {
        // Example: a state started with mask 2 that then gets updateModel(0x10) runs a task with
        // mask 0x12, refetching session info and inquiries. Every call starts a new task, and each
        // task calls changeState when it ends.
        updateMask |= fields;

        new UpdateConferenceTask().execute();
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Only session-finished events matter here; they abort the update through leave, so the
        // finishing task moves to LeavingState instead of ActiveState.
        if(comet.hasMessagesStartsWith("conferenceSessionFinishedEvent")) {
            // прервать обновление, завершить конференцию
            Debug.log(SessionController.class, "ConferenceSessionFinishedEvent received during updating");
            leave();
        }
        return false;
    }

    private class UpdateConferenceTask extends AsyncTask<Void, Void, SessionModel> {

        /**
         * Builds a new SessionModel in which each part is refetched when its bit is in updateMask
         * and otherwise copied from the current model. Later parts depend on earlier ones:
         * conference info, participants, permissions and mosaic all use the media info chosen
         * first, and permissions also use the chosen participants.
         */
        @Override
        protected SessionModel doInBackground(Void... params) {

            printUpdatingLog();

            Api service = Locator.locate(Api.class);
            ConferenceSessionId conferenceSessionId = new ConferenceSessionId();
            conferenceSessionId.mId = model.getConference().getId();

            try {
                // Mask 5 covers bit 1 (media info) and bit 4 (participants) by the log labels, so
                // a participants update also refetches media info; for example, mask 4 gives 4 & 5
                // = 4 > 0.
                MobileMediaRoomInfoDTO mediaRoomInfoDTO = (updateMask & 5) > 0
                        ? SessionModel.fetchMediaInfo(service)
                        : model.getMediaRoomInfo();

                // Conference info is derived from media info without a separate call, so bit 2
                // without bit 1 or 4 rebuilds it from the model's existing media info.
                ConferenceInfo info = (updateMask & 2) > 0
                        ? SessionModel.createConferenceInfo(mediaRoomInfoDTO)
                        : model.getConference();

                List<ParticipantAggregator> participants = (updateMask & 4) > 0
                        ? SessionModel.fetchConferenceParticipants(service, conferenceSessionId, mediaRoomInfoDTO)
                        : model.getParticipants();

                List<Inquiry> inquiries = (updateMask & 0x10) > 0
                        ? SessionModel.fetchInquiryList(service)
                        : model.getInquiries();

                MobileAttendeePermissionsDTO permissions = (updateMask & 0x20) > 0
                        ? SessionModel.fetchAttendeePermissions(service, participants, mediaRoomInfoDTO)
                        : model.getPermissions();

	            // The layout preference is copied from the media info's current session, by enum
	            // name, into a LayoutPreference.Value, then passed with the user's layout id to
	            // fetch the mosaic.
	            ClientMosaicDTO mosaic = (updateMask & 0x40) > 0
		            ? SessionModel.fetchMosaicInfo(service,
			            new LayoutPreference(LayoutPreference.Value.valueOf(mediaRoomInfoDTO.mCurrentSession.mLayoutPreference.mValue.name())),
			            SessionModel.fetchCurrentUserLayoutId(mediaRoomInfoDTO))
		            : model.getMosaicInfo();

                return new SessionModel(
			            mediaRoomInfoDTO,
			            info,
			            participants,
			            inquiries,
			            permissions,
			            mosaic
	            );
            } catch (InterruptedException
                    | ApiException e) {
                // A null result makes onPostExecute fall through to RejoiningState unless a leave
                // or stop is pending.
                return null;
            }
        }

        @Override
        protected void onPostExecute(SessionModel model) {
            // A pending leave or stop wins even when the fetch succeeded, and the fresh model is
            // discarded.
            if(nextState != null) {
                getImpl().changeState(nextState);
            } else if (model != null) {
                getImpl().changeState(new ActiveState(getImpl(), model, false));
            } else {
                getImpl().changeState(new RejoiningState(getImpl()));
            }
        }

        private void printUpdatingLog() {
            // Example: mask 0x16 (bits 2, 4 and 0x10) logs "session info, participants, inquiries,
            // ".
            String text = "Updating session fields: "
                    + (((updateMask & 2) > 0 ? "session info, " : ""))
                    + (((updateMask & 1) > 0 ? "media info, " : ""))
                    + (((updateMask & 4) > 0 ? "participants, " : ""))
                    + (((updateMask & 0x10) > 0 ? "inquiries, " : ""))
                    + (((updateMask & 8) > 0 ? "sip uri, " : ""))
	                + (((updateMask & 0x40) > 0 ? "mosaic, " : ""))
                    + (((updateMask & 0x20) > 0 ? "permissions" : ""));
            Debug.log(SessionController.class, text);
        }
    }
}
