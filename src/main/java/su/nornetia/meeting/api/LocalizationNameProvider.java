package su.nornetia.meeting.api;

/**
 * Simple interface for obtaining localization name
 */
public interface LocalizationNameProvider
{

    /**
     * Returns name which used for specifying current localization appearance
     */
    String getLocalizationToken();
}
