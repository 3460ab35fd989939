/*
 * Static helpers for null-tolerant string handling, where indemnify turns null into "", plus
 * validation with Android's Patterns, tag splitting, joining, case changes, filename splitting,
 * character filtering and fixed-size chunking.
 */
package su.nornetia.meeting.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Strings {
    public static final char[] DIGITS = "1234567890".toCharArray();
    public static final char[] DIGITS_AND_HIPHEN = "1234567890-".toCharArray();

    public static boolean isNotNullOrEmpty(String str) {
        // Only null and "" count as empty; whitespace-only text is non-empty.
        return str != null && !"".equals(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return !isNotNullOrEmpty(str);
    }

    public static boolean isNull(TextView v) {
        return v == null || v.getText() == null || isNullOrEmpty(v.getText().toString());
    }

    /**
     * Returns the first non-empty string, or the last one if all are empty.
     */
    public static String firstNotNull(String... strings) {
        for (String str : strings) {
            if (isNotNullOrEmpty(str)) {
                return str;
            }
        }
        // When nothing qualifies, the last argument is returned as is, even if null or empty: ("",
        // null) gives null, while ("", "a") gives "a"; no arguments give null.
        return strings.length > 0 ? strings[strings.length - 1] : null;
    }

    public static String indemnify(String str) {
        return str == null ? "" : str;
    }

    public static String indemnify(TextView v) {
        if (v == null) {
            return "";
        }

        if (v.getText() == null) {
            return "";
        } else {
            return indemnify(v.getText().toString());
        }
    }

    public static boolean isPhoneNumber(String value) {
        return value != null && value.length() > 0 && Patterns.PHONE.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && value.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Uses delimiters, from which tags should be separated,
     * then cuts spaces.
     */
    public static List<String> splitTags(String tags) {
        // For ',' and '\n' and '\r'.
        if (isNullOrEmpty(tags)) {
            return Collections.emptyList();
        }

        // Splits on each comma, CR or LF separately, so "a,,b\r\n c" yields pieces that trim to
        // [a, b, c] once empty ones are dropped.
        String[] tagsArray = tags.split("[,\n\r]");

        List<String> notEmptyTagsArray = new ArrayList<>(tagsArray.length);

        for (String tag : tagsArray) {
            if (tag != null) {
                tag = tag.trim();

                if (!"".equals(tag)) {
                    notEmptyTagsArray.add(tag.trim());
                }
            }
        }

        return notEmptyTagsArray;
    }

    /**
     * A null iterable gives "", and indemnify guards the TextUtils result the same way.
     */
    public static String join(String delimiter, Iterable tokensIterable) {
        if (tokensIterable == null) {
            return "";
        }

        String tokens = TextUtils.join(delimiter, tokensIterable);
        return indemnify(tokens);
    }

    public interface StringRenderer<T> {
        String toString(T item);
    }

    /**
     * Each element is rendered first and then joined; tokens must not be null, as the loop
     * iterates it directly.
     */
    public static <T> String join(String separator, Iterable<T> tokens, StringRenderer<T> renderer) {
        List<String> list = new LinkedList<>();
        for (T t : tokens) {
            list.add(renderer.toString(t));
        }

        return join(separator, list);
    }

    public static boolean isContainsUrlOrEmail(String text) {
        text = indemnify(text);

        // Splits on single whitespace characters and requires each piece to match a URL or email
        // pattern in full.
        for (String part : text.split("\\s")) {
            if (Patterns.WEB_URL.matcher(part).matches()) {
                return true;
            }

            if (Patterns.EMAIL_ADDRESS.matcher(part).matches()) {
                return true;
            }
        }
        return false;
    }

    public static String lowercaseFirst(String text) {
        text = indemnify(text);
        int length = text.length();
        if (length == 0) {
            return text;
        } else if (length == 1) {
            return text.toLowerCase();
        } else {
            return text.substring(0, 1).toLowerCase() + text.substring(1);
        }
    }

    public static String capitaliseFirst(String text) {
        text = indemnify(text);
        int length = text.length();
        if (length == 0) {
            return text;
        } else if (length == 1) {
            return text.toUpperCase();
        } else {
            return text.substring(0, 1).toUpperCase() + text.substring(1);
        }
    }

    public static String indemnify(CharSequence text) {
        return text == null ? "" : text.toString();
    }

    /**
     * Splits at every dot and treats the last piece as the extension: "archive.tar.gz" gives
     * [archive.tar, gz], "name" and "" give [name, ""] and ["", ""], "a." gives [a, ""] because
     * split drops trailing empties, and ".hidden" gives ["", hidden].
     */
    public static String[] splitForFileNameAndExtension(String str) {
        str = indemnify(str);
        String[] parts = str.split("\\.");

        String[] result;

        if (parts.length <= 0) {
            result = new String[]{"", ""};
        } else if (parts.length == 1) {
            result = new String[]{parts[0], ""};
        } else if (parts.length == 2) {
            result = parts;
        } else {
            String filename = join(".", Arrays.asList(parts).subList(0, parts.length - 1));

            result = new String[]{filename, parts[parts.length - 1]};
        }

        return result;
    }

    /**
     * Keeps only characters present in chars, in their original order: DIGITS_AND_HIPHEN on "+7
     * (912) 34-5" gives "791234-5".
     */
    public static String filter(char[] chars, String str) {
        StringBuilder result = new StringBuilder();
        for (char c : str.toCharArray()) {
            for (char charToAllow : chars) {
                if (c == charToAllow) {
                    result.append(c);
                    break;
                }
            }

        }
        return result.toString();
    }

    /**
     * Cuts str into chunks of length characters with a shorter final one; length must be positive.
     * With length 3, "abcdefg" gives [abc, def, g], and "abcdef" gives [abc, def], since the empty
     * third slice is skipped.
     */
    public static List<String> explode(int length, String str) {
        int iterations = str.length() / length + 1;
        List<String> list = new ArrayList<>(iterations);

        int loopIterations = iterations * length;

        for (int i = 0; i < loopIterations; i += length) {
            //Cutting to avoid out of index.
            int rightOffset = Math.min(i + length, str.length());
            String piece = str.substring(i, rightOffset);

            if (piece.length() > 0) {
                list.add(piece);
            }
        }
        return list;
    }
}
