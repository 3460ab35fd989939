/*
 * Fetches domain information for a set of credentials on a background thread. The result goes to a
 * listener on the UI thread; it is null after an API error.
 */
package su.nornetia.meeting.tasks;

import android.os.AsyncTask;

import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.GetDomainInfo;
import su.nornetia.meeting.util.Debug;

public class GetDomainInfoTask extends AsyncTask<ApiCredentials, Void, DomainDTO> {

	private Listener mListener;

	@Override
	protected DomainDTO doInBackground(ApiCredentials... credentials) {
		// Only the first credentials argument is used.
		ApiCredentials currentCreds = credentials[0];
		try {
			// The login service is asked about the server named in the credentials, and mReturn
			// holds the domain.
			return currentCreds.createLoginService().getDomainInfo(new GetDomainInfo(currentCreds.getServer())).mReturn;
		} catch (ApiException e) {
			Debug.log(e);
		}
		// The listener receives this null as the sign that the request failed.
		return null;
	}

	@Override
	protected void onPostExecute(DomainDTO domainDTO) {
		// setResultListener must be called before the task finishes.
		Listener listener = mListener;
		if (listener != null) {
			listener.onResultArrived(domainDTO);
		}
	}

	public void setResultListener(Listener listener) {
		mListener = listener;
	}

	public interface Listener {

		void onResultArrived(DomainDTO domainDTO);
	}
}
