/*
 * Contract for tracking the server hosts used to log in and register.
 */
package su.nornetia.meeting.controller.hostHistory;

import java.util.List;

public interface HostUsingHistoryController
{
	void notifyLoggedIn();

	void notifyRegistered();

	String getDefaultHost();

	List<String> getHosts();
}
