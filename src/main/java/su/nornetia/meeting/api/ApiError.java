/*
 * Turns failures from SOAP calls into ApiError values that carry a severity level, a retry flag
 * and a string resource for the user-facing message. inferFromException sorts failures by
 * exception type and hands SOAP faults to inferFromSoapFault. That method first matches the fault
 * string against fixed messages, then probes the fault detail XML for named exception elements in
 * a fixed order. Each reason text goes to a per-kind parser that maps it to an enum constant with
 * valueOf and mostly returns null when it has no mapping, so the search moves on or ends in a
 * generic unexpected-server-error result. The fault or exception that caused the error is kept and
 * can be read back through getFault and getException.
 */
package su.nornetia.meeting.api;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapFault;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.conference.dto.ConferenceJoinFaultReason;
import su.nornetia.meeting.soap.conference.dto.TicketBindingFaultReason;
import su.nornetia.meeting.soap.contact.dto.ContactInvitationFaultReason;
import su.nornetia.meeting.soap.login.dto.IvcsAccessControlFaultReason;
import su.nornetia.meeting.soap.user.dto.ChangePasswordFaultReason;
import su.nornetia.meeting.soap.user.dto.RecoveryPasswordFaultReason;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.XML;

public class ApiError implements Serializable {
    /**
     * Severity levels occupy separate bits (1, 2, 4), but getLevelText compares with equality, so
     * a combined value such as 0x03 matches no level there.
     */
    public static final int LEVEL_OPERATION = 0x01;
    public static final int LEVEL_SESSION = 0x02;
    public static final int LEVEL_USER = 0x04;

    /**
     * Named booleans passed as the isRetryPossible argument, so call sites read as intent rather
     * than a bare true or false.
     */
    public static final boolean SHOULD_RETRY = true;
    public static final boolean SHOULD_NOT_RETRY = false;

    private static final String INVALID_LICENSE_MSG = "INVALID_LICENSE";
    private static final String CAN_NOT_DELETE_SESSION_WITH_RECORD = "CAN_NOT_DELETE_SESSION_WITH_RECORD";
    /**
     * Matched exactly and whole against the fault string, including the exception class prefix in
     * front of the message text.
     */
    private static final String SESSION_EXPIRED_MSG = "java.lang.RuntimeException: User session has already ended";
    private static final String CONTACT_ALREADY_INVITED_MSG = "Contact is already invited";

    private final int level;
    /**
     * A value of 0 means the error has no localized message, and getLocalizedMessage returns null
     * for it.
     */
    private final int reasonStringResourceId;
    private final boolean isRetryPossible;
    /**
     * The public constructors set at most one of soapFault and exception; both stay null with the
     * resource-only constructor.
     */
    private SoapFault soapFault;
    private Exception exception;

    public ApiError(int level, boolean isRetryPossible, int reasonResId) {
        this.level = level;
        this.isRetryPossible = isRetryPossible;
        this.reasonStringResourceId = reasonResId;
    }

    /**
     * Leaves the message resource at 0, so an error built here has no localized text.
     */
    private ApiError(int level, boolean isRetryPossible) {
        this.level = level;
        this.isRetryPossible = isRetryPossible;
        this.reasonStringResourceId = 0;
    }

    /**
     * Keeps the fault so callers can still inspect the server response behind the mapped message.
     */
    public ApiError(int level, boolean isRetryPossible, int reasonResId, SoapFault soapFault) {
        this.level = level;
        this.isRetryPossible = isRetryPossible;
        this.reasonStringResourceId = reasonResId;
        this.soapFault = soapFault;
    }

    /**
     * Used for failures that are not SOAP faults; the exception is kept alongside the chosen
     * message.
     */
    public ApiError(int level, boolean isRetryPossible, int reasonResId, Exception exception) {
        this.level = level;
        this.isRetryPossible = isRetryPossible;
        this.reasonStringResourceId = reasonResId;
        this.exception = exception;
    }

    /**
     * The order of checks matters: SocketTimeoutException, UnknownHostException and
     * ConnectException are all IOExceptions, so the IOException branch must come after them or it
     * would catch them first. A timeout is retryable at operation level, and an unreachable host
     * is a user-level error with no retry. Other I/O errors are retryable with no message
     * (resource 0) and keep the exception. Anything else becomes a non-retryable unexpected server
     * error.
     */
    public static ApiError inferFromException(Exception e) {
        if(e instanceof SoapFault) {
            return inferFromSoapFault((SoapFault) e);
        }

        else if(e instanceof SocketTimeoutException) {
            return new ApiError(ApiError.LEVEL_OPERATION, ApiError.SHOULD_RETRY, R.string.serverNotResponding);
        }

        else if(e instanceof UnknownHostException || e instanceof ConnectException) {
            return new ApiError(ApiError.LEVEL_USER, ApiError.SHOULD_NOT_RETRY, R.string.serverNotResponding);
        }

        else if(e instanceof IOException) {
            return new ApiError(ApiError.LEVEL_OPERATION, ApiError.SHOULD_RETRY, 0, e);
        }

        else {
            return new ApiError(ApiError.LEVEL_USER, ApiError.SHOULD_NOT_RETRY, R.string.unexpectedServerError, e);
        }
    }

    private static ApiError inferFromSoapFault(SoapFault fault) {
        // The whole fault is rendered to text only for the debug log line.
        String faultText = String.valueOf(fault);

        Debug.log(Api.class, "Fault occurred: " + faultText);

        // Known fault strings are handled before any detail parsing. An ended session gives a
        // retryable session-level error with no message, and an already-invited contact gives a
        // user-level message.
        switch(fault.faultstring) {
            case SESSION_EXPIRED_MSG:
                // Resource 0 here means getLocalizedMessage returns null for session expiry.
                return new ApiError(LEVEL_SESSION, SHOULD_RETRY, 0, fault);

            case CONTACT_ALREADY_INVITED_MSG:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.contactAlreadyInvited, fault);
        }

        // Without a detail element only the generic fallback at the end of the method applies.
        if(fault.detail != null) {
            XML xml = new XML(fault.detail);
            ApiError error;

            // Login is checked first. Once a login element whose first child is reason is found,
            // the check always returns an error, even for an unlisted reason, so no later element
            // is examined.
            error = tryToParseLoginException(xml.root().node("loginFailedException"), fault);
            if(error != null) return error;

            // Putting the constant first in equals means a null reason value simply fails to
            // match.
            if(CAN_NOT_DELETE_SESSION_WITH_RECORD.equals(
                    xml.root().node("conferenceEditException").node("reason").value()))
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.cannotDeleteSessionWithRecord, fault);

            XML.Node node;

            // The remaining elements are probed one after another. A parser that returns null for
            // an unrecognised reason lets the search fall through to the next element instead of
            // ending it.
            node = xml.root().node("conferenceJoinException").node("reason");
            // exists() guards each lookup, so absent elements are skipped rather than passed to a
            // parser.
            if(node.exists()) {
                error = parseJoinFaultReason(node.value(), fault);
                if(error != null)
                    return error;
            }

            node = xml.root().node("ticketBindingException").node("reason");
            if(node.exists()) {
                error = parseTicketBindingFaultReason(node.value(), fault);
                if (error != null)
                    return error;
            }

            node = xml.root().node("ivcsAccessControlException").node("reason");
            if(node.exists()) {
                error = parseAccessControlFaultReason(node.value(), fault);
                if (error != null)
                    return error;
            }

            node = xml.root().node("changePasswordException").node("reason");
            if(node.exists()) {
                error = parseChangePasswordFaultReason(node.value(), fault);
                if (error != null)
                    return error;
            }

            node = xml.root().node("contactInvitationException").node("reason");
            if(node.exists()) {
                error = parseInvitationFaultReason(node.value(), fault);
                if (error != null)
                    return error;
            }

            node = xml.root().node("recoveryPasswordException").node("reason");
            if(node.exists()) {
                error = parseRecoveryPasswordFaultReason(node.value(), fault);
                if (error != null)
                    return error;
            }
        }

        // Reached when no fixed message matched, there was no detail, or no element held a reason
        // that its parser mapped.
        return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.unexpectedServerError, fault);
    }

    /**
     * Only the first child is examined, and only if it is named reason. A reason in a later
     * position, or an empty element, returns null so the caller keeps searching.
     */
    private static ApiError tryToParseLoginException(XML.Node loginFailedException, SoapFault fault) {
        if(loginFailedException.exists() && !loginFailedException.childs.isEmpty() && loginFailedException.childs.get(0).name.equals("reason")) {
            loginFailedException = loginFailedException.childs.get(0);
            // Example: a reason of WRONG_PASSWORD returns the non-retryable user-level
            // loginWrongPassword error.
            switch(loginFailedException.value) {
                case "ACCOUNT_LOCKED":
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.loginAccountLocked, fault);

                case "EXCEEDED_MAX_COUNT_WEB_SESSION":
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.loginExceededMaxCountWebSession, fault);

                case "NUMBER_OF_ATTEMPTS_EXCEEDED":
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.loginNumberOfAttemptsExceeded, fault);

                case "WRONG_PASSWORD":
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.loginWrongPassword, fault);

                case "LDAP_SAME_EMAIL_COLLISION":
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.loginLdapSameEmailCollision, fault);

                // Unlike most parsers, an unlisted login reason still produces an error instead of
                // null.
                default:
                    return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.unknownErrorOccurred, fault);

            }
        }

        return null;
    }

    /**
     * Only userLocked yields an error. Any other constant, or text that does not exactly name a
     * constant, returns null.
     */
    private static ApiError parseRecoveryPasswordFaultReason(String reason, SoapFault fault) {
        RecoveryPasswordFaultReason.Value value;
        try {
            // valueOf accepts only the exact, case-sensitive constant name and throws
            // IllegalArgumentException otherwise; that exception is turned into null here.
            value = RecoveryPasswordFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (value) {
            case userLocked:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.userBlocked, fault);
        }

        return null;
    }

    /**
     * Gives an error only for the ownership and not-found reasons; any other value returns null.
     */
    private static ApiError parseInvitationFaultReason(String reason, SoapFault fault) {
        ContactInvitationFaultReason.Value value;
        try {
            value = ContactInvitationFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch(value) {

            case NOT_INVITATION_OWNER:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.invitationDoesNotBelongToTheUser, fault);

            case INVITATION_NOT_FOUND:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.invitationNotFound, fault);
        }

        return null;
    }

    /**
     * Old and new password rejections get separate messages; other reasons return null.
     */
    private static ApiError parseChangePasswordFaultReason(String reason, SoapFault fault) {
        ChangePasswordFaultReason.Value value;
        try {
            value = ChangePasswordFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (value) {
            case INVALID_OLD_PASSWORD:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.invalidOldPassword, fault);

            case INVALID_NEW_PASSWORD:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.invalidNewPassword, fault);
        }

        return null;
    }

    /**
     * Only the three participant-count limits (subscription total, subscription per conference,
     * license total) are marked retryable. Every other listed reason is final, and constants not
     * listed return null.
     */
    private static ApiError parseJoinFaultReason(String reason, SoapFault fault) {
        ConferenceJoinFaultReason.Value value;
        try {
            value = ConferenceJoinFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (value) {
            case CONFERENCE_SESSION_NOT_STARTED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorConferenceSessionNotStarted, fault);

            case PARTICIPANT_DELETED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorParticipantDeleted, fault);

            case CONFERENCE_SESSION_DELETED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorConferenceSessionDeleted, fault);

            case CONFERENCE_SESSION_ALREADY_STOPPED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorConferenceSessionAlreadyStopped, fault);

            case CONFERENCE_IS_BLOCKED_BY_SYSTEM_ADMIN:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorConferenceIsBlockedBySystemAdmin, fault);

            case SUBSCRIPTION_RESTRICTION_TOTAL_PARTICIPANTS:
                return new ApiError(LEVEL_USER, SHOULD_RETRY, R.string.joinErrorSubscriptionRestrictionTotalParticipants, fault);

            case SUBSCRIPTION_RESTRICTION_MAX_CONFERENCE_PARTICIPANTS:
                return new ApiError(LEVEL_USER, SHOULD_RETRY, R.string.joinErrorSubscriptionRestrictionMaxConferenceParticipants, fault);

            case SUBSCRIPTION_RESTRICTION_TOTAL_ACTIVE_CONFERENCE:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorSubscriptionRestrictionTotalActiveConference, fault);

            case NO_ACTIVE_SUBSCRIPTION_FOUND:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorNoActiveSubscriptionFound, fault);

            case CONFERENCE_NOT_FOUND:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorConferenceNotFound, fault);

            case LICENSE_NOT_FOUND:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorLicenseNotFound, fault);

            case LICENSE_INVALID:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorLicenseInvalid, fault);

            case LICENSE_RESTRICTION_DOMAIN:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorLicenseRestrictionDomain, fault);

            case LICENSE_RESTRICTION_TOTAL_PARTICIPANTS:
                return new ApiError(LEVEL_USER, SHOULD_RETRY, R.string.joinErrorLicenseRestrictionTotalUsers, fault);

            case LICENSE_RESTRICTION_TOTAL_CONFERENCES:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorLicenseRestrictionTotalConferences, fault);

            case QUESTIONNAIRE_NOT_ANSWERED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY,
                        R.string.questionnairesAreNotAvailableInThisVersion, fault);

            case CONFERENCE_NO_ANY_ADMINISTRATOR_OR_SPEAKER:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY,
                        R.string.joinErrorNoAnyAdministratorOrSpeaker, fault);

            case SUBSCRIPTION_IP_RESTRICTION:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.joinErrorIpRestriction, fault);
        }

        return null;
    }

    /**
     * The connection-limit and not-active cases are retryable, and UNKNOWN maps to the generic
     * server error. Text outside the enum, or any constant not listed, returns null.
     */
    private static ApiError parseTicketBindingFaultReason(String reason, SoapFault fault) {
        TicketBindingFaultReason.Value value;
        try {
            value = TicketBindingFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (value) {
            case TICKET_CONNECTIONS_LIMIT_EXCEEDED:
                return new ApiError(LEVEL_USER, SHOULD_RETRY, R.string.soapErrorTicketConnectionsLimitExceeded, fault);

            case TICKET_INVALID:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorTicketInvalid, fault);

            case TICKET_INVALID_PASSCODE:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorTicketInvalidPasscode, fault);

            case CONFERENCE_SESSION_FINISHED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorConferenceSessionFinished, fault);

            case CONFERENCE_SESSION_DELETED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorConferenceSessionDeleted, fault);

            case CONFERENCE_SESSION_IS_NOT_ACTIVE:
                return new ApiError(LEVEL_USER, SHOULD_RETRY, R.string.soapErrorConferenceSessionIsNotActive, fault);

            case UNKNOWN:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.unexpectedServerError, fault);
        }

        return null;
    }

    /**
     * Once the reason parses, a constant other than the two listed falls back to the generic
     * server error instead of null, so the search in inferFromSoapFault ends here.
     */
    private static ApiError parseAccessControlFaultReason(String reason, SoapFault fault) {
        IvcsAccessControlFaultReason.Value value;
        try {
            value = IvcsAccessControlFaultReason.Value.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }

        switch (value) {
            case INSUFFICIENT_RIGHTS:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorInsufficientRights, fault);

            case NUMBER_OF_ATTEMPTS_EXCEEDED:
                return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.soapErrorNumberOfAttemptsExceeded, fault);

        }

        return new ApiError(LEVEL_USER, SHOULD_NOT_RETRY, R.string.unexpectedServerError, fault);
    }

    /**
     * Returns the raw id, which is 0 for errors built without a message.
     */
    public int getLocalizedMessageResourceId() {
        return reasonStringResourceId;
    }

    /**
     * Treats 0 and any non-positive id as no message and returns null instead of attempting a
     * resource lookup.
     */
    public String getLocalizedMessage(Context context) {
        if(reasonStringResourceId > 0)
            return context.getString(reasonStringResourceId);
        return null;
    }

    public int getLevel() {
        return level;
    }

    public boolean isRetryPossible() {
        return isRetryPossible;
    }

    public SoapFault getFault() {
        return soapFault;
    }

    public Exception getException() { return exception; }

    @Override
    public String toString() {
        // Example: a socket timeout error prints "ApiError: operation-level, recoverable".
        return "ApiError: " + getLevelText() + ", " + getRecoverableText();
    }

    private String getRecoverableText() {
        if(isRetryPossible) return "recoverable";
        return "unrecoverable";
    }

    private String getLevelText() {
        // A value that is not exactly one of the three flags renders as an empty string.
        switch(level) {
            case LEVEL_OPERATION:
                return "operation-level";

            case LEVEL_SESSION:
                return "session-level";

            case LEVEL_USER:
                return "user-level";

            default: return "";
        }
    }
}
