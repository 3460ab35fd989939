/*
 * Carries a user profile to and from a SOAP service, adding its own fields to those handled by
 * BaseProfileDTO. saveToSoapObject lets the base class write first. It then writes each non-null
 * field of this class in a fixed order: plain values become named properties, and nested types
 * fill a fresh child SoapObject. loadFromSoapObject lets the base class read, then walks every
 * property of the incoming node and matches it by name, so the order of incoming elements does not
 * matter and unknown names are ignored. A field that is null is absent from the output. A field
 * that has no matching element on load keeps its current value.
 */
package su.nornetia.meeting.soap.contact.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
* Complex Type ProfileDTO
*/
public class ProfileDTO extends BaseProfileDTO {

    /* Элементы */
    public String mNote;
    public ResourceId mAvatarResource;
    public Boolean mAllowSearchByLogin;
    public Boolean mGuest;
    /**
     * Starts as an empty list rather than null, so saving can iterate it without a check. Loading
     * appends one GroupId for each "groups" element.
     */
    public List<GroupId> mGroups = new ArrayList<GroupId>();
    /**
     * Sent as the text from its saveToString and read back through loadFromString, not as a nested
     * element.
     */
    public UserProfileType mUserType;
    public Boolean mHasLoginBan;
    public Boolean mLogoutAllowed;
    public Boolean mChangePasswordAllowed;
    public ContactInfoDTO mPrimaryEmail;
    public ContactInfoDTO mPrimaryPhone;
    public ContactInfoDTO mAdditionalContact;
    public Boolean mIsBlocked;
    public Boolean mLdapUser;
    public EventStyleDTO mEventStyle;
    public Boolean mDisableCreateConference;
    /**
     * Unparsable text on load becomes 0 instead of leaving the field unchanged.
     */
    public Integer mDefaultEventLevel;
    public SecurityLevelType mSecurityLevel;

    /* Методы */
    @Override
    public void saveToSoapObject(SoapObject soapObject) {
        // Base fields are written before this class's elements, so they come first among the
        // children.
        super.saveToSoapObject(soapObject);

        /* Параметр "note" */
        if (mNote != null) {
            soapObject.addProperty("note", mNote);
        }

        /* Параметр "avatarResource" */
        if (mAvatarResource != null) {
            // Each nested type gets a child with an empty namespace and the element name the
            // service expects. The nested type fills that child with its own properties before it
            // is attached.
            SoapObject value = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "allowSearchByLogin" */
        if (mAllowSearchByLogin != null) {
            soapObject.addProperty("allowSearchByLogin", mAllowSearchByLogin);
        }

        /* Параметр "guest" */
        if (mGuest != null) {
            soapObject.addProperty("guest", mGuest);
        }

        /* Параметр "groups" */
        for (GroupId groups : mGroups) {
            // Each non-null group becomes its own repeated "groups" element and null entries are
            // skipped, so a list [a, null, b] yields two elements.
            if (groups != null) {
                SoapObject value = new SoapObject("", "groups");
                groups.saveToSoapObject(value);
                soapObject.addSoapObject(value);
            }
        }

        /* Параметр "userType" */
        if (mUserType != null) {
            // Enum-like values go out as plain text rather than as nested objects.
            soapObject.addProperty("userType", mUserType.saveToString());
        }

        /* Параметр "hasLoginBan" */
        if (mHasLoginBan != null) {
            soapObject.addProperty("hasLoginBan", mHasLoginBan);
        }

        /* Параметр "logoutAllowed" */
        if (mLogoutAllowed != null) {
            soapObject.addProperty("logoutAllowed", mLogoutAllowed);
        }

        /* Параметр "changePasswordAllowed" */
        if (mChangePasswordAllowed != null) {
            soapObject.addProperty("changePasswordAllowed", mChangePasswordAllowed);
        }

        /* Параметр "primaryEmail" */
        if (mPrimaryEmail != null) {
            SoapObject value = new SoapObject("", "primaryEmail");
            mPrimaryEmail.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "primaryPhone" */
        if (mPrimaryPhone != null) {
            SoapObject value = new SoapObject("", "primaryPhone");
            mPrimaryPhone.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "additionalContact" */
        if (mAdditionalContact != null) {
            SoapObject value = new SoapObject("", "additionalContact");
            mAdditionalContact.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "isBlocked" */
        if (mIsBlocked != null) {
            soapObject.addProperty("isBlocked", mIsBlocked);
        }

        /* Параметр "ldapUser" */
        if (mLdapUser != null) {
            soapObject.addProperty("ldapUser", mLdapUser);
        }

        /* Параметр "eventStyle" */
        if (mEventStyle != null) {
            SoapObject value = new SoapObject("", "eventStyle");
            mEventStyle.saveToSoapObject(value);
            soapObject.addSoapObject(value);
        }

        /* Параметр "disableCreateConference" */
        if (mDisableCreateConference != null) {
            soapObject.addProperty("disableCreateConference", mDisableCreateConference);
        }

        /* Параметр "defaultEventLevel" */
        if (mDefaultEventLevel != null) {
            soapObject.addProperty("defaultEventLevel", mDefaultEventLevel);
        }

        /* Параметр "securityLevel" */
        if (mSecurityLevel != null) {
            // If mSecurityLevel holds no value, saveToString yields the text "null", and that text
            // is still added.
            soapObject.addProperty("securityLevel", mSecurityLevel.saveToString());
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject soapObject) {
        // The base class reads its own fields from the same node first. The loop below then visits
        // every property again and acts only on the names it knows.
        super.loadFromSoapObject(soapObject);

        /* Параметры */
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0, count = soapObject.getPropertyCount(); i < count; i++) {

            soapObject.getPropertyInfo(i, propertyInfo);

            Object propertyValue = propertyInfo.getValue();

            String propertyName = propertyInfo.name;
            // An unnamed entry that is a nested object is identified by the node's own name, so
            // both forms match the checks below.
            if (propertyName == null && propertyValue instanceof SoapObject) {
                propertyName = ((SoapObject) propertyValue).getName();
            }

            /* Параметр "note" */
            if ("note".equals(propertyName)) {
                // A plain value is taken as its text. A nested object where text is expected
                // yields an empty string rather than null.
                if (!(propertyValue instanceof SoapObject)) {
                    mNote = String.valueOf(propertyValue.toString());
                } else {
                    mNote = "";
                }
            }

            /* Параметр "avatarResource" */
            if ("avatarResource".equals(propertyName)) {
                // createSoapObject, given the child node, supplies the instance, which then reads
                // its own properties from that same node.
                mAvatarResource = createSoapObject(ResourceId.class, (SoapObject) propertyValue);
                mAvatarResource.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "allowSearchByLogin" */
            if ("allowSearchByLogin".equals(propertyName)) {
                try {
                    // parseBoolean gives true only for "true" in any letter case. Text such as "1"
                    // or "yes" becomes false.
                    mAllowSearchByLogin = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mAllowSearchByLogin = false;
                }
            }

            /* Параметр "guest" */
            if ("guest".equals(propertyName)) {
                try {
                    mGuest = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mGuest = false;
                }
            }

            /* Параметр "groups" */
            if ("groups".equals(propertyName)) {
                // Each "groups" element is appended in incoming order. Entries already in the list
                // stay, so loading into a reused instance adds to them.
                GroupId groups = createSoapObject(GroupId.class, (SoapObject) propertyValue);
                groups.loadFromSoapObject((SoapObject) propertyValue);
                mGroups.add(groups);
            }

            /* Параметр "userType" */
            if ("userType".equals(propertyName)) {
                // A new holder is created for every "userType" element, so the field is non-null
                // after one is seen, whatever the text.
                mUserType = new UserProfileType();
                mUserType.loadFromString(propertyValue.toString());
            }

            /* Параметр "hasLoginBan" */
            if ("hasLoginBan".equals(propertyName)) {
                try {
                    mHasLoginBan = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mHasLoginBan = false;
                }
            }

            /* Параметр "logoutAllowed" */
            if ("logoutAllowed".equals(propertyName)) {
                try {
                    mLogoutAllowed = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mLogoutAllowed = false;
                }
            }

            /* Параметр "changePasswordAllowed" */
            if ("changePasswordAllowed".equals(propertyName)) {
                try {
                    mChangePasswordAllowed = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mChangePasswordAllowed = false;
                }
            }

            /* Параметр "primaryEmail" */
            if ("primaryEmail".equals(propertyName)) {
                mPrimaryEmail = createSoapObject(ContactInfoDTO.class, (SoapObject) propertyValue);
                mPrimaryEmail.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "primaryPhone" */
            if ("primaryPhone".equals(propertyName)) {
                mPrimaryPhone = createSoapObject(ContactInfoDTO.class, (SoapObject) propertyValue);
                mPrimaryPhone.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "additionalContact" */
            if ("additionalContact".equals(propertyName)) {
                mAdditionalContact = createSoapObject(ContactInfoDTO.class, (SoapObject) propertyValue);
                mAdditionalContact.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "isBlocked" */
            if ("isBlocked".equals(propertyName)) {
                try {
                    mIsBlocked = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mIsBlocked = false;
                }
            }

            /* Параметр "ldapUser" */
            if ("ldapUser".equals(propertyName)) {
                try {
                    mLdapUser = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mLdapUser = false;
                }
            }

            /* Параметр "eventStyle" */
            if ("eventStyle".equals(propertyName)) {
                mEventStyle = createSoapObject(EventStyleDTO.class, (SoapObject) propertyValue);
                mEventStyle.loadFromSoapObject((SoapObject) propertyValue);
            }

            /* Параметр "disableCreateConference" */
            if ("disableCreateConference".equals(propertyName)) {
                try {
                    mDisableCreateConference = Boolean.parseBoolean(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mDisableCreateConference = false;
                }
            }

            /* Параметр "defaultEventLevel" */
            if ("defaultEventLevel".equals(propertyName)) {
                try {
                    // Text such as "3" becomes 3. Text such as "3.5" or "" fails to parse and
                    // becomes 0.
                    mDefaultEventLevel = Integer.parseInt(propertyValue.toString());
                } catch (NumberFormatException e) {
                    mDefaultEventLevel = 0;
                }
            }

            /* Параметр "securityLevel" */
            if ("securityLevel".equals(propertyName)) {
                // An unrecognised name still leaves mSecurityLevel set, but with a null mValue,
                // because of how SecurityLevelType.loadFromString handles unknown names.
                mSecurityLevel = new SecurityLevelType();
                mSecurityLevel.loadFromString(propertyValue.toString());
            }

        }

    }

}
