/*
 * Hosts the conference-number join card and acts as its callback. When the card reports a bound
 * ticket, the activity closes itself and opens the session start screen, passing the session id
 * and name as extras. It also keeps the last conference number that bound successfully in a
 * private preferences file, and the card reads it back to prefill the number field.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.ui.CardActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.util.Locator;

public class JoinWithGidActivity extends CardActivity implements JoinWithGidCardFragment.Interface
{
    public static final String  JOIN_WITH_GID_PREFERENCES = "gid_preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
        setIcon(R.drawable.ic_gid_header_fg);
    }
    
    @Override
    protected Fragment onCreateInitialFragment() 
    {
        return new JoinWithGidCardFragment();
    }

    @Override
    public void onBindTicketSuccess(String conferenceSessionId, String conferenceSessionName) 
    {
        // finish() only marks this activity to close, so the start request below still runs and
        // the session screen is opened without this card left behind it.
        finish();
        Crossroad crossroad = Locator.locate(Crossroad.class);
        crossroad.from(this)
            .toActivity(SessionStartActivity.class)
            .withExtra("conference_session_id", conferenceSessionId)
            .withExtra("conference_session_name", conferenceSessionName)
            .go();        
    }

    @Override
    public void saveConferenceNumberToPreferences(Long conferenceNumber) 
    {
        SharedPreferences sharedPreferences = getSharedPreferences(JOIN_WITH_GID_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("gid", conferenceNumber);
        editor.apply();     
    }

    @Override
    public Long loadConferenceNumberFromPreferences() 
    {
        long conferenceNumber;
        SharedPreferences sharedPreferences = getSharedPreferences(JOIN_WITH_GID_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key yields 0, which the card treats as nothing saved. The primitive is boxed
        // on return, so this method never returns null.
        conferenceNumber = sharedPreferences.getLong("gid", 0);
        return conferenceNumber;
    }  
}
