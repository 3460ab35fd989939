/*
 * Base activity that turns intents carrying EXTRA_NOTIFICATION_ID into dialogs, whether they
 * arrive at launch, through onNewIntent, or through showNotification while the activity is
 * registered in Locator as the NotificationHost. CheckNotificationTask first checks conference
 * notifications against the server off the UI thread. On the UI thread it then runs either an
 * error dialog or showCheckedNotification. The buttons of that dialog start further AsyncTasks
 * against the conference or contact service. alertDialog holds the newest dialog, and
 * earlierDialogs collects replaced ones still on screen; onDestroy dismisses both.
 */
package su.nornetia.meeting.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.fcm.NotificationHost;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.contact.dto.AcceptInvitation;
import su.nornetia.meeting.soap.contact.dto.NotificationId;
import su.nornetia.meeting.soap.contact.dto.RejectInvitation;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;

public abstract class NotificationHostActivity extends IVCSActivity implements NotificationHost {
	
	/**
	 * True only between onResume and onPause; onEnterSession drops its result while this is false.
	 */
	protected boolean isActive;
	/**
	 * Newest dialog shown here; error dialogs overwrite it without adding the old one to
	 * earlierDialogs.
	 */
	AlertDialog alertDialog;
	// Notification dialogs still shown when a newer one took their place; dismissed in onDestroy.
	final List<AlertDialog> earlierDialogs=new ArrayList<AlertDialog>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Once the dialog for this intent is dismissed, its dismiss listener strips these extras
		// from getIntent(), so this check then fails for that intent.
		if(getIntent()!=null && getIntent().hasExtra("EXTRA_NOTIFICATION_ID"))
			showNotification(getIntent());
	}
	
	@Override
	protected void onDestroy() {
		// Dialogs still showing when the activity is destroyed would outlive its window, so all
		// tracked dialogs are dismissed here.
		super.onDestroy();
		if(alertDialog!=null){
			alertDialog.dismiss();
			alertDialog=null;
		}
		for(AlertDialog dialog:earlierDialogs)
			dialog.dismiss();
		earlierDialogs.clear();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is not called, so getIntent() keeps returning the old intent, and the dismiss
		// listener clears that one rather than this intent.
		if(intent!=null && intent.hasExtra("EXTRA_NOTIFICATION_ID"))
			showNotification(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isActive=true;
		// Unregistering before registering leaves only the resumed activity in the Locator;
		// onPause removes it again, so paused activities get no notifications.
		Locator.unregister(NotificationHost.class);
		Locator.register(NotificationHost.class,this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActive=false;
		Locator.unregister(NotificationHost.class);
	}

	@Override
	public void showNotification(Intent intent) {
		new CheckNotificationTask().execute(intent);
	}
	
	class CheckNotificationTask extends AsyncTask<Intent,Void,Runnable>{
		@Override
		protected Runnable doInBackground(Intent... params) {
			final Intent intent=params[0];
			int notifId=intent.getIntExtra("EXTRA_NOTIFICATION_ID",-1);
			Runnable errorHandler=null;
			// Only conference notifications (ids 1 and 4) that allow joining are checked. For
			// example, id 4 with a STOPPED session yields the "already stopped" dialog. Id 4 with
			// an active session leaves errorHandler null, and the normal dialog follows. Ids 0 and
			// 2 skip the fetch.
			if(((notifId==1) || (notifId==4)) && (intent.getBooleanExtra("EXTRA_NOTIFICATION_SESSION_CAN_JOIN",false))){
				try{
					String sessionId=intent.getStringExtra("EXTRA_NOTIFICATION_SESSION_ID");
					MobileConferenceSessionInfoDTO session=fetchConferenceSession(sessionId);
					// mDeleted is a nullable Boolean, so it is null-checked before unboxing.
					if(session.mDeleted!=null && session.mDeleted){
						errorHandler=new Runnable() {
							@Override
							public void run() {
								if(!isFinishing())
									alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.conferenceAlreadyDeleted).setPositiveButton(R.string.ok,null).show();
								}
						};
					}else if(session.mState.mValue==ConferenceSessionState.Value.STOPPED){
						errorHandler=new Runnable() {
							@Override
							public void run() {
								if(!isFinishing())
									alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.conferenceAlreadyStopped).setPositiveButton(R.string.ok,null).show();
								}
						};
					}
				}catch(ApiException e){
					// Any ApiException from the fetch replaces the notification with a generic
					// "could not fetch" dialog.
					errorHandler=new Runnable() {
						@Override
						public void run() {
							if(!isFinishing())
								alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.couldNotFetchConferenceInfo).setPositiveButton(R.string.ok,null).show();
						}
					};
				}catch(InterruptedException e){
					return null;
				}
			}
			// No problem found, so the notification dialog itself is shown.
			if(errorHandler==null){
				errorHandler=new Runnable() {
					@Override
                    public void run() {
						showCheckedNotification(intent);
                    }
                };
			}
			return errorHandler;
		}
		
		@Override
		protected void onPostExecute(Runnable result) {
			// onPostExecute runs on the UI thread, where dialogs must be created.
			if(result!=null)
				result.run();
		}
	}
	
	void showCheckedNotification(final Intent intent) {
		if(!isFinishing()){
			AlertDialog.Builder builder=AlertDialogsHelper.createBuilder(this);
			builder.setTitle(intent.getStringExtra("EXTRA_NOTIFICATION_TITLE"));
			builder.setMessage(intent.getStringExtra("EXTRA_NOTIFICATION_TEXT"));
			int notificationId=intent.getIntExtra("EXTRA_NOTIFICATION_ID",-1);
			// Ids other than 0, 1, 2 and 4 get a dialog with only the title and message, and no
			// buttons.
			switch (notificationId) {
			case 1:
			case 4:
				builder.setNeutralButton(R.string.close,null);
				final boolean canJoin=intent.getBooleanExtra("EXTRA_NOTIFICATION_SESSION_CAN_JOIN", false);
				// The session state is fetched again in onEnterSession when Enter is pressed,
				// since it may have changed since the check.
				if(canJoin){
					final String sessionId=intent.getStringExtra("EXTRA_NOTIFICATION_SESSION_ID");
					builder.setPositiveButton(R.string.enter,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							onEnterSession(sessionId);
						}
					});
				}
				break;
			case 0:
				builder.setNeutralButton(R.string.close,null);
				break;
			case 2:
				// The token is sent as the NotificationId of the accept or reject request.
				final String token=intent.getStringExtra("EXTRA_NOTIFICATION_TOKEN");
				builder.setNegativeButton(R.string.decline,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						onDeclineContactRequest(token);
						}
				});
				builder.setPositiveButton(R.string.accept,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						onAcceptContactRequest(token);
						}
				});
				break;
			}
			// A previous dialog still on screen is kept for onDestroy to dismiss; one that is
			// already closed needs no tracking.
			if(alertDialog!=null && alertDialog.isShowing())
				earlierDialogs.add(alertDialog);
			alertDialog=builder.create();
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the extras of the activity's own intent, which is the intent onCreate
					// checks.
					Intent oldIntent=getIntent();
					if(oldIntent!=null && oldIntent.hasExtra("EXTRA_NOTIFICATION_ID"))
						oldIntent.replaceExtras((Bundle)null);
				}
			});
			alertDialog.show();
		}
	}

	void onEnterSession(final String sessionId) {
		new AsyncTask<String,Void,MobileConferenceSessionInfoDTO>() {
			// Separates an ApiException (show an error) from an interruption (show nothing),
			// because both return null.
			boolean failed;
			@Override
			protected MobileConferenceSessionInfoDTO doInBackground(String... params) {
				try {
					return fetchConferenceSession(params[0]);
				} catch (ApiException e) {
					failed=true;
					return null;
				} catch (InterruptedException e) {
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(MobileConferenceSessionInfoDTO result) {
				if(!isActive)//don't show dialog windows etc in background
					return;
				// A null result after an interruption shows nothing; an API error shows an error dialog.
				if(result!=null)
					switch(result.mState.mValue){
					case NO_STARTED:
						//conference is not started yet
						if(!isFinishing())
							alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.eventNotStartedYet).setPositiveButton(R.string.ok,null).show();
						break;
					case ACTIVE:
					case PAUSE:
						//conference is started - join it
						goToConference(result);
						break;
					// Any state not listed in this switch produces no dialog and no navigation.
					case STOPPED:
						//conference is stopped
						if(!isFinishing())
							alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.conferenceAlreadyStopped).setPositiveButton(R.string.ok,null).show();
					}
				else if(failed && !isFinishing())
					alertDialog=AlertDialogsHelper.createBuilder(NotificationHostActivity.this).setMessage(R.string.couldNotFetchConferenceInfo).setPositiveButton(R.string.ok,null).show();
				}
		}.execute(sessionId);
	}

	/**
	 * Builds a GetConferenceSessionInfoById request for the id and returns the response's mReturn
	 * DTO; it throws ApiException when the call fails and InterruptedException when interrupted.
	 */
	MobileConferenceSessionInfoDTO fetchConferenceSession(String sessionId) throws ApiException, InterruptedException {
		ConferenceSessionId sid=new ConferenceSessionId();
		sid.mId=sessionId;
		ConferenceWebServiceSoapBinding service=Locator.locate(Api.class).getConferenceService();
		service.suppressErrors(4);
		GetConferenceSessionInfoById params=new GetConferenceSessionInfoById(sid);
		return service.getConferenceSessionInfoById(params).mReturn;
	}

	/**
	 * Protected so subclasses can change navigation; it passes the session id and name as extras
	 * to SessionStartActivity.
	 */
	protected void goToConference(MobileConferenceSessionInfoDTO session) {
		Intent join=new Intent(this,SessionStartActivity.class);
		join.putExtra("conference_session_id",session.mId.mId);
		join.putExtra("conference_session_name",session.mName);
		startActivity(join);
	}

	/**
	 * Accepts the invitation off the UI thread. No onPostExecute is defined, so the screen does
	 * not change on success or failure.
	 */
	void onAcceptContactRequest(final String token) {
		new AsyncTask<String,Void,Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {	
				try {
					NotificationId nid=new NotificationId();
					nid.mId=params[0];
					Locator.locate(Api.class).getContactService().acceptInvitation(new AcceptInvitation(nid));
					return true;
				} catch (ApiException e) {
					return false;
				} catch (InterruptedException e) {
					return false;
				}
			}
		}.execute(token);
	}

	/**
	 * Same as onAcceptContactRequest, but sends rejectInvitation.
	 */
	void onDeclineContactRequest(final String token) {
		new AsyncTask<String,Void,Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {	
				try {
					NotificationId nid=new NotificationId();
					nid.mId=params[0];
					Locator.locate(Api.class).getContactService().rejectInvitation(new RejectInvitation(nid));
					return true;
				} catch (ApiException e) {
					return false;
				} catch (InterruptedException e) {
					return false;
				}
			}
		}.execute(token);
	}

}
