package su.nornetia.meeting.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.service.VideoForegroundService;
import su.nornetia.meeting.ui.fragment.login.joinEventByUri.JoinWithUriActivity;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Entry activity: restores a running conference if there is one, otherwise
 * routes a launching URI to JoinWithUriActivity or proceeds to the splash screen.
 */
public class RootActivity extends Activity {
	
	@Override
	protected void onResume() {
		super.onResume();
		//check if there is a conference running in background. If so, return to it
		if(!VideoForegroundService.tryToRestoreConference()){
			//Assuming, that there is a non-relative URI is launching our app.
			boolean goToUriHandler=false;
			// Used only in the log messages.
			String targetActivityClass="";
			if(getIntent()!=null){
				Uri data=getIntent().getData();
				if(data!=null){
					String sid=getSid(data);
					String join=getJoin(data);
					String conferenceId=getConference(data);
					// Any one of these is enough to hand the URI to JoinWithUriActivity: a "sid"
					// query parameter, a "join:" fragment, or a "conference:" fragment.
					if(sid!=null || join!=null || conferenceId!=null){
						goToUriHandler=true;
						targetActivityClass=JoinWithUriActivity.class.getSimpleName();
						Debug.log(RootActivity.class, "URI found. Going to "+targetActivityClass);
						Locator.locate(Crossroad.class).
						from(RootActivity.this).
						toActivity(JoinWithUriActivity.class).
						withData(data).
						go();
						setIntent(null);//this intent was used, so don't use it again
					}
				}
			}
			if(!goToUriHandler){
				//Proceed to normal startup process.
				targetActivityClass=SplashScreenActivity.class.getSimpleName();
				Debug.log(RootActivity.class, "URI is empty or malformed. Going to "+targetActivityClass);
				Locator.locate(Crossroad.class).
				from(RootActivity.this).
				toActivity(SplashScreenActivity.class).
				go();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads getIntent(), so storing the new intent here is what makes a relaunch with
		// a fresh URI get routed instead of the old one.
		setIntent(intent);
	}
	
	//vvv Utilities
	
	private String getSid(Uri data) {
		if(data!=null){
			return data.getQueryParameter("sid");
		}
		return null;
	}
	
	/**
	 * Returns the text after the first colon, so "#join:abc" gives "abc". A fragment that is
	 * exactly "join:" gives an empty string, which still counts as found.
	 */
	private String getJoin(Uri data) {
		if(data!=null){
			String frag=Strings.indemnify(data.getFragment());
			if(frag.startsWith("join:")){
				return frag.substring(frag.indexOf(":")+1);
			}
		}
		return null;
	}
	
	/**
	 * Same as getJoin but for the "conference:" prefix, so "#conference:42" gives "42".
	 */
	private String getConference(Uri data) {
		if(data!=null){
			String frag=Strings.indemnify(data.getFragment());
			if(frag.startsWith("conference:")){
				return frag.substring(frag.indexOf(":")+1);
			}
		}
		return null;
	}

	//^^^
}
