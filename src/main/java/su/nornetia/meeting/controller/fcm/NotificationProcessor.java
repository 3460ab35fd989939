/*
 * Turns a pushed notification id into a notification the user can see. Once logged in, the task
 * fetches the full notification over SOAP by that id and keeps it in a field. In the ready step it
 * checks which of three invitation kinds it is and fills a MainActivity intent with text, title,
 * target screen, ids and an icon. processNotificationIntent then hands that intent to a registered
 * NotificationHost, or, if none can be located, posts a system notification built from the same
 * extras. A failed load leaves the field null, so nothing is shown.
 */
package su.nornetia.meeting.controller.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.activeApiTask.ActiveApiTask;
import su.nornetia.meeting.soap.notification.NotificationWebServiceSoapBinding;
import su.nornetia.meeting.soap.notification.dto.GetNotificationById;
import su.nornetia.meeting.soap.notification.dto.MobileBaseNotificationDTO;
import su.nornetia.meeting.soap.notification.dto.MobileConferenceInvitationDTO;
import su.nornetia.meeting.soap.notification.dto.MobileConferenceSessionInvitationDTO;
import su.nornetia.meeting.soap.notification.dto.MobileContactInvitationDTO;
import su.nornetia.meeting.soap.notification.dto.NotificationId;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;

public class NotificationProcessor extends ActiveApiTask
{
	/**
	 * Channel id shared by every system notification posted on Android O and later.
	 */
	private static final String GLOBAL_NOTIFICATION_CHANNEL_ID = "GLOBAL_NOTIFICATION_CHANNEL_ID";

	public static final String EXTRA_NOTIFICATION_CONFERENCE_ID = "EXTRA_NOTIFICATION_CONFERENCE_ID";
	public static final String EXTRA_NOTIFICATION_CONTACT_ID = "EXTRA_NOTIFICATION_SESSION_ID";
	public static final String EXTRA_NOTIFICATION_SESSION_ID = "EXTRA_NOTIFICATION_SESSION_ID";
	public static final String EXTRA_NOTIFICATION_SESSION_CAN_JOIN = "EXTRA_NOTIFICATION_SESSION_CAN_JOIN";
	public static final String EXTRA_NOTIFICATION_NAME = "EXTRA_NOTIFICATION_NAME";
	public static final String EXTRA_NOTIFICATION_TEXT = "EXTRA_NOTIFICATION_TEXT";
	public static final String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";
	public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_ICON_RES_ID = "EXTRA_NOTIFICATION_RES_ID";
	public static final String EXTRA_NOTIFICATION_TOKEN = "EXTRA_NOTIFICATION_TOKEN";
	/**
	 * These values become the system notification id, so a new notification of a kind replaces the
	 * one of that kind already shown instead of stacking; e.g. two contact invitations both post
	 * under id 2.
	 */
	public static final int NOTIFICATION_ID_CONFERENCE = 0;
	public static final int NOTIFICATION_ID_SESSION = 1;
	public static final int NOTIFICATION_ID_CONTACT = 2;
	public static final int NOTIFICATION_ID_SESSION_START = 4;

	/**
	 * Id received from the push, sent as the mId of the SOAP request.
	 */
	private final String notificationId;
	/**
	 * Written in the loading step and read in doWhenReady; volatile keeps the write visible if
	 * those steps run on different threads. It stays null when loading fails.
	 */
	private volatile MobileBaseNotificationDTO notification;

	public NotificationProcessor(String notificationId)
	{
		this.notificationId = notificationId;
	}

	@Override
	protected void doWhenLoggedIn() throws InterruptedException
	{
		try
		{
			NotificationId nId = new NotificationId();
			nId.mId = notificationId;

			GetNotificationById getNotificationById = new GetNotificationById(nId);

			NotificationWebServiceSoapBinding notificationService = Locator.locate(Api.class).getNotificationService();
			notificationService.suppressErrors(4);

			// mReturn may be any subclass of MobileBaseNotificationDTO; doWhenReady handles three
			// of them.
			this.notification = notificationService.getNotificationById(getNotificationById).mReturn;
		} catch (ApiException e)
		{
			// The failure is only logged; notification stays null and doWhenReady posts nothing.
			Debug.log(NotificationProcessor.class, "ApiException during loading");
		}
	}

	@Override
	protected void doWhenReady()
	{
		final Context context = Locator.locate(Application.class);
		// The three checks are separate ifs; a null or unrecognized notification matches none of
		// them and nothing is posted.
		if (notification instanceof MobileConferenceInvitationDTO)
		{
			notifyConferenceInvitation(context, (MobileConferenceInvitationDTO) notification);
		}
		if (notification instanceof MobileConferenceSessionInvitationDTO)
		{
			notifySessionInvitation(context, (MobileConferenceSessionInvitationDTO) notification);
		}
		if (notification instanceof MobileContactInvitationDTO)
		{
			notifyContactInvitation(context, (MobileContactInvitationDTO) notification);
		}
	}

	private void notifyContactInvitation(Context context, MobileContactInvitationDTO invitation)
	{
		String text;
		// The resource is formatted with the inviting user's name.
		text = context.getResources().getString(R.string.contactInvitationText, invitation.mSourceUserName);

		Intent intent = createIntent(context, invitation);

		// MainActivity reads this extra to pick the screen to open, here contacts.
		intent.putExtra("extra_required_fragment", "contacts");
		intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, context.getString(R.string.authorizationRequest));
		// The invitation's user id goes under EXTRA_NOTIFICATION_SESSION_ID, whose string value is
		// the same as EXTRA_NOTIFICATION_CONTACT_ID.
		intent.putExtra(EXTRA_NOTIFICATION_SESSION_ID, invitation.mUserId.mId);
		intent.putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID_CONTACT);
		intent.putExtra(EXTRA_NOTIFICATION_ICON_RES_ID, R.drawable.ic_statusbar);

		processNotificationIntent(context, intent);
	}

	private void notifySessionInvitation(Context context, MobileConferenceSessionInvitationDTO invitation)
	{
		String text;
		boolean canJoin;

		// A session without a start date is treated as being created: it opens the rooms screen
		// and can always be joined. E.g. a null start date with mIsStarted false still gives
		// canJoin true.
		boolean isCreate = invitation.mConferenceSessionStartDate == null;
		text = context.getResources().getString(R.string.conferenceInvitationText, invitation.mSourceUserName, invitation.mConferenceSessionTitle);
		canJoin = invitation.mIsStarted || isCreate;

		Intent intent = createIntent(context, invitation);

		// A scheduled session opens the events screen with that session preselected and the
		// calendar on its start day, passed as epoch millis converted from the SOAP time.
		if (!isCreate)
		{
			Bundle args = new Bundle();
			args.putString("selected_conference", invitation.mConferenceSessionId.mId);
			args.putLong("selected_day", IVCSCalendar.fromSoapTime(invitation.mConferenceSessionStartDate).getTimeInMillis());

			intent.putExtra("extra_required_fragment_args", args);
			intent.putExtra("extra_required_fragment", "events");
		}
		else
		{
			intent.putExtra("extra_required_fragment", "rooms");
		}
		intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, context.getString(R.string.eventInvitation));
		intent.putExtra(EXTRA_NOTIFICATION_SESSION_ID, invitation.mConferenceSessionId.mId);
		// Tells the intent's receiver whether joining the session is offered.
		intent.putExtra(EXTRA_NOTIFICATION_SESSION_CAN_JOIN, canJoin);
		intent.putExtra(EXTRA_NOTIFICATION_NAME, invitation.mConferenceSessionTitle);
		intent.putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID_SESSION);
		intent.putExtra(EXTRA_NOTIFICATION_ICON_RES_ID, R.drawable.ic_statusbar);

		processNotificationIntent(context, intent);
	}

	private void notifyConferenceInvitation(Context context, MobileConferenceInvitationDTO invitation)
	{
		String text;
		text = context.getResources().getString(R.string.conferenceInvitationText, invitation.mSourceUserName, invitation.mConferenceTitle);

		Intent intent = createIntent(context, invitation);

		// Conference invitations always open the events screen, with no preselected session or
		// day.
		intent.putExtra("extra_required_fragment", "events");
		intent.putExtra(EXTRA_NOTIFICATION_TEXT, text);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, context.getString(R.string.eventInvitation));
		intent.putExtra(EXTRA_NOTIFICATION_CONFERENCE_ID, invitation.mConferenceId.mId);
		intent.putExtra(EXTRA_NOTIFICATION_ID, NOTIFICATION_ID_CONFERENCE);
		intent.putExtra(EXTRA_NOTIFICATION_ICON_RES_ID, R.drawable.ic_statusbar);

		processNotificationIntent(context, intent);
	}

	/**
	 * Shows the notification described by the intent's extras. A NotificationHost registered in
	 * Locator takes precedence. When none is registered, Locator.locate throws LocationException,
	 * and that branch posts a system notification whose tap launches this same intent.
	 */
	public static void processNotificationIntent(Context context, Intent intent)
	{
		try
		{
			NotificationHost host = Locator.locate(NotificationHost.class);
			host.showNotification(intent);
		} catch (Locator.LocationException e)
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification;
			// On O and later a notification must name a channel. The channel is created on every
			// call, and creating one whose id is already registered does not add a second channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				notificationManager.createNotificationChannel(new NotificationChannel(GLOBAL_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				// Title, text and icon come from the extras set by the notify methods, and the
				// icon falls back to 0 if absent. Auto-cancel removes the notification once it is
				// tapped, and FLAG_UPDATE_CURRENT refreshes the extras of a matching pending
				// intent.
				notification = new Notification.Builder(context, GLOBAL_NOTIFICATION_CHANNEL_ID)
						.setContentTitle(intent.getStringExtra(NotificationProcessor.EXTRA_NOTIFICATION_TITLE))
						.setContentText(intent.getStringExtra(NotificationProcessor.EXTRA_NOTIFICATION_TEXT))
						.setAutoCancel(true)
						.setOngoing(false)
						.setSmallIcon(intent.getIntExtra(NotificationProcessor.EXTRA_NOTIFICATION_ICON_RES_ID, 0))
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
						.build();
			}
			else
			{
				//noinspection deprecation
				notification = new NotificationCompat.Builder(context)
						.setContentTitle(intent.getStringExtra(NotificationProcessor.EXTRA_NOTIFICATION_TITLE))
						.setContentText(intent.getStringExtra(NotificationProcessor.EXTRA_NOTIFICATION_TEXT))
						.setAutoCancel(true)
						.setOngoing(false)
						.setSmallIcon(intent.getIntExtra(NotificationProcessor.EXTRA_NOTIFICATION_ICON_RES_ID, 0))
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
						.build();
			}
			// Uses the per-kind id from the extras, so same-kind notifications replace each other.
			// It defaults to 0 when the extra is missing.
			notificationManager.notify(intent.getIntExtra(NotificationProcessor.EXTRA_NOTIFICATION_ID, 0), notification);
		}
	}

	/**
	 * Builds the MainActivity intent shared by all notification kinds. CLEAR_TOP with SINGLE_TOP
	 * delivers the intent to an existing MainActivity at the top of the task instead of starting a
	 * new one. The token is the notification's own id and is left out for a null notification.
	 */
	public static Intent createIntent(Context context, MobileBaseNotificationDTO notification)
	{
		Intent intent = new Intent().setClass(context, MainActivity.class);
		// a unique action keeps pending intents of different notifications apart
		intent.setAction(Math.random() + "");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (notification != null)
			intent.putExtra(NotificationProcessor.EXTRA_NOTIFICATION_TOKEN, notification.mId.mId);

		return intent;
	}
}
