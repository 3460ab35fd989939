/*
 * Session state reported as RECOVERING_AUTO that waits for the API's login state to choose the
 * next session state. On start it registers as an API listener and posts a check to the main
 * thread: if the API is already logged in it moves to RejoiningState, and a later LOGGED_IN event
 * does the same. LOGGED_OUT moves to WaitingForInternetConnectionState, and leave moves to
 * IdleState. Each exit also runs onStop through changeState, which unregisters the listener and
 * drops pending posts, so a stale check cannot act on a replaced state.
 */
package su.nornetia.meeting.controller.session;

import android.os.Handler;
import android.os.Looper;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Locator;

/**
 * Leads to: IdleState (if user initiated leaving event occurs), RejoiningState (if api becomes logged in),
 * WaitingForInternetConnectionState (if api becomes logged out)
 */
class RestartingState extends SessionControllerImpl.State implements Api.Listener
{
    private final Api api = Locator.locate(Api.class);
    /**
     * Bound to the main looper, so the posted rejoin check runs on the main thread and can be
     * cancelled by leave, rejoin and onStop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    RestartingState(final SessionControllerImpl holder)
    {
        super(holder);
    }

    @Override
    SessionController.State getType()
    {
        return SessionController.State.RECOVERING_AUTO;
    }

    @Override
    SessionModel getModel()
    {
        // There is no session model while recovering, so SessionControllerImpl.getModel yields
        // null and model listeners receive null.
        return null;
    }

    /**
     * Ignored here, because rejoining is driven by the API login state rather than by the caller.
     */
    @Override
    void join()
    {
    }

    @Override
    void leave()
    {
        api.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        getImpl().changeState(new IdleState(getImpl()));
    }

    @Override
    void onStart()
    {
        super.onStart();

        // Posted rather than called directly, so the changeState that started this state finishes,
        // including its listener notification, before rejoin starts another transition.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                tryRejoin();
            }
        });

        api.addWeakListener(this);
    }

    @Override
    void onStop()
    {
        super.onStop();
        api.removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Errors are ignored; only login state changes move this state on.
     */
    @Override
    public void onErrorOccurred(ApiError apiError)
    {
    }

    @Override
    public void onStateChange(Api.StateType state, UserSessionInfoDTO newSession)
    {
        switch (state)
        {
            case LOGGED_IN:
                rejoin();
                break;
            case LOGGED_OUT:
                getImpl().changeState(new WaitingForInternetConnectionState(getImpl()));
                break;
            // Any other API state keeps this state waiting.
            default:
                break;
        }
    }

    /**
     * Stop requests are ignored in this state.
     */
    @Override
    void stop()
    {
    }

    private void tryRejoin()
    {
        if (isCanRejoin())
        {
            rejoin();
        }
    }

    private void rejoin()
    {
        // Unregistering before changeState stops an API callback that arrives during the
        // transition from starting a second transition out of this state.
        api.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        getImpl().changeState(new RejoiningState(getImpl()));
    }

    private boolean isCanRejoin()
    {
        // Only LOGGED_IN allows an immediate rejoin; every other API state waits for
        // onStateChange.
        switch (api.getState())
        {
            case LOGGED_IN:
                return true;
            default:
                return false;
        }
    }
}
