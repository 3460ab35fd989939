/*
 * Result of an update check: whether an update exists and its download link.
 */
package su.nornetia.meeting.util.appUpdate;

class AppUpdateInfo {

    public Boolean hasUpdate;
    public String downloadUrl;

    AppUpdateInfo(Boolean hasUpdate, String downloadUrl) {
        this.hasUpdate = hasUpdate;
        this.downloadUrl = downloadUrl;
    }

}
