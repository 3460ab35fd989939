/*
 * Holds a conference id, session token, server address and two yes/no flags, and moves them
 * between Android components by writing and reading a Parcel in a fixed field order.
 * SessionInfoFromParamsReceiver turns its values into a SessionInfo without asking a server.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class JoinEventByIdParams implements Parcelable {

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor, and
     * make typed arrays of them.
     */
    public static final Creator<JoinEventByIdParams> CREATOR = new Creator<JoinEventByIdParams>() {
        @Override
        public JoinEventByIdParams createFromParcel(Parcel in) {
            return new JoinEventByIdParams(in);
        }

        @Override
        public JoinEventByIdParams[] newArray(int size) {
            return new JoinEventByIdParams[size];
        }
    };

    private String conferenceId;
    private String sessionToken;
    private String server;
    private Boolean passwordRequired;
    private Boolean guestAllowed;

    public JoinEventByIdParams(String conferenceId, String sessionToken, String server,
                               Boolean passwordRequired, Boolean guestAllowed) {

        this.conferenceId = conferenceId;
        this.sessionToken = sessionToken;
        this.server = server;
        this.passwordRequired = passwordRequired;
        this.guestAllowed = guestAllowed;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values. Each flag comes back true only when the stored int is 1, so
     * neither flag is null after a round trip.
     */
    protected JoinEventByIdParams(Parcel in) {
        conferenceId = in.readString();
        sessionToken = in.readString();
        server = in.readString();
        passwordRequired = in.readInt() == 1;
        guestAllowed = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(conferenceId);
        parcel.writeString(sessionToken);
        parcel.writeString(server);
        // Both flags are unboxed here, so they must be non-null when the object is written; true
        // is stored as 1 and false as 0.
        parcel.writeInt(passwordRequired ? 1 : 0);
        parcel.writeInt(guestAllowed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getServer() {
        return server;
    }

    public Boolean isPasswordRequired() {
        return passwordRequired;
    }

    public Boolean isGuestAllowed() {
        return guestAllowed;
    }
}
