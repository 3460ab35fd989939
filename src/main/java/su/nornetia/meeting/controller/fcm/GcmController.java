package su.nornetia.meeting.controller.fcm;

/**
 * Keeps this device registered for push messages with the VCS server while a user is logged in.
 */
public interface GcmController
{
	/**
	 * Removes this device from the server's push list. Blocking: call it off the UI thread. Errors
	 * are logged, not thrown.
	 */
	void unregisterInVcs();

	/**
	 * Remembers that the user declined installing Google Play services (request code 9000 came back
	 * cancelled), so the device is not registered for push and the user is not asked again.
	 */
	void disallowInstallationOfGoogleServices();
}
