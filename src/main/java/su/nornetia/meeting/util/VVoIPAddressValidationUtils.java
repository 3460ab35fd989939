/*
 * Checks whether a string is a SIP, SIPS or H.323 call address. The scheme prefix is removed, and
 * the rest must be 6 to 255 characters long. It must then fully match either a host-name pattern
 * or an IPv4 pattern. Each pattern allows a user part before "@", a port and dialed digits after
 * "#".
 */
package su.nornetia.meeting.util;

import java.util.regex.Pattern;

public class VVoIPAddressValidationUtils
{
   public static final int MIN_ADDRESS_LENGTH = 6;
   public static final int MAX_ADDRESS_LENGTH = 255;
   
   public static final String ALLOWED_SYMBOLS = "[-a-z0-9!#$%&'*+/=?^_`{|}~]";
   public static final String DOMAIN_ALLOWED_SYMBOLS = "[-a-z0-9]";
   
   /**
    * The user part starts and ends with a lowercase letter or digit, so a single character is
    * allowed. Each inner dot must be followed by at least one symbol.
    */
   public static final String NAME_PART = "[a-z0-9](" + ALLOWED_SYMBOLS + "*(\\." + ALLOWED_SYMBOLS + "+)*\\.?[a-z0-9])?";
   
   
   /**
    * Needs at least two dot-separated labels of 2 to 63 characters each, so the shortest host is
    * five characters, as in "ab.cd".
    */
   public static final String DNS_PART = "[a-z0-9]" + DOMAIN_ALLOWED_SYMBOLS + "{0,61}[a-z0-9](\\.[a-z0-9]" + DOMAIN_ALLOWED_SYMBOLS + "{0,61}[a-z0-9])+(\\:[0-9]{1,5})?";
   public static final String DIALED_DIGITS = "#[0-9*#]+";
   public static final String IP_PART = "((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)(\\:[0-9]{1,5})?";

   public static final String REGEXP_VVOIP_ADDRESS_DNS_STRING = "(" + NAME_PART + "@)?(" + DNS_PART + "){1}(" + DIALED_DIGITS + ")?";
   public static final String REGEXP_VVOIP_ADDRESS_IP_STRING = "(" + NAME_PART + "@)?(" + IP_PART + "){1}(" + DIALED_DIGITS + ")?";

   private static boolean isNotNullOrEmpty(String string)
   {
      return (string != null && !"".equals(string));
   }
   
   private static final Pattern VVOIP_DNS_PATTERN = Pattern.compile(REGEXP_VVOIP_ADDRESS_DNS_STRING);
   private static final Pattern VVOIP_IP_PATTERN = Pattern.compile(REGEXP_VVOIP_ADDRESS_IP_STRING);
   
   public static final String H323_PREFIX = "h323:";
   public static final String SIP_PREFIX = "sip:";
   public static final String SIPS_PREFIX = "sips:";
   
   public static boolean isValidVVoIPAddress(String address)
   {
      if (!startsWithVVoIPPrefix(address))
         return false;
      
      // A "sips:" address takes the other arm, but its prefix has five characters, the same length
      // as "h323:", so exactly the prefix is cut off.
      String addressVvoip = address.substring((address.startsWith(SIP_PREFIX) ? SIP_PREFIX.length() : H323_PREFIX.length()));
      if (!(addressVvoip.length() >= MIN_ADDRESS_LENGTH && addressVvoip.length() <= MAX_ADDRESS_LENGTH))
         return false;

      // matches() requires the whole string to fit, and only lowercase letters are accepted.
      return VVOIP_DNS_PATTERN.matcher(addressVvoip).matches() || VVOIP_IP_PATTERN.matcher(addressVvoip).matches();
   }
   
   public static boolean startsWithVVoIPPrefix(String address)
   {
      return (startsWithSipPrefix(address) || startsWithH323Prefix(address));
   }
   
   public static boolean startsWithSipPrefix(String address)
   {
      return (isNotNullOrEmpty(address) && (address.startsWith(SIP_PREFIX) || address.startsWith(SIPS_PREFIX)));
   }
   
   public static boolean startsWithH323Prefix(String address)
   {
      return (isNotNullOrEmpty(address) && address.startsWith(H323_PREFIX));
   }
}
