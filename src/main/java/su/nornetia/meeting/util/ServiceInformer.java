/*
 * Decides once, when constructed, which service alerts apply to the current session, then shows
 * them as dialogs when the caller asks. License alerts cover a license that has expired, is not
 * yet valid, or ends within twelve weeks; the expiring alert returns at the 12-, 8- and 4-week
 * marks and once more in the final week. Reminder history lives in SharedPreferences, and the
 * final-week state is a flag on the registered user's credentials. Maintenance broadcasts are
 * remembered per primary email by broadcast id. Session info is read from the Api on each use, and
 * the Context is held weakly.
 */
package su.nornetia.meeting.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.IvcsLicenseParametersDTO;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.tasks.GetDomainInfoTask;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;

/**
 * Is the class that informs the user about events related to the license
 * (such as "your license will expire on 15.05.2016") or about the maintenance.
 */
public class ServiceInformer {

    /**
     * Public SharedPreferences file and key names plus a login-count threshold for the update
     * alert; within this class only the file name and counter key are used, by resetLoginsNumber.
     */
    public static final String APP_UPDATE_ALERT_HISTORY_STORAGE = "appUpdateAlertHistory";
    public static final String LOGINS_NUMBER_SINCE_USER_REFUSED_TO_UPDATE = "loginNumber";
    public static final int NUMBER_OF_LOGINS_TO_IGNORE_UPDATE_ALERT = 5;

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000; the long literal keeps the product in long
     * arithmetic.
     */
    private static final long WEEK = 1000L * 60 * 60 * 24 * 7; // Week in milliseconds.
    /**
     * Turns license end dates into day.month.year text using the default locale as it stood when
     * the class loaded.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private static final String LICENSE_ALERT_HISTORY_STORAGE = "licenseAlertHistory";
    private static final String LICENSE_ALERT_HISTORY_KEY = "licenseAlertLastShown";
    private static final String MAINTENANCE_ALERT_HISTORY_STORAGE = "maintenanceNotificationHistory";

    private final boolean shouldInformAboutLicense;
    private final boolean shouldInformAboutMaintenance;
    private final boolean shouldInformAboutAppUpdate;

    /**
     * Each use calls get() and dereferences the result directly, so this instance must only be
     * used while the Context passed in is alive.
     */
    private WeakReference<Context> mContextReference;
    private Api mApi;

    /**
     * The three flags are computed here, once, from the Api's session info at construction; later
     * changes to that session are not reflected until a new instance is built.
     */
    public ServiceInformer(Context context, Api api) {
        mContextReference = new WeakReference<>(context);
        mApi = api;

        shouldInformAboutLicense = shouldInformAboutLicense();
        shouldInformAboutMaintenance = shouldInformAboutMaintenance();
        shouldInformAboutAppUpdate = shouldInformAboutApplicationUpdate();
    }

    /**
     * The license alert has priority, so one call shows at most one dialog, either license or
     * maintenance.
     */
    public void showAlertsAboutLicenseOrMaintenance() {
        if (shouldInformAboutLicense) {
            showLicenseAlert();
        } else if (shouldInformAboutMaintenance) {
            showMaintenanceAlert();
        }
    }

    public void showAlertsAboutAppUpdate() {
        if (shouldInformAboutAppUpdate) {
            showAppUpdateAlert();
        }
    }

    private void showAppUpdateAlert() {
        AlertDialog.Builder builder = AlertDialogsHelper.createBuilder(mContextReference.get());
        builder.setTitle(R.string.appUpdateTitle)
                .setMessage(R.string.appUpdateMessage)
                .setNeutralButton(R.string.appUpdateDoUpdate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppUpdate();
                    }
                })
                .setNegativeButton(R.string.appUpdateNotNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the update restarts the stored login counter at 1 instead of
                        // removing it.
                        resetLoginsNumber();
                    }
                })
                .show();
    }

    private void resetLoginsNumber() {
        mContextReference.get().getSharedPreferences(APP_UPDATE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                .edit()
                .putInt(LOGINS_NUMBER_SINCE_USER_REFUSED_TO_UPDATE, 1)
                .apply();
    }

    /**
     * Picks the update source from a boolean resource: when enableEditApiUri is false it opens the
     * Play Store page for this package; otherwise it asks the server for the domain's Android
     * download link.
     */
    private void goToAppUpdate() {
        Intent intent = new Intent();
        //noinspection ConstantConditions
        if (!mContextReference.get().getResources().getBoolean(R.bool.enableEditApiUri)) { // Google Play.
            // The market: URI names the running application's package, which is taken from the
            // located Application.
            intent.setData(Uri.parse("market://details?id=" + Locator.locate(Application.class).getPackageName()));
            try {
                mContextReference.get().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showAppUpdateError(R.string.unableToAccessToPlayMarket);
            }
        } else { // Custom server with private site and updates.
            // getCredentials may throw ApiException before the task starts; that path shows the
            // same toast as a missing link and logs the exception.
            try {
                Api api = Locator.locate(Api.class);
                ApiCredentials credentials = api.getCredentials();
                GetDomainInfoTask getDomainInfoTask = new GetDomainInfoTask();
                getDomainInfoTask.setResultListener(new GetDomainInfoTask.Listener() {
                    @Override
                    public void onResultArrived(DomainDTO domainDTO) {
                        // A null DTO and a null or empty link are handled alike, with a long toast
                        // instead of a browser launch.
                        if (domainDTO == null || !Strings.isNotNullOrEmpty(domainDTO.mMobileAppAndroidDownloadLink)) {
                            showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(domainDTO.mMobileAppAndroidDownloadLink));
                            mContextReference.get().startActivity(intent);
                        }
                    }
                });

                // The task runs asynchronously, so the listener above fires later, once the domain
                // info arrives.
                getDomainInfoTask.execute(credentials);
            } catch (ApiException e) {
                showAppUpdateError(R.string.unableToGetInhouseUpdateLink);
                Debug.log(e);
            }
        }
    }

    private void showAppUpdateError(int messageId) {
        Toast.makeText(mContextReference.get(), messageId, Toast.LENGTH_LONG).show();
    }

    private boolean shouldInformAboutLicense() {
        // Do not show alert for Guest user, because they do not have the license.
        try {
            // Credentials that are missing (ApiException) or not RegisteredUserCredentials mean no
            // license alert.
            if (!(mApi.getCredentials() instanceof RegisteredUserCredentials)) {
                return false;
            }
        } catch (ApiException e) {
            return false;
        }

        UserSessionInfoDTO userSessionInfoDTO = mApi.getUserSessionInfo();

        if (userSessionInfoDTO == null) {
            return false;
        }

        IvcsLicenseParametersDTO ivcsLicenseParametersDTO = userSessionInfoDTO.mIvcsLicense;

        // A profile flagged as guest also gets no license alert, even when its credentials are
        // registered ones.
        if (userSessionInfoDTO.mProfile != null && userSessionInfoDTO.mProfile.mGuest) {
            return false;
        }

        // Both checks run only on a non-null license; the order means the expiring check, which
        // may read the credentials flag, runs first.
        return ivcsLicenseParametersDTO != null
                && (needShowExpiringAlert(ivcsLicenseParametersDTO) || needShowExpiredAlert(ivcsLicenseParametersDTO));
    }

    private void showLicenseAlert() {
        UserSessionInfoDTO userSessionInfoDTO = mApi.getUserSessionInfo();
        IvcsLicenseParametersDTO ivcsLicenseParametersDTO = userSessionInfoDTO.mIvcsLicense;

        // An expired or not-yet-valid license takes precedence over the expiring reminder.
        if (needShowExpiredAlert(ivcsLicenseParametersDTO)) {
            showDialogForExpiredLicense();
        } else if (needShowExpiringAlert(ivcsLicenseParametersDTO)) {
            showDialogForExpiringLicense(ivcsLicenseParametersDTO);
        }
    }

    private void showDialogForExpiredLicense() {
        AlertDialog.Builder builder = AlertDialogsHelper.createBuilder(mContextReference.get());
        final String alertMessage = getLicenseExpiredMessage();

        builder.setMessage(alertMessage)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both buttons clear the reminder history, so getLastShownValue returns
                        // null next time and the expiring cycle starts without history.
                        removeLastShownItem();
                    }
                });

        // The button to contact with the administrator is shown only when the logged in person
        // is not administrator.
        if (!isAdmin()) {
            // When present, this button clears history like Close and then opens an email to the
            // domain's support address with the alert text as subject.
            builder.setPositiveButton(R.string.licenseContactAdmin, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeLastShownItem();
                            sendEmailToAdmin(alertMessage);
                        }
                    });
        }

        builder.show();
    }

    private void showDialogForExpiringLicense(final IvcsLicenseParametersDTO ivcsLicenseParametersDTO) {
        AlertDialog.Builder builder = AlertDialogsHelper.createBuilder(mContextReference.get());
        final String alertMessage = getLicenseExpiringMessage(ivcsLicenseParametersDTO);

        builder.setMessage(alertMessage)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Both buttons record the showing from the license end time, which decides
                        // whether the week flag or the dated history is updated.
                        long timeOfLicenseFinished = Utils.convertStringToCalendar(
                                ivcsLicenseParametersDTO.mNotAfter).getTimeInMillis();
                        updateLastShownForExpiringLicense(timeOfLicenseFinished);
                    }
                });

        // The button to contact with the administrator is shown only when the logged in person
        // is not administrator.
        if (!isAdmin()) {
            builder.setPositiveButton(R.string.licenseContactAdmin, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    long timeOfLicenseFinished = Utils.convertStringToCalendar(
                            ivcsLicenseParametersDTO.mNotAfter).getTimeInMillis();
                    updateLastShownForExpiringLicense(timeOfLicenseFinished);
                    sendEmailToAdmin(alertMessage);
                }
            });
        }

        builder.show();
    }

    /**
     * Records that the expiring alert was seen. Inside the final week it sets the credentials flag
     * and drops the dated history, which needShowExpiringAlert then consults instead. Earlier, it
     * stores today's date for the 12/8/4-week checks. Example: 20 days left stores today; 3 days
     * left sets the flag.
     */
    private void updateLastShownForExpiringLicense(long timeOfLicenseFinished) {
        Calendar currentDate = Calendar.getInstance();
        long timeToFinishLicense = timeOfLicenseFinished - currentDate.getTimeInMillis();

        // Less than a week left: mark the weekly alert as shown and remove history.
        if (timeToFinishLicense < WEEK) {
            try {
                RegisteredUserCredentials credentials = (RegisteredUserCredentials) mApi.getCredentials();
                credentials.setExpiringLicenseAlertShown(true);
            } catch (ApiException e) {
                Debug.log(e);
            }
            removeLastShownItem();
        } else {
            setLastShownValue(currentDate);
        }
    }

    /**
     * The end date is read from mNotAfter and formatted with FORMATTER, and the admin or user
     * wording is then chosen by isAdmin.
     */
    private String getLicenseExpiringMessage(IvcsLicenseParametersDTO ivcsLicenseParametersDTO) {
        // Date is presented to user in a very simple form: "15.09.2016".
        Date date = Utils.convertStringToDate(ivcsLicenseParametersDTO.mNotAfter);

        String timeStamp = FORMATTER.format(date);
        String alertMessage;

        if (isAdmin()) {
            alertMessage = mContextReference.get().getResources().getString(R.string.messageLicenseExpiringAdmin,
                    timeStamp);
        } else {
            alertMessage = mContextReference.get().getResources().getString(R.string.messageLicenseExpiringUser,
                    timeStamp);
        }
        return alertMessage;
    }

    private String getLicenseExpiredMessage() {
        String alertMessage;

        if (isAdmin()) {
            alertMessage = mContextReference.get().getResources().getString(R.string.messageLicenseExpiredAdmin);
        } else {
            alertMessage = mContextReference.get().getResources().getString(R.string.messageLicenseExpiredUser);
        }
        return alertMessage;
    }

    /**
     * Determines whether currently logged in user is the site administrator based on getUserSessionInfo() response.
     *
     * @return True in case the logged in user is the site administrator; otherwise - false.
     */
    private boolean isAdmin() {
        // Read fresh from the Api's session info on every call, so its result follows any change
        // to that session.
        return mApi.getUserSessionInfo().mClientSettings.mHasAdminAccess;
    }

    /**
     * Returns true for a missing license, a license the server marks expired, or one whose
     * not-before date is still in the future; only a present, unexpired, already-started license
     * returns false.
     */
    private boolean needShowExpiredAlert(IvcsLicenseParametersDTO ivcsLicenseParameters) {
        Calendar currentDate = Calendar.getInstance();
        boolean licenseYetNotValid = false;

        if (ivcsLicenseParameters == null) {
            return true;
        }

        // Checking if license is not yet valid.
        if (ivcsLicenseParameters.mNotBefore != null) {
            // A missing not-before date leaves licenseYetNotValid false, so only mIsExpired can
            // then make the alert due.
            licenseYetNotValid = currentDate.before(Utils.convertStringToCalendar(ivcsLicenseParameters.mNotBefore));
        }

        // Checking if license has expired.
        if (!ivcsLicenseParameters.mIsExpired && !licenseYetNotValid) {
            return false;
        }

        return true;
    }

    /**
     * True only for a license that has started but not ended with at most twelve weeks left. In
     * the last week it depends on the credentials flag; otherwise on the stored history and the
     * 12-, 8- and 4-week thresholds.
     */
    private boolean needShowExpiringAlert(IvcsLicenseParametersDTO ivcsLicenseParametersDTO) {

        // Both bounds are required because the remaining time is measured between them.
        if (ivcsLicenseParametersDTO.mNotAfter == null || ivcsLicenseParametersDTO.mNotBefore == null) {
            return false;
        }

        Calendar currentDate = Calendar.getInstance();
        Calendar notBefore = Utils.convertStringToCalendar(ivcsLicenseParametersDTO.mNotBefore);
        Calendar notAfter = Utils.convertStringToCalendar(ivcsLicenseParametersDTO.mNotAfter);

        if (currentDate.before(notBefore)) {
            return false; // Not valid yet.
        }

        // Calendar.after and before are strict, so the exact start or end instant also returns
        // false.
        if (!(currentDate.after(notBefore) && currentDate.before(notAfter))) {
            return false; // Expired or not validated yet.
        }

        long timeToFinishLicense = notAfter.getTimeInMillis() - currentDate.getTimeInMillis();

        // Check for weekly alert.
        if (timeToFinishLicense < WEEK) {
            try {
                RegisteredUserCredentials credentials = (RegisteredUserCredentials) mApi.getCredentials();
                return !credentials.isExpiringLicenseAlertShown();
            } catch (ApiException e) {
                return false;
            }
        }

        // A month here is four weeks, so the outer window is 84 days: 4 weeks = 2,419,200,000 ms;
        // 12 weeks = 7,257,600,000 ms.
        long monthInMillis = WEEK * 4;
        long threeMonthsInMillis = monthInMillis * 3;

        if (timeToFinishLicense > threeMonthsInMillis) {
            return false;
        }

        // Check the history.
        Calendar lastShown = getLastShownValue();
        // No stored date means the alert has not been seen in this cycle, so the first entry into
        // the 12-week window always shows it.
        if (lastShown == null) {
            return true;
        }

        // The alert shows if any threshold has been crossed since the last showing. Example: 50
        // days left, last shown 70 days before the end. At 84 days, 70 is not above 84, so no; at
        // 56 days, 50 < 56 and 70 > 56, so it shows.
        boolean hideAlert = !needShowForInterval(timeToFinishLicense, lastShown, threeMonthsInMillis, notAfter)
                && !needShowForInterval(timeToFinishLicense, lastShown, monthInMillis * 2, notAfter)
                && !needShowForInterval(timeToFinishLicense, lastShown, monthInMillis, notAfter);

        return !hideAlert;
    }

    /**
     * @param timeToFinishLicense        Delta between current date and date when the license will expire.
     * @param lastShown                  The date when the license was shown last time.
     * @param customDelta                Short delta.
     * @param endOfLicenseCorrespondence End of license correspondence.
     * @return Is the current time to finish of license lays between time of last shown and time of the end of correspondence.
     * Exclusive.
     */
    private boolean needShowForInterval(long timeToFinishLicense, Calendar lastShown, long customDelta,
                                        Calendar endOfLicenseCorrespondence) {
        // True when the remaining time is under customDelta but the last showing happened more
        // than customDelta before the end, so each threshold triggers once.
        return timeToFinishLicense < customDelta
                && endOfLicenseCorrespondence.getTimeInMillis() - lastShown.getTimeInMillis() > customDelta;
    }

    private void setLastShownValue(Calendar date) {
        mContextReference.get().getSharedPreferences(LICENSE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                .edit()
                .putString(LICENSE_ALERT_HISTORY_KEY, Utils.convertDateToString(date))
                .apply();
    }

    /**
     * The date is stored as text by setLastShownValue through Utils and parsed back the same way;
     * an absent key yields null.
     */
    private Calendar getLastShownValue() {
        String rawDate = mContextReference.get().getSharedPreferences(LICENSE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                .getString(LICENSE_ALERT_HISTORY_KEY, null);
        if (rawDate == null) {
            return null;
        } else {
            return Utils.convertStringToCalendar(rawDate);
        }
    }

    private void removeLastShownItem() {
        mContextReference.get().getSharedPreferences(LICENSE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                .edit()
                .remove(LICENSE_ALERT_HISTORY_KEY)
                .apply();
    }

    /**
     * Creates user interface for creating a message.
     */
    private void sendEmailToAdmin(String messageText) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // The recipient is the domain's support email from session info, and the alert text
        // doubles as the subject.
        String adminEmail = mApi.getUserSessionInfo().mDomain.mSupportEmail;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, messageText);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{adminEmail});
        mContextReference.get().startActivity(emailIntent);
    }

    /**
     * Returns false without session info or without a broadcast. A guest always sees the
     * broadcast; other users see it until its id is stored under their primary email.
     */
    private boolean shouldInformAboutMaintenance() {
        UserSessionInfoDTO userSessionInfoDTO = mApi.getUserSessionInfo();
        if (userSessionInfoDTO == null || userSessionInfoDTO.mBroadcastNotification == null) {
            return false;
        }

        if (userSessionInfoDTO.mProfile.mGuest) {
            return true; // No history check for the guest user.
        }

        // The key is the user's primary email content, so each account on the device keeps its own
        // acknowledged broadcast id.
        String alertShown = mContextReference.get().getSharedPreferences(MAINTENANCE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                .getString(userSessionInfoDTO.mProfile.mPrimaryEmail.mContent, null);
        return !userSessionInfoDTO.mBroadcastNotification.mId.equals(alertShown);
    }

    private void showMaintenanceAlert() {
        AlertDialog.Builder builder = AlertDialogsHelper.createBuilder(mContextReference.get());
        String text = getMaintenanceAlertText();
        // Not cancelable, so the dialog ends only through OK, which is where the acknowledgement
        // is stored.
        builder.setMessage(text)
                .setCancelable(false)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSessionInfoDTO userSessionInfoDTO = mApi.getUserSessionInfo();

                        if (!userSessionInfoDTO.mProfile.mGuest) {
                            SharedPreferences.Editor editor = mContextReference.get()
                                    .getSharedPreferences(MAINTENANCE_ALERT_HISTORY_STORAGE, Context.MODE_PRIVATE)
                                    .edit();
                            // Storing the broadcast id hides this broadcast for the account; a
                            // broadcast with a different id is shown again.
                            editor.putString(userSessionInfoDTO.mProfile.mPrimaryEmail.mContent,
                                    userSessionInfoDTO.mBroadcastNotification.mId);
                            editor.apply();
                        }
                    }
                })
                .show();
    }

    private String getMaintenanceAlertText() {
        UserSessionInfoDTO userSessionInfoDTO = mApi.getUserSessionInfo();

        if (userSessionInfoDTO.mBroadcastNotification == null) {
            return null;
        }

        // The localization token is uppercased to match the text map's keys; when it is absent the
        // RU entry is used.
        String locale = mApi.getLocalizationToken().toUpperCase();
        String text = null;
        if (userSessionInfoDTO.mBroadcastNotification.mText.containsKey(locale)) {
            text = userSessionInfoDTO.mBroadcastNotification.mText.get(locale);
        } else {
            text = userSessionInfoDTO.mBroadcastNotification.mText.get("RU");
        }
        // Important to replace the tag before replacing <a>,
        // because otherwise <a tag will be interpreted as site link
        text = text.replaceAll("(?i)<a ([^>]+)>([^>]+)</a>", ""); // With normal <a></a>.
        text = text.replaceAll("(?i)<a>([^>]+)</a>", ""); // With broken tag <a>.
        text = text.replaceAll("(?i)<a ([^>]+)/>", ""); // Without ending <a/>.
        return text;
    }

    private boolean shouldInformAboutApplicationUpdate() {
        // App update alerts are currently disabled.
        return false;
    }
}
