/*
 * Checks the typed conference id and server text. When both pass, it hands the parsed id to an
 * asynchronous task that the subclass chooses through createTask. Failures are reported at once on
 * the calling thread through the callbacks, and in that case no task is created.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoReceiverBase;
import su.nornetia.meeting.util.Strings;

public abstract class SessionInfoFromServerReceiverBase extends SessionInfoReceiverBase {

    private final String conferenceIdAsText;
    private final String serverAsText;

    public SessionInfoFromServerReceiverBase(String conferenceIdAsText, String serverAsText) {
        this.conferenceIdAsText = conferenceIdAsText;
        this.serverAsText = serverAsText;
    }

    @Override
    public void getSessionInfo(SessionInfoCallbacks callbacks) {
        // The id is checked before the server, so when both are bad only
        // onConferenceIdValidationError is reported.
        Long conferenceId = parseConferenceId();

        if (conferenceId == null) {
            callbacks.onConferenceIdValidationError();
            return;
        }

        ValidationException validationException = validateServer();

        if (validationException != null) {
            callbacks.onServerValidationError(validationException);
            return;
        }

        // A fresh task is created on every call, because an AsyncTask instance can run only once;
        // execute must be called from the main thread.
        createTask(conferenceId, serverAsText, callbacks).execute();
    }

    private Long parseConferenceId() {
        try {
            // Parses the text after Strings.indemnify and then Strings.filter with Strings.DIGITS.
            // An empty result, or a number beyond the long range, throws NumberFormatException and
            // yields null.
            return Long.parseLong(Strings.filter(Strings.DIGITS, Strings.indemnify(conferenceIdAsText)));

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    private ValidationException validateServer() {
        try {
            // Validator signals a bad server by throwing ValidationException, which is returned so
            // the caller can pass it on to onServerValidationError.
            Validator.validate(serverAsText, R.string.server, Validator.TYPE_SERVER);
            return null;

        } catch (ValidationException e) {
            e.printStackTrace();
            return e;
        }
    }

    protected abstract SessionInfoReceiverTaskBase createTask(Long conferenceId, String server, SessionInfoCallbacks callbacks);
}
