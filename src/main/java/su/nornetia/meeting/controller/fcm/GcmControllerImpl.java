/*
 * Registers this installation's device token with the server each time the Api reports LOGGED_IN,
 * and deregisters it on request. The constructor takes the Application and Api from Locator, so
 * both must be registered before it runs, and then subscribes to Api state changes. The token is a
 * random UUID made on first use and kept in the gcm preferences file, alongside the flag that
 * turns registration off.
 */
package su.nornetia.meeting.controller.fcm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.UUID;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.DeregisterDevice;
import su.nornetia.meeting.soap.newMobileApp.dto.RegisterDevice;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Registers the device token with the server through NewMobileApp.registerDevice each time the
 * Api reaches LOGGED_IN, and deregisters it on request.
 *
 * The project has no Firebase, so the token is a random id made once per installation and kept in
 * shared preferences; it stands in for the FCM registration token.
 */
public class GcmControllerImpl implements GcmController, Api.Listener
{
	private static final String STORAGE_GCM = "gcm";
	private static final String KEY_DEVICE_TOKEN = "device_token";
	private static final String KEY_GOOGLE_SERVICES_DISALLOWED = "google_services_disallowed";

	private final Application application;
	private final Api api;

	public GcmControllerImpl()
	{
		this.application = Locator.locate(Application.class);
		this.api = Locator.locate(Api.class);
		api.addListener(this);
	}

	@Override
	public void onStateChange(Api.StateType state, UserSessionInfoDTO info)
	{
		// Once the flag is set, later logins skip registration. AsyncTask requires execute to be
		// called on the main thread, and it queues the work on the serial executor.
		if (state == Api.StateType.LOGGED_IN && !getPreferences().getBoolean(KEY_GOOGLE_SERVICES_DISALLOWED, false))
			new RegisterTask().execute();
	}

	@Override
	public void onErrorOccurred(ApiError error)
	{
	}

	@Override
	public void unregisterInVcs()
	{
		try
		{
			api.getNewMobileAppService().deregisterDevice(new DeregisterDevice(getDeviceToken()));
		} catch (ApiException e)
		{
			Debug.log(e);
		} catch (InterruptedException e)
		{
			// The interrupt flag is restored so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void disallowInstallationOfGoogleServices()
	{
		getPreferences().edit().putBoolean(KEY_GOOGLE_SERVICES_DISALLOWED, true).apply();
	}

	/**
	 * Synchronized so that first calls from the registration thread and from an unregister caller
	 * cannot each create a different UUID. apply updates the in-memory preferences at once, so the
	 * next read sees the token before it reaches disk.
	 */
	private synchronized String getDeviceToken()
	{
		String token = getPreferences().getString(KEY_DEVICE_TOKEN, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			getPreferences().edit().putString(KEY_DEVICE_TOKEN, token).apply();
		}
		return token;
	}

	private SharedPreferences getPreferences()
	{
		return application.getSharedPreferences(STORAGE_GCM, Context.MODE_PRIVATE);
	}

	private class RegisterTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				api.getNewMobileAppService().registerDevice(new RegisterDevice(getDeviceToken()));
			} catch (ApiException e)
			{
				Debug.log(e);
			} catch (InterruptedException e)
			{
				Debug.log(GcmControllerImpl.class, "Device registration interrupted");
			}
			return null;
		}
	}
}
