/*
 * Session-scoped button that opens video settings by forwarding each click to a host set through
 * setInterface; clicks are ignored until one is set.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.SessionButtonController;

public class VideoSettingsButtonController extends SessionButtonController {
	
	private	HostInterface	mHostInterface;
	
	public interface HostInterface {
		public abstract	void	onShowVideoSettings();
	}
	
	/**
	 * The context is needed only for the label string and must not be null.
	 */
	public VideoSettingsButtonController(Context ctx) {
		setIconResId(R.drawable.selector_video_settings);
		setText(ctx.getString(R.string.videoSettings));
	}
	
	public void setInterface(HostInterface h) {
		mHostInterface =	h;
	}

	@Override
	public void onClick(float touchSize) {
		if (mHostInterface != null)
			mHostInterface.onShowVideoSettings();
	}
	
}
