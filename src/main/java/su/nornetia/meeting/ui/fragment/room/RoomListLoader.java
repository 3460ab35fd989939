/*
 * Fetches the room list on a background thread for both room list fragments. It sends a newly
 * constructed FindRooms request to the conference service and returns the reply's mReturn list, or
 * null when the call throws ApiException.
 */
package su.nornetia.meeting.ui.fragment.room;

import android.content.Context;

import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.dto.FindRooms;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

public class RoomListLoader extends NewThreadLoader<List<MobileConferenceSessionInfoDTO>> {
	RoomListLoader(Context context) {
		super(context);
	}

	@Override
	protected List<MobileConferenceSessionInfoDTO> loadInBackground(int id) throws InterruptedException {
		try {
			return Locator.locate(Api.class).getConferenceService().findRooms(new FindRooms()).mReturn;
		} catch (ApiException e) {
			return null;
		}
	}
}
