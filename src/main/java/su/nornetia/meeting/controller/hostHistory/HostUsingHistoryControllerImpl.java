/*
 * Keeps the servers the user has logged in or registered on, newest first, and offers them merged
 * with default hosts from resources. The history is stored in private SharedPreferences as one
 * space-separated string. On a first run with no history, the single server from saved credentials
 * is moved into it. notifyLoggedIn and notifyRegistered move the current server to the front and
 * save the list.
 */
package su.nornetia.meeting.controller.hostHistory;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class HostUsingHistoryControllerImpl implements HostUsingHistoryController
{
	private static final String STORAGE_HOSTS = "hosts";
	private static final String KEY_HOST_LIST = "host_list";

	private Application application;
	private Api api;

	private final List<String> hostsHistory;
	private final List<String> defaultHosts;

	public HostUsingHistoryControllerImpl()
	{
		this.application = Locator.locate(Application.class);
		this.api = Locator.locate(Api.class);

		// updateHostsHistory later changes this list in place, so every loader returns a
		// modifiable ArrayList.
		List<String> hosts = loadHostsHistory();
		if (hosts.size() <= 0)
		{
			hosts = getHostsFromVer4_1();
			if (hosts.size() > 0)
				saveHostsHistory(hosts);
		}

		hostsHistory = hosts;
		defaultHosts = loadDefaultHosts();
	}

	@Override
	public String getDefaultHost()
	{
		// The first entry of the defaultHosts resource array.
		return defaultHosts.get(0);
	}

	@Override
	public List<String> getHosts()
	{
		// History comes first, then the defaults not already present. E.g. history [b, a:8080] and
		// defaults [a, b] give [b, a:8080, a], because matching uses the exact string.
		List<String> result = new ArrayList<>(hostsHistory.size() + defaultHosts.size());
		result.addAll(hostsHistory);
		for (String host : defaultHosts)
		{
			if (!result.contains(host))
				result.add(host);
		}

		return result;
	}

	@Override
	public void notifyLoggedIn()
	{
		// Updates only when the Api reports LOGGED_IN; notifyRegistered has no such check.
		if (api.getState() == Api.StateType.LOGGED_IN)
		{
			try
			{
				updateHostsHistory(api.getCredentials().getServer(), api.getCredentials().getPort());
			} catch (ApiException e)
			{
				CrashlyticsService.log(HostUsingHistoryControllerImpl.class.getSimpleName(), "Unable to get credentials after logging in");
				CrashlyticsService.logException(e);
			}
		}
	}

	@Override
	public void notifyRegistered()
	{
		try
		{
			updateHostsHistory(api.getCredentials().getServer(), api.getCredentials().getPort());
		} catch (ApiException e)
		{
			CrashlyticsService.log(HostUsingHistoryControllerImpl.class.getSimpleName(), "Unable to get credentials after registration");
			CrashlyticsService.logException(e);
		}
	}

	private List<String> loadHostsHistory()
	{
		SharedPreferences sharedPreferences = application.getSharedPreferences(STORAGE_HOSTS, Context.MODE_PRIVATE);
		String flatList = sharedPreferences.getString(KEY_HOST_LIST, "");
		if (Strings.isNullOrEmpty(flatList))
			return new ArrayList<>();
		// Splits on single spaces, matching the join in saveHostsHistory.
		return new ArrayList<>(Arrays.asList(flatList.split(" ")));
	}

	private void updateHostsHistory(String host, int port)
	{
		// Port -1 means no port is stored; e.g. host x with port 8443 is kept as x:8443.
		if (port != -1)
			host += ":" + port;

		// Skips the write when the host is already first. Otherwise it removes any earlier copy
		// and inserts the host at index 0, so [x, y] becomes [y, x] after logging into y.
		if (hostsHistory.size() <= 0 || !hostsHistory.get(0).equals(host))
		{
			hostsHistory.remove(host);
			hostsHistory.add(0, host);
			saveHostsHistory(hostsHistory);
		}
	}

	private void saveHostsHistory(List<String> hosts)
	{
		SharedPreferences sharedPreferences = application.getSharedPreferences(STORAGE_HOSTS, Context.MODE_PRIVATE);
		// apply persists asynchronously and does not report failure.
		sharedPreferences
				.edit()
				.putString(KEY_HOST_LIST, Strings.join(" ", hosts))
				.apply();
	}

	private List<String> loadDefaultHosts()
	{
		String[] defaultHostsArray = application.getResources().getStringArray(R.array.defaultHosts);
		List<String> defaultHostsList = new ArrayList<>(Arrays.asList(defaultHostsArray));
		return defaultHostsList;
	}

	public List<String> getHostsFromVer4_1()
	{
		ApiCredentials credentials = ApiCredentials.load(Locator.locate(Application.class), Locator.locate(Api.class));
		String savedHost = credentials != null ? credentials.getServer() : null;
		if (Strings.isNullOrEmpty(savedHost))
			return new ArrayList<>();
		// Wrapped in an ArrayList because singletonList cannot be modified and the history list is
		// changed in place.
		return new ArrayList<>(Collections.singletonList(savedHost));
	}
}
