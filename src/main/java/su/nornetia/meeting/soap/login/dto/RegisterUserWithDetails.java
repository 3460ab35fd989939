/*
 * Builds the registration request for one user as flat SOAP properties and reads it back the same
 * way. Saving adds each set field as a plain property in declaration order, after the parent's
 * properties, and skips null fields. Loading scans every property, matches it by name, and leaves
 * fields with no matching property untouched.
 */
package su.nornetia.meeting.soap.login.dto;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import su.nornetia.meeting.soap.ComplexSoapObject;

/**
 * Request registering a new user with his details.
 */
public class RegisterUserWithDetails extends ComplexSoapObject {

    public String mLogin;
    public String mFullName;
    public String mPhone;
    public String mOrganization;
    /**
     * The only non-string field; it is sent as a boxed Boolean and parsed back from its text.
     */
    public Boolean mIsCorporate;
    public String mDomainHost;

    public RegisterUserWithDetails() {
    }

    @Override
    public void saveToSoapObject(SoapObject aSoapObject) {
        super.saveToSoapObject(aSoapObject);

        // save login
        if (mLogin != null) {
            aSoapObject.addProperty("login", mLogin);
        }

        // save fullName
        if (mFullName != null) {
            aSoapObject.addProperty("fullName", mFullName);
        }

        // save phone
        if (mPhone != null) {
            aSoapObject.addProperty("phone", mPhone);
        }

        // save organization
        if (mOrganization != null) {
            aSoapObject.addProperty("organization", mOrganization);
        }

        // save isCorporate
        if (mIsCorporate != null) {
            aSoapObject.addProperty("isCorporate", mIsCorporate);
        }

        // save domainHost
        if (mDomainHost != null) {
            aSoapObject.addProperty("domainHost", mDomainHost);
        }

    }

    @Override
    public void loadFromSoapObject(SoapObject aSoapObject) {
        super.loadFromSoapObject(aSoapObject);

        PropertyInfo info = new PropertyInfo();
        int count = aSoapObject.getPropertyCount();
        for (int i = 0; i < count; i++) {
            aSoapObject.getPropertyInfo(i, info);
            Object val = info.getValue();
            String name = info.name;
            // A property with no name but a nested object takes the child's element name, so such
            // children can still match.
            if ((name == null) && (val instanceof SoapObject)) {
                name = ((SoapObject) val).getName();
            }

            // If a name repeats, each match overwrites the field, so the last one wins.
            if ("login".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    // A nested element where text is expected gives "", so an empty string can
                    // mean either an empty value or an unexpected shape.
                    mLogin = String.valueOf(val.toString());

                } else {
                    mLogin = "";
                }

            }
            if ("fullName".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mFullName = String.valueOf(val.toString());

                } else {
                    mFullName = "";
                }

            }
            if ("phone".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mPhone = String.valueOf(val.toString());

                } else {
                    mPhone = "";
                }

            }
            if ("organization".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mOrganization = String.valueOf(val.toString());

                } else {
                    mOrganization = "";
                }

            }
            if ("isCorporate".equals(name)) {
                try {
                    // parseBoolean returns true only for "true" ignoring case, so "TRUE" is true
                    // but "1" or "yes" is false.
                    mIsCorporate = Boolean.parseBoolean(val.toString());
                } catch (java.lang.NumberFormatException e) {
                    mIsCorporate = false;
                }

            }
            if ("domainHost".equals(name)) {
                if (!(val instanceof SoapObject)) {
                    mDomainHost = String.valueOf(val.toString());

                } else {
                    mDomainHost = "";
                }

            }

        }

    }

}
