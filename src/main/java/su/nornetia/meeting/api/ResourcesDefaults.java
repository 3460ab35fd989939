/*
 * Supplies Api defaults from the application's resources: the registration URL and the supported
 * mobile API version.
 */
package su.nornetia.meeting.api;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Version;
import su.nornetia.meeting.util.VersionNew;

public class ResourcesDefaults implements Api.Defaults
{
    private Context appContext;

    public ResourcesDefaults(Context appContext)
    {
        this.appContext = appContext;
    }

    @Override
    public String getRegistrationUrl()
    {
        return appContext.getString(R.string.defaultRegistrationUrl);
    }

    @Override
    public Version getSupportedApiVersion()
    {
        return Version.fromString(appContext.getResources().getString(R.string.mobileAppApiVersion));
    }

    @Override
    public VersionNew getSupportedApiVersionNew()
    {
        // Reads the same mobileAppApiVersion string as getSupportedApiVersion, but parses it into
        // a VersionNew.
        return new VersionNew(appContext.getResources().getString(R.string.mobileAppApiVersion));
    }
}
