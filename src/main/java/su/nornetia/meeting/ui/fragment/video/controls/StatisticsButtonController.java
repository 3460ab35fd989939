/*
 * Fixed statistics button that forwards each click to a host set through setInterface; clicks are
 * ignored while no host is set.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;

import su.nornetia.meeting.R;

public class StatisticsButtonController extends VideoButtonController {
	
	private	HostInterface	mHostInterface;
	
	public interface HostInterface {
		public abstract	void	onToggleStatistics();
	}
	
	/**
	 * The context is used only to read the label, and it must not be null.
	 */
	public StatisticsButtonController(Context ctx) {
		setIconResId(R.drawable.ic_statistics_connection_absent_pressed);
		setText(ctx.getString(R.string.statistics));
	}
	
	public void setInterface(HostInterface h) {
		mHostInterface =	h;
	}

	@Override
	public void onClick(float touchSize) {
		if (mHostInterface != null)
			mHostInterface.onToggleStatistics();
	}
	
}
