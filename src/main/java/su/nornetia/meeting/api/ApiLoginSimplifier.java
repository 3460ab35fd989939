/*
 * Drives one login attempt through the shared Api and turns its outcome into a single callback.
 * login registers this object as an Api listener, sets the credentials and starts a forced login.
 * Errors reported through onErrorOccurred only prepare a dialog, which is shown once the Api
 * reports LOGGED_OUT. A LOGGED_IN state ends the attempt when the Api holds the same credentials,
 * and otherwise restarts login with the requested ones. The attempt is closed in
 * notifyLoginFinished, which hides progress, reports the outcome and unregisters the listener.
 */
package su.nornetia.meeting.api;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.tasks.GetDomainInfoTask;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.XML;

/**
 * @see Api
 */
public class ApiLoginSimplifier implements Api.Listener
{
    /**
     * Implemented by the caller of login. getContext may return null; then no dialog is built and
     * the failure is reported without UI. onProgress gets true when login starts and false before
     * a dialog is shown or the result is reported.
     */
    public interface Interface
    {
        Context getContext();

        void onLoginFinished(boolean loggedIn);

        void onProgress(boolean visible);
    }

    /**
     * Prepared by onErrorOccurred or showLoginFailed and shown only once LOGGED_OUT arrives. It is
     * cleared when login starts, so each attempt prepares its own dialog.
     */
    private AlertDialog.Builder delayedDialogBuilder;
    /**
     * Looked up once through Locator, so every login made through this object uses the same Api.
     */
    private Api apiController;
    /**
     * Replaced on each login call; the Retry button reuses the stored callback and credentials.
     */
    private Interface callback;
    /**
     * The credentials requested by the last login call, compared with the Api's current
     * credentials when LOGGED_IN arrives.
     */
    private ApiCredentials apiCredentials;

    public ApiLoginSimplifier()
    {
        apiController = Locator.locate(Api.class);
    }

    /**
     * @param credentials can be: credentials of registered user or guest credentials
     */
    public void login(ApiCredentials credentials, Interface callback)
    {
        this.callback = callback;
        this.apiCredentials = credentials;
        this.delayedDialogBuilder = null;

        notifyProgress(true);

        // add listener
        apiController.addListener(this);
        // try login
        apiController.setCredentials(credentials);
        apiController.login(true);
    }

    @Override
    public void onStateChange(Api.StateType stateResult, UserSessionInfoDTO info)
    {
        // Only LOGGED_OUT and LOGGED_IN are handled; any other state is ignored and the attempt
        // keeps waiting.
        switch (stateResult)
        {
        case LOGGED_OUT:
            showLoginFailed();
            break;
        case LOGGED_IN:
            // Example: if the Api is already logged in as another user, equals is false (different
            // login or password, or a different credentials class), so this object registers
            // again, swaps in the requested credentials and forces a new login. The next LOGGED_IN
            // then matches and finishes with true.
            if (isEqualCredentials())
            {
                notifyLoginFinished(true);
            }
            else
            {
                apiController.addWeakListener(this);
                apiController.setCredentials(apiCredentials);
                apiController.login(true);
            }
            break;
        }
    }

    /**
     * When onErrorOccurred prepared nothing and a context is available, builds a generic dialog.
     * Its OK finishes the login as failed, and its Retry starts login again with the same
     * credentials and callback. login clears the builder, so that retry prepares a fresh dialog.
     */
    private void showLoginFailed()
    {
        if (delayedDialogBuilder == null && callback != null && callback.getContext() != null)
        {
            final Context context = callback.getContext();

            delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                    .setMessage(R.string.unexpectedServerError)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            notifyLoginFinished(false);
                        }
                    })
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            login(apiCredentials, callback);
                        }
                    });
        }

        // Progress is hidden before the dialog appears, because notifyLoginFinished runs only
        // after the user reacts to it.
        notifyProgress(false);

        if (delayedDialogBuilder != null)
        {
            // The title is set on every show and replaces any title an error branch set. The
            // dialog's buttons, or closing it with Back, finish the login.
            delayedDialogBuilder.setTitle(R.string.loginFailed).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    notifyLoginFinished(false);
                }
            }).show();
        }
        else
        {
            // Reached only when no dialog could be built because the callback or its context is
            // missing, so the failure is reported without UI.
            notifyLoginFinished(false);
        }
    }

    @Override
    public void onErrorOccurred(final ApiError error)
    {

        // With no callback or context nothing is prepared; showLoginFailed then uses its generic
        // dialog if a context exists by the time LOGGED_OUT arrives.
        if (callback == null || callback.getContext() == null)
        {
            return;
        }

        final Context context = callback.getContext();

        // fatal level error: prepare a dialog with the localized message
        if (error.getLevel() == 4)
        {
            int message = error.getLocalizedMessageResourceId();
            if (message == R.string.clientIsTooOld)
            {
                delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                        .setMessage(message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                notifyLoginFinished(false);
                            }
                        });
                return;
            }
            else if (message == R.string.serverIsTooOld)
            {
                delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                        .setMessage(message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                notifyLoginFinished(false);
                            }
                        });

                return;
            }
            else
            {
                delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                        .setMessage(message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                notifyLoginFinished(false);
                            }
                        });
            }
        }
        // error level: inspect the SOAP fault details
        if (error.getLevel() == 2)
        {
            if (error.getFault() != null && error.getFault().detail != null)
            {
                XML xml = new XML(error.getFault().detail);
                if (xml.root().node("loginFailedException").exists())
                {
                    delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                            .setMessage(R.string.wrongEmailOrPassword)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyLoginFinished(false);
                                }
                            });
                }

                // Checked after loginFailedException and assigned unconditionally, so a detail
                // holding both elements shows the attempts-exceeded message. If neither element is
                // present, the builder keeps what it held before.
                if (xml.root().node("ivcsAccessControlException").exists())
                {
                    delayedDialogBuilder = AlertDialogsHelper.createBuilder(context)
                            .setMessage(R.string.soapErrorNumberOfAttemptsExceeded)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    notifyLoginFinished(false);
                                }
                            });
                }
            }
        }
    }

    /**
     * Sends the user to a newer build of the app. With the enableEditApiUri resource flag set, it
     * fetches the domain's Android download link through GetDomainInfoTask, using the Api's
     * current credentials, and opens it with ACTION_VIEW. Otherwise it opens the store page
     * through a market URI. No link, an ApiException or no activity for the URI each end in a long
     * toast.
     */
    private void goToAppUpdate()
    {
        if (callback == null)
        {
            return;
        }

        final Context context = callback.getContext();

        if (context == null)
        {
            return;
        }

        Intent goToMarket = new Intent();
        if (context.getResources().getBoolean(R.bool.enableEditApiUri))
        {
            try
            {
                ApiCredentials credentials = Locator.locate(Api.class).getCredentials();

                GetDomainInfoTask task = new GetDomainInfoTask();
                task.setResultListener(new GetDomainInfoTask.Listener()
                {
                    @Override
                    public void onResultArrived(DomainDTO result)
                    {
                        // A null result and an empty link both count as failure.
                        if (result != null && Strings.isNotNullOrEmpty(result.mMobileAppAndroidDownloadLink))
                        {
                            Intent fire = new Intent();
                            fire.setAction(Intent.ACTION_VIEW);
                            fire.setData(Uri.parse(result.mMobileAppAndroidDownloadLink));
                            context.startActivity(fire);
                        }
                        else
                        {
                            showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                        }
                    }
                });
                //noinspection unchecked
                task.execute(credentials);
            }
            catch (ApiException e)
            {
                showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                Debug.log(e);
            }
        }
        else
        {
            // The URI is built from the application's package name, so each differently packaged
            // build opens its own store page.
            goToMarket.setData(Uri.parse("market://details?id=" +  Locator.locate(Application.class).getPackageName()));
            try
            {
                context.startActivity(goToMarket);
            }
            catch (ActivityNotFoundException ex)
            {
                showAppUpdateError(R.string.unableToAccessToPlayMarket);
            }
        }
    }

    /**
     * Shows errorStringId as a long toast, only when the callback still supplies a context.
     */
    private void showAppUpdateError(int errorStringId)
    {
        Context context = callback.getContext();
        if (context != null)
        {
            Toast.makeText(context, errorStringId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the requested credentials equal the Api's current ones under the subclasses'
     * equals. An ApiException from getCredentials counts as a mismatch, so onStateChange forces a
     * new login.
     */
    private boolean isEqualCredentials()
    {
        try
        {
            return apiCredentials.equals(apiController.getCredentials());
        }
        catch (ApiException e)
        {
            return false;
        }
    }

    /**
     * Also called by every dialog button and by cancelling a dialog. Removing the listener last
     * means later state changes of the shared Api no longer reach this object.
     */
    public void notifyLoginFinished(boolean isLoggedIn)
    {
        notifyProgress(false);
        if (callback != null)
        {
            callback.onLoginFinished(isLoggedIn);
        }
        apiController.removeListener(this);
    }

    /**
     * Does nothing when no callback is set.
     */
    public void notifyProgress(boolean visible)
    {
        if (callback != null)
        {
            callback.onProgress(visible);
        }
    }
}
