/*
 * Immutable description of one on-screen notification: up to two icons, up to two texts, a
 * progress flag, a flag choosing the temporary or permanent slot, and a type.
 * EventNotificationsFragment shows a text only when it is non-null and an icon only when its id is
 * positive. Value equality lets callers tell whether a notification really changed.
 */
package su.nornetia.meeting.ui.fragment.video.notification;

public class EventNotification {

    private final String text1;
    private final String text2;
    private final int icon1;
    private final int icon2;
    private final boolean isTemp;
    private final boolean withProgress;
    private final Type type;

    public EventNotification(int icon1, String text1, int icon2, String text2, boolean withProgress, boolean isTemp, Type type) {
        this.text1 = text1;
        this.text2 = text2;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.withProgress = withProgress;
        this.isTemp = isTemp;
        this.type = type;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public int getIcon1() {
        return icon1;
    }

    public int getIcon2() {
        return icon2;
    }

    public Type getType() {
        return type;
    }

    public boolean getIsTemp() {
        return isTemp;
    }

    public boolean getWithProgress() {
        return withProgress;
    }

    /**
     * Equality compares all seven fields. Texts are compared by content with null-safe checks, and
     * type by identity, which is correct for enum constants.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventNotification that = (EventNotification) o;

        if (icon1 != that.icon1) return false;
        if (icon2 != that.icon2) return false;
        if (isTemp != that.isTemp) return false;
        if (withProgress != that.withProgress) return false;
        if (text1 != null ? !text1.equals(that.text1) : that.text1 != null) return false;
        if (text2 != null ? !text2.equals(that.text2) : that.text2 != null) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = text1 != null ? text1.hashCode() : 0;
        result = 31 * result + (text2 != null ? text2.hashCode() : 0);
        result = 31 * result + icon1;
        result = 31 * result + icon2;
        result = 31 * result + (isTemp ? 1 : 0);
        result = 31 * result + (withProgress ? 1 : 0);
        result = 31 * result + type.hashCode();
        return result;
    }

    /**
     * Categories attached to a notification. Nothing in this class interprets them beyond equality
     * and hashing.
     */
    public enum Type {
        TEMP,
        WEBRTC_CONNECTION_STATE,
        VIDEOQUALITY_AUDIO_ONLY,
        VIDEO_MUTED_BY_USER,
        RECEIVE_MEDIA_DISABLED
    }
}
