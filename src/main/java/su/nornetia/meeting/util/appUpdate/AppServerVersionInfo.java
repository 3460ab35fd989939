/*
 * Holds one entry of the server's latest-version JSON as built by
 * UpdateAppService.getLastAppVersionInfo, with date made from an epoch-millisecond value.
 */
package su.nornetia.meeting.util.appUpdate;

import java.util.Date;

class AppServerVersionInfo {

    public String name;
    public String clientName;
    public String version;
    public String downloadUrl;
    public long size;
    public Date date;

    AppServerVersionInfo(String name, String clientName, String version, String downloadUrl, long size, Date date) {
        this.name = name;
        this.clientName = clientName;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.date = date;
    }

}
