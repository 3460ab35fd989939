/*
 * Base activity for the login screens. In onCreate it sets up the shared login layout, optionally
 * shows a version line, and shows an error passed in through an intent extra. Screens are swapped
 * as fragments inside one container. Dialog fragments are refused; alerts are AlertDialogs held in
 * one field, which onDestroy dismisses. Helpers find the starting credentials from the live API,
 * then from persisted storage, then from a blank default, and open an app update link from either
 * a domain-info request or the market URI.
 */
package su.nornetia.meeting.ui.fragment.login;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.tasks.GetDomainInfoTask;
import su.nornetia.meeting.ui.IVCSActivity;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.TypefaceUtils;

/**
 * Basic activity for any authentication type
 */
public abstract class BaseLoginActivity extends IVCSActivity {

    /**
     * Most recent alert shown by showErrorAlert or showPermissionRationale. onDestroy dismisses it
     * so the dialog does not outlive the activity window.
     */
    private AlertDialog alertDialog;

    /**
     * Intent extra key. onCreate shows its string value as an error alert.
     */
    public static final String EXTRA_ERROR = "extra_error";

    //region #### Overriding common behaviour
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        if (getResources().getBoolean(R.bool.showVersion)){
            TextView textVersion = (TextView) findViewById(R.id.textVersion);
            // Produces text of the form "<version label>: 1.9 (191)".
            textVersion.setText(
                    String.format(Locale.getDefault(), "%s: %s (%s)", getString(R.string.version), "1.9", 191));
            textVersion.setTypeface(TypefaceUtils.getCustomTypeface(this));
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_ERROR)) {
            showErrorAlert(getIntent().getStringExtra(EXTRA_ERROR));
            // Removing the extra stops the same error from appearing again if onCreate runs once
            // more with this intent.
            getIntent().removeExtra(EXTRA_ERROR);
        }
    }

    /**
     * Show dialog fragment.
     * Dialog fragments are banned in login activity scope
     *
     * @throws RuntimeException on all calls of this method. Use alert dialogs instead
     */
    @Override
    public void showDialogFragment(String tag, final DialogFragment fragment) {
        throw new RuntimeException("No dialog fragments allowed");
    }
    //endregion

    //region #### Fragments management
    protected void showFragment(Fragment fragment, String fragmentTag){
        showFragment(fragment, fragmentTag, false);
    }

    /**
     * The initial fragment stays off the back stack, so pressing Back on it leaves the activity
     * instead of revealing an empty container. Every later fragment is pushed under its tag.
     */
    protected void showFragment(Fragment fragment, String fragmentTag, boolean isInitialFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment, fragmentTag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        if (!isInitialFragment){
            transaction.addToBackStack(fragmentTag);
        }

        transaction.commit();
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    protected void showErrorAlert(String message) {
        // A null message falls back to the generic unknown-error text.
        String errorMessage = message != null ? message : getString(R.string.unknownErrorOccurred);

        try {
            alertDialog = AlertDialogsHelper
                    .createBuilder(BaseLoginActivity.this)
                    .setNeutralButton(R.string.ok, null)
                    .setMessage(errorMessage)
                    .show();
        } catch (WindowManager.BadTokenException ex){
            // Nothing to do
        }
    }

    /**
     * OK finishes the activity only when the flag is set. Settings opens this app's system details
     * screen, where the user can grant the permission.
     */
    public void showPermissionRationale(String permissionName, final boolean isActivityFinishingAfterOkPressed) {
        alertDialog = AlertDialogsHelper
                .createBuilder(this)
                .setMessage(getString(R.string.permissionNeeded, permissionName))
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isActivityFinishingAfterOkPressed) {
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI points the settings screen at this app. NEW_TASK
                        // launches it in a separate task.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Getting credentials from API or restoring persisted, if any
     *
     * @return instance of
     * {@link su.nornetia.meeting.api.RegisteredUserCredentials}
     */
    protected RegisteredUserCredentials getInitialUserCredentials() {
        // Lookup order: first live API credentials, if they are registered-user credentials (an
        // ApiException is only logged and the lookup falls through), then persisted credentials,
        // then a default.
        Api api = Locator.locate(Api.class);
        try {
            ApiCredentials credentials = api.getCredentials();
            if (credentials instanceof RegisteredUserCredentials)
                return (RegisteredUserCredentials) credentials;
        } catch (ApiException e) {
            Debug.log(e);
        }
        RegisteredUserCredentials credentials = loadRegisteredCredentialsIfExists(api);
        if (credentials != null) {
            return credentials;
        } else {
            // create default credentials if we can't get them from any source
            return new RegisteredUserCredentials(api, null, null, "");
        }
    }

    private RegisteredUserCredentials loadRegisteredCredentialsIfExists(Api api) {
        // Persisted credentials of any other subtype are treated as absent, giving null.
        ApiCredentials credentials = ApiCredentials.load(this, api);
        if (credentials instanceof  RegisteredUserCredentials) {
            return (RegisteredUserCredentials) credentials;
        } else {
            return null;
        }
    }

    /**
     * Open app store update link.
     * There are two type app store(for Google and for in-house)
     */
    public void goToAppUpdate() {
        Intent intent  = new Intent();
        // Redirect to google play if Google build or to inhouse uri if inhouse build
        if (getResources().getBoolean(R.bool.enableEditApiUri)) {
            try {
                ApiCredentials apiCredentials = Locator.locate(Api.class).getCredentials();
                GetDomainInfoTask task = new GetDomainInfoTask();
                // The listener runs when the asynchronous task finishes. A null result or an empty
                // download link shows a toast instead of opening a browser intent.
                task.setResultListener(new GetDomainInfoTask.Listener() {
                    @Override
                    public void onResultArrived(DomainDTO data) {
                        if (data != null && Strings.isNotNullOrEmpty(data.mMobileAppAndroidDownloadLink)) {
                            Intent openIntent = new Intent();
                            openIntent.setAction(Intent.ACTION_VIEW);
                            openIntent.setData(Uri.parse(data.mMobileAppAndroidDownloadLink));
                            startActivity(openIntent);
                        } else {
                            showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                        }
                    }
                });
                task.execute(apiCredentials);
            } catch (ApiException e) {
                showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                Debug.log(e);
            }
        } else {
            // The market URI is built from the application package name found through Locator.
            String appPackageName = Locator.locate(Application.class).getPackageName();
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                showAppUpdateError(R.string.unableToAccessToPlayMarket);
            }
        }
    }

    private void showAppUpdateError(int errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
