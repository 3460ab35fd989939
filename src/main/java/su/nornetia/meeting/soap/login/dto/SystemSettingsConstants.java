/*
 * Wraps one optional system-setting key, a constant of the nested enum, in a serializable object
 * that converts to and from text. loadFromString resolves an exact constant name. saveToString
 * writes that name, or the text "null" when no key is set, and that text loads back as null.
 * Equality and hashing depend only on the held constant, so wrappers of the same key are
 * interchangeable in sets and maps.
 */
package su.nornetia.meeting.soap.login.dto;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class SystemSettingsConstants
    implements Serializable
{
    /**
     * Null when no key was given, or when the last loadFromString received text that names no
     * constant. Because it is public, it can also be assigned directly.
     */
    public Value mValue;

    /**
     * Each constant's declared name is its text form in both directions, and Enum.valueOf matches
     * it case-sensitively. Renaming a constant therefore changes the saved text, and the old
     * spelling then loads as null.
     */
    public enum Value
    {
        /**
         * Nothing in this class treats DEFAULT specially; a wrapper from the no-argument
         * constructor holds null, not DEFAULT.
         */
        DEFAULT,

        STREAM_BUFFER_TIME,
        MIN_FLASH_VERSION_FRAME,
        MIN_FLASH_VERSION_NOFRAME,
        IS_OWN_VIDEO_MIRROR,
        FLASH_AUDIO_GAIN,
        DELETE_RECORD_TIME,
        RECORD_RESOLUTION,
        RECORD_EXPIRATION_INTERVAL,
        STOP_RECORD_NOTIFICATION_PERIOD,
        RECORD_LAYOUT_TYPE,
        RECORD_DUAL_STREAM,
        IS_PRODUCTION,
        IOS_APP_VERSION,
        ANDROID_APP_VERSION,
        IS_CONFERENCE_INVITATION_ON_BOTH_LANGUAGES,
        PHONE_EXAMPLE,
        GOOGLE_ANALYTICS_DOMAIN_NAME,
        TIME_ZONE,
        WHATS_NEW_LINK,
        ABOUT_LINK,
        USER_BRANDING,
        ALWAYS_SHOW_PARTICIPANT_NAMES,
        INSTANT_MESSAGING,
        UI_CREATE_ROOM,
        UI_CONFERENCE_DESCRIPTION,
        UI_PERIODIC_CONFERENCE,
        UI_CONFERENCE_QUESTIONNAIRE,
        UI_CONFERENCE_TICKETS,
        UI_CONFERENCE_TEMPLATES,
        UI_CONTACTS_TAB,
        UI_FILES_TAB,
        UI_ADDRESS_BOOK_TAB,
        UI_ROOMS_TAB,
        UI_QUICK_CONFERENCE_START,
        UI_CONFERENCE_PLANNING,
        UI_ENTER_TO_CONFERENCE_BY_ID,
        UI_CALENDAR_TAB,
        UI_CONFERENCE_SETTING_TAB,
        UI_WEB_JOIN_LINKS,
        UI_CONFERENCE_TARIFF,
        UI_CHANGE_CONFERENCE_ID,
        AUDIO_BRIDGE_PHONE,
        SIP_PHONE,
        OUTGOING_CALL_SIP_PROXY,
        SIP_FROM_HEADER,
        H323_FROM_HEADER,
        SIP_DEFAULT_DOMAIN,
        SIP_DEFAULT_LAYOUT,
        VVOIP_DEFAULT_PRESET,
        SIP_ALLOW_BFCP_SLAVE_FOR_IVCS,
        SIP_SINGLE_KICK_TIMEOUT,
        MAX_SIP_BITRATE,
        VVOIP_SHOW_OWN_VIDEO,
        REDIAL_FAILED_CALL_ATTEMPTS,
        REDIAL_FAILED_CALL_INTERVAL,
        AUTO_ADD_PARTICIPANT_BY_INCOME_VVOIP_CALL,
        VVOIP_DISABLED_RECEIVE_MEDIA_PICTURE,
        RTCP_STATISTIC_TIMEOUT,
        DEFAULT_VIDEO_CODEC,
        DEFAULT_AUDIO_CODEC,
        DEFAULT_ADDITIONAL_CONTENT_CODEC,
        SIP_DTMF_EVENT_CHANNELS,
        H323_FORWARD_CALLS_TO_LOCAL_GATEKEEPER,
        DOMAIN_ALIASES,
        TRUSTED_MEDIA_SUBNETS,
        EVENT_INTERNAL_CASCADING,
        EVENT_INTERNAL_CASCADING_ADDRESS,
        EVENT_INTERNAL_CASCADING_LAYOUT,
        EVENT_INTERNAL_CASCADING_MAX_BITRATE,
        DEFAULT_PROFILE_RTMP,
        DEFAULT_PROFILE_WEBRTC,
        DEFAULT_PROFILE_RTMP_FRAME,
        DEFAULT_PROFILE_WEBRTC_FRAME,
        SHOW_SETTINGS_ON_CONFERENCE_ENTER,
        CONFERENCE_ID_JOIN_URL,
        CONFERENCE_LINK_AND_ID_SHARING,
        MIN_CONFERENCE_NUMBER,
        MAX_CONFERENCE_NUMBER,
        CONFERENCE_NUMBER_LIFE_TIME,
        AUTO_STOP_TIMEOUT_HRS,
        FRAME_REFERRER,
        CONFERENCE_BLOCK_LEVEL,
        PUBLISH_PROTOCOL_IN_WEBINAR,
        SUBSCRIBE_PROTOCOL_IN_WEBINAR,
        PUBLISH_PROTOCOL_IN_CONFERENCE,
        SUBSCRIBE_PROTOCOL_IN_CONFERENCE,
        FORCE_RESOLUTION_WEBRTC_TO_FLASH,
        WEBRTC_TO_RTMP_FPS,
        WEBRTC_TO_RTMP_QUALITY,
        SHOW_FRAME_HLS_URL,
        FRAME_HLS_PARAMS,
        USE_GUEST_LINK_WITH_ID,
        ENABLE_MICROPHONE_ON_ENTER,
        ENABLE_CAMERA_ON_ENTER,
        LIVE_STREAM_LAYOUT,
        LIVE_STREAMING_ENABLED,
        STATISTICS_IN_EVENT,
        MAX_MEDIA_PROFILE_FOR_IE8,
        SINGLE_PARTICIPANT_TIMEOUT,
        ROOM_SESSION_TIMEOUT,
        AD_HOC_EVENT_ABILITY,
        AD_HOC_EVENT_START_ID_RANGE,
        AD_HOC_EVENT_END_ID_RANGE,
        AD_HOC_EVENT_OWNER,
        AD_HOC_EVENT_TEMPLATE,
        AD_HOC_EVENT_MEDIA_GROUP,
        AD_HOC_EVENT_IMPORTANCE_LEVEL,
        DEFAULT_FPS,
        DEFAULT_QUALITY,
        WEBRTC_CONNECTION_TIMEOUT,
        WEBRTC_CANDIDATE_DISCOVERY_TIMEOUT,
        WEBRTC_AUDIO_CONSTRAINTS,
        WEBRTC_VIDEO_CONSTRAINTS,
        WEBRTC_CONNECTION_CONSTRAINTS,
        WEBRTC_SCREENSHARE_EXTENSION_INLINE_INSTALL,
        WEBRTC_SCREENSHARE_EXTENSION_URL,
        DEMO_ROOM_PROFILE_ID,
        DEMO_ROOM_DURATION,
        SORM_SIP_URI,
        SORM_VIDEO_LAYOUT,
        PASS_CRACKING_PROTECTION,
        UPDATES_SERVER,
        USER_DATA_SIZE_LIMIT,
        MAX_UPLOAD_FILE_SIZE_IN_MB,
        CPU_LEVEL_TO_BLOCK,
        CPU_LEVEL_TO_KICK,
        AUDIO_ONLY_INSTALLATION,

        LDAP_ENABLED,
        LDAP_URL,
        LDAP_BINDDN,
        LDAP_BINDCREDENTIAL,
        LDAP_BASECTXDN,
        LDAP_BASEFILTER,
        LDAP_EVENT_CREATION_ABILITY,
        LDAP_ADDRESS_BOOK_ENABLED,
        LDAP_ADDRESS_BOOK_URL,
        LDAP_ADDRESS_BOOK_BIND_DN,
        LDAP_ADDRESS_BOOK_BIND_CREDENTIAL,
        LDAP_ADDRESS_BOOK_BASE_CTX_DN,
        LDAP_ADDRESS_BOOK_BASE_FILTER,
        LDAP_ADDRESS_BOOK_PAGE_SIZE,
        LDAP_ADDRESS_BOOK_CACHE_UPDATE_INTERVAL,
        LDAP_ADDRESS_BOOK_CREATE_USER,
        LDAP_ATTRIBUTES_MAPPING_LOGIN,
        LDAP_ATTRIBUTES_MAPPING_DISPLAY_NAME,
        LDAP_ATTRIBUTES_MAPPING_FIRST_NAME,
        LDAP_ATTRIBUTES_MAPPING_MIDDLE_NAME,
        LDAP_ATTRIBUTES_MAPPING_SECOND_NAME,
        LDAP_ATTRIBUTES_MAPPING_MAIL,
        LDAP_ATTRIBUTES_MAPPING_PHONE,
        LDAP_ATTRIBUTES_MAPPING_DESCRIPTION,

        DELETE_STATISTIC_LOG_TIME,
        STATISTIC_LIVE_PERIOD_IN_DAYS,
        STATISTIC_ENABLED,
        SESSION_STATISTICS_ENABLED,
        SESSION_STATISTICS_STORAGE_DAYS,
        AUDIT_LOG_LEVEL,
        AUDIT_LOG_RECORD_LIFETIME_IN_DAYS,
        ALERT_LIFETIME_IN_DAYS,

        DEFAULT_LAYOUT,
        ALTERNATIVE1_LAYOUT,
        ALTERNATIVE2_LAYOUT,

        SEND_SMS_BY_DEFAULT,
        ADMIN_ACCESS_IP_LIST,
        DASHBOARD_ADDRESS_BOOK,
        ADMIN_VIDEO_LAYOUT,

        SELF_REG_EVENT_CREATION_ABILITY,
        SELF_REG_MAX_ACTIVE_EVENTS,
        SELF_REG_MAX_EVENT_PARTICIPANTS,
        IVR_DEFAULT_LANGUAGE,
        IVR_LANG_RU_NUMBER,
        IVR_LANG_EN_NUMBER,
        IVR_INPUT_TIMEOUT,
        IVR_HISTORY_LIFETIME,
        IP_IN_NAME_IN_MOSAIC,

        AUTO_DELETE_CONFERENCE,
        IGNORE_INCOMING_H323_PORT,
        INCOMING_VVOIP_ADDCONTENT_FPS,
        VIDEO_FILE_DEMONSTRATION,
        INCOMING_VVOIP_ADDCONTENT_BITRATE,

        SITE_CALL_SIP_AVAILABLE,
        SITE_CALL_SIP_PROXY,
        SITE_CALL_MAX_CALLS,
        SITE_CALL_MAX_CALLS_FOR_ONE_IP,
        SITE_CALL_AUTO_TERMINATE_WEB_IN_SEC,
        SITE_CALL_MEDIA_GROUP,

        MIN_PASSWORD_LENGTH
    }

    /**
     * Leaves mValue null, so saveToString returns "null" until loadFromString or a direct
     * assignment sets a key.
     */
    public SystemSettingsConstants()
    {
    }

    /**
     * Stores the constant as given; passing null gives the same state as the no-argument
     * constructor.
     */
    public SystemSettingsConstants(Value value)
    {
        mValue = value;
    }

    /**
     * Replaces the current key by exact name match: "TIME_ZONE" yields TIME_ZONE, while
     * "time_zone" or "UNKNOWN_KEY" yield null. A null argument is not caught here, because
     * Enum.valueOf reports it with NullPointerException, which reaches the caller.
     */
    public void loadFromString(String value)
    {
        try
        {
            mValue = Enum.valueOf(Value.class, value);
        }
        catch(IllegalArgumentException ex)
        {
            // Unmatched text clears any earlier key instead of keeping it, so a failed load never
            // leaves a stale value behind. The "null" text written by saveToString also lands
            // here.
            mValue = null;
        }
    }

    public String saveToString()
    {
        // Never returns a null reference, so callers can write the result without a null check.
        return mValue == null ? "null" : mValue.toString();
    }

    /**
     * The runtime classes must match exactly, so a subclass instance never equals a plain one.
     * Enum constants are singletons, so == is enough, and two unset wrappers are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SystemSettingsConstants that = (SystemSettingsConstants) o;
        return mValue == that.mValue;
    }

    @Override
    public int hashCode()
    {
        // Mirrors equals and gives 0 when unset. An enum's hash is identity-based and may differ
        // between JVM runs, so it is not suited to persisting.
        return mValue != null ? mValue.hashCode() : 0;
    }
}
