// Stand-in for the app's server (test support, not part of the app): builds reply XML the way
// the app's SOAP reader expects it (no xsi:nil, nulls omitted, UTC dates with millis).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.TimeZone;

/**
 * Streaming XML writer. Usage: {@code out.open("return").leaf("name", x).id("conferenceId", 5).close();}
 * Null values are skipped, booleans/numbers written plainly, {@link #date} writes {@code 2024-05-01T10:00:00.000Z}.
 * Polymorphic elements: {@link #openTyped(String, String)} writes {@code xsi:type="ns2:<type>"}.
 */
public final class Out {
	/** Namespace prefix {@code ns2} = the app's API namespace, {@code xsi} = XML schema instance. */
	public static final String API_NS = "http://api.soap.web.videoconference.nornetia.su/";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	private final StringBuilder sb = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	/** Opens an element. */
	public Out open(String name) {
		sb.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	/** Opens an element with {@code xsi:type="ns2:type"}. */
	public Out openTyped(String name, String type) {
		sb.append('<').append(name).append(" xsi:type=\"ns2:").append(type).append("\">");
		open.push(name);
		return this;
	}

	/** Closes the innermost open element. */
	public Out close() {
		String n = open.pop();
		sb.append("</").append(n).append('>');
		return this;
	}

	/** {@code <name>value</name>}; nothing when value is null. Dates are written with {@link #date}. */
	public Out leaf(String name, Object value) {
		if (value == null) {
			return this;
		}
		if (value instanceof Date) {
			return date(name, ((Date) value).getTime());
		}
		sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	/** Repeated {@code <name>v</name>} for each value. */
	public Out leaves(String name, Iterable<?> values) {
		if (values != null) {
			for (Object v : values) {
				leaf(name, v);
			}
		}
		return this;
	}

	/** EntityId shape {@code <name><id>id</id></name>}; nothing when id is null. */
	public Out id(String name, Object id) {
		if (id == null) {
			return this;
		}
		return open(name).leaf("id", id).close();
	}

	/** Date in UTC as {@code yyyy-MM-dd'T'HH:mm:ss.SSS'Z'}; nothing when millis is null. */
	public Out date(String name, Long millis) {
		if (millis == null) {
			return this;
		}
		return leaf(name, formatDate(millis));
	}

	/** JAXB map shape {@code <name><entry><key>k</key><value>v</value></entry>...</name>}. */
	public Out map(String name, Map<?, ?> map) {
		if (map == null) {
			return this;
		}
		open(name);
		for (Map.Entry<?, ?> e : map.entrySet()) {
			open("entry").leaf("key", e.getKey()).leaf("value", e.getValue()).close();
		}
		return close();
	}

	/** Appends already built XML as is. */
	public Out raw(String xml) {
		sb.append(xml);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	public static String formatDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/**
	 * Parses the dates the app sends ({@code 2024-05-01T10:00:00.000+03:00}, also {@code +0300}, {@code Z},
	 * without millis, or a plain millisecond count). Returns null for null/empty text.
	 */
	public static Long parseDate(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		s = s.trim();
		if (s.matches("-?\\d+")) {
			return Long.parseLong(s);
		}
		if (s.endsWith("Z")) {
			s = s.substring(0, s.length() - 1) + "+00:00";
		}
		if (s.matches(".*[+-]\\d{4}$")) {
			s = s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
		}
		if (!s.matches(".*[+-]\\d{2}:\\d{2}$")) {
			return java.time.LocalDateTime.parse(s).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
		}
		return java.time.OffsetDateTime.parse(s).toInstant().toEpochMilli();
	}

	public static String esc(String s) {
		StringBuilder r = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': r.append("&lt;"); break;
				case '>': r.append("&gt;"); break;
				case '&': r.append("&amp;"); break;
				case '"': r.append("&quot;"); break;
				default: r.append(c);
			}
		}
		return r.toString();
	}
}
