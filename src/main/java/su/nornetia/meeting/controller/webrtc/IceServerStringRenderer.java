/*
 * Formats an ICE server for logs as userName@url; a null user name prints as "null".
 */
package su.nornetia.meeting.controller.webrtc;

import su.nornetia.meeting.soap.login.dto.IceServerDTO;
import su.nornetia.meeting.util.Strings;

class IceServerStringRenderer implements Strings.StringRenderer<IceServerDTO> {
    @Override
    public String toString(IceServerDTO value) {
        return value.mUserName + "@" + value.mUrl;
    }
}
