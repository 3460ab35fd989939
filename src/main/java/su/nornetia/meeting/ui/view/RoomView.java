/*
 * Fills a conference row from a session DTO. The row shows a type with no time. The event type
 * comes from the conference type and audio translation. The state is BAD_SUBSCRIPTION when the
 * subscription is explicitly inactive, otherwise ACTIVE when anyone is online and IN_FUTURE if
 * not. The people count is shown only for an active row with a valid subscription.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;

import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;

public class RoomView extends AbstractConferenceView {

	public RoomView(Context context) {
		super(context);
		setTypeEnabled(true);
		setTimeEnabled(false);
	}

	protected RoomView(Context context, int theme) {
		super(context, theme);
		setTypeEnabled(true);
		setTimeEnabled(false);
	}

	@Override
	public void setDto(MobileConferenceSessionInfoDTO dto) {
		final boolean isActive = dto.mCountOnlineUsers != null && dto.mCountOnlineUsers > 0;
		setName(dto.mName);

		// Both enum ordinals are passed as ints, and a missing audio translation counts as 1.
		Utils.EventType eventType = Utils.getEventTypeEnum(
				dto.mConferenceType.mValue.ordinal(),
				(dto.mAudioTranslation == null) ? 1 : dto.mAudioTranslation.mValue.ordinal()
		);
		setNameType(eventType.ordinal());
		setType(eventType);

		setOnAirTimeEnabled(false);

		// A null mIsSubscriptionActive counts as valid; only an explicit false gives
		// BAD_SUBSCRIPTION.
		State s = (dto.mIsSubscriptionActive != null && !dto.mIsSubscriptionActive) ? State.BAD_SUBSCRIPTION : (
				isActive ? State.ACTIVE : State.IN_FUTURE
		);

		if (dto.mIsSubscriptionActive != null && !dto.mIsSubscriptionActive) {
			if (isModeratorOfThisSession(dto)) {
				s = State.BAD_SUBSCRIPTION;
			}
		}

		setState(s);
		// Example: 3 users online with a valid subscription shows the count 3; 0 users, a null
		// count, or a bad subscription hides it.
		setPeopleCountEnabled(dto.mCountOnlineUsers == null || dto.mCountOnlineUsers <= 0 || s == State.BAD_SUBSCRIPTION ? false : true);
		setPeopleCount(isActive ? dto.mCountOnlineUsers : 0);
	}

	private boolean isModeratorOfThisSession(MobileConferenceSessionInfoDTO s) {
		// A null role list, or one without MODERATOR, gives false.
		if (s.mCurrentUserRoles != null) {
			for (ConferenceRoleType r : s.mCurrentUserRoles) {
				if (r.mValue == ConferenceRoleType.Value.MODERATOR) {
					return true;
				}
			}
		}

		return false;
	}
}
