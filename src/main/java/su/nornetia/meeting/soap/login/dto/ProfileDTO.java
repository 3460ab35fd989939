/*
 * Maps a user profile to and from a SOAP object, on top of the fields handled by BaseProfileDTO.
 * Saving writes the superclass fields first. Each non-null field is then written as a simple
 * property, as text from its type's saveToString, or as a named nested element filled by its own
 * saveToSoapObject. Loading lets the superclass read first, then makes one pass over all
 * properties and rebuilds each field according to the element name. Absent properties leave their
 * fields as they were.
 */
package su.nornetia.meeting.soap.login.dto;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ProfileDTO extends BaseProfileDTO{	

	
	public String mNote;
	
	public ResourceId mAvatarResource;
	
	public Boolean mAllowSearchByLogin;
	
	public Boolean mGuest;
	
	/**
	 * Created empty by the constructor. Save iterates it directly, and load appends to it, so
	 * loading twice into the same instance accumulates groups.
	 */
	public List<GroupId> mGroups;
	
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
	 * Sent as a plain integer. A received value that does not parse as an integer becomes 0.
	 */
	public Integer mDefaultEventLevel;

	public SecurityLevelType mSecurityLevel;
		
	public ProfileDTO(){
		mGroups = new ArrayList<GroupId>();
	}
	
	@Override
	public void saveToSoapObject(SoapObject object) {
	    super.saveToSoapObject(object);


	    if(mNote != null)
        {
            object.addProperty("note", mNote);
        }

	    // Each nested value gets its own child element named after the field, so loading can match
	    // it by that name.
	    if(mAvatarResource != null)
        {
            SoapObject avatarResource = new SoapObject("", "avatarResource");
            mAvatarResource.saveToSoapObject(avatarResource);
            object.addSoapObject(avatarResource);
        }

	    if(mAllowSearchByLogin != null)
        {
            object.addProperty("allowSearchByLogin", mAllowSearchByLogin);
        }

	    if(mGuest != null)
        {
            object.addProperty("guest", mGuest);
        }

        // Each group is written as its own "groups" element, with no wrapper, and null entries are
        // skipped. The repeated element name is how load collects the list back.
        for (GroupId resource : mGroups)
        {
            if (resource != null) {
                SoapObject avatarResource = new SoapObject("", "groups");
                resource.saveToSoapObject(avatarResource);
                object.addSoapObject(avatarResource);
            }
        }

	    if(mUserType != null)
        {
            // Stored as text through saveToString and read back with loadFromString on a fresh
            // UserProfileType.
            object.addProperty("userType", mUserType.saveToString());
        }

	    if(mHasLoginBan != null)
        {
            object.addProperty("hasLoginBan", mHasLoginBan);
        }

	    if(mLogoutAllowed != null)
        {
            object.addProperty("logoutAllowed", mLogoutAllowed);
        }

	    if(mChangePasswordAllowed != null)
        {
            object.addProperty("changePasswordAllowed", mChangePasswordAllowed);
        }

	    if(mPrimaryEmail != null)
        {
            SoapObject primaryEmail = new SoapObject("", "primaryEmail");
            mPrimaryEmail.saveToSoapObject(primaryEmail);
            object.addSoapObject(primaryEmail);
        }

	    if(mPrimaryPhone != null)
        {
            SoapObject primaryPhone = new SoapObject("", "primaryPhone");
            mPrimaryPhone.saveToSoapObject(primaryPhone);
            object.addSoapObject(primaryPhone);
        }

	    if(mAdditionalContact != null)
        {
            SoapObject additionalContact = new SoapObject("", "additionalContact");
            mAdditionalContact.saveToSoapObject(additionalContact);
            object.addSoapObject(additionalContact);
        }

	    if(mIsBlocked != null)
        {
            object.addProperty("isBlocked", mIsBlocked);
        }

	    if(mLdapUser != null)
        {
            object.addProperty("ldapUser", mLdapUser);
        }

	    if(mEventStyle != null)
        {
            SoapObject eventStyle = new SoapObject("", "eventStyle");
            mEventStyle.saveToSoapObject(eventStyle);
            object.addSoapObject(eventStyle);
        }

	    if(mDisableCreateConference != null)
        {
            object.addProperty("disableCreateConference", mDisableCreateConference);
        }

	    if(mDefaultEventLevel != null)
        {
            object.addProperty("defaultEventLevel", mDefaultEventLevel);
        }

	    if(mSecurityLevel != null)
        {
            object.addProperty("securityLevel", mSecurityLevel.saveToString());
        }

	}
    
    @Override
	public void loadFromSoapObject(SoapObject object) {
	    super.loadFromSoapObject(object);
	    
	    PropertyInfo propertyInfo= new PropertyInfo();
	    
	    int count=object.getPropertyCount();	   
	
	    for(int i=0;i<count;i++)
	    {
	        object.getPropertyInfo(i, propertyInfo);
	        
	        Object propValue = propertyInfo.getValue();
	        
	        String propName = propertyInfo.getName();
	        
	        // Unnamed properties holding a nested object take that object's element name. This is
	        // how the nested elements written by save are matched.
	        if (propName == null && propValue instanceof SoapObject)
	        {
	            propName = ((SoapObject)propValue).getName();
	        }
	        
	        if("note".equals(propName))
	        {
	            // A nested object where plain text was expected gives an empty note.
	            if(!(propValue instanceof SoapObject))
                    {
                        mNote = String.valueOf((propValue.toString()));
                    }
                    else
                    {
                        mNote = "";
                    }
	        }
	        
	        if("avatarResource".equals(propName))
	        {
                Class<ResourceId> clazz = ResourceId.class;
	            // The instance comes from the inherited createSoapObject and is then filled from
	            // the same element. This branch expects the value to be a nested object.
	            ResourceId avatar = createSoapObject(clazz,(SoapObject) propValue);
	            avatar.loadFromSoapObject((SoapObject) propValue);
	            mAvatarResource = avatar;
	        }
	        
	        if("allowSearchByLogin".equals(propName))
	        {
	            try{
                    // parseBoolean gives true only for "true" in any letter case. Any other text,
                    // such as "1" or "yes", gives false.
                    mAllowSearchByLogin = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mAllowSearchByLogin = false;}
	        }
	        
	        if("guest".equals(propName))
	        {
	            try{
                    mGuest = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mGuest = false;}
	        }
	        
	        if("groups".equals(propName))
	        {
                Class<GroupId> clazz = GroupId.class;
	            GroupId group = createSoapObject(clazz,(SoapObject) propValue);
	            group.loadFromSoapObject((SoapObject) propValue);
	            // Appends rather than replaces, so each "groups" element adds one entry in
	            // document order.
	            mGroups.add(group);
	        }
	        
	        if("userType".equals(propName))
	        {
	            // A fresh instance is built and filled from the text each time, so mUserType is
	            // non-null whenever this property was present.
	            UserProfileType userType = new UserProfileType();
				userType.loadFromString(propValue.toString());
				mUserType = userType;
	        }
	        
	        if("hasLoginBan".equals(propName))
	        {
	            try{
                    mHasLoginBan = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mHasLoginBan = false;}
	        }
	        
	        if("logoutAllowed".equals(propName))
	        {
	            try{
                    mLogoutAllowed = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mLogoutAllowed = false;}
	        }
	        
	        if("changePasswordAllowed".equals(propName))
	        {
	            try{
                    mChangePasswordAllowed = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mChangePasswordAllowed = false;}
	        }
	        
	        // The three contact fields share ContactInfoDTO and differ only in element name, so
	        // the name alone decides which field is set.
	        if("primaryEmail".equals(propName))
	        {
                Class<ContactInfoDTO> clazz = ContactInfoDTO.class;
	            ContactInfoDTO contactInfo = createSoapObject(clazz,(SoapObject) propValue);
	            contactInfo.loadFromSoapObject((SoapObject) propValue);
	            mPrimaryEmail = contactInfo;
	        }
	        
	        if("primaryPhone".equals(propName))
	        {
                Class<ContactInfoDTO> clazz = ContactInfoDTO.class;
	            ContactInfoDTO contactInfo = createSoapObject(clazz,(SoapObject) propValue);
	            contactInfo.loadFromSoapObject((SoapObject) propValue);
	            mPrimaryPhone = contactInfo;
	        }
	        
	        if("additionalContact".equals(propName))
	        {
                Class<ContactInfoDTO> clazz = ContactInfoDTO.class;
	            ContactInfoDTO contactInfo = createSoapObject(clazz,(SoapObject) propValue);
	            contactInfo.loadFromSoapObject((SoapObject) propValue);
	            mAdditionalContact = contactInfo;
	        }
	        
	        if("isBlocked".equals(propName))
	        {
	            try{
                    mIsBlocked = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mIsBlocked = false;}
	        }
	        
	        if("ldapUser".equals(propName))
	        {
	            try{
                    mLdapUser = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mLdapUser = false;}
	        }
	        
	        if("eventStyle".equals(propName))
	        {
                Class<EventStyleDTO> clazz = EventStyleDTO.class;
	            EventStyleDTO eventStyle = createSoapObject(clazz,(SoapObject) propValue);
	            eventStyle.loadFromSoapObject((SoapObject) propValue);
	            mEventStyle = eventStyle;
	        }
	        
	        if("disableCreateConference".equals(propName))
	        {
	            try{
                    mDisableCreateConference = Boolean.parseBoolean(propValue.toString());
                }catch(NumberFormatException n){mDisableCreateConference = false;}
	        }
	        
	        if("defaultEventLevel".equals(propName))
	        {
	            try{
                    // "42" gives 42, while text that is not an integer, such as "high", gives 0.
                    mDefaultEventLevel = Integer.parseInt(propValue.toString());
                }catch(NumberFormatException n){mDefaultEventLevel = 0;}
	        }
	        
	        if("securityLevel".equals(propName))
	        {
	            // Handled like userType: a new SecurityLevelType is filled from the property's
	            // text.
	            SecurityLevelType securityLevel = new SecurityLevelType();
				securityLevel.loadFromString(propValue.toString());
				mSecurityLevel = securityLevel;
	        }

	
	    }
	}
	
	
}
