/*
 * Contract for driving one conference session: join, leave or stop it, read its state type and
 * model, and subscribe to state, model and event notifications. The FIELD_ constants are bit flags
 * that are OR-ed into changedFields to say which parts of the model changed. For example,
 * FIELD_PARTICIPANTS | FIELD_SIP_URI is 4 | 8 = 12. Listeners hear about state changes only when
 * the reported State value changes, while discrete happenings arrive as Event values through
 * EventListener.
 */
package su.nornetia.meeting.controller.session;

import su.nornetia.meeting.controller.download.DownloadController;
import su.nornetia.meeting.controller.upload.UploadController;

public interface SessionController
{
    int FIELD_MEDIA_INFO = 1;
    int FIELD_SESSION_INFO = 1 << 1;
    int FIELD_PARTICIPANTS = 1 << 2;
    int FIELD_SIP_URI = 1 << 3;
    int FIELD_INQUIRIES = 1 << 4;
    int FIELD_PERMISSIONS = 1 << 5;
    int FIELD_MOSAIC = 1 << 6;
    /**
     * -1 has every bit set, so a test such as (changedFields & FIELD_MOSAIC) != 0 passes for every
     * flag.
     */
    int FIELD_ALL = -1;

    /**
     * Value returned by getStateType. Several implementation states can share one value, and
     * listeners are told only when this value changes.
     */
    enum State
    {
        IDLE,
        UPDATE,
        ACTIVE,
        INTERMEDIATE,
        RECOVERING_AUTO,
        RECOVERING_MANUAL,
        RECOVERING_NO_INTERNETS,
        RECOVERING_QUESTIONNAIRE
    }

    enum Event
    {
        USER_CAM_ENABLED_BY_MODERATOR,
        USER_CAM_DISABLED_BY_MODERATOR,
        USER_MIC_ENABLED_BY_MODERATOR,
        USER_MIC_DISABLED_BY_MODERATOR,
        USER_CAM_ENABLED_BY_USER,
        USER_CAM_DISABLED_BY_USER,
        USER_MIC_ENABLED_BY_USER,
        USER_MIC_DISABLED_BY_USER,
        PARTICIPANT_HAND_UP,
        PARTICIPANT_HAND_DOWN,
        CONNECTION_COUNT_BILLING_RESTRICTION_ENGAGED,
        ALERT_CHANGED
    }

    interface Listener
    {
        void onModelChanged(SessionModel model, int changedFields);

        /**
         * reason is the object passed to the transition and may be null; it also stays readable
         * through getLastStateChangeReason.
         */
        void onSessionStateChanged(SessionController controller, Object reason);
    }

    interface EventListener
    {
        void onSessionEventOccurred(SessionController controller, Event event, Object reason);
    }

    /**
     * In the implementation, a null id keeps the previous session id.
     */
    void join(String id);

    void leave();

    void stop();

    void updateModel(int changedFields);

    UploadController obtainUploadController();

    DownloadController obtainDownloadController();

    Object getLastStateChangeReason();

    SessionModel getModel();

    void addListener(Listener listener);

    void addWeakListener(Listener listener);

    void removeListener(Listener listener);

    State getStateType();

    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    String getConferenceSessionId();

    void fireModelChanged(int field);
}
