package su.nornetia.meeting.api;

import android.app.Application;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Locator;

/**
 * Takes the localization name from the application resources
 */
public class LocalizationNameProviderImpl implements LocalizationNameProvider
{

    @Override
    public String getLocalizationToken()
    {
        // Read on each call, so it follows the resource configuration in effect at that moment.
        return Locator.locate(Application.class).getString(R.string.locName);
    }

}
