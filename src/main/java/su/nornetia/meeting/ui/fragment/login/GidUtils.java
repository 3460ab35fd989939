package su.nornetia.meeting.ui.fragment.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import su.nornetia.meeting.util.Strings;

/**
 * Formatting of the event ID (GID, the conference number). The digits are shown in groups of
 * GROUP_LENGTH joined by a separator, for example 123456789 as "123-456-789". Readers strip the
 * separators again with Strings.filter(Strings.DIGITS, ...).
 */
public final class GidUtils {

    private static final int GROUP_LENGTH = 3;

    private GidUtils() {
    }

    /**
     * Keeps the text of the field formatted while the user types: anything but digits is dropped
     * and the digits are regrouped.
     *
     * @param useSpaces separate the groups with spaces instead of hyphens
     * @return the attached watcher, so the caller can remove it
     */
    public static TextWatcher attachGidTextWatcher(EditText editText, final boolean useSpaces) {
        TextWatcher watcher = new TextWatcher() {
            private boolean isFormatting;
            /**
             * Position of a separator the user just deleted, or -1.
             */
            private int deletedSeparatorAt = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isFormatting) {
                    deletedSeparatorAt = (count == 1 && after == 0 && !Character.isDigit(s.charAt(start))) ? start : -1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text calls this method again; that nested call is skipped.
                if (isFormatting) {
                    return;
                }
                isFormatting = true;
                // Regrouping would put a deleted separator back, so the digit before it goes
                // instead.
                if (deletedSeparatorAt > 0 && deletedSeparatorAt <= s.length()) {
                    s.delete(deletedSeparatorAt - 1, deletedSeparatorAt);
                }
                deletedSeparatorAt = -1;
                isFormatting = false;
                String formatted = formatGid(s.toString(), useSpaces);
                if (!formatted.equals(s.toString())) {
                    isFormatting = true;
                    s.replace(0, s.length(), formatted);
                    isFormatting = false;
                }
            }
        };
        editText.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Builds the display strings of an event's connection details.
     *
     * @param conferenceNumber the GID; 0 means the event has none
     * @param useSpaces separate the GID groups with spaces instead of hyphens
     * @return in this order: the formatted GID (null when there is none), the GID password (not
     * known to the client, so null), the guest link and the speaker link as given
     */
    public static String[] createConnectionParametersPack(long conferenceNumber, boolean useSpaces, String guestLink, String speakerLink) {
        String gid = conferenceNumber != 0 ? formatGid(String.valueOf(conferenceNumber), useSpaces) : null;
        return new String[] { gid, null, guestLink, speakerLink };
    }

    private static String formatGid(String text, boolean useSpaces) {
        String digits = Strings.filter(Strings.DIGITS, text);
        StringBuilder result = new StringBuilder();
        for (String group : Strings.explode(GROUP_LENGTH, digits)) {
            if (result.length() > 0) {
                result.append(useSpaces ? ' ' : '-');
            }
            result.append(group);
        }
        return result.toString();
    }
}
