/*
 * Converts the server's timestamp strings to and from Date and Calendar values, labels days
 * relative to today, and classifies events by type. It also loads a resource image through Api and
 * scales it down, and chooses a client layout mode from session layout data, user settings and the
 * client layouts in the user session info. The date helpers share three static SimpleDateFormat
 * instances. Each is used only inside a block synchronized on that instance, because
 * SimpleDateFormat keeps mutable parse state. The layout helpers chain together:
 * pickBestLayoutMode relies on canSelectLayout, toClientLayoutMode and
 * mediaToLoginLayoutPreference.
 */
package su.nornetia.meeting.soap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.soap.login.dto.ClientLayoutMode;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;

public class Utils {
	/**
	 * The input and output formats use the same pattern. The static block below gives the two
	 * input formats the default time zone read when the class loads, while OUT_FORMAT keeps the
	 * default zone it got at construction.
	 */
	private static final SimpleDateFormat IN_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
	private static final SimpleDateFormat IN_FORMAT_WITHOUT_MS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
	private static final SimpleDateFormat OUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
	static {
		Calendar cal = Calendar.getInstance();
		IN_FORMAT.setTimeZone(cal.getTimeZone());
		IN_FORMAT_WITHOUT_MS.setTimeZone(cal.getTimeZone());
	}
	public static Date convertStringToDate(String xmlDate) {
		// The patterns expect a numeric offset, so a trailing UTC marker becomes "+0000". For
		// example "...T10:00:00.000Z" becomes "...T10:00:00.000+0000". A null argument throws
		// NullPointerException here.
		xmlDate = xmlDate.replaceAll("Z$", "+0000");
		// The offset that convertDateToString writes ("+03:00") loses its colon too: the JDK's
		// SimpleDateFormat (unlike Android's ICU one) reads the numeric offset only as "+0300".
		xmlDate = xmlDate.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		// Strings with milliseconds are tried first, then the pattern without them. Only when both
		// fail is the second ParseException rethrown, unchecked.
		try {
			synchronized (IN_FORMAT) {
				return IN_FORMAT.parse(xmlDate);
			}
		} catch (ParseException e) {
			// continue execution...
		}
		try {
			synchronized (IN_FORMAT_WITHOUT_MS) {
				return IN_FORMAT_WITHOUT_MS.parse(xmlDate);
			}
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	public static String convertDateToString(Calendar date) {
		return convertDateToString(date.getTime());
	}
	/**
	 * A four-digit offset such as "+0300" gets a colon inserted before its last two digits, giving
	 * "+03:00". An offset that already has the colon at the third-from-last position is left as
	 * is.
	 */
	public static String convertDateToString(Date date) {
		synchronized (OUT_FORMAT) {
			String dateStr = OUT_FORMAT.format(date);
			if (dateStr.charAt(dateStr.length() - 3) != ':') {
				dateStr = dateStr.substring(0, dateStr.length() - 2) + ":" + dateStr.substring(dateStr.length() - 2);
			}
			return dateStr;
		}
	}
	/**
	 * Returns midnight of the same year, month and day in the default time zone, dropping the time
	 * of day and the zone of src.
	 */
	public static Calendar duplicateDayOf(Calendar src) {
		return new GregorianCalendar(src.get(Calendar.YEAR),
				src.get(Calendar.MONTH),
				src.get(Calendar.DATE));
	}
	/**
	 * today is checked against date, then moved forward one day to test tomorrow, then moved back
	 * two days, so the third test is yesterday. Any other day falls back to the locale's short
	 * date format. The labels are lower-cased with the default locale.
	 */
	public static String convertDateToStringWithRelatives(Context context, Calendar date) {
		Calendar today = Calendar.getInstance();
		if(isEqualsDates(today, date)) {
			return context.getResources().getString(R.string.today).toLowerCase();
		} else {
			today.add(Calendar.DAY_OF_YEAR, 1);
			if(isEqualsDates(today, date)) {
				return context.getResources().getString(R.string.tomorrow).toLowerCase();
			} else {
				today.add(Calendar.DAY_OF_YEAR, -2);
				if(isEqualsDates(today, date)) {
					return context.getResources().getString(R.string.yesterday).toLowerCase();
				} else {
					return DateFormat.getDateFormat(context).format(date.getTime());
				}
			}
		}
	}

	/**
	 * Compares only the year and the day of the year, each read in that calendar's own time zone,
	 * so the time of day is ignored.
	 */
	private static boolean isEqualsDates(Calendar cal1, Calendar cal2) {
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Calendar date) {
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
	}
	public static String formatTimeFromCalendar(final Context context, Calendar cal) {
		return DateFormat.getTimeFormat(context).format(cal.getTime());
	}
	public static String formatDateFromCalendar(final Context context, Calendar cal) {
		return DateFormat.getDateFormat(context).format(cal.getTime());
	}
	/**
	 * Returns a calendar in the default zone. Parse failures propagate as the RuntimeException
	 * thrown by convertStringToDate.
	 */
	public static Calendar convertStringToCalendar(String str) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(convertStringToDate(str));
		return calendar;
	}
	/**
	 * True only for a PlannedConferenceSessionId whose session number is set. Any other id type,
	 * or a null id, yields false.
	 */
	public static boolean isPlanned(ConferenceSessionId session) {
		return session != null && session instanceof PlannedConferenceSessionId && ((PlannedConferenceSessionId)session).mSessionNumber != null;
	}

	/**
	 * The level is the enum ordinal: 0 for audio, 1 for video and 2 for webinar. Reordering
	 * EventType therefore changes every level.
	 */
	public static int getEventTypeLevel(int eventType, int mediaFlag) {
		return getEventTypeEnum(eventType, mediaFlag).ordinal();
	}

	/**
	 * An eventType of 1 means webinar whatever the media flag is. Otherwise a mediaFlag of 0 is
	 * audio and any other value is video; for example eventType 0 with mediaFlag 2 gives
	 * VIDEOCONFERENCE.
	 */
	public static EventType getEventTypeEnum(int eventType, int mediaFlag) {
		EventType type;
		if (eventType == 1) {
			type = EventType.WEBINAR;
		} else {
			if (mediaFlag == 0) {
				type = EventType.AUDIOCONFERENCE;
			} else {
				type = EventType.VIDEOCONFERENCE;
			}
		}
		return type;
	}

	/**
	 * The declaration order is significant, because getEventTypeLevel returns ordinals.
	 */
	public enum EventType {
		AUDIOCONFERENCE,
		VIDEOCONFERENCE,
		WEBINAR
	}
	/**
	 * The server is asked for three times the target width; scale 100 requests width=300. An
	 * ApiException returns null, and a stream that does not decode also yields null.
	 */
	public static Bitmap loadBitmap(Api api, String resourceId, int scale) {
		try {
			InputStream stream = api.openStream(String.format(Locale.US, "/services/resource?resourceId=%s&width=%d", resourceId, scale * 3));
			Bitmap result;
			try {
				result = BitmapFactory.decodeStream(stream);
			} finally {
				FileUtils.closeQuietly(stream);
			}
			// Scaling happens only when the decoded width exceeds scale. For a 300x200 image at
			// scale 100, newWidth is 100*1.5=150 and newHeight stays 100.
			if (result != null && result.getWidth() > scale) {
				// keep the aspect ratio, the shorter side becomes scale
				int newWidth = scale;
				int newHeight = scale;
				if (result.getWidth() > result.getHeight()) {
					newWidth = (int) (scale * (((double) result.getWidth()) / result.getHeight()));
				} else if (result.getWidth() < result.getHeight()) {
					newHeight = (int) (scale * (((double) result.getHeight()) / result.getWidth()));
				}
				result = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
			}
			return result;
		} catch (ApiException e) {
			return null;
		}
	}

	/**
	 * True only when the session's layout preference is SELECTED_BY_USER and the current user has
	 * no assigned layout id, meaning null or 0.
	 */
	public static boolean canSelectLayout(SessionModel session) {
		Integer layoutId = SessionModel.fetchCurrentUserLayoutId(session.getMediaRoomInfo());
		return session.getMediaRoomInfo().mCurrentSession.mLayoutPreference.mValue == LayoutPreference.Value.SELECTED_BY_USER && (layoutId == null || layoutId == 0);
	}

	/**
	 * A FIXED preference yields null, meaning there is no client mode to apply. Otherwise the
	 * preference is mapped to the login enum and looked up among the client layouts, and DEFAULT
	 * is used when no entry exists.
	 */
	public static ClientLayoutMode.Value toClientLayoutMode(LayoutPreference layout, Api api) {
		if (layout.mValue == LayoutPreference.Value.FIXED) {
			return null;
		} else {
			su.nornetia.meeting.soap.login.dto.LayoutPreference lp = mediaToLoginLayoutPreference(layout);
			ClientLayoutMode mode = api.getUserSessionInfo().mClientSettings.mClientLayouts.get(lp);
			if (mode != null) {
				return mode.mValue;
			}
			return new ClientLayoutMode(ClientLayoutMode.Value.DEFAULT).mValue;
		}
	}

	public static su.nornetia.meeting.soap.login.dto.LayoutPreference mediaToLoginLayoutPreference(LayoutPreference layout) {
		// The mapping matches constant names through Enum.valueOf, which throws
		// IllegalArgumentException if the login enum lacks a constant of the same name.
		return new su.nornetia.meeting.soap.login.dto.LayoutPreference(su.nornetia.meeting.soap.login.dto.LayoutPreference.Value.valueOf(layout.mValue.name()));
	}

	/**
	 * A null session gives null. When the user may choose, the locally stored video layout
	 * preference is looked up, with the DEFAULT entry of the client layouts as fallback. When the
	 * user may not choose but has no layout id, the session's own preference decides through
	 * toClientLayoutMode. A user with an assigned layout id gets null.
	 */
	public static ClientLayoutMode.Value pickBestLayoutMode(SessionModel session, Api api) {
		if (session == null) return null;
		if (canSelectLayout(session)) {
			LayoutPreference.Value layoutMode = Locator.locate(Settings.class).getVideoLayoutPreference();
			su.nornetia.meeting.soap.login.dto.LayoutPreference lp = Utils.mediaToLoginLayoutPreference(new LayoutPreference(layoutMode));
			if (api.getUserSessionInfo().mClientSettings.mClientLayouts.containsKey(lp)) {
				return api.getUserSessionInfo().mClientSettings.mClientLayouts.get(lp).mValue;
			} else {
				return api.getUserSessionInfo().mClientSettings.mClientLayouts.get(new su.nornetia.meeting.soap.login.dto.LayoutPreference(su.nornetia.meeting.soap.login.dto.LayoutPreference.Value.DEFAULT)).mValue;
			}
		} else {
			Integer layoutId = SessionModel.fetchCurrentUserLayoutId(session.getMediaRoomInfo());
			if (layoutId == null || layoutId == 0) {
				return toClientLayoutMode(session.getMediaRoomInfo().mCurrentSession.mLayoutPreference, api);
			} else {
				return null;
			}
		}
	}
}
