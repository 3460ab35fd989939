/*
 * Turns a ConferenceInfo into a list of labelled connection details (phone number, SIP address,
 * conference ID, password, guest and speaker links) and offers them in a dialog that copies the
 * chosen value to the clipboard. The static extract method decides which items appear from the
 * phone, the SIP address, the sharing level, the user's roles and a pack of values built by
 * GidUtils. showCopyDialog builds its list from the same items in the same order, so a clicked
 * position indexes straight into connectionItems.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.ConferenceInfo;
import su.nornetia.meeting.soap.media.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.media.dto.SharingLevel;
import su.nornetia.meeting.ui.fragment.login.GidUtils;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Strings;

public class ConnectionParams {
    public static class ConnectionItem {
        /**
         * LINK is used for both guest and speaker links, so the type alone does not tell them
         * apart.
         */
        public enum Type {PHONE_NUMBER, ID, PASSWORD, LINK, SIP_ADDRESS}

        public final Type type;
        public final String name;
        public final String copyActionName;
        /**
         * Value as copied to the clipboard. ID and password values may already carry a trailing
         * "#".
         */
        public final String value;

        private ConnectionItem(Type type, String name, String copyActionName, String value) {
            this.type = type;
            this.name = name;
            this.copyActionName = copyActionName;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + ": " + value;
        }
    }

    private final String name;
    /**
     * Insertion order fixes both the display order and the positions used by the copy dialog.
     */
    private final List<ConnectionItem> connectionItems = new ArrayList<ConnectionItem>();

    ConnectionParams(String name) {
        this.name = name;
    }

    /**
     * Items are added in a fixed order: phone, SIP address, ID, password, guest link, speaker
     * link. If there is no phone, no SIP address for an audio conference and the ID is not
     * visible, the result has the name "" and no items, so isEmpty is true.
     */
    public static ConnectionParams extract(Context context, ConferenceInfo conferenceInfo) {
        final ConnectionParams connectionParams;

        String phone = conferenceInfo.getAudioRoomPhone();
        boolean hasPhone = !Strings.isNullOrEmpty(phone);

        // pack order: gid, password, guest link, speaker link
        String[] gidParams = extractGidParams(conferenceInfo);
        String gid = gidParams[0];
        String gidPass = gidParams[1];
        String guestLink = gidParams[2];
        String speakerLink = gidParams[3];

        String sipAddress = conferenceInfo.getSipAddress();
        // The speaker link is checked only inside this branch, so a moderator with only a speaker
        // link still gets an empty result.
        if (!Strings.isNullOrEmpty(phone) || (!Strings.isNullOrEmpty(sipAddress) && conferenceInfo.isAudioConference())
                || isGidVisible(conferenceInfo)) {
            connectionParams = new ConnectionParams(context.getString(R.string.connectionParameters));

            if (!Strings.isNullOrEmpty(phone)) {
                connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.PHONE_NUMBER,
                        context.getString(R.string.phoneNumber),
                        context.getString(R.string.copyPhoneNumber), phone));
            }

            if(!Strings.isNullOrEmpty(sipAddress) && conferenceInfo.isAudioConference()) {
                connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.SIP_ADDRESS,
                        context.getString(R.string.sipAddress),
                        context.getString(R.string.copySipAddress), sipAddress));
            }

            if (isGidVisible(conferenceInfo)) {
                if (!Strings.isNullOrEmpty(gid)) {
                    connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.ID,
                            context.getString(R.string.gid),
                            context.getString(R.string.copyGid), gid + (hasPhone ? "#" : "")));
                }

                if (!Strings.isNullOrEmpty(gidPass)) {
                    connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.PASSWORD,
                            context.getString(R.string.password),
                            context.getString(R.string.copyGidPassword), gidPass + (hasPhone ? "#" : "")));
                }

                if (!Strings.isNullOrEmpty(guestLink)) {
                    connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.LINK,
                            context.getString(R.string.guestConnectionLink),
                            context.getString(R.string.copyGuestLink), guestLink));
                }
            }

            // Only moderators see the speaker link, whatever the sharing level.
            if (conferenceInfo.getCurrentUserRoles().contains(ConferenceRoleType.Value.MODERATOR) &&
                    !Strings.isNullOrEmpty(speakerLink)) {
                connectionParams.addConnectionItem(new ConnectionItem(ConnectionItem.Type.LINK,
                        context.getString(R.string.speakerConnectionLink),
                        context.getString(R.string.copySpeakerLink), speakerLink));
            }
        } else {
            connectionParams = new ConnectionParams("");
        }

        return connectionParams;
    }

    /**
     * The pack is ordered: index 0 is the ID, 1 the password, 2 the guest link and 3 the speaker
     * link, as extract reads it.
     */
    private static String[] extractGidParams(ConferenceInfo conferenceInfo) {
        return GidUtils.createConnectionParametersPack(conferenceInfo.getConferenceNumber(), false,
                conferenceInfo.getGuestLink(), conferenceInfo.getSpeakerLink());
    }

    /**
     * The ID is shown when the conference is shared with all participants, when the user is a
     * moderator, or when it is an audio-only conference.
     */
    private static boolean isGidVisible(ConferenceInfo info) {
        return info.getSharingLevel() == SharingLevel.Value.ALL_PARTICIPANTS || info.getCurrentUserRoles().contains(ConferenceRoleType.Value.MODERATOR) || info.isAudioConference();
    }

    /**
     * Does nothing when there are no items. Otherwise the list rows are the copy action names, and
     * a tap copies that item's value labelled with its name.
     */
    public void showCopyDialog(final Activity activity) {
        if (!isEmpty()) {
            ArrayAdapter adapter = new ArrayAdapter<String>(activity, R.layout.view_list_generic, getCopyActionNames());
            AlertDialog alertDialog = AlertDialogsHelper.createBuilder(activity)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ConnectionItem connectionItem = getConnectionItem(which);
                            copyToClipboard(activity, connectionItem.name, connectionItem.value);
                        }
                    }).setCancelable(true).create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.getListView().setSelector(android.R.color.transparent);

            // The size is applied after show, so it overrides the default dialog width.
            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
            if (!activity.getResources().getBoolean(R.bool.isPhone)) {
                // On tablets the width is 70% of the card width dimension.
                lp.width = (int) (activity.getResources().getDimensionPixelSize(R.dimen.cardWidth) * 0.7f);

            } else {
                // On phones the width is 90% of the shorter side, so on an area of 1080 by 1920
                // pixels the dialog is 972 pixels wide in either orientation.
                int wh = Math.min(AndroidUtils.getAvailableViewHeight(activity), AndroidUtils.getAvailableViewWidth(activity));
                lp.width = (int) (wh * 0.9f);
            }
            alertDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns false on any exception, including a missing clipboard service, instead of throwing.
     */
    public boolean copyToClipboard(Context context, String label, String content) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, content));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getName() {
        return name;
    }

    public void addConnectionItem(ConnectionItem item) {
        connectionItems.add(item);
    }

    public ConnectionItem getConnectionItem(int position) {
        return connectionItems.get(position);
    }

    private String[] getCopyActionNames() {
        String[] names = new String[connectionItems.size()];
        for (int i = 0; i < connectionItems.size(); i++) {
            names[i] = connectionItems.get(i).copyActionName;
        }
        return names;
    }

    public boolean isEmpty() {
        return connectionItems.isEmpty();
    }

    public List<ConnectionItem> getItems() {
        // Returns the live internal list, so changes by callers affect the dialog and isEmpty.
        return connectionItems;
    }
}
