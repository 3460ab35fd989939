package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.test.platform.app.InstrumentationRegistry;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.ConferenceEditOps;
import standin.server.StandInServer;
import standin.server.Store;
import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.ConferenceCardActivity;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditActivity;
import su.nornetia.meeting.ui.view.ConferenceView;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.ui.view.DateTimePicker;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.MonthView;
import su.nornetia.meeting.ui.view.ParticipantView;
import su.nornetia.meeting.ui.view.RoomView;
import su.nornetia.meeting.ui.view.SelectableContactViewWith2ClickZones;

/** Event and room lists, cards, create and edit. */
@Config(qualifiers = "w360dp-h1200dp") // a tall phone screen, so the lists show all the stand-in's events
public class EventListAndEditJobsTest extends JobTest {

	/** These jobs change the server's conferences: each test starts from the stand-in's own data. */
	@Before
	public void freshServer() throws Exception {
		server.stop();
		server = StandInServer.start(0);
	}

	/** The machine's time zone, which a test may change. */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void browseMyEvents() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the endless list", () -> listed(main).contains("Weekly review") || listed(main).size() > 4);
		List<String> all = listed(main);
		assertTrue(all.toString(), all.containsAll(List.of("Last week retro", "Daily stand-up", "Planning meeting")));

		tap(main.findViewById(R.id.buttonEventListDay));
		waitUntil("today's list", () -> dayListed(main).contains("Daily stand-up") && !dayListed(main).contains("Planning meeting"));
		checkDayNames(main); // en-US, a Sunday-first locale

		tap(main.findViewById(R.id.buttonEventListMonth));
		assertTrue(main.findViewById(R.id.buttonEventListMonth).isSelected());
		Calendar planned = Calendar.getInstance();
		planned.setTimeInMillis(server.store().conferences.get(502L).start);
		if (planned.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) { // the month shows its own days only
			TextView day = dayCell(main, planned).findViewById(R.id.text);
			int marked = main.getColor(R.color.ivcsBrightFg);
			waitUntil("the day with an event marked", () -> day.getCurrentTextColor() == marked);
		}
		tap(dayCell(main, planned));
		waitUntil("the day picked", () -> dayListed(main).equals(List.of("Planning meeting")));
		tap(main.findViewById(R.id.buttonEventListMonth));
		tap(main.findViewById(R.id.buttonToday));
		waitUntil("today's list again", () -> dayListed(main).contains("Daily stand-up"));
		Locale.setDefault(Locale.forLanguageTag("ru-RU")); // Monday-first; the day strip reads the locale when built
		tap(main.findViewById(R.id.buttonEventListEndless));
		waitUntil("the endless list", () -> main.findViewById(R.id.pagerDayLists) == null); // the switch comes 300 ms after the tap
		tap(main.findViewById(R.id.buttonEventListDay));
		waitUntil("today's list in Russian", () -> dayListed(main).contains("Daily stand-up"));
		checkDayNames(main);
	}

	/** The day strip names today's page "Today" and the next day's page by its weekday, in the default locale. */
	private static void checkDayNames(Activity a) {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(a.getString(R.string.today), dayName(a, 0));
		String weekday = tomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		assertTrue(dayName(a, 1), dayName(a, 1).toLowerCase().startsWith(weekday.toLowerCase()));
	}

	/** On a tablet the list shows one day; the month opens as a card, and the day picked there is listed. */
	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void browseMyEventsOnTablet() {
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("today's list", () -> listed(main).contains("Daily stand-up"));
		choose(main, R.id.action_show_calendar);
		su.nornetia.meeting.ui.CalendarCardActivity card = next(su.nornetia.meeting.ui.CalendarCardActivity.class);
		Calendar planned = Calendar.getInstance();
		planned.setTimeInMillis(server.store().conferences.get(502L).start);
		List<View> days = new ArrayList<>();
		all(find(card.getWindow().getDecorView(), su.nornetia.meeting.ui.view.CalendarView.class), TextView.class, days);
		tap(days.stream().filter(d -> d.getTag() instanceof Calendar
				&& ((Calendar) d.getTag()).get(Calendar.DAY_OF_YEAR) == planned.get(Calendar.DAY_OF_YEAR)).findFirst().get());
		assertTrue("the card closes", card.isFinishing());
		waitUntil("that day's list", () -> listed(main).equals(List.of("Planning meeting")));
	}

	@Test
	public void searchEvents() {
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the endless list", () -> listed(main).contains("Planning meeting"));
		searchFor(main, "audit");
		waitUntil("the filtered list", () -> listed(main).equals(List.of("Security audit")));
		searchFor(main, "weekly"); // the series' five sessions, the audit on the last one's day
		waitUntil("the second search's list", () -> listed(main).equals(java.util.Collections.nCopies(5, "Weekly review")));
		assertTrue("the series row", texts(main).contains("Session 1: Weekly review"));
	}

	@Test
	public void browseAndSearchRooms() {
		MainActivity main = logIn("user@example.com", "secret1");
		tap(main.findViewById(R.id.navRooms));
		waitUntil("the room list", () -> listed(main).equals(List.of("Meeting room")));
		searchFor(main, "xyz");
		waitUntil("no room found", () -> listed(main).isEmpty());
		searchFor(main, "meet");
		waitUntil("the room found", () -> listed(main).equals(List.of("Meeting room")));
	}

	@Test
	public void viewEventCard() {
		server.store().subscriptions.get(1L).end = System.currentTimeMillis(); // its subscription has just ended
		ConferenceCardActivity card = openCard("Planning meeting");
		assertEquals("Planning meeting", text(card, R.id.textEventName));
		List<String> people = participants(card);
		assertEquals("Ivan Petrov", people.get(0)); // the moderator first
		assertTrue(people.toString(), people.containsAll(List.of("Anna Smirnova", "Guest Outside")));
		assertEquals(card.getString(R.string.subscriptionHasExpiredErrorText), text(card, R.id.textWarning));
	}

	@Test
	public void copyConnectionDetails() {
		ConferenceCardActivity card = openCard("Planning meeting");
		assertEquals("1000502", copy(card, R.string.copyGid).replaceAll("\\D", ""));
		assertEquals("+10000000001", copy(card, R.string.copyPhoneNumber)); // the audio bridge's number
	}

	/** Taps the card's connection details and the copy action with this name; returns what the clipboard holds. */
	private static String copy(ConferenceCardActivity card, int action) {
		android.widget.ExpandableListView list = card.findViewById(R.id.listParticipantsAndDescription);
		int row = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		int item = -1;
		for (int i = 0; i < copy.getListView().getCount(); i++) {
			if (card.getString(action).equals(copy.getListView().getItemAtPosition(i)))
				item = i;
		}
		shadowOf(copy).clickOnItem(item);
		ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void deleteEvent() {
		ConferenceCardActivity card = openCard("Planning meeting");
		startComet();
		choose(card, R.id.action_remove);
		assertEquals(card.getString(R.string.sessionDeletingMessage), dialogText());
		clickYes();
		waitUntil("the card to close", card::isFinishing);
		assertTrue(server.store().conferences.get(502L).deleted || firstSession(502L).deleted);
		waitUntil("the list without it", () -> !listed(main).contains("Planning meeting") && listed(main).contains("Daily stand-up"));
	}

	@Test
	public void hideEvent() {
		ConferenceCardActivity card = openCard("anna@example.com", "secret2", "Planning meeting");
		startComet();
		choose(card, R.id.action_hide);
		assertEquals(card.getString(R.string.hideSessionQuestion), dialogText());
		clickYes();
		waitUntil("the card to close", card::isFinishing);
		assertTrue(firstSession(502L).unsubscribed.contains(102L));
		waitUntil("the list without it", () -> !listed(main).contains("Planning meeting") && listed(main).contains("Daily stand-up"));
	}

	@Test
	public void createConference() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // west of UTC: 21:00 there is the next day in UTC
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the event list", () -> listed(main).contains("Planning meeting"));
		tap(main.findViewById(R.id.buttonEventListMonth));
		Calendar day = Calendar.getInstance();
		do
			day.add(Calendar.DAY_OF_YEAR, 1);
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY); // a Monday, as the series repeats on Mondays
		tap(dayCell(main, day));
		ConferenceCreateOrEditActivity create = openNew(main, 2);
		assertFalse(((RadioButton) create.findViewById(R.id.radioPlanNow)).isChecked());
		nameField(create).setText("Budget review");
		openSetting(create, "TemplateSettingView");
		ListView templates = create.findViewById(R.id.list);
		templates.performItemClick(templates.getChildAt(1), 1, templates.getItemIdAtPosition(1)); // Webinar
		waitUntil("back from the templates", () -> !templates.isShown());
		openSetting(create, "TimeSettingView");
		NumberPicker hour = create.findViewById(R.id.pickerHour);
		turn(hour, -1, () -> hour.getValue() == 21);
		tap(create.findViewById(R.id.settingStartType));
		tap(create.findViewById(R.id.radioStartAutomatically));
		tap(create.findViewById(R.id.settingScheduleType));
		tap(create.findViewById(R.id.radioRepeatWeekly));
		((EditText) create.findViewById(R.id.textEveryWeek)).setText("2");
		tap(create.findViewById(R.id.checkBoxWeek0)); // Mondays
		chooseTitled(create, create.getString(R.string.done));
		NumberPicker minute = create.findViewById(R.id.pickerMinute); // back on the time screen, its wheels set again from the start
		turn(minute, minute.getValue() < 30 ? -1 : 1, () -> minute.getValue() == 0);
		chooseTitled(create, create.getString(R.string.done));
		chooseTitled(create, create.getString(R.string.create));
		waitUntil("the screen to close", create::isFinishing);
		Store.Conference made = conferenceNamed("Budget review");
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(made.start);
		assertEquals("planned for the day picked", day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		assertEquals("at the time picked", "21:00", String.format("%tR", start));
		assertEquals(101L, made.ownerId);
		assertEquals("Webinar", server.store().templates.get(made.templateId).name);
		assertEquals("AUTO", made.ext.get(ConferenceEditOps.RUN_TYPE));
		List<Store.ConfSession> runs = server.store().sessionsOfConference(made.id);
		assertEquals(14, (runs.get(1).start - runs.get(0).start) / (24 * 3600_000L)); // every second Monday
		waitUntil("the new event in the list", () -> listed(main).contains("Budget review"));
	}

	/**
	 * The time screen's wheels hold the device's local day, with the offset in force on that date: a start set on
	 * them reads back unchanged, and the date wheel labels the days by their local dates, today "Today".
	 */
	@Test
	public void timeWheelsKeepTheLocalStart() {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.IVCS_Theme_Card); // the create screen's theme
		String[] zones = {"Europe/Moscow", "America/New_York"};
		int[] hours = {1, 21}; // on another day in UTC
		for (int z = 0; z < zones.length; z++) {
			TimeZone.setDefault(TimeZone.getTimeZone(zones[z]));
			DateTimePicker wheels = new DateTimePicker(context);
			java.text.DateFormat dates = DateFormat.getDateFormat(context);
			String today = dates.format(new java.util.Date());
			for (int month : new int[] {-1, Calendar.DECEMBER, Calendar.JULY}) { // tomorrow, a winter and a summer day
				Calendar start = Calendar.getInstance();
				start.set(Calendar.HOUR_OF_DAY, hours[z]);
				start.set(Calendar.MINUTE, 30);
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);
				do
					start.add(Calendar.DATE, 1);
				while (month >= 0 && start.get(Calendar.MONTH) != month);
				wheels.setSelectedDateTime(start);
				assertEquals(zones[z], start.getTime(), wheels.getSelectedDateTime().getTime());
				start.add(Calendar.DATE, -1);
				String before = dates.format(start.getTime());
				start.add(Calendar.DATE, 2);
				assertEquals(List.of(before.equals(today) ? context.getString(R.string.today) : before, dates.format(start.getTime())),
						drawnLabels(wheels.findViewById(R.id.pickerDate)));
			}
		}
	}

	@Test
	public void fastCreateConference() {
		allowJoinPermissions();
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the event list", () -> listed(main).contains("Planning meeting"));
		ConferenceCreateOrEditActivity create = openNew(main, 2);
		assertTrue(((RadioButton) create.findViewById(R.id.radioPlanNow)).isChecked());
		nameField(create).setText("Quick call");
		chooseTitled(create, create.getString(R.string.create));
		// the screen hands the new session to the main screen (SINGLE_TOP), which opens the conference
		Intent toVideo = nextIntent(MainActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toVideo);
		next(SessionStartActivity.class);
		next(VideoActivity.class);
		Store.Conference made = conferenceNamed("Quick call");
		assertEquals("ACTIVE", server.store().currentSessionOf(made.id).state);
	}

	@Test
	public void createRoom() {
		MainActivity main = logIn("user@example.com", "secret1");
		tap(main.findViewById(R.id.navRooms));
		waitUntil("the room list", () -> listed(main).contains("Meeting room"));
		ConferenceCreateOrEditActivity create = openNew(main, 2);
		nameField(create).setText("Project room");
		chooseTitled(create, create.getString(R.string.create));
		waitUntil("the screen to close", create::isFinishing);
		assertTrue(conferenceNamed("Project room").room);
		waitUntil("the new room in the list", () -> listed(main).contains("Project room"));
	}

	@Test
	public void editOneOffEvent() {
		ConferenceCardActivity card = openCard("Planning meeting");
		choose(card, R.id.action_edit);
		rename(card, "Planning meeting (moved)");
		waitUntil("saved", () -> "Planning meeting (moved)".equals(server.store().conferences.get(502L).name));
	}

	@Test
	public void editWholeSeries() {
		ConferenceCardActivity card = openCard("anna@example.com", "secret2", "Weekly review");
		choose(card, R.id.action_edit_all);
		rename(card, "Weekly sync");
		waitUntil("saved", () -> "Weekly sync".equals(server.store().conferences.get(503L).name));
		synchronized (server.store()) {
			assertEquals(5, server.store().sessionsOfConference(503L).size()); // the series keeps its count
		}
	}

	@Test
	public void editOneSessionOfSeries() {
		ConferenceCardActivity card = openCard("anna@example.com", "secret2", "Weekly review");
		choose(card, R.id.action_edit_this_only);
		rename(card, "Weekly review, special");
		waitUntil("saved", () -> server.store().confSessions.values().stream().anyMatch(x -> "Weekly review, special".equals(x.name)));
		assertEquals("Weekly review", server.store().conferences.get(503L).name);
	}

	/**
	 * Edit is offered only for events that are not rooms and not stopped: a stopped event's card and a room's
	 * card offer delete but no edit (so editing a room is switched off by the code).
	 */
	@Test
	public void stoppedEventsAndRoomsCannotBeEdited() {
		ConferenceCardActivity card = openCard("Last week retro");
		Menu menu = optionsMenu(card);
		assertFalse(menu.findItem(R.id.action_edit).isVisible());
		assertTrue(menu.findItem(R.id.action_remove).isVisible());

		tap(main.findViewById(R.id.navRooms));
		waitUntil("the room list", () -> listed(main).contains("Meeting room"));
		tap(findListed(main.getWindow().getDecorView(), "Meeting room"));
		ConferenceCardActivity room = next(ConferenceCardActivity.class);
		waitUntil("the card", () -> "Meeting room".equals(text(room, R.id.textEventName)));
		menu = optionsMenu(room);
		assertFalse(menu.findItem(R.id.action_edit).isVisible());
		assertTrue(menu.findItem(R.id.action_remove).isVisible());
	}

	@Test
	public void setEventOptions() {
		ConferenceCardActivity card = openCard("Planning meeting");
		choose(card, R.id.action_edit);
		waitUntil("the loaded event", () -> nameField(card) != null && nameField(card).length() > 0);
		openSetting(card, "TimeSettingView");
		tap(card.findViewById(R.id.settingDuration));
		NumberPicker duration = card.findViewById(R.id.pickerDuration);
		int before = duration.getValue();
		turn(duration, 1, () -> duration.getValue() == before + 1);
		chooseTitled(card, card.getString(R.string.done));
		openSetting(card, "GidVisibilityView");
		tap(card.findViewById(R.id.radioVisibleOnlyForModerators));
		chooseTitled(card, card.getString(R.string.save));
		waitUntil("saved", () -> server.store().conferences.get(502L).duration == 120 * 60_000L);
		assertEquals("ONLY_MODERATORS", server.store().conferences.get(502L).ext.get("sharingLevel"));
	}

	/** A start in the past is refused in the time screen. */
	@Test
	public void startInThePastIsRefused() {
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the event list", () -> listed(main).contains("Planning meeting"));
		ConferenceCreateOrEditActivity create = openNew(main, 2);
		tap(create.findViewById(R.id.radioPlanSchedule));
		openSetting(create, "TimeSettingView");
		tap(create.findViewById(R.id.settingStartTime));
		NumberPicker hour = create.findViewById(R.id.pickerHour);
		int now = hour.getValue();
		turn(hour, -1, () -> hour.getValue() == (now + 23) % 24);
		chooseTitled(create, create.getString(R.string.done));
		assertEquals(create.getString(R.string.cannotCreateConferenceInPast), dialogText());
	}

	@Test
	public void manageParticipants() {
		ConferenceCardActivity card = openCard("Planning meeting");
		choose(card, R.id.action_edit);
		waitUntil("the loaded event", () -> nameField(card) != null && nameField(card).length() > 0);
		openSetting(card, "ParticipantsSettingView");
		choose(card, R.id.action_add_participant);
		searchQuery(card).setText("pavel");
		View[] row = new View[1];
		waitUntil("the contact found", () -> (row[0] = contactRow(card, "Pavel Notes")) != null);
		tap(row[0].findViewById(R.id.containerCheckBox));
		chooseTitled(card, card.getString(R.string.done));
		waitUntil("the participant listed", () -> participants(card).contains("Pavel Notes"));
		home(card);
		chooseTitled(card, card.getString(R.string.save));
		waitUntil("saved", () -> server.store().conferences.get(502L).participants.stream()
				.anyMatch(i -> "pavel@example.org".equals(i.email)));
	}

	/** An unknown name that is no e-mail, phone or SIP address cannot be invited: the search says so. */
	@Test
	public void participantSearchFindsNobody() {
		ConferenceCardActivity card = openCard("Planning meeting");
		choose(card, R.id.action_edit);
		waitUntil("the loaded event", () -> nameField(card) != null && nameField(card).length() > 0);
		openSetting(card, "ParticipantsSettingView");
		choose(card, R.id.action_add_participant);
		searchQuery(card).setText("nobody here");
		waitUntil("the hint", () -> texts(card).contains(card.getString(R.string.noContactFoundTextNoVVoIP))
				|| texts(card).contains(card.getString(R.string.noContactFoundText)));
	}

	@Test
	public void setDefaultAttendeePermissions() {
		ConferenceCardActivity card = openCard("Planning meeting");
		choose(card, R.id.action_edit);
		waitUntil("the loaded event", () -> nameField(card) != null && nameField(card).length() > 0);
		openSetting(card, "ParticipantsSettingView");
		choose(card, R.id.action_settings);
		clickText(card, card.getString(R.string.fineTuningInvitingLabel));
		clickText(card, card.getString(R.string.fineTuningDownloadDocsLabel));
		chooseTitled(card, card.getString(R.string.done));
		home(card);
		chooseTitled(card, card.getString(R.string.save));
		waitUntil("saved", () -> firstSession(502L).ext.get("attendeePermissions") != null);
		List<?> rules = (List<?>) firstSession(502L).ext.get("attendeePermissions");
		assertTrue(rules.toString(), rules.contains("INVITING_PARTICIPANTS"));
		assertFalse(rules.toString(), rules.contains("DOWNLOAD_DOCUMENTS"));
	}

	/** The name is checked before anything is sent: a name over 500 characters gives an alert. */
	@Test
	public void createWithTooLongNameIsRefused() {
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the event list", () -> listed(main).contains("Planning meeting"));
		int before = server.store().conferences.size();
		ConferenceCreateOrEditActivity create = openNew(main, 2);
		nameField(create).setText("x".repeat(501));
		chooseTitled(create, create.getString(R.string.create));
		assertEquals("Event name must contain at most 500 characters", dialogText());
		assertEquals(before, server.store().conferences.size());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the row of the create/edit screen's settings list that shows this setting. */
	private static void openSetting(Activity a, String settingView) {
		List<View> rows = new ArrayList<>();
		all(a.findViewById(R.id.listConferenceSettingsContainer), View.class, rows);
		for (View row : rows) {
			if (row.getClass().getSimpleName().equals(settingView) && row.isShown()) {
				tap(row);
				return;
			}
		}
		throw new AssertionError(settingView + " not shown");
	}

	/** Scrolls a number wheel a little at a time, as a finger does, until it shows the wanted value. */
	private static void turn(NumberPicker picker, int direction, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
			picker.scrollBy(0, -5 * direction);
		assertTrue("the wheel did not turn", done.getAsBoolean());
	}

	/** The labels a wheel draws: the days above and below the picked one, whose label is in a text field till turned. */
	private static List<String> drawnLabels(View wheel) {
		List<String> drawn = new ArrayList<>();
		wheel.draw(new android.graphics.Canvas() {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}

	/** The action bar's home ("back") button of a card screen. */
	private static void home(Activity a) {
		Menu menu = new com.android.internal.view.menu.MenuBuilder(a);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.add(0, android.R.id.home, 0, "home"));
		waitUntil("back", () -> true);
	}

	/** The query field of the participant search screen (the last one: the participant list under it has one too). */
	private static FilterView searchQuery(Activity a) {
		List<View> fields = new ArrayList<>();
		all(a.getWindow().getDecorView(), FilterView.class, fields);
		return (FilterView) fields.get(fields.size() - 1);
	}

	private static View contactRow(Activity a, String name) {
		List<View> rows = new ArrayList<>();
		all(a.getWindow().getDecorView(), SelectableContactViewWith2ClickZones.class, rows);
		for (View r : rows)
			if (name.contentEquals(((TextView) r.findViewById(R.id.textName)).getText()))
				return r;
		return null;
	}

	/** Every text shown on the screen. */
	private static List<String> texts(Activity a) {
		List<View> views = new ArrayList<>();
		all(a.getWindow().getDecorView(), TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (View v : views)
			if (v.isShown())
				texts.add(((TextView) v).getText().toString());
		return texts;
	}

	private static void sleep() {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** In the edit screen once it has loaded: types a new name and saves. */
	private static void rename(Activity a, String name) {
		waitUntil("the loaded event", () -> nameField(a) != null && nameField(a).length() > 0);
		nameField(a).setText(name);
		chooseTitled(a, a.getString(R.string.save));
	}

	/** The name field of the create/edit screen (the card under it has a text view of the same id). */
	private static EditText nameField(Activity a) {
		List<View> fields = new ArrayList<>();
		all(a.getWindow().getDecorView(), EditText.class, fields);
		for (View f : fields)
			if (f.getId() == R.id.textName && f.isShown())
				return (EditText) f;
		return null;
	}

	/** Waits for the app to start an activity of this class and returns the intent. */
	private static Intent nextIntent(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the action bar icon with this index ("+" is the last) and returns the loaded create screen. */
	private static ConferenceCreateOrEditActivity openNew(MainActivity main, int icon) {
		CustomActionView icons = find(main.getWindow().getDecorView(), CustomActionView.class);
		List<View> images = new ArrayList<>();
		all(icons, android.widget.ImageView.class, images);
		tap(images.get(icon));
		ConferenceCreateOrEditActivity create = next(ConferenceCreateOrEditActivity.class);
		waitUntil("the model", () -> titled(create, create.getString(R.string.create)).isEnabled());
		return create;
	}

	/** The cell of this day in the month calendar. */
	private static View dayCell(Activity a, Calendar day) {
		List<View> texts = new ArrayList<>();
		all(find(a.getWindow().getDecorView(), MonthView.class), TextView.class, texts);
		for (View t : texts) {
			if (t.getTag() instanceof Calendar) {
				Calendar c = (Calendar) t.getTag();
				if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
					return (View) t.getParent();
			}
		}
		throw new AssertionError("no cell for " + day.getTime());
	}

	private static Store.Conference conferenceNamed(String name) {
		for (Store.Conference c : server.store().conferences.values())
			if (name.equals(c.name))
				return c;
		throw new AssertionError(name + " not on the server");
	}

	/** The item of the options menu with this title (a card screen's button shown in the action bar). */
	private static MenuItem titled(Activity a, String title) {
		Menu menu = optionsMenu(a);
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle()))
				return menu.getItem(i);
		throw new AssertionError(title + " not in the menu");
	}

	private static void chooseTitled(Activity a, String title) {
		MenuItem item = titled(a, title);
		assertTrue(title + " disabled", item.isVisible() && item.isEnabled());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		waitUntil("the click to settle", () -> true);
	}

	private static ConferenceCardActivity openCard(String name) {
		return openCard("user@example.com", "secret1", name);
	}

	/** The main screen under the card that {@link #openCard} opened. */
	private static MainActivity main;

	/** Logs in, taps the event in the list and returns its loaded card. */
	private static ConferenceCardActivity openCard(String user, String password, String name) {
		main = logIn(user, password);
		waitUntil("the event list", () -> listed(main).contains(name));
		tap(findListed(main.getWindow().getDecorView(), name));
		ConferenceCardActivity card = next(ConferenceCardActivity.class);
		waitUntil("the card", () -> name.equals(text(card, R.id.textEventName)));
		return card;
	}

	private static Store.ConfSession firstSession(long conferenceId) {
		for (Store.ConfSession s : server.store().confSessions.values())
			if (s.conferenceId == conferenceId)
				return s;
		return null;
	}

	private static String text(Activity a, int id) {
		TextView t = a.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** Taps the search icon of the action bar (its first icon) and types the query. */
	private static void searchFor(Activity a, String query) {
		CustomActionView icons = find(a.getWindow().getDecorView(), CustomActionView.class);
		EditText field = find(icons, EditText.class);
		if (field == null) {
			tap(find(icons, android.widget.ImageView.class));
			field = find(icons, EditText.class);
		}
		field.setText(query);
	}

	/** Clicks a view, after ClickTracker's half second between two clicks. */
	private static void tap(View v) {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		v.performClick();
		waitUntil("the click to settle", () -> true);
	}

	private static void clickYes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The options menu as the activity and its fragments build it. */
	private static Menu optionsMenu(Activity a) {
		Menu menu = new com.android.internal.view.menu.MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static void choose(Activity a, int itemId) {
		MenuItem item = optionsMenu(a).findItem(itemId);
		assertTrue("menu item not shown", item != null && item.isVisible());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		waitUntil("the choice to settle", () -> true);
	}

	/** The names of the events or rooms that the screen lists. */
	private static List<String> listed(Activity activity) {
		return listed(activity.getWindow().getDecorView());
	}

	/** The names of the events and rooms shown below this view. */
	private static List<String> listed(View root) {
		List<View> views = new ArrayList<>();
		all(root, ConferenceView.class, views);
		all(root, RoomView.class, views);
		List<String> names = new ArrayList<>();
		for (View v : views)
			if (v.isShown())
				names.add(((TextView) v.findViewById(R.id.textName)).getText().toString().replaceFirst("^.*: ", ""));
		return names;
	}

	/**
	 * The names that the day list's page in view lists (the pager lays its neighbour pages out beside it).
	 * Robolectric draws no frames, so the pager's scroll moves on here as a frame would move it.
	 */
	private static List<String> dayListed(Activity a) {
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.pagerDayLists);
		List<String> names = new ArrayList<>();
		if (pager == null) // the day lists come 300 ms after the tap
			return names;
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				names.addAll(listed(pager.getChildAt(i)));
		return names;
	}

	/** The label of the day strip's page in view (0) or of the page after it (1). */
	private static String dayName(Activity a, int page) {
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.pagerDayNameView);
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() + page * pager.getWidth())
				return ((TextView) pager.getChildAt(i)).getText().toString();
		return null;
	}

	private static View findListed(View root, String name) {
		List<View> views = new ArrayList<>();
		all(root, ConferenceView.class, views);
		all(root, RoomView.class, views);
		for (View v : views)
			if (((TextView) v.findViewById(R.id.textName)).getText().toString().endsWith(name))
				return v.findViewById(R.id.container);
		throw new AssertionError(name + " not listed");
	}

	private static List<String> participants(Activity a) {
		List<View> views = new ArrayList<>();
		all(a.getWindow().getDecorView(), ParticipantView.class, views);
		List<String> names = new ArrayList<>();
		for (View v : views)
			names.add(((TextView) v.findViewById(R.id.textName)).getText().toString());
		return names;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> cls) {
		List<View> views = new ArrayList<>();
		all(root, cls, views);
		return views.isEmpty() ? null : (T) views.get(0);
	}

	private static void all(View v, Class<? extends View> cls, List<View> into) {
		if (cls.isInstance(v))
			into.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), cls, into);
	}

	/** An event on air for a month: its row's timer counts the hours, with minutes and seconds under 60. */
	@Test
	public void anEventOnAirForAMonthShowsItsTimeOnAir() {
		firstSession(501).actualStart = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
		MainActivity main = logIn("user@example.com", "secret1");
		waitUntil("the event list", () -> listed(main).contains("Daily stand-up"));
		List<View> rows = new ArrayList<>();
		all(main.getWindow().getDecorView(), ConferenceView.class, rows);
		rows.removeIf(row -> !"Daily stand-up".contentEquals(((TextView) row.findViewById(R.id.textName)).getText()));
		assertFalse(rows.isEmpty());
		for (View row : rows) {
			String timer = ((TextView) row.findViewById(R.id.timer)).getText().toString();
			assertTrue(timer, timer.matches("72[01]:[0-5][0-9]:[0-5][0-9]"));
		}
	}

	/** The user has refused the address book before: the search goes on with the server's contacts alone. */
	@Test
	public void participantSearchRunsWhenTheAddressBookWasRefused() {
		ConferenceCardActivity card = openCard("Planning meeting");
		shadowOf(card.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS, true);
		choose(card, R.id.action_edit);
		waitUntil("the loaded event", () -> nameField(card) != null && nameField(card).length() > 0);
		openSetting(card, "ParticipantsSettingView");
		choose(card, R.id.action_add_participant);
		searchQuery(card).setText("boris");
		waitUntil("the user found on the server", () -> contactRow(card, "Boris Orlov") != null);
	}
}
