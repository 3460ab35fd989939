/*
 * Tests the rule that compares a server's API version with the client's. The client is obsolete
 * only when the server's first part is higher. The server is obsolete whenever any client part is
 * higher. Equal versions, or an unknown server version, are compatible.
 */
package su.nornetia.meeting.util.clientServerApiCheck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import su.nornetia.meeting.util.VersionNew;

/** The rule behind the version check: which client and server API versions may work together. */
public class ClientServerApiCheckerTest {

	private static ClientServerApiCheckResult check(String server, String client) {
		// A null server version is passed on as null, not parsed.
		return ClientServerApiChecker.Check(server == null ? null : new VersionNew(server), new VersionNew(client));
	}

	@Test
	public void onlyTheFirstPartCanMakeTheClientObsolete() {
		assertEquals(ClientServerApiCheckResult.OBSOLETE_CLIENT, check("3.0.0", "2.9.9"));
		// The server is higher only in a later part (2.5.0 against 2.4.9), which still counts as
		// compatible.
		assertEquals(ClientServerApiCheckResult.COMPATIBLE, check("2.5.0", "2.4.9"));
		assertEquals(ClientServerApiCheckResult.COMPATIBLE, check("2.4.3", "2.4.1"));
	}

	@Test
	public void anyHigherClientPartMakesTheServerObsolete() {
		assertEquals(ClientServerApiCheckResult.OBSOLETE_SERVER, check("2.9.9", "3.0.0"));
		assertEquals(ClientServerApiCheckResult.OBSOLETE_SERVER, check("2.4.9", "2.5.0"));
		assertEquals(ClientServerApiCheckResult.OBSOLETE_SERVER, check("2.4.1", "2.4.2"));
	}

	@Test
	public void equalOrUnknownServerVersionsAreCompatible() {
		assertEquals(ClientServerApiCheckResult.COMPATIBLE, check("2.4.1", "2.4.1"));
		assertEquals(ClientServerApiCheckResult.COMPATIBLE, check(null, "2.4.1"));
	}
}
