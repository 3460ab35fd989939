/*
 * A compact RoomView: it sets the first child's left and top padding to 8 times the
 * AndroidUtils.getPixelsInDip factor. It also maps each conference state to its own foreground and
 * secondary colour selectors, falling back to RoomView for any state it does not list.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.view.View;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.AndroidUtils;

public class RoomViewCondensed extends RoomView {

	public RoomViewCondensed(Context context) {
		super(context);
		View root = getChildAt(0);
		// Both values are truncated to int, and the right and bottom padding keep their values.
		root.setPadding((int) (AndroidUtils.getPixelsInDip(context) * 8),
				(int) (AndroidUtils.getPixelsInDip(context) * 8),
				root.getPaddingRight(),
				root.getPaddingBottom());
	}


	@Override
	protected int getMainColorResource(State state) {
		switch (state) {
			case IN_PAST:
				return R.color.selector_nl_conference_fg_in_past;
			case OVERDUE:
			case BAD_SUBSCRIPTION:
				return R.color.selector_nl_conference_fg_warning;
			case ACTIVE:
			case PAUSE:
				return R.color.selector_nl_conference_fg_active;
			case IN_FUTURE:
				return R.color.selector_nl_conference_fg_in_future;
		}
		return super.getMainColorResource(state);
	}

	@Override
	protected int getSlaveColorResource(State state) {
		switch (state) {
			case ACTIVE:
			case PAUSE:
				// Active, paused, overdue and bad-subscription rows use the main colour for
				// secondary text too; past and future rows use the dim selector.
				return getMainColorResource(state);
			case IN_PAST:
				return R.color.selector_nl_conference_fg_dim;
			case IN_FUTURE:
				return R.color.selector_nl_conference_fg_dim;
			case OVERDUE:
			case BAD_SUBSCRIPTION:
				return getMainColorResource(state);
		}
		return super.getSlaveColorResource(state);
	}
}
