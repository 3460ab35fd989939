/*
 * Checked exception holding an already-built, user-readable validation message, returned by
 * getLocalizedErrorText.
 */
package su.nornetia.meeting.soap;

public class ValidationException extends Exception {
	private String errorText;

	public ValidationException(String errorText) {
		super(errorText);
		this.errorText = errorText;
	}

	public String getLocalizedErrorText() {
		return errorText;
	}
}
