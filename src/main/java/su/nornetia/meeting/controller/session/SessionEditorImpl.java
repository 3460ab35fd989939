/*
 * Edits the current session's participant list by sending SOAP requests on AsyncTasks.
 * removeParticipants and inviteParticipants do nothing unless the controller reports ACTIVE or
 * UPDATE. Otherwise each starts a task whose doInBackground builds the request and calls the new
 * mobile app service, logging failures to Crashlytics. Its onPostExecute then asks the controller
 * to refresh FIELD_PARTICIPANTS, whether or not the call succeeded. The permission checks return
 * true, except removal, which rejects null and the user's own profile id.
 */
package su.nornetia.meeting.controller.session;

import android.os.AsyncTask;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.contact.dto.ProfileId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceSessionParticipantId;
import su.nornetia.meeting.soap.newMobileApp.dto.InviteToCurrentConference;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileParticipantInvitationDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.RemoveFromConference;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class SessionEditorImpl implements SessionEditor
{
    /**
     * Looked up once when the editor is constructed.
     */
    private final SessionController controller = Locator.locate(SessionController.class);

    /**
     * Only params[0] is read, matching the single iterable passed to execute.
     */
    private class RemoveParticipantsTask extends AsyncTask<Iterable<String>, Void, Void>
    {
        @SafeVarargs
        @Override
        protected final Void doInBackground(Iterable<String>... params)
        {
            try
            {
                Api api = Locator.locate(Api.class);
                api.getNewMobileAppService().removeFromConference(createRemoveRequest(params[0]));
            }
            catch (InterruptedException | ApiException e)
            {
                // The failure is only logged, and onPostExecute still runs, so the participant
                // list is refreshed after failed calls too.
                CrashlyticsService.logException(e);
            }

            return null;
        }

        /**
         * Each profile id becomes one ConferenceSessionParticipantId. An empty iterable still
         * produces a request, with no participants.
         */
        private RemoveFromConference createRemoveRequest(Iterable<String> profileIds)
        {
            RemoveFromConference request = new RemoveFromConference();

            for (String profileId : profileIds)
            {
                ConferenceSessionParticipantId id = new ConferenceSessionParticipantId();
                id.mId = profileId;
                request.mParticipants.add(id);
            }
            return request;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs on the main thread after the background call returns, and triggers a reload of
            // the participant part of the model.
            controller.updateModel(SessionController.FIELD_PARTICIPANTS);
        }
    }

    private class InviteParticipantsTask extends AsyncTask<Iterable<MobileContactDTO>, Void, Void>
    {
        /**
         * Both flags are copied unchanged into every request built by this task.
         */
        private final boolean performOutgoingCall;
        private final boolean notifyBySms;

        private InviteParticipantsTask(boolean performOutgoingCall, boolean notifyBySms)
        {
            this.performOutgoingCall = performOutgoingCall;
            this.notifyBySms = notifyBySms;
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(Iterable<MobileContactDTO>... params)
        {
            try
            {
                Api api = Locator.locate(Api.class);
                api.getNewMobileAppService().inviteToCurrentConference(createInviteRequest(params[0]));
            }
            catch (InterruptedException | ApiException e)
            {
                CrashlyticsService.logException(e);
            }
            return null;
        }

        /**
         * One invitation is added per contact, in iteration order, and both flags apply to all of
         * them.
         */
        private InviteToCurrentConference createInviteRequest(Iterable<MobileContactDTO> invitedContacts)
        {
            final InviteToCurrentConference request = new InviteToCurrentConference();
            request.mPerformOutgoingCall = performOutgoingCall;
            request.mNotifyBySms = notifyBySms;

            for (MobileContactDTO contactDTO : invitedContacts)
            {
                request.mParticipants.add(createInvitation(contactDTO));
            }
            return request;
        }

        /**
         * The contact carries the contact package's ProfileId, so it is copied into the
         * newMobileApp ProfileId type, which shares the simple name and is therefore fully
         * qualified. A null profile id or a null contact id is passed on as null.
         */
        private MobileParticipantInvitationDTO createInvitation(MobileContactDTO contact)
        {
            su.nornetia.meeting.soap.newMobileApp.dto.ProfileId profileId = null;
            if (contact.mProfileId != null)
            {
                profileId = new su.nornetia.meeting.soap.newMobileApp.dto.ProfileId();
                profileId.mId = contact.mProfileId.mId;
            }

            return
                new MobileParticipantInvitationDTO(
                    profileId,
                    contact.mId != null ? contact.mId.mId : null,
                    contact.mEmail,
                    contact.mName,
                    contact.mPhone);
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            controller.updateModel(SessionController.FIELD_PARTICIPANTS);
        }
    }

    @Override
    public boolean isCanBeRemovedFromSession(String profileId)
    {
        Api api = Locator.locate(Api.class);
        // Requires the API's profile info and its id to be non-null; the id is read again on every
        // call.
        String ownProfileId = api.getProfileInfo().mId.mId;

        // For example, with own id "a", "b" gives true, while "a" and null both give false.
        return profileId != null && !profileId.equals(ownProfileId);
    }

    @Override
    public boolean isCanMuteSomebody()
    {
        // Granted unconditionally, with no role check.
        return true;
    }

    @Override
    public boolean isCanMakeSomebodySpeaker()
    {
        return true;
    }

    @Override
    public boolean isCanMakeSomebodyModerator()
    {
        return true;
    }

    @Override
    public void removeParticipants(Iterable<String> profileIds)
    {
        SessionController.State state = controller.getStateType();
        // Requests are sent only while a session is running; in any other state the call is
        // silently dropped.
        if (state == SessionController.State.ACTIVE || state == SessionController.State.UPDATE)
        {
            new RemoveParticipantsTask().execute(profileIds);
        }
    }

    @Override
    public void inviteParticipants(Iterable<MobileContactDTO> contacts, boolean callNow, boolean sendSmsNotification)
    {
        SessionController.State state = controller.getStateType();
        // Same gate as removal: invitations outside ACTIVE or UPDATE are dropped without any
        // callback.
        if (state == SessionController.State.ACTIVE || state == SessionController.State.UPDATE)
        {
            new InviteParticipantsTask(callNow, sendSmsNotification).execute(contacts);
        }
    }
}
