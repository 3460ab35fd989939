/*
 * Edits a room through the session-editing model it extends. It inherits loading and overrides
 * only the title, the commit call and which controls are editable: the schedule is disabled and
 * the template is read-only.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateRoom;
import su.nornetia.meeting.soap.newMobileApp.dto.UpdateRoomDTO;
import su.nornetia.meeting.util.Locator;

class UpdatingRoomModel extends UpdatingNonPeriodicalConferenceSessionModel
{
    public UpdatingRoomModel(String id)
    {
        super(id);
    }

    @Override
    public String getNameStringResourceId(Context context)
    {
        return context.getString(R.string.changingRoomParameters);
    }

    @Override
    public void commit() throws InterruptedException, ApiException
    {
        // Sends an UpdateRoom built from createDtoFroCommit and the inherited session id, through
        // the service located at call time.
        Api api = Locator.locate(Api.class);
        UpdateRoom in = new UpdateRoom(createDtoFroCommit(), getConferenceSessionId());
        api.getNewMobileAppService().updateRoom(in);
    }

    private UpdateRoomDTO createDtoFroCommit()
    {
        UpdateRoomDTO result = new UpdateRoomDTO();
        return result;
    }

    @Override
    public ScheduleType getScheduleType()
    {
        return  ScheduleType.DISABLED;
    }

    @Override
    public boolean isTemplateReadOnly()
    {
        return true;
    }
}
