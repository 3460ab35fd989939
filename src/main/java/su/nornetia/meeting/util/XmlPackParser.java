/*
 * Splits one string holding several XML documents into parsed XML objects. Each document starts
 * with the "<?xml" marker and ends just before the "</?xml>" marker. parse walks the string from
 * marker to marker and silently drops any piece that fails to parse. isValid only checks that both
 * markers occur the same non-zero number of times.
 */
package su.nornetia.meeting.util;

import java.util.ArrayList;
import java.util.List;

public class XmlPackParser {

    public static final String XML_START = "<?xml";
    public static final String XML_END = "</?xml>";

    public List<XML> parse(String xmlPack){
        if (xmlPack == null || "".equals(xmlPack)){
            return new ArrayList<>(0);
        }

        List<XML> result = new ArrayList<>();
        int offset = 0;
        int startIndex;
        int endIndex;

        while (true){
            startIndex = xmlPack.indexOf(XML_START, offset);
            // With no end marker left, indexOf gives -1 and offset becomes 6, less than the marker
            // length of 7, which ends the loop.
            offset = xmlPack.indexOf(XML_END, offset) + XML_END.length();
            if (startIndex < 0 || offset < XML_END.length()){
                break;
            }
            // The end marker is excluded from the text handed to XML. An end marker found before
            // the next start marker, as in "</?xml><?xml", makes startIndex exceed endIndex, so
            // substring throws and the whole input goes into the message.
            endIndex = offset - XML_END.length();
            try{
                XML nextXml = parseSingleXml(xmlPack.substring(startIndex, endIndex));
                if (nextXml != null){
                    result.add(nextXml);
                }
            } catch (java.lang.StringIndexOutOfBoundsException e){
                throw new RuntimeException("Fail to perform substring from " + xmlPack + " from " + startIndex + " to " + endIndex);
            }
        }

      return result;
    }

    private XML parseSingleXml(String xmlPack){
        try{
            return new XML(xmlPack);
        } catch (XML.Exception ignored){
            return null;
        }
    }



    public boolean isValid(String xmlPack){
        int startCount = countSubstrings(xmlPack, XML_START);
        int endCount = countSubstrings(xmlPack, XML_END);
        // Counts alone decide, so marker order is not checked: "a</?xml>b<?xml" counts as valid.
        return !(endCount <= 0 || endCount != startCount);

    }

    /**
     * Counts non-overlapping occurrences; the loop stops once indexOf returns -1.
     */
    private int countSubstrings(String string, String substring){
        int counter = 0;
        int offset = 0;
        while (offset >= 0){
            if ((offset = string.indexOf(substring, offset)) >= 0){
               counter++;
               offset += substring.length();
            }
        }
        return counter;
    }
}
