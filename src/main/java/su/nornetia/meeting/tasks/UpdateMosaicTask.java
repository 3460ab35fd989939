/*
 * Asks the conference service for a new video mosaic for a chosen layout and quality, then applies
 * the result. The constructor runs on the caller's thread. It compares against the stored quality
 * to see whether audio-only mode must change, and looks up the layout preference that the user
 * session's client layouts map to the requested layout. doInBackground requests the mosaic either
 * by the current user's layout id or by that preference. When a mosaic comes back, onPostExecute
 * saves the settings, updates the session model, restarts the subscribe connection and switches
 * the publish connection's audio-only mode if needed. It then passes the result, or null, to the
 * listener if one is set.
 */
package su.nornetia.meeting.tasks;

import android.os.AsyncTask;

import java.util.Map;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.PublishConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoLayout;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.conference.dto.ClientMosaicDTO;
import su.nornetia.meeting.soap.conference.dto.GetMosaic3WithoutData;
import su.nornetia.meeting.soap.conference.dto.GetMosaic4;
import su.nornetia.meeting.soap.conference.dto.MosaicMediaQualityDTO;
import su.nornetia.meeting.soap.login.dto.ClientLayoutMode;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class UpdateMosaicTask extends AsyncTask<Void, Void, ClientMosaicDTO> {

	private Listener mListener;

	private VideoLayout mVideoLayout;
	private VideoQuality mVideoQuality;
	private boolean mSwitchAudioMode;

	/**
	 * Stays null when no client layout matches the requested layout mode.
	 */
	private LayoutPreference mLayoutPreference;

	public UpdateMosaicTask(VideoLayout videoLayout, VideoQuality videoQuality) {
		mVideoLayout = videoLayout;
		mVideoQuality = videoQuality;

		Settings settings = Locator.locate(Settings.class);
		VideoQuality oldQuality = settings.getVideoQuality();
		// True only when the change crosses the audio-only boundary in either direction, for
		// example AUDIO_ONLY to any video quality or the reverse. A change between two video
		// qualities leaves it false.
		mSwitchAudioMode =
				(oldQuality == VideoQuality.AUDIO_ONLY && videoQuality != VideoQuality.AUDIO_ONLY)
				|| (oldQuality != VideoQuality.AUDIO_ONLY && videoQuality == VideoQuality.AUDIO_ONLY);

		su.nornetia.meeting.soap.login.dto.ClientLayoutMode currentLayoutMode =
				new ClientLayoutMode(mVideoLayout.toClientLayoutMode());
		Api api = Locator.locate(Api.class);
		Map<su.nornetia.meeting.soap.login.dto.LayoutPreference, ClientLayoutMode>
				clientLayoutModeLayoutPreferenceMap = api.getUserSessionInfo().mClientSettings.mClientLayouts;
		// Every configured preference is checked. If several map to the same layout mode, the last
		// one in the map's iteration order wins.
		for (su.nornetia.meeting.soap.login.dto.LayoutPreference layoutPreference : clientLayoutModeLayoutPreferenceMap.keySet()) {
			ClientLayoutMode clientLayoutMode = clientLayoutModeLayoutPreferenceMap.get(layoutPreference);
			if (clientLayoutMode.mValue == currentLayoutMode.mValue) {
				// The preference is converted between the two enum types by constant name, so both
				// enums must share that name or valueOf throws IllegalArgumentException.
				mLayoutPreference = new LayoutPreference(
						LayoutPreference.Value.valueOf(layoutPreference.mValue.name()));
			}
		}
	}

	@Override
	protected ClientMosaicDTO doInBackground(Void... params) {
		MosaicMediaQualityDTO quality = new MosaicMediaQualityDTO();

		// The request carries the chosen quality's width, height, frame rate and bitrate.
		quality.mWidth = mVideoQuality.width;
		quality.mHeight = mVideoQuality.height;
		quality.mFps = mVideoQuality.fps;
		quality.mBitrate = mVideoQuality.bitrate;

		Api api = Locator.locate(Api.class);
		SessionController controller = Locator.locate(SessionController.class);
		SessionModel model = controller.getModel();
		// Stays null when there is no session model, which sends the request down the
		// preference-based path.
		Integer fetchCurrentUserLayoutId = null;
		if (model != null) {
			fetchCurrentUserLayoutId = SessionModel.fetchCurrentUserLayoutId(model.getMediaRoomInfo());
		}
		// The same name-based conversion, this time into the conference service's preference type.
		su.nornetia.meeting.soap.conference.dto.LayoutPreference layoutPreference =
				mLayoutPreference == null ? null :
				new su.nornetia.meeting.soap.conference.dto.LayoutPreference(
						su.nornetia.meeting.soap.conference.dto.LayoutPreference.Value.valueOf(
								mLayoutPreference.mValue.name()));
		try {
			// A missing or zero layout id falls back to requesting by layout preference.
			if (fetchCurrentUserLayoutId == null || fetchCurrentUserLayoutId == 0) {
				// No preference maps to the requested layout, so there is nothing to request.
				if (layoutPreference == null) {
					return null;
				}
				GetMosaic3WithoutData mosaic3 =
						new GetMosaic3WithoutData(quality, layoutPreference);
				return api.getConferenceService().getMosaic3WithoutData(mosaic3).mReturn;
			} else {
				// When a layout id is known, the preference is not sent.
				GetMosaic4 mosaic4 = new GetMosaic4(quality, fetchCurrentUserLayoutId, true);
				return api.getConferenceService().getMosaic4(mosaic4).mReturn;
			}
		} catch (ApiException | InterruptedException e) {
			Debug.log(e);
			// On an error the result is null, and onPostExecute then skips every state change.
			return null;
		}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onPostExecute(ClientMosaicDTO clientMosaicDTO) {
		if (clientMosaicDTO != null) {
			Settings settings = Locator.locate(Settings.class);

			// Settings are stored only after the server has returned a mosaic, so a failed request
			// leaves the previous layout preference and quality in place.
			if (mLayoutPreference != null) {
				settings.setVideoLayoutPreference(mLayoutPreference.mValue);
			}
			settings.setVideoQuality(mVideoQuality);
			SessionController sessionController = Locator.locate(SessionController.class);
			SessionModel model = sessionController.getModel();
			if (model != null) {
				model.setMosaicInfo(clientMosaicDTO);
				WebrtcController controller = Locator.locate(WebrtcController.class);
				// The restart comes after the model holds the new mosaic info and uses the model's
				// subscribe URL.
				controller.getSubscribeConnection()
						.restartSilently(model.getWebrtcSubscribeUrl());
			}
			PublishConnectionController connection = Locator.locate(WebrtcController.class)
					.getPublishConnection();
			// Audio-only mode on the publish connection changes only when the constructor saw the
			// quality cross the audio-only boundary.
			if (mSwitchAudioMode) {
				connection.setAudioOnlyMode(mVideoQuality == VideoQuality.AUDIO_ONLY);
			}
		}
		// The listener is called for a null result too, so callers see a failure as null.
		if (mListener != null) {
			mListener.onResultArrived(clientMosaicDTO);
		}
	}

	public interface Listener {

		void onResultArrived(ClientMosaicDTO clientMosaicDTO);
	}
}
