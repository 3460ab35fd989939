/*
 * Checks user-entered strings against Type rules and reports failures as ValidationException,
 * whose message is built from string resources. The rules are minimum and maximum length,
 * optionality and an optional regex. validate applies the checks in a fixed order and stops at the
 * first failure. The message helpers fill a message resource with the field name and a plural form
 * of "symbols", and on Russian builds they prefer an accusative name resource. Resources are
 * fetched once from the Application found through Locator and cached. PhoneType replaces the fixed
 * bounds with domain limits and also accepts VVoIP addresses.
 */
package su.nornetia.meeting.soap;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import java.util.regex.Pattern;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.VVoIPAddressValidationUtils;

public class Validator {
	/**
	 * Filled lazily by the synchronized getResources and then reused by every message helper.
	 */
	private static Resources resources;
	/**
	 * Matches one to eight digits. Combined with the minimum of 4 in TYPE_GID_PASSWORD, this
	 * accepts 4 to 8 digits.
	 */
	private static final Pattern GID_PASSWORD_PATTERN = Pattern.compile("[0-9]{1,8}");

	/**
	 * A minimum of 0 makes a type optional through isOptional, so an empty extra field passes
	 * while an empty profile name is rejected.
	 */
	public static final Type TYPE_PROFILE_NAME				= new Type(1,	128);
	public static final Type TYPE_PROFILE_EMAIL				= new Type(3,	255, 	Patterns.EMAIL_ADDRESS,	R.string.email);
	public static final Type TYPE_PROFILE_PHONE				= new PhoneType();
	public static final Type TYPE_PROFILE_EXTRA				= new Type(0,	255);
	public static final Type TYPE_PROFILE_ABOUT				= new Type(0,	2000);
	public static final Type TYPE_PROFILE_PASSWORD			= new Type(6,	32);

	/**
	 * The contact types reuse the same instances as the profile types, so they share identical
	 * rules.
	 */
	public static final Type TYPE_CONTACT_EMAIL				= TYPE_PROFILE_EMAIL;
	public static final Type TYPE_CONTACT_PHONE				= TYPE_PROFILE_PHONE;
	public static final Type TYPE_CONTACT_NOTE_NAME			= new Type(1,	150);
	public static final Type TYPE_CONTACT_TAGS				= new Type(0,	200);
	public static final Type TYPE_CONTACT_NOTE				= new Type(0,	500);

	public static final Type TYPE_CONFERENCE_NAME			= new Type(1,	500);
	public static final Type TYPE_CONFERENCE_DESCRIPTION	= new Type(0,	2048);

	public static final Type TYPE_SUPPORT_SUBJECT			= new Type(1,	256);
	public static final Type TYPE_SUPPORT_MESSAGE			= new Type(1,	2000);
	public static final Type TYPE_CHAT_MESSAGE				= new Type(1,	2000);

	public static final Type TYPE_FREE_TEXT_ANSWER_ROW		= new Type(1, 150);
	public static final Type TYPE_FREE_TEXT_ANSWER_PARAGRAPH = new Type(1, 500);

	public static final Type TYPE_GID_PASSWORD				= new Type(4,	8,	GID_PASSWORD_PATTERN,	R.string.password);

	/**
	 * With Integer.MAX_VALUE as the maximum, the length check never fails, so only emptiness and
	 * the URL pattern matter.
	 */
	public static final Type TYPE_SERVER					= new Type(1,	Integer.MAX_VALUE, Patterns.WEB_URL,	R.string.server);

	/**
	 * The dummy name only fills the discarded message, but building it still reads resources, so
	 * the Application must be reachable through Locator.
	 */
	public static boolean isValid(String value, Type type) {
		try {
			validate(value, R.string.dummy, type);
		} catch (ValidationException e) {
			return false;
		}
		return true;
	}

	/**
	 * The checks run in this order: an optional empty value passes, an empty mandatory value
	 * fails, then the pattern, the minimum and the maximum are checked. For TYPE_GID_PASSWORD,
	 * "12a4" fails the format check before any length check, while "123" matches the pattern and
	 * then fails the minimum with 4 reported. The value is passed to the length getters so that
	 * PhoneType can vary its bounds per value.
	 */
	public static void validate(String value, int nameStringResId, Type type) throws ValidationException {
		value = Strings.indemnify(value);
		if (type.isOptional() && Strings.isNullOrEmpty(value)) {
			return;
		}
		if (Strings.isNullOrEmpty(value)) {
			// The mandatory message uses the quoted, capitalized nominative name, while the other
			// messages use the unquoted name, which may be accusative.
			throw new ValidationException(getErrorTextWithName(R.string.errMandatory, nameStringResId, 0));
		}
		if (type.isContainsPattern() && !type.isMatchesWithPattern(value)) {
			throw new ValidationException(getErrorTextWithNameAcc(R.string.errWrongFormat, nameStringResId, 0));
		}
		if (value.length() < type.getMinLength(value)) {
			throw new ValidationException(getErrorTextWithNameAcc(R.string.errMinLenghtExceeded, nameStringResId, type.getMinLength(value)));
		}
		if (value.length() > type.getMaxLength(value)) {
			throw new ValidationException(getErrorTextWithNameAcc(R.string.errMaxLenghtExceeded, nameStringResId, type.getMaxLength(value)));
		}
	}

	private static String getErrorTextWithNameAcc(int messageResId, int nameStringResId, int len) {
		Resources res = getResources();
		if (res.getBoolean(R.bool.isRus)) {
			// Russian texts use the accusative form of the name, if one exists
			int nameStringResIdW = res.getIdentifier(res.getResourceName(nameStringResId) + "_acc", "string", Locator.locate(Application.class).getPackageName());
			if (nameStringResIdW != 0) {
				nameStringResId = nameStringResIdW;
			}
		}
		return getErrorTextWithName(messageResId, nameStringResId, len, false);
	}

	private static String getErrorTextWithName(int messageResId, int nameStringResId, int len) {
		return getErrorTextWithName(messageResId, nameStringResId, len, true);
	}

	private static String getErrorTextWithName(int messageResId, int nameStringResId, int len, boolean treatFirstLetterAsUpperCase) {
		// When capitalizing, "email" becomes "Email" wrapped in double quotes, and an empty name
		// becomes a pair of empty quotes.
		String name = getString(nameStringResId);
		if (treatFirstLetterAsUpperCase) {
			if (name.length() > 0) {
				name = "\"" + name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase() + "\"";
			} else {
				name = "\"\"";
			}
		}
		// The message is formatted with the name and the plural text for len, where len is 0 for
		// the mandatory and format errors. Only the first letter is then upper-cased.
		String messageText = getResources().getString(messageResId, name, getSymbolsPluralForm(len));
		return messageText.substring(0, 1).toUpperCase() + messageText.substring(1);
	}

	private static String getSymbolsPluralForm(int count) {
		// count is passed twice: once to choose the plural form and once to fill its number.
		return getResources().getQuantityString(R.plurals.symbols, count, count);
	}

	private static String getString(int resId) {
		return getResources().getString(resId);
	}

	private static synchronized Resources getResources() {
		if (resources == null) {
			resources = Locator.locate(Application.class).getResources();
		}
		return resources;
	}

	/**
	 * Without a context nothing is shown; otherwise a dialog with a single OK button displays the
	 * message.
	 */
	public static void showAlert(Context context, ValidationException e) {
		if (context == null) {
			return;
		}
		AlertDialogsHelper.createBuilder(context)
				.setMessage(e.getLocalizedErrorText())
				.setNeutralButton(R.string.ok, null)
				.show();
	}

	/**
	 * Phone rules are always optional, so an empty phone passes despite the minimum of 5. Bounds
	 * are 7 to 1000 for a VVoIP address, otherwise the domain's limits when set, otherwise 5 to
	 * 11. The pattern check accepts a phone pattern match or a VVoIP address.
	 */
	public static class PhoneType extends Type {
		private Api api;

		public PhoneType() {
			super(5, 11, Patterns.PHONE, R.string.phoneNoVVoIP);
		}

		@Override
		public int getMinLength(String value) {
			DomainDTO domainInfo = getApi().getDomainInfo();

			if (isSip(value)) {
				return 7;
			}
			else if (domainInfo != null && domainInfo.mMinPhoneLength != null) {
				return domainInfo.mMinPhoneLength;
			} else {
				return super.getMinLength(value);
			}
		}

		@Override
		public int getMaxLength(String value) {
			DomainDTO domainInfo = getApi().getDomainInfo();

			if (isSip(value)) {
				return 1000;
			}
			else if (domainInfo != null && domainInfo.mMaxPhoneLength != null) {
				return domainInfo.mMaxPhoneLength;
			} else {
				return super.getMaxLength(value);
			}
		}

		@Override
		public boolean isMatchesWithPattern(String value) {
			return super.isMatchesWithPattern(value) || isSip(value);
		}

		/**
		 * A value counts as a VVoIP address only when the user session info, its client settings
		 * and their settings are all present and the address validator accepts it.
		 */
		private boolean isSip(String value) {
			UserSessionInfoDTO userSessionInfo = getApi().getUserSessionInfo();

			return userSessionInfo != null && userSessionInfo.mClientSettings != null && userSessionInfo.mClientSettings.mSettings != null && VVoIPAddressValidationUtils.isValidVVoIPAddress(value);
		}

		/**
		 * The Api is located on first use and cached per instance, with the getter synchronized on
		 * that instance.
		 */
		private synchronized Api getApi() {
			if (api == null) {
				api = Locator.locate(Api.class);
			}
			return api;
		}

		@Override
		public boolean isOptional() {
			return true;
		}
	}

	/**
	 * Holds fixed length bounds, an optional regex and its name resource. Subclasses may override
	 * the getters to make the rules depend on the value.
	 */
	public static class Type {
		private final int minLength;
		private final int maxLength;
		private final Pattern pattern;
		private final int patternNameResId;

		public Type(int minLength, int maxLength) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.pattern = null;
			this.patternNameResId = 0;
		}

		public Type(int minLength, int maxLength, Pattern pattern, int patternNameResId) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.pattern = pattern;
			this.patternNameResId = patternNameResId;
		}

		public int getMinLength(String value) {
			return minLength;
		}

		public int getMaxLength(String value) {
			return maxLength;
		}

		public boolean isOptional() {
			return minLength <= 0;
		}

		public boolean isContainsPattern() {
			return pattern != null;
		}

		/**
		 * validate calls this only when isContainsPattern is true. matches() requires the whole
		 * value to fit the pattern, not just a part of it.
		 */
		public boolean isMatchesWithPattern(String value) {
			return pattern.matcher(value).matches();
		}
	}
}
