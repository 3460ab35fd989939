/*
 * Drives the app through Robolectric against an in-process server, one test per task a user does
 * inside conference 501: media toggles, popup rows, the participants list and cards, moderation,
 * leaving or stopping, recording, and recovery from network loss, phone calls, moves and slow
 * answers. Each test enters through join(), acts on views, menus or broadcasts, then polls with
 * waitUntil until the server store or a controller from Locator shows the effect. The store is
 * shared with other threads and test classes, so loops over it hold its monitor. The @Before and
 * @AfterClass hooks and each test's finally block put back the room, roles, template, domain or
 * preset values the test changed.
 */
package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.ralveto.Connection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.LiveRoom;
import standin.server.Others;
import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.soap.media.dto.LayoutPreference;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.SessionParticipantsActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.view.SelectableContactViewWith2ClickZones;
import su.nornetia.meeting.util.Locator;

/** In a conference (video and audio, participants, moderation, leaving, problems). */
public class InConferenceJobsTest extends JobTest {

	/**
	 * Conference id passed to sessionOf and currentSessionOf; every member lookup below searches
	 * the live room of its current session.
	 */
	private static final long CONFERENCE = 501;
	/**
	 * Profile id of the logged-in user, compared with each member's p.profileId to find the app's
	 * own member on the server.
	 */
	private static final long USER = 101;

	/** Each test starts with the user out of the room (a former test's app does not leave it) and 501 running. */
	@Before
	public void outOfTheRoom() {
		// A null member means the user is already out, so leave is called only for a member left
		// behind by an earlier test.
		LiveRoom.Member me = member(USER);
		if (me != null)
			Others.leave(server, me.id());
		// Holding the store's monitor makes the state read and the restart one step with respect
		// to other threads that lock the store.
		synchronized (server.store()) {
			// The constant is compared first, so a null state counts as not active and also
			// restarts the session.
			if (!"ACTIVE".equals(server.store().currentSessionOf(CONFERENCE).state))
				Others.start(server, sessionOf(CONFERENCE));
		}
	}

	/** Leaves conference 501 as the other test classes (same server, same JVM) expect it: running, template permissions, nobody in. */
	@org.junit.AfterClass
	public static void restoreConference() {
		// The session id is resolved once, before any restart, and reused for the start, the
		// member list and the leaves below.
		long id = sessionOf(CONFERENCE);
		if (!"ACTIVE".equals(server.store().currentSessionOf(CONFERENCE).state))
			Others.start(server, id);
		// Removing this key undoes what setAttendeePermissionsForTheWholeConference wrote into the
		// session's ext map.
		server.store().currentSessionOf(CONFERENCE).ext.remove(standin.server.ConferenceOps.ATTENDEE_PERMISSIONS);
		for (long member : Others.inRoom(server, id))
			Others.leave(server, member);
		// Session 601 is the one recoverWhenMovedToAnotherSession forwards into and starts
		// recording, so recording is switched off and its room emptied too.
		Others.recording(server, sessionOf(601), false);
		for (long member : Others.inRoom(server, sessionOf(601)))
			Others.leave(server, member);
	}

	/** Logs in as the first user (the owner of conference 501) and enters it from the event list. */
	private static VideoActivity join() {
		// After the list entry opens the conference, startComet and settled run in that order, so
		// every test begins in a steady ACTIVE session.
		VideoActivity video = joinFromList("user@example.com", "secret1", "Daily stand-up");
		startComet();
		settled();
		return video;
	}

	/**
	 * Waits until the session has stayed active past the 1 s debounce of the updates that the join's
	 * comets start: an update closes the open popups, and only ActiveState hears a network loss,
	 * applies an in-place comet or reports a mute.
	 */
	private static void settled() {
		// The controller is looked up once; each poll below reads its current state type.
		SessionController session = Locator.locate(SessionController.class);
		// A one-slot array, because the lambda can only capture effectively final locals but must
		// keep the time across polls.
		long[] activeSince = {0};
		// Any poll that sees a state other than ACTIVE resets the start time, so the window
		// restarts after each update. Example: ACTIVE seen at 1000 ms, an update at 2000 ms,
		// ACTIVE again at 2200 ms: the wait ends only after 4700 ms.
		waitUntil("the session settled", () -> {
			if (session.getStateType() != SessionController.State.ACTIVE)
				activeSince[0] = 0;
			else if (activeSince[0] == 0)
				activeSince[0] = SystemClock.uptimeMillis();
			// Zero marks "not active yet"; 2500 ms leaves a margin above the debounce so an update
			// started by the join has finished.
			return activeSince[0] != 0 && SystemClock.uptimeMillis() - activeSince[0] > 2500;
		});
	}

	/** The view showing (a text that contains) this text, if shown. */
	private static View showing(android.app.Activity activity, String text) {
		// The search starts at the activity's own decor view, so text inside dialogs, which have
		// their own windows, is not found here.
		return containing(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first in child order, returning the first visible TextView whose text contains the
	 * given text, or null; withText matches exact text and skips the visibility check.
	 */
	private static View containing(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = containing(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The server's view of a user in the live room of conference 501. */
	private static LiveRoom.Member member(long userId) {
		// The profileId null check is needed because == with a long unboxes it, and a null would
		// throw; the loop returns the first matching member or null.
		synchronized (server.store()) {
			for (LiveRoom.Member m : LiveRoom.of(server.store().currentSessionOf(CONFERENCE)).members.values())
				if (m.p.profileId != null && m.p.profileId == userId)
					return m;
		}
		return null;
	}

	private static String mediaState() {
		// member(USER) is null when the user is out of the room, so this needs the user inside.
		return member(USER).mediaState;
	}

	/** Opens the settings popup (the action bar's options button) and taps its row with this label. */
	private static void settingsRow(VideoActivity video, int label) {
		// Opening the popup comes first; clickInDialog then polls until the labelled row appears
		// in a shown dialog.
		video.findViewById(R.id.actionBarOptionsButton).performClick();
		clickInDialog(video.getString(label));
	}

	/** Opens the tools popup and taps its row with this label. */
	private static void toolsRow(VideoActivity video, int label) {
		video.findViewById(R.id.buttonShowTools).performClick();
		clickInDialog(video.getString(label));
	}

	private static void clickInDialog(String text) {
		// Carries the matching view out of the polling lambda.
		View[] found = new View[1];
		waitUntil("\"" + text + "\" in a dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && (found[0] = withText(d.getWindow().getDecorView(), text)) != null)
					return true;
			return false;
		});
		tap(found[0]);
	}

	/** Taps a view as a finger would: its clickable parent, or its row in a list. */
	private static void tap(View v) {
		// Climbs from the text view until it reaches one with a click listener, a CompoundButton,
		// a direct child of an AdapterView, or a view whose parent is not a View. Example: a label
		// inside a list row climbs to the row.
		while (!v.hasOnClickListeners() && !(v instanceof android.widget.CompoundButton) && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View)
			v = (View) v.getParent();
		// A row of a ListView is chosen through performItemClick so the list's item-click listener
		// runs, which performClick on the row would not trigger.
		if (v.getParent() instanceof ListView) {
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else
			v.performClick();
	}

	/** Chooses the item with this title in the activity's options menu (the card's action buttons). */
	private static void chooseInMenu(android.app.Activity a, String title) {
		// A fresh menu is filled through the activity's own create and prepare callbacks, so the
		// items carry the visibility and enabled state the activity sets at this moment.
		Menu menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				// Finding the title is not enough: the item must also be visible and enabled, or
				// the test fails naming it.
				assertTrue(title + " not offered", menu.getItem(i).isVisible() && menu.getItem(i).isEnabled());
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		// Reached only when no item carries the title.
		throw new AssertionError(title + " not in the menu");
	}

	/** A dialog showing now with this message, or null. */
	private static Dialog shownWithMessage(String message) {
		// Looks at the message view of each dialog showing now and returns the first whose text
		// equals the message exactly.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
			if (m instanceof TextView && message.contentEquals(((TextView) m).getText()))
				return d;
		}
		return null;
	}

	private static View withText(View v, String text) {
		// Matches exact text only and, unlike containing, also finds views that are not shown.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void takePartInVideoAndAudio() {
		VideoActivity video = join();
		// The in-call audio button must exist; the wait then checks the server sees both media
		// published.
		assertNotNull(video.findViewById(R.id.buttonToggleAudio));
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
	}

	@Test
	public void muteOrUnmuteMyMicrophone() {
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		// Each tap toggles the microphone; the server's media state goes AUDIO_VIDEO to VIDEO and
		// back to AUDIO_VIDEO.
		video.findViewById(R.id.buttonToggleAudio).performClick();
		waitUntil("the mic off on the server", () -> "VIDEO".equals(mediaState()));
		video.findViewById(R.id.buttonToggleAudio).performClick();
		waitUntil("the mic on again", () -> "AUDIO_VIDEO".equals(mediaState()));
		// Each of the three buttons must have a drawable in its icon view.
		for (int button : new int[] {R.id.buttonToggleAudio, R.id.buttonToggleVideo, R.id.buttonShowTools})
			assertNotNull("the layout's icon", ((ImageView) video.findViewById(button).findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void turnMyCameraOnOrOff() {
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		// Turning the camera off leaves only the audio part, AUDIO.
		video.findViewById(R.id.buttonToggleVideo).performClick();
		waitUntil("the camera off on the server", () -> "AUDIO".equals(mediaState()));
	}

	@Test
	public void switchBetweenFrontAndRearCamera() {
		VideoActivity video = join();
		// The second call finds its row only if the first switch changed the row's label, so the
		// pair checks both directions.
		settingsRow(video, R.string.switchToRearCamera);
		settingsRow(video, R.string.switchToFrontFacingCamera);
	}

	@Test
	public void chooseTheAudioOutput() {
		VideoActivity video = join();
		settingsRow(video, R.string.audioOutputSettings);
		// The speakerphone row is in a second dialog opened by the first; the result is read from
		// the AudioManager.
		clickInDialog(video.getString(R.string.audioOutputSpeakerphone));
		assertTrue(((AudioManager) video.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void viewEventInformationInsideTheConference() {
		VideoActivity video = join();
		settingsRow(video, R.string.information);
		// Both the event's name and its description must be visible in the activity's window.
		waitUntil("the name and description", () -> showing(video, "Daily stand-up") != null && showing(video, "Team sync") != null);
	}

	@Test
	public void raiseOrLowerMyHand() {
		VideoActivity video = join();
		SessionController session = Locator.locate(SessionController.class);
		// The server's member hand flag is polled first, then the app's model, before the label
		// used for the second tap is expected.
		toolsRow(video, R.string.riseHand);
		waitUntil("the hand up on the server", () -> member(USER).hand);
		// the second tap reads the hand from the model, which the hand-state comet updates
		waitUntil("the hand up in the app", () -> Boolean.TRUE.equals(session.getModel().getUserParticipant().getWebInfo().mHandState));
		toolsRow(video, R.string.lowerHand);
		waitUntil("the hand down on the server", () -> !member(USER).hand);
	}

	@Test
	public void startOrStopRecording() {
		VideoActivity video = join();
		// The row reads the disabled-state label while recording is off; tapping it must turn on
		// the server session's recording flag.
		toolsRow(video, R.string.recordingDisabledState);
		waitUntil("recording on the server", () -> server.store().currentSessionOf(CONFERENCE).recording);
		toolsRow(video, R.string.recordingEnabledState); // the record-state comet turned the row to "on"
		waitUntil("recording off on the server", () -> !server.store().currentSessionOf(CONFERENCE).recording);
	}

	@Test
	public void changeTheVideoLayoutAndQuality() {
		VideoActivity video = join();
		settingsRow(video, R.string.videoSettings);
		waitUntil("the video settings", () -> video.findViewById(R.id.selector_layout).isShown());
		// Choosing the selector layout is checked through its selected state before the quality
		// tab is opened.
		video.findViewById(R.id.selector_layout).performClick();
		waitUntil("the selector layout", () -> video.findViewById(R.id.selector_layout).isSelected());
		video.findViewById(R.id.videoQualityTab).performClick();
		android.widget.SeekBar bar = video.findViewById(R.id.videoQualitySeekBar);
		bar.setProgress(bar.getMax() / 3); // LOW, as a user drags it
		// setProgress alone does not signal that a drag ended, so the listener's stop-tracking
		// callback is called directly, as a finger lift would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitUntil("low quality set", () -> Locator.locate(Settings.class).getVideoQuality() == VideoQuality.LOW);
		// The selector layout is stored as the ALTERNATIVE1 layout preference.
		assertEquals(LayoutPreference.Value.ALTERNATIVE1, Locator.locate(Settings.class).getVideoLayoutPreference());
		// The server's mosaic request carries both choices; 320x240@15 is the string expected for
		// LOW quality.
		waitUntil("the mosaic asked for", () -> "layout=ALTERNATIVE1&quality=320x240@15".equals(member(USER).mosaic));
	}

	@Test
	public void viewConnectionStatistics() {
		VideoActivity video = join();
		settingsRow(video, R.string.statistics);
		// The memory row may not exist at first, so its presence is checked before its exact text.
		waitUntil("the memory use", () -> video.findViewById(R.id.statisticsMemoryUsage) != null
				&& ((TextView) video.findViewById(R.id.statisticsMemoryUsage)).getText().toString().equals("75%")); // in use, not free
	}

	@Test
	public void viewTheParticipantsAndAParticipantsCard() {
		// The second participant joins before the user, so the list holds her entry when it first
		// loads.
		Others.join(server, sessionOf(CONFERENCE), "anna@example.com");
		VideoActivity video = join();
		video.findViewById(R.id.buttonShowParticipants).performClick();
		SessionParticipantsActivity list = next(SessionParticipantsActivity.class);
		View[] anna = new View[1];
		waitUntil("Anna in the list", () -> (anna[0] = showing(list, "Anna Smirnova")) != null);
		// Tapping the row opens her card, which shows her email.
		tap(anna[0]);
		waitUntil("Anna's card", () -> showing(list, "anna@example.com") != null);
	}

	@Test
	public void leaveTheConference() {
		VideoActivity video = join();
		// Back asks for confirmation rather than leaving; only Yes returns to MainActivity and
		// removes the member on the server.
		video.onBackPressed();
		assertEquals(video.getString(R.string.leaveSessionConfirmText), dialogText());
		clickInDialog(video.getString(R.string.yes));
		next(MainActivity.class);
		waitUntil("out of the room on the server", () -> member(USER) == null);
	}

	@Test
	public void stopTheConferenceForEveryone() {
		// A second participant is in the room so the test can check that stopping the event
		// removes others too.
		long anna = Others.join(server, sessionOf(CONFERENCE), "anna@example.com");
		VideoActivity video = join();
		video.findViewById(R.id.actionBarOptionsButton).performClick();
		// The row is found by a literal label, not a string resource.
		clickInDialog("Finish the event");
		assertEquals(video.getString(R.string.sessionStoppingMsg), dialogText());
		clickInDialog(video.getString(R.string.yes));
		waitUntil("the session stopped on the server", () -> "STOPPED".equals(server.store().currentSessionOf(CONFERENCE).state));
		assertEquals(video.getString(R.string.eventStopped), ShadowToast.getTextOfLatestToast());
		assertFalse(Others.inRoom(server, sessionOf(CONFERENCE)).contains(anna));
	}

	@Test
	public void moderateAParticipant() {
		// The participant joins first so her card offers the moderator box.
		long anna = Others.join(server, sessionOf(CONFERENCE), "anna@example.com");
		VideoActivity video = join();
		video.findViewById(R.id.buttonShowParticipants).performClick();
		SessionParticipantsActivity list = next(SessionParticipantsActivity.class);
		View[] row = new View[1];
		waitUntil("Anna in the list", () -> (row[0] = showing(list, "Anna Smirnova")) != null);
		tap(row[0]);
		waitUntil("the moderator box", () -> list.findViewById(R.id.checkModerator) != null && list.findViewById(R.id.checkModerator).isShown());
		list.findViewById(R.id.checkModerator).performClick();
		// 102 is the participant's profile id; she stays in the room after the role change.
		waitUntil("Anna a moderator on the server", () -> member(102).isModerator());
		assertTrue(Others.inRoom(server, sessionOf(CONFERENCE)).contains(anna));
	}

	@Test
	public void microphoneTurnedOffByTheModerator() {
		long anna = Others.join(server, sessionOf(CONFERENCE), "anna@example.com");
		// Another participant holds the moderator role before the user joins, then the server
		// turns the user's audio off.
		Others.setRoles(server, anna, "MODERATOR");
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		Others.turn(server, member(USER).id(), "AUDIO", false);
		// The button's unselected state shows the app took the server's mute; tapping it then
		// opens the moderator notice instead of unmuting.
		waitUntil("the mic locked", () -> !video.findViewById(R.id.buttonToggleAudio).isSelected());
		video.findViewById(R.id.buttonToggleAudio).performClick();
		assertEquals(video.getString(R.string.msgAudioDisabledByModerator), dialogText());
	}

	@Test
	public void recoverWhenMovedToAnotherSession() {
		// Id of session 601, looked up before the join; the forward moves the user from 501's
		// session into it.
		long room = sessionOf(601);
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		Others.forward(server, sessionOf(CONFERENCE), room);
		waitUntil("the user in the other session", () -> {
			synchronized (server.store()) {
				// Read through confSessions by id, since member() only searches conference 501's
				// current session.
				for (LiveRoom.Member m : LiveRoom.of(server.store().confSessions.get(room)).members.values())
					if (m.p.profileId != null && m.p.profileId == USER)
						return true;
			}
			return false;
		});
		// The video screen must survive the move; settled then waits out the updates the move
		// started.
		assertFalse(video.isFinishing());
		settled();
		// A recording notice raised in the new session proves the app now follows that session.
		Others.recording(server, room, true);
		waitUntil("the recording notice", () -> showing(video, video.getString(R.string.recordingEnabled)) != null);
	}

	@Test
	public void setAttendeePermissionsForTheWholeConference() {
		VideoActivity video = join();
		video.findViewById(R.id.buttonShowParticipants).performClick();
		SessionParticipantsActivity list = next(SessionParticipantsActivity.class);
		// The list is loaded once the owner's own entry shows.
		waitUntil("the list", () -> showing(list, "Ivan Petrov") != null);
		shadowOf(list).clickMenuItem(R.id.action_settings);
		View[] inviting = new View[1];
		// The inviting-permission row appears once the settings screen replaces the list.
		waitUntil("the permissions", () -> (inviting[0] = showing(list, list.getString(R.string.fineTuningInvitingLabel))) != null);
		tap(inviting[0]);
		// Choosing home commits the toggled permission to the server.
		shadowOf(list).clickMenuItem(android.R.id.home); // Done is the home button here (no Cancel)
		waitUntil("the new permissions on the server", () -> {
			Object perms = server.store().currentSessionOf(CONFERENCE).ext.get(standin.server.ConferenceOps.ATTENDEE_PERMISSIONS);
			// The ext value's text is searched for the permission name.
			return perms != null && perms.toString().contains("INVITING_PARTICIPANTS");
		});
	}

	@Test
	public void inviteMorePeopleIntoTheRunningConference() {
		// Contact access is granted before the join so the invite search may read the device's
		// contacts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		VideoActivity video = join();
		video.findViewById(R.id.buttonShowParticipants).performClick();
		SessionParticipantsActivity list = next(SessionParticipantsActivity.class);
		waitUntil("the list", () -> showing(list, "Ivan Petrov") != null);
		shadowOf(list).clickMenuItem(R.id.action_add_participant);
		waitUntil("the search", () -> list.findViewById(R.id.textSearch) != null);
		((TextView) list.findViewById(R.id.textSearch)).setText("boris");
		View[] boris = new View[1];
		waitUntil("Boris found", () -> (boris[0] = showing(list, "Boris Orlov")) != null);
		// Climbs from the name text to its contact row, whose checkbox zone is the one to tap.
		while (!(boris[0] instanceof SelectableContactViewWith2ClickZones))
			boris[0] = (View) boris[0].getParent();
		boris[0].findViewById(R.id.containerCheckBox).performClick();
		// Done lives in the options menu, so it is chosen through chooseInMenu.
		chooseInMenu(list, list.getString(R.string.done));
		// The finally block removes the invitation of profile 103 even when a wait fails, so later
		// tests see the original invitee list.
		try {
			waitUntil("Boris invited on the server", () -> {
				synchronized (server.store()) {
					return server.store().invitedOf(server.store().currentSessionOf(CONFERENCE)).stream()
							.anyMatch(i -> i.profileId != null && i.profileId == 103);
				}
			});
			waitUntil("Boris in the participant list", () -> showing(list, "Boris Orlov") != null);
		} finally {
			synchronized (server.store()) {
				server.store().invitedOf(server.store().currentSessionOf(CONFERENCE)).removeIf(i -> i.profileId != null && i.profileId == 103);
			}
		}
	}

	@Test
	public void dialOutToParticipantsByPhone() {
		// The template's audio type is saved, replaced and put back in finally, together with the
		// room's call statuses.
		standin.server.Store.Template template = server.store().templates.get(1L);
		String audio = template.audioTranslationType;
		template.audioTranslationType = "PHONE_ONLY"; // an audio conference: people can be called in by phone
		try {
			VideoActivity video = join();
			video.findViewById(R.id.buttonShowParticipants).performClick();
			SessionParticipantsActivity list = next(SessionParticipantsActivity.class);
			View[] anna = new View[1];
			waitUntil("Anna in the list", () -> (anna[0] = showing(list, "Anna Smirnova")) != null);
			// Call-all is an options-menu item shown for this audio type.
			chooseInMenu(list, list.getString(R.string.outgoingCallCallAllLabel));
			LiveRoom room = LiveRoom.of(server.store().currentSessionOf(CONFERENCE));
			long[] called = new long[1];
			waitUntil("the server calling Anna", () -> {
				synchronized (server.store()) {
					// Keeps the id of the last call whose status is STARTED; zero means none yet,
					// so the wait ends once one call has started.
					room.callStatus.forEach((id, status) -> called[0] = "STARTED".equals(status) ? id : called[0]);
				}
				return called[0] != 0;
			});
			tap(anna[0]);
			// The card's call button must show the running label while the call is only started.
			waitUntil("Calling… on her card", () -> list.findViewById(R.id.buttonCall) != null && list.findViewById(R.id.buttonCall).isShown()
					&& list.getString(R.string.outgoingCallRunningLabel).contentEquals(((TextView) list.findViewById(R.id.buttonCall)).getText()));
			// After the answer the button returns to the call label and is disabled, since she is
			// already on the line.
			Others.callStatus(server, sessionOf(CONFERENCE), called[0], "SUCCESS"); // she answers
			TextView call = list.findViewById(R.id.buttonCall);
			waitUntil("Anna on the phone", () -> list.getString(R.string.outgoingCallCallLabel).contentEquals(call.getText()) && !call.isEnabled());
		} finally {
			template.audioTranslationType = audio;
			LiveRoom.of(server.store().currentSessionOf(CONFERENCE)).callStatus.clear();
		}
	}

	@Test
	public void pauseTheMediaDuringACellularCall() {
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		// The publish connection must be RUNNING before the broadcast, so that IDLE afterwards
		// means the call paused it.
		ConnectionController publish = Locator.locate(WebrtcController.class).getPublishConnection();
		waitUntil("the camera running", () -> publish.getState() == Connection.State.RUNNING);
		video.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, "OFFHOOK"));
		waitUntil("the camera paused", () -> publish.getState() == Connection.State.IDLE);
		video.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, "IDLE"));
		waitUntil("the camera running again", () -> publish.getState() == Connection.State.RUNNING);
	}

	@Test
	public void retryWhenTheNetworkIsBack() {
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		SessionController session = Locator.locate(SessionController.class);
		// A connectivity broadcast with no-connectivity set reads as a lost network.
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		AlertDialog[] retry = new AlertDialog[1];
		video.sendBroadcast(lost); // the network drops (the join took longer than the receiver's deaf first second)
		// Only the conference's dialog matches: the lost-network message plus a negative button
		// that leaves the session; the match is kept for the retry tap.
		waitUntil("the conference's Retry dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && d.findViewById(android.R.id.message) != null
						&& video.getString(R.string.networkConnectionLost).contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())
						&& video.getString(R.string.leaveSession).contentEquals(((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).getText()))
					retry[0] = (AlertDialog) d;
			return retry[0] != null;
		});
		// The same action without the extra reads as connected again.
		video.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network is back
		waitUntil("logged in again", () -> Locator.locate(Api.class).getState() == Api.StateType.LOGGED_IN);
		// Logging in again is not enough: the session stays in its no-internet recovery state
		// until Retry, the neutral button, is tapped.
		assertEquals(SessionController.State.RECOVERING_NO_INTERNETS, session.getStateType());
		retry[0].getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Back means ACTIVE in the app and a member on the server.
		waitUntil("in the conference again", () -> session.getStateType() == SessionController.State.ACTIVE
				&& member(USER) != null);
		assertFalse(video.isFinishing());
	}

	@Test
	public void recordingRefusedWithItsReason() {
		VideoActivity video = join();
		// A zero storage limit set before the tap makes the server refuse recording; the finally
		// block removes the key even if the wait fails.
		server.store().domain.put("storageLimitBytes", "0");
		try {
			toolsRow(video, R.string.recordingDisabledState);
			waitUntil("the space-limit message", () -> shownWithMessage(video.getString(R.string.cannotStartRecordSpaceLimitExceeded)) != null);
		} finally {
			server.store().domain.remove("storageLimitBytes");
		}
		assertFalse(server.store().currentSessionOf(CONFERENCE).recording);
		shownWithMessage(video.getString(R.string.cannotStartRecordSpaceLimitExceeded)).dismiss();
		// The domain's auto-record flag is changed while the app is in the session; the push below
		// makes the app reload it.
		server.store().domain.put("autoRecord", "true"); // the domain now records every event
		try {
			// The push is sent only while the session is ACTIVE, so it is not swallowed by an
			// update still running.
			waitUntil("no update running", () -> Locator.locate(SessionController.class).getStateType()
					== SessionController.State.ACTIVE);
			server.push("user@example.com", "<live_conference_session_changed><conferenceSessionId><id>" + sessionOf(CONFERENCE)
					+ "</id></conferenceSessionId></live_conference_session_changed>");
			// The reload counts as done once the model's current session has a non-empty feature
			// set.
			waitUntil("the session reloaded", () -> Locator.locate(SessionController.class).getModel() != null
					&& !Locator.locate(SessionController.class).getModel().getMediaRoomInfo().mCurrentSession.mFeatures.isEmpty());
			// The row now reads the enabled label; tapping it shows the always-recorded message
			// instead of stopping.
			toolsRow(video, R.string.recordingEnabledState);
			waitUntil("the always-recorded message", () -> shownWithMessage(video.getString(R.string.recordingIsOnByDefault)) != null);
		} finally {
			server.store().domain.put("autoRecord", "false");
		}
		shownWithMessage(video.getString(R.string.recordingIsOnByDefault)).dismiss();
		// Demoting the user on the server makes the tools popup show the no-permission row; the
		// finally block restores the role.
		Others.setRoles(server, member(USER).id(), "ATTENDEE"); // another moderator takes the role away
		try {
			video.findViewById(R.id.buttonShowTools).performClick();
			waitUntil("recording no longer offered", () -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), video.getString(R.string.recordingNoPermission)) != null;
			});
		} finally {
			Others.setRoles(server, member(USER).id(), "MODERATOR");
		}
	}

	@Test
	public void recordingOfferedAgainWhenTheModeratorRoleComesBack() {
		VideoActivity video = join();
		SessionController session = Locator.locate(SessionController.class);
		// The role change on the server is polled in the app's model before the popup is opened.
		Others.setRoles(server, member(USER).id(), "ATTENDEE");
		try {
			waitUntil("no longer a moderator in the app", () -> session.getModel() != null && !session.getModel().getUserParticipant().isModerator());
			settled();
			video.findViewById(R.id.buttonShowTools).performClick();
			waitUntil("recording not offered", () -> {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), video.getString(R.string.recordingNoPermission)) != null;
			});
			// The popup is closed before the role comes back.
			ShadowDialog.getLatestDialog().dismiss();
		} finally {
			Others.setRoles(server, member(USER).id(), "MODERATOR");
		}
		waitUntil("a moderator again in the app", () -> session.getModel() != null && session.getModel().getUserParticipant().isModerator());
		settled();
		video.findViewById(R.id.buttonShowTools).performClick();
		waitUntil("recording offered", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The row must be present and enabled, not merely listed.
			View row = d != null && d.isShowing() ? withText(d.getWindow().getDecorView(), video.getString(R.string.recordingDisabledState)) : null;
			return row != null && row.isEnabled();
		});
	}

	@Test
	public void raisedHandsOfAnEarlierVisitAreNotCountedAgain() {
		long anna = Others.join(server, sessionOf(CONFERENCE), "anna@example.com");
		VideoActivity video = join();
		// The first raise is announced while the user is in; it is lowered while the user is out.
		Others.raiseHand(server, anna, true);
		waitUntil("Anna's hand announced", () -> showing(video, "Anna Smirnova raised a hand") != null);
		video.onBackPressed();
		clickInDialog(video.getString(R.string.yes));
		MainActivity main = next(MainActivity.class);
		waitUntil("out of the room on the server", () -> member(USER) == null);
		Others.raiseHand(server, anna, false); // while the user is out

		// Re-entry goes through the event list and the start screen into a new VideoActivity.
		clickText(main, "Daily stand-up");
		next(su.nornetia.meeting.ui.SessionStartActivity.class);
		VideoActivity again = next(VideoActivity.class);
		settled();
		Others.raiseHand(server, anna, true);
		View[] shown = new View[1];
		waitUntil("the raised hands announced", () -> (shown[0] = showing(again, "raised")) != null);
		// The exact text names a single raised hand, so the earlier raise is not counted again.
		assertEquals("Anna Smirnova raised a hand", ((TextView) shown[0]).getText().toString());
	}

	@Test
	public void muteTheMicrophoneWhileTheServerIsSlowToAnswer() throws InterruptedException {
		VideoActivity video = join();
		waitUntil("own media published", () -> "AUDIO_VIDEO".equals(mediaState()));
		ConnectionController publish = Locator.locate(WebrtcController.class).getPublishConnection();
		waitUntil("the camera running", () -> publish.getState() == Connection.State.RUNNING);
		// busy opens once the thread holds the store's monitor; free releases it, or the thread
		// gives up after 10 s.
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		java.util.concurrent.CountDownLatch free = new java.util.concurrent.CountDownLatch(1);
		new Thread(() -> {
			synchronized (server.store()) { // the server answers nothing for a while
				busy.countDown();
				try {
					free.await(10, java.util.concurrent.TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		try {
			busy.await();
			// The camera switch runs while the monitor is held.
			settingsRow(video, R.string.switchToRearCamera); // the camera's media starts anew: a new offer
			// the new offer waits at the server (the screen is left alone meanwhile)
			for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet()
					.stream().noneMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
							&& java.util.Arrays.stream(t.getValue()).anyMatch(f -> "standin.server.Signalling".equals(f.getClassName())));)
				Thread.sleep(20);
			long start = System.currentTimeMillis();
			// The mute tap is timed; under 2000 ms shows the UI thread does not wait for the
			// blocked server.
			video.findViewById(R.id.buttonToggleAudio).performClick();
			long took = System.currentTimeMillis() - start;
			assertTrue("the tap took " + took + " ms", took < 2000);
		} finally {
			// Released in finally so the server is never left locked; the mic change then reaches
			// it.
			free.countDown();
		}
		waitUntil("the mic off on the server", () -> "VIDEO".equals(mediaState()));
	}

	@Test
	public void theChatOpensInThePlaceItHadAfterTheAppComesBack() {
		VideoActivity video = join();
		// The chat's input container; its y position is noted once it is shown with a height.
		View chat = video.findViewById(R.id.containerInputFullscreen1);
		video.findViewById(R.id.buttonShowChat).performClick();
		waitUntil("the chat shown", () -> chat.isShown() && chat.getHeight() > 0);
		float y = chat.getY();
		video.findViewById(R.id.buttonShowChat).performClick();
		waitUntil("the chat closed", () -> !chat.isShown());
		// The activity goes through pause, save, stop, restart and resume in that order before the
		// chat is opened again.
		controllerOf(video).pause().saveInstanceState(new android.os.Bundle()).stop().restart().resume(); // away and back
		video.findViewById(R.id.buttonShowChat).performClick();
		waitUntil("the chat shown again", () -> chat.isShown());
		// The reopened chat must sit within half a pixel of its first position.
		assertEquals(y, chat.getY(), 0.5f);
	}

	@Test
	public void publishTheCameraAtTheBitrateOfTheRoomsQuality() {
		LiveRoom room = LiveRoom.of(server.store().currentSessionOf(CONFERENCE));
		// The preset is set before the join and put back in finally.
		room.activePreset = "FINE"; // 960x540 at 750 kbps
		try {
			join();
			// b=AS is the SDP bandwidth line in kbps; String.valueOf turns a missing offer into
			// "null", which fails the match.
			waitUntil("the camera offered at 750 kbps", () -> member(USER) != null && String.valueOf(member(USER).publishOffer).contains("b=AS:750\r\n"));
		} finally {
			room.activePreset = "NORMAL";
		}
	}
}
