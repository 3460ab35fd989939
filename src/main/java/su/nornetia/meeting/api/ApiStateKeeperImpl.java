/*
 * Persists whether the user left the app logged in, so a later start can log in again. obtain
 * reads the saved flag from the "state_keeper" preferences, and the constructor registers the
 * keeper as a weak Api listener. After that, user-driven state changes rewrite the flag only when
 * its value changes.
 */
package su.nornetia.meeting.api;

import android.content.Context;
import android.content.SharedPreferences;

import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class ApiStateKeeperImpl implements ApiStateKeeper, Api.Listener
{

    private boolean isNeedToLogin;
    private final Api api;
    private Context context;

    private ApiStateKeeperImpl(boolean isNeedToLogin, Context context)
    {
        this.isNeedToLogin = isNeedToLogin;
        this.context = context;
        this.api = Locator.locate(Api.class);
        api.addWeakListener(this);
    }

    public static ApiStateKeeperImpl obtain(Context context)
    {
        boolean isNeedToLogin = getPreferences(context).getBoolean("is_need_to_login", false);
        return new ApiStateKeeperImpl(isNeedToLogin, context);
    }

    @Override
    public boolean isNeedToLogin()
    {
        return isNeedToLogin;
    }

    @Override
    public void onStateChange(Api.StateType stateResult, UserSessionInfoDTO info)
    {
        // Any state other than LOGGED_OUT counts as logged in. A change for which isUserDriven
        // returns false leaves the flag as it was.
        boolean isLogoutState = stateResult == Api.StateType.LOGGED_OUT;
        if (api.isUserDriven())
        {
            if (isLogoutState && isNeedToLogin)
            {
                isNeedToLogin = false;
                Debug.log(ApiStateKeeper.class, "Saving logged off state");
                save();
            }
            else if (!isLogoutState && !isNeedToLogin)
            {
                isNeedToLogin = true;
                Debug.log(ApiStateKeeper.class, "Saving logged in state");
                save();
            }
        }
    }

    @Override
    public void onErrorOccurred(ApiError error)
    {
        // Do nothing
    }

    private void save()
    {
        // apply queues the write. Repeating a state already recorded writes nothing, because the
        // checks above only pass when the flag changes.
        getPreferences(context).edit().putBoolean("is_need_to_login", isNeedToLogin).apply();
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("state_keeper", Context.MODE_PRIVATE);
    }
}
