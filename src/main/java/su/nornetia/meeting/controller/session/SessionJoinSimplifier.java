/*
 * Turns SessionController's state changes into a single join result for a screen. join stores the
 * callback, registers as a listener and, depending on the current state, either leaves and
 * rejoins, joins directly, or shows the questionnaire dialog at once. onSessionStateChanged maps
 * each new state to success, an error dialog, the questionnaire dialog or continued progress.
 * Every outcome ends in notifyJoinFinished, which hides progress, delivers the result and
 * unregisters the listener. Only one callback is held, so a new join replaces the previous one.
 */
package su.nornetia.meeting.controller.session;

import android.content.Context;
import android.content.DialogInterface;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;

public class SessionJoinSimplifier implements SessionController.Listener
{
    private final SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * Replaced by every call to join; the dialogs and results always go to the latest callback.
     */
    private Interface callback;

    public interface Interface
    {
        void onJoinFinished(JoinResult result);

        void onProgress(boolean progress);

        Context getContext();

        enum JoinResult
        {
            SUCCESS,
            FAIL,
            QUESTIONNAIRE_ANSWER_NEEDED
        }
    }

    public SessionJoinSimplifier()
    {
    }

    public void join(String sessionId, Interface callback)
    {
        this.callback = callback;

        // The listener stays registered until notifyJoinFinished runs, so every state change in
        // between is interpreted as part of this join.
        sessionController.addListener(this);
        // After Session will change state, method onSessionStateChanged will work

        // Here is what- we need different actions if restarting session is active
        switch (sessionController.getStateType())
        {
            case RECOVERING_QUESTIONNAIRE:
                // sessionId must be non-null here. The same id shows the questionnaire again
                // without touching the controller, while a different id abandons the pending
                // questionnaire session and joins the new one.
                if (!sessionId.equals(sessionController.getConferenceSessionId()))
                {
                    // User wants to join to another session
                    notifyProgress(true);
                    sessionController.leave();
                    sessionController.join(sessionId);
                }
                else
                {
                    notifyProgress(false);
                    showQuestionnaireAlert();
                }
                break;

            case RECOVERING_MANUAL:
                // In manual recovery the controller is joined without leaving first.
                notifyProgress(true);
                sessionController.join(sessionId);
                break;

            default:
                // Leaving first moves the controller out of its current state before the new join
                // starts.
                notifyProgress(true);
                sessionController.leave();
                sessionController.join(sessionId);
                break;
        }
    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object reason)
    {
        // States not listed, such as RECOVERING_AUTO, change nothing here, and the join keeps
        // waiting.
        switch (controller.getStateType())
        {
            case RECOVERING_QUESTIONNAIRE:
                notifyProgress(false);
                showQuestionnaireAlert();
                break;

            case RECOVERING_MANUAL:
                notifyProgress(false);
                // The reason can be an ApiException, an Integer string resource id or another
                // object; showJoinErrorAlert picks the message from it.
                showJoinErrorAlert(reason);
                break;

            case IDLE:
                notifyProgress(false);
                // Reaching IDLE during a join is treated as failure, with the generic server error
                // message.
                showJoinErrorAlert(R.string.unexpectedServerError);
                break;

            case UPDATE:
            case ACTIVE:
                notifyProgress(false);
                notifyJoinFinished(Interface.JoinResult.SUCCESS);
                break;

            case INTERMEDIATE: // Still connecting, keep progress shown
                notifyProgress(true);
                break;

            case RECOVERING_NO_INTERNETS:
                // Losing the network ends the join with a failure dialog instead of waiting for
                // recovery.
                notifyProgress(false);
                showJoinErrorAlert(R.string.networkConnectionLost);
                break;
        }
    }

    @Override
    public void onModelChanged(SessionModel model, int changedFields)
    {

    }

    private void showJoinErrorAlert(Object reason)
    {
        // Without a callback or context no dialog appears and the join is reported as failed, which
        // also removes the listener.
        Context context = callback != null ? callback.getContext() : null;

        if (context != null)
        {
            // Generic message, kept unless the reason supplies a more specific one.
            String message = context.getString(R.string.eventJoinError);

            if (reason instanceof ApiException)
            {
                ApiError error = ((ApiException) reason).getApiError();
                // Only errors of level 4 replace the message with their own localized text; other
                // levels keep the generic message.
                if (error != null && error.getLevel() == 4)
                {
                    message = context.getString(error.getLocalizedMessageResourceId());
                }
            }
            else if (reason instanceof Integer)
            {
                // An Integer reason is used as a string resource id, for example
                // R.string.networkConnectionLost from onSessionStateChanged.
                message = context.getResources().getString((int) reason);
            }

            AlertDialogsHelper
                .createBuilder(context)
                .setMessage(message)
                .setNegativeButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // The dialog cannot be cancelled, so this button is the only way its
                            // FAIL result is delivered.
                            notifyJoinFinished(Interface.JoinResult.FAIL);
                        }
                    })
                .setCancelable(false)
                .show();
        }
        else
        {
            notifyJoinFinished(Interface.JoinResult.FAIL);
        }
    }

    private void showQuestionnaireAlert()
    {
        // Without a callback or a context the dialog is skipped and the join ends as FAIL at once.
        if (callback != null && callback.getContext() != null)
        {
            AlertDialogsHelper
                .createBuilder(callback.getContext())
                .setCancelable(false)
                .setTitle(R.string.questionnaire)
                .setMessage(R.string.questionnaireAlertMessage)
                .setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            notifyJoinFinished(Interface.JoinResult.FAIL);
                        }
                    })
                .setPositiveButton(
                    R.string.doAnswer,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Answering reports QUESTIONNAIRE_ANSWER_NEEDED, and the screen that
                            // owns the callback decides what to show next.
                            notifyJoinFinished(Interface.JoinResult.QUESTIONNAIRE_ANSWER_NEEDED);
                        }
                    })
                .create()
                .show();
        }
        else
        {
            notifyJoinFinished(Interface.JoinResult.FAIL);
        }
    }

    private void notifyProgress(boolean isLoading)
    {
        // Progress updates are dropped when no callback has been set.
        if (callback != null)
        {
            callback.onProgress(isLoading);
        }
    }

    private void notifyJoinFinished(Interface.JoinResult state)
    {
        // Progress is hidden before the result is delivered. The listener is removed even without
        // a callback, so later state changes no longer reach this object.
        notifyProgress(false);
        if (callback != null)
        {
            callback.onJoinFinished(state);
        }
        sessionController.removeListener(this);
    }
}
