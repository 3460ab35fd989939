/*
 * Converts a domain's settings record to and from a ksoap2 SoapObject tree, so the values can be
 * sent in or read from SOAP messages. saveToSoapObject lets the IvcsDTO base add its own
 * properties first, then appends one entry for each non-null field: plain properties for strings,
 * booleans and integers, and nested child elements for the four ResourceId fields.
 * loadFromSoapObject walks the received object's properties in order, matches each one by name and
 * converts its value into the matching field, handing nested logo elements to ResourceId. Both
 * methods use the same element name for each field, which is what lets a value written by one be
 * read back by the other.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Every field is a boxed type or an object reference, so null can stand for an absent value; both
 * methods treat it that way, omitting null fields on save and leaving a field untouched on load
 * when no element carries its name.
 */
public class DomainDTO extends IvcsDTO {
    /**
     * On load, string fields take the text of the matching element; an element that arrives as a
     * nested SoapObject instead of plain text yields an empty string, never null.
     */
    public String mId;
    public String mName;
    public String mFullName;
    public String mCopyright;
    public String mSupportEmail;
    public String mSupportPhone;
    public String mSupportUrl;
    /**
     * The four ResourceId fields are written as nested elements named logo, bigLogo, eventLogo and
     * frameLogo, and are rebuilt on load through createSoapObject followed by the instance's own
     * loadFromSoapObject.
     */
    public ResourceId mLogo;
    public ResourceId mBigLogo;
    public ResourceId mEventLogo;
    public ResourceId mFrameLogo;
    /**
     * Boolean fields are parsed with Boolean.parseBoolean, so only text equal to true, ignoring
     * case, gives true; any other text, such as 1 or yes, gives false.
     */
    public Boolean mRegistrationAvailable;
    public Boolean mPasswordModification;
    public String mExternalLoginUrl;
    public String mPrivateOfficeUrl;
    public String mGoogleAnalyticsAccount;
    public String mHostUrl;
    public String mRegistrationUrl;
    public String mPromoSiteUrl;
    public String mUserAgreementLink;
    public String mBwCheckerLink;
    public Boolean mFrameLinkAvailable;
    public Boolean mOutgoingCallAvailable;
    public String mMobileUriScheme;
    /**
     * Integer fields fall back to 0 when the element text cannot be parsed as a decimal int.
     */
    public Integer mMinPhoneLength;
    public Integer mMaxPhoneLength;
    public String mConferenceReferenceHost;
    public Boolean mAvaibleConnectionConfiguration;
    public String mMobileAppIosDownloadLink;
    public String mMobileAppAndroidDownloadLink;
    public Boolean mNotificationBySmsAvailable;
    public Boolean mNotifyAboutSendingSmsEnabled;
    public String mSmsTariffUrl;
    public Boolean mRecordDeletionEnabled;
    public String mFixedLocale;
    public String mLeaveConferenceRedirectUrl;
    public String mDefaultSenderEmail;
    public Boolean mAutoRecord;
    public String mCalendarOrganizerEmail;
    public Integer mRecordLiveIntervalInDays;
    public Boolean mIvcsBilling;
    public Boolean mExternalBilling;
    public String mTheme;
    public String mExternalContactsUrl;
    public Boolean mSendHttpsLinks;
    public Boolean mSendMissedNotification;
    public Boolean mSendThirdpartyNotification;
    public Boolean mSendSmsFromOwner;
    public String mEmailToSendSms;
    public String mApnsCertPath;
    public String mApnsPassword;
    public String mAndroidKey;
    /**
     * Written last by saveToSoapObject and checked last in the load loop, so it follows every
     * other domain property in the outgoing element.
     */
    public Boolean mDeleted;

    /**
     * Fills a SoapObject that the caller has already created and named with this domain's
     * properties. The super call adds the base-class properties first, and the fields follow in
     * this method's statement order, which sets their order in the output. A field is added only
     * when it is non-null, so an absent value produces no element at all rather than an empty or
     * nil one. Calling this twice on the same target adds every property twice, because
     * addProperty appends rather than replaces.
     */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        // Must run before the domain fields are added, so the inherited properties appear at the
        // start of the element.
        super.saveToSoapObject(soapObject);

        // Strings are added as plain properties; an empty string is still written, because only
        // null is filtered out.
        if (mId != null) soapObject.addProperty("id", mId);
        if (mName != null) soapObject.addProperty("name", mName);
        if (mFullName != null) soapObject.addProperty("fullName", mFullName);
        if (mCopyright != null) soapObject.addProperty("copyright", mCopyright);
        if (mSupportEmail != null) soapObject.addProperty("supportEmail", mSupportEmail);
        if (mSupportPhone != null) soapObject.addProperty("supportPhone", mSupportPhone);
        if (mSupportUrl != null) soapObject.addProperty("supportUrl", mSupportUrl);
        // Each logo becomes its own child element instead of a flat property: a fresh SoapObject
        // with an empty namespace and the element name is filled by the ResourceId and then
        // attached with addSoapObject.
        if (mLogo != null) {
            // This element name must match the name checked in loadFromSoapObject, because nested
            // objects are recognized by their element name when they are read back.
            SoapObject dto = new SoapObject("", "logo");
            mLogo.saveToSoapObject(dto);
            soapObject.addSoapObject(dto);
        }
        if (mBigLogo != null) {
            SoapObject dto = new SoapObject("", "bigLogo");
            mBigLogo.saveToSoapObject(dto);
            soapObject.addSoapObject(dto);
        }
        if (mEventLogo != null) {
            SoapObject dto = new SoapObject("", "eventLogo");
            mEventLogo.saveToSoapObject(dto);
            soapObject.addSoapObject(dto);
        }
        if (mFrameLogo != null) {
            SoapObject dto = new SoapObject("", "frameLogo");
            mFrameLogo.saveToSoapObject(dto);
            soapObject.addSoapObject(dto);
        }
        // Boolean and Integer wrappers go to addProperty as objects, and the ksoap2 serializer
        // produces their text form.
        if (mRegistrationAvailable != null)
            soapObject.addProperty("registrationAvailable", mRegistrationAvailable);
        if (mPasswordModification != null)
            soapObject.addProperty("passwordModification", mPasswordModification);
        if (mExternalLoginUrl != null)
            soapObject.addProperty("externalLoginUrl", mExternalLoginUrl);
        if (mPrivateOfficeUrl != null)
            soapObject.addProperty("privateOfficeUrl", mPrivateOfficeUrl);
        if (mGoogleAnalyticsAccount != null)
            soapObject.addProperty("googleAnalyticsAccount", mGoogleAnalyticsAccount);
        if (mHostUrl != null) soapObject.addProperty("hostUrl", mHostUrl);
        if (mRegistrationUrl != null)
            soapObject.addProperty("registrationUrl", mRegistrationUrl);
        if (mPromoSiteUrl != null) soapObject.addProperty("promoSiteUrl", mPromoSiteUrl);
        if (mUserAgreementLink != null)
            soapObject.addProperty("userAgreementLink", mUserAgreementLink);
        if (mBwCheckerLink != null) soapObject.addProperty("bwCheckerLink", mBwCheckerLink);
        if (mFrameLinkAvailable != null)
            soapObject.addProperty("frameLinkAvailable", mFrameLinkAvailable);
        if (mOutgoingCallAvailable != null)
            soapObject.addProperty("outgoingCallAvailable", mOutgoingCallAvailable);
        if (mMobileUriScheme != null) soapObject.addProperty("mobileUriScheme", mMobileUriScheme);
        // An Integer value of 0 is still sent, because the only check is for null.
        if (mMinPhoneLength != null) soapObject.addProperty("minPhoneLength", mMinPhoneLength);
        if (mMaxPhoneLength != null) soapObject.addProperty("maxPhoneLength", mMaxPhoneLength);
        if (mConferenceReferenceHost != null)
            soapObject.addProperty("conferenceReferenceHost", mConferenceReferenceHost);
        // The property name avaibleConnectionConfiguration is spelled the same way in
        // loadFromSoapObject, and the two must stay identical or the value will not survive a save
        // followed by a load.
        if (mAvaibleConnectionConfiguration != null)
            soapObject.addProperty("avaibleConnectionConfiguration", mAvaibleConnectionConfiguration);
        if (mMobileAppIosDownloadLink != null)
            soapObject.addProperty("mobileAppIosDownloadLink", mMobileAppIosDownloadLink);
        if (mMobileAppAndroidDownloadLink != null)
            soapObject.addProperty("mobileAppAndroidDownloadLink", mMobileAppAndroidDownloadLink);
        if (mNotificationBySmsAvailable != null)
            soapObject.addProperty("notificationBySmsAvailable", mNotificationBySmsAvailable);
        if (mNotifyAboutSendingSmsEnabled != null)
            soapObject.addProperty("notifyAboutSendingSmsEnabled", mNotifyAboutSendingSmsEnabled);
        if (mSmsTariffUrl != null) soapObject.addProperty("smsTariffUrl", mSmsTariffUrl);
        if (mRecordDeletionEnabled != null)
            soapObject.addProperty("recordDeletionEnabled", mRecordDeletionEnabled);
        if (mFixedLocale != null) soapObject.addProperty("fixedLocale", mFixedLocale);
        if (mLeaveConferenceRedirectUrl != null)
            soapObject.addProperty("leaveConferenceRedirectUrl", mLeaveConferenceRedirectUrl);
        if (mDefaultSenderEmail != null)
            soapObject.addProperty("defaultSenderEmail", mDefaultSenderEmail);
        if (mAutoRecord != null) soapObject.addProperty("autoRecord", mAutoRecord);
        if (mCalendarOrganizerEmail != null)
            soapObject.addProperty("calendarOrganizerEmail", mCalendarOrganizerEmail);
        if (mRecordLiveIntervalInDays != null)
            soapObject.addProperty("recordLiveIntervalInDays", mRecordLiveIntervalInDays);
        if (mIvcsBilling != null) soapObject.addProperty("ivcsBilling", mIvcsBilling);
        if (mExternalBilling != null) soapObject.addProperty("externalBilling", mExternalBilling);
        if (mTheme != null) soapObject.addProperty("theme", mTheme);
        if (mExternalContactsUrl != null)
            soapObject.addProperty("externalContactsUrl", mExternalContactsUrl);
        if (mSendHttpsLinks != null)
            soapObject.addProperty("sendHttpsLinks", mSendHttpsLinks);
        if (mSendMissedNotification != null)
            soapObject.addProperty("sendMissedNotification", mSendMissedNotification);
        if (mSendThirdpartyNotification != null)
            soapObject.addProperty("sendThirdpartyNotification", mSendThirdpartyNotification);
        if (mSendSmsFromOwner != null)
            soapObject.addProperty("sendSmsFromOwner", mSendSmsFromOwner);
        if (mEmailToSendSms != null)
            soapObject.addProperty("emailToSendSms", mEmailToSendSms);
        if (mApnsCertPath != null)
            soapObject.addProperty("apnsCertPath", mApnsCertPath);
        if (mApnsPassword != null)
            soapObject.addProperty("apnsPassword", mApnsPassword);
        if (mAndroidKey != null)
            soapObject.addProperty("androidKey", mAndroidKey);
        if (mDeleted != null) soapObject.addProperty("deleted", mDeleted);
    }

    /**
     * Reads the properties of a received SoapObject into this instance. Properties are matched by
     * exact, case-sensitive name, and unknown names are skipped. Fields with no matching property
     * keep whatever value they already had, so loading into a reused instance does not clear it.
     * When a name appears more than once, the later property overwrites the earlier one. Each
     * check is a separate if rather than an else-if chain, so every property is tested against
     * every name, though at most one name can match.
     */
    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        // Lets the base class read its own properties from the same object before the domain
        // fields are matched.
        super.loadFromSoapObject(soapObject);

        // Holds the class passed to createSoapObject for nested elements; each logo branch assigns
        // it just before use, so no value carries over from one property to the next.
        Class<?> cls;

        // One PropertyInfo is reused for every index and refilled by getPropertyInfo on each pass,
        // so the value and name are copied into locals before the checks run.
        PropertyInfo pi = new PropertyInfo();
        // Walks the properties by index from 0 to getPropertyCount minus 1; an empty object runs
        // no iterations and leaves every field unchanged.
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            soapObject.getPropertyInfo(i, pi);
            // The value is either plain content, read through toString, or a SoapObject for a
            // nested or structured element.
            Object info = pi.getValue();
            String name = pi.name;
            // Nested objects without a property name are identified by their own element name
            if (name == null && info instanceof SoapObject) {
                name = ((SoapObject) info).getName();
            }
            // Example: an id property with the text 42 sets mId to 42; if the id element instead
            // arrives as a SoapObject, mId becomes an empty string.
            if ("id".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mId = String.valueOf(info.toString());
                } else {
                    // A structured value is not converted to text; the empty string records that
                    // the element was present but held no plain value.
                    mId = "";
                }
            }
            if ("name".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mName = String.valueOf(info.toString());
                } else {
                    mName = "";
                }
            }
            if ("fullName".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mFullName = String.valueOf(info.toString());
                } else {
                    mFullName = "";
                }
            }
            if ("copyright".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mCopyright = String.valueOf(info.toString());
                } else {
                    mCopyright = "";
                }
            }
            if ("supportEmail".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mSupportEmail = String.valueOf(info.toString());
                } else {
                    mSupportEmail = "";
                }
            }
            if ("supportPhone".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mSupportPhone = String.valueOf(info.toString());
                } else {
                    mSupportPhone = "";
                }
            }
            if ("supportUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mSupportUrl = String.valueOf(info.toString());
                } else {
                    mSupportUrl = "";
                }
            }
            // Logo values are expected as nested elements: the value is cast to SoapObject,
            // createSoapObject is given ResourceId.class and that element, and the result is cast
            // back to ResourceId.
            if ("logo".equals(name)) {
                cls = ResourceId.class;
                mLogo = (ResourceId) createSoapObject(cls, (SoapObject) info);
                // The instance from createSoapObject is then filled in a separate step from the
                // nested element's own properties.
                mLogo.loadFromSoapObject((SoapObject) info);
            }
            if ("bigLogo".equals(name)) {
                cls = ResourceId.class;
                mBigLogo = (ResourceId) createSoapObject(cls, (SoapObject) info);
                mBigLogo.loadFromSoapObject((SoapObject) info);
            }
            if ("eventLogo".equals(name)) {
                cls = ResourceId.class;
                mEventLogo = (ResourceId) createSoapObject(cls, (SoapObject) info);
                mEventLogo.loadFromSoapObject((SoapObject) info);
            }
            if ("frameLogo".equals(name)) {
                cls = ResourceId.class;
                mFrameLogo = (ResourceId) createSoapObject(cls, (SoapObject) info);
                mFrameLogo.loadFromSoapObject((SoapObject) info);
            }
            // Example: the text TRUE or true sets the flag to true, while false, 1 or yes all set
            // it to false.
            if ("registrationAvailable".equals(name)) {
                try {
                    mRegistrationAvailable = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mRegistrationAvailable = false;
                }
            }
            if ("passwordModification".equals(name)) {
                try {
                    mPasswordModification = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mPasswordModification = false;
                }
            }
            // Like the fields above, the remaining string fields take the element text when the
            // value is plain and an empty string when it is a SoapObject.
            if ("externalLoginUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mExternalLoginUrl = String.valueOf(info.toString());
                } else {
                    mExternalLoginUrl = "";
                }
            }
            if ("privateOfficeUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mPrivateOfficeUrl = String.valueOf(info.toString());
                } else {
                    mPrivateOfficeUrl = "";
                }
            }
            if ("googleAnalyticsAccount".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mGoogleAnalyticsAccount = String.valueOf(info.toString());
                } else {
                    mGoogleAnalyticsAccount = "";
                }
            }
            if ("hostUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mHostUrl = String.valueOf(info.toString());
                } else {
                    mHostUrl = "";
                }
            }
            if ("registrationUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mRegistrationUrl = String.valueOf(info.toString());
                } else {
                    mRegistrationUrl = "";
                }
            }
            if ("promoSiteUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mPromoSiteUrl = String.valueOf(info.toString());
                } else {
                    mPromoSiteUrl = "";
                }
            }
            if ("userAgreementLink".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mUserAgreementLink = String.valueOf(info.toString());
                } else {
                    mUserAgreementLink = "";
                }
            }
            if ("bwCheckerLink".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mBwCheckerLink = String.valueOf(info.toString());
                } else {
                    mBwCheckerLink = "";
                }
            }
            if ("frameLinkAvailable".equals(name)) {
                try {
                    mFrameLinkAvailable = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mFrameLinkAvailable = false;
                }
            }
            if ("outgoingCallAvailable".equals(name)) {
                try {
                    mOutgoingCallAvailable = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mOutgoingCallAvailable = false;
                }
            }
            if ("mobileUriScheme".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mMobileUriScheme = String.valueOf(info.toString());
                } else {
                    mMobileUriScheme = "";
                }
            }
            // Example: the text 10 gives 10, while 10a, an empty string, text with a leading
            // space, or a value above Integer.MAX_VALUE such as 3000000000 makes parseInt throw,
            // and the catch stores 0.
            if ("minPhoneLength".equals(name)) {
                try {
                    mMinPhoneLength = Integer.parseInt(info.toString());
                } catch (NumberFormatException e) {
                    mMinPhoneLength = 0;
                }
            }
            // Parsed the same way as the minimum, with 0 for text that is not a number; the two
            // values are read separately and are not compared here.
            if ("maxPhoneLength".equals(name)) {
                try {
                    mMaxPhoneLength = Integer.parseInt(info.toString());
                } catch (NumberFormatException e) {
                    mMaxPhoneLength = 0;
                }
            }
            if ("conferenceReferenceHost".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mConferenceReferenceHost = String.valueOf(info.toString());
                } else {
                    mConferenceReferenceHost = "";
                }
            }
            // Matched against the same spelling that saveToSoapObject writes, so the flag
            // round-trips only while both names agree.
            if ("avaibleConnectionConfiguration".equals(name)) {
                try {
                    mAvaibleConnectionConfiguration = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mAvaibleConnectionConfiguration = false;
                }
            }
            if ("mobileAppIosDownloadLink".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mMobileAppIosDownloadLink = String.valueOf(info.toString());
                } else {
                    mMobileAppIosDownloadLink = "";
                }
            }
            if ("mobileAppAndroidDownloadLink".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mMobileAppAndroidDownloadLink = String.valueOf(info.toString());
                } else {
                    mMobileAppAndroidDownloadLink = "";
                }
            }
            if ("notificationBySmsAvailable".equals(name)) {
                try {
                    mNotificationBySmsAvailable = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mNotificationBySmsAvailable = false;
                }
            }
            if ("notifyAboutSendingSmsEnabled".equals(name)) {
                try {
                    mNotifyAboutSendingSmsEnabled = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mNotifyAboutSendingSmsEnabled = false;
                }
            }
            if ("smsTariffUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mSmsTariffUrl = String.valueOf(info.toString());
                } else {
                    mSmsTariffUrl = "";
                }
            }
            if ("recordDeletionEnabled".equals(name)) {
                try {
                    mRecordDeletionEnabled = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mRecordDeletionEnabled = false;
                }
            }
            if ("fixedLocale".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mFixedLocale = String.valueOf(info.toString());
                } else {
                    mFixedLocale = "";
                }
            }
            if ("leaveConferenceRedirectUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mLeaveConferenceRedirectUrl = String.valueOf(info.toString());
                } else {
                    mLeaveConferenceRedirectUrl = "";
                }
            }
            if ("defaultSenderEmail".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mDefaultSenderEmail = String.valueOf(info.toString());
                } else {
                    mDefaultSenderEmail = "";
                }
            }
            if ("autoRecord".equals(name)) {
                try {
                    mAutoRecord = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mAutoRecord = false;
                }
            }
            if ("calendarOrganizerEmail".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mCalendarOrganizerEmail = String.valueOf(info.toString());
                } else {
                    mCalendarOrganizerEmail = "";
                }
            }
            // The same integer rule applies: 30 gives 30, while 30d or a blank value gives 0.
            if ("recordLiveIntervalInDays".equals(name)) {
                try {
                    mRecordLiveIntervalInDays = Integer.parseInt(info.toString());
                } catch (NumberFormatException e) {
                    mRecordLiveIntervalInDays = 0;
                }
            }
            if ("ivcsBilling".equals(name)) {
                try {
                    mIvcsBilling = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mIvcsBilling = false;
                }
            }
            if ("externalBilling".equals(name)) {
                try {
                    mExternalBilling = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mExternalBilling = false;
                }
            }
            if ("theme".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mTheme = String.valueOf(info.toString());
                } else {
                    mTheme = "";
                }
            }
            if ("externalContactsUrl".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mExternalContactsUrl = String.valueOf(info.toString());
                } else {
                    mExternalContactsUrl = "";
                }
            }
            if ("sendHttpsLinks".equals(name)) {
                try {
                    mSendHttpsLinks = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mSendHttpsLinks = false;
                }
            }
            if ("sendMissedNotification".equals(name)) {
                try {
                    mSendMissedNotification = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mSendMissedNotification = false;
                }
            }
            if ("sendThirdpartyNotification".equals(name)) {
                try {
                    mSendThirdpartyNotification = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mSendThirdpartyNotification = false;
                }
            }
            if ("sendSmsFromOwner".equals(name)) {
                try {
                    mSendSmsFromOwner = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mSendSmsFromOwner = false;
                }
            }
            if ("emailToSendSms".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mEmailToSendSms = String.valueOf(info.toString());
                } else {
                    mEmailToSendSms = "";
                }
            }
            if ("apnsCertPath".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mApnsCertPath = String.valueOf(info.toString());
                } else {
                    mApnsCertPath = "";
                }
            }
            if ("apnsPassword".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mApnsPassword = String.valueOf(info.toString());
                } else {
                    mApnsPassword = "";
                }
            }
            if ("androidKey".equals(name)) {
                if (!(info instanceof SoapObject)) {
                    mAndroidKey = String.valueOf(info.toString());
                } else {
                    mAndroidKey = "";
                }
            }
            // The last check in the loop; as with the other flags, when no deleted element is
            // present, mDeleted keeps its previous value, which is null on a freshly created
            // instance.
            if ("deleted".equals(name)) {
                try {
                    mDeleted = Boolean.parseBoolean(info.toString());
                } catch (NumberFormatException e) {
                    mDeleted = false;
                }
            }
        }
    }

}
