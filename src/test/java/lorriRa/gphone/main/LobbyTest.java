/*
 * Covers the lobby's room list: refreshes that follow the server, creating rooms with name checks,
 * joining a locked room and refusing a full one. RoomHarness reads the app's Manager through
 * reflection to learn which room the app is in. It reads the room list through the groomlist
 * ListView. Its toasted check scans every toast shown so far. waitLong repeats the ten-second
 * waitFor for the app's slower timers.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import baseapp.gphone.game.GameRoom;
import baseapp.gphone.manager.Manager;
import ding.commons.MsgDict;

/** The lobby: the room list, creating, joining and leaving rooms. */
public class LobbyTest extends RoomHarness {

	@Test
	public void roomListFollowsTheServerOnEachRefresh() throws Exception {
		signUp("Ann");
		PeerClient bob = new PeerClient("Bob");
		bob.send(MsgDict.C_CREATE_GAME_ROOM, "Alpha", "", "");
		bob.expect(MsgDict.S_CREATE_GAME_ROOM);
		GameRoom r = row(listed("Alpha"));
		assertEquals("1", r.getCurrentPlayerNumber());
		assertEquals("Bob", r.getHost());
		bob.send(MsgDict.C_LEAVE_GAME_ROOM);
		// The list refreshes on the app's own timer, so the room's removal needs the longer wait.
		waitLong("room gone", 25, () -> room("Alpha") < 0);
	}

	@Test
	public void createRoomChecksTheNameFirst() {
		signUp("Ann");
		click(app.findViewById(R.id.top_button_new_game));
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.droomname, "Bad_name");
		click(d.findViewById(R.id.droombutton));
		// The underscore is refused at once with a toast, with no server round trip.
		assertTrue(toasted("You can only use English words"));
		type(d, R.id.droomname, "");
		click(d.findViewById(R.id.droombutton));
		Dialog spinner = ShadowDialog.getLatestDialog();
		// An empty name does go to the server, and its refusal must close the spinner.
		waitFor("refusal", () -> toasted("Failed to create a Game Room."));
		assertFalse(spinner.isShowing());
		// had the refused name gone out, the stand-in would refuse this second room
		createRoom("My Room");
		assertEquals("My Room", myRoom().getName());
		listed("My Room");
	}

	@Test
	public void joinRoomWithPasswordFromAnotherRoom() throws Exception {
		signUp("Ann");
		PeerClient bob = new PeerClient("Bob");
		bob.send(MsgDict.C_CREATE_GAME_ROOM, "Locked", "", "secret");
		bob.expect(MsgDict.S_CREATE_GAME_ROOM);
		createRoom("Mine");
		tap(listed("Locked"));
		// Joining from inside a room first asks to leave it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.djoinpassword, "guess");
		click(d.findViewById(R.id.djoinbutton));
		waitFor("refusal", () -> toasted("Wrong password."));
		// A wrong password leaves the app in its current room.
		assertEquals("Mine", myRoom().getName());
		type(d, R.id.djoinpassword, "secret");
		click(d.findViewById(R.id.djoinbutton));
		waitFor("joined", () -> !d.isShowing() && myRoom() != null && myRoom().getName().equals("Locked"));
		// The correct password makes the app leave its old room before joining.
		assertTrue(toasted("You have left the game room."));
		bob.expect(MsgDict.S_GET_OPPONENT_INFO);
		waitFor("game view", () -> shown(R.id.gameview));
	}

	@Test
	public void fullRoomIsRefused() throws Exception {
		signUp("Ann");
		PeerClient bob = new PeerClient("Bob"), cid = new PeerClient("Cid");
		bob.send(MsgDict.C_CREATE_GAME_ROOM, "Duel", "", "");
		String id = bob.expect(MsgDict.S_CREATE_GAME_ROOM).GetMsgStringAt(1);
		int pos = listed("Duel");
		// filled after the list was read: the stand-in refuses
		cid.send(MsgDict.C_JOIN_GAME_ROOM, id, "");
		cid.expect(MsgDict.S_JOIN_GAME_ROOM);
		tap(pos);
		waitFor("server refusal", () -> toasted("The Room is full."));
		assertNull(myRoom());
		// once the list shows it full, the lobby refuses by itself
		waitLong("full row", 15, () -> "2".equals(row(pos).getCurrentPlayerNumber()));
		// Clears earlier toasts, so the next check sees only the lobby's own refusal.
		ShadowToast.reset();
		tap(listed("Duel"));
		assertTrue(toasted("The Room is full."));
	}

	@Test
	public void leaveRoomBeforeCreatingAnother() {
		signUp("Ann");
		createRoom("First");
		click(app.findViewById(R.id.top_button_new_game));
		// Creating a room while in one asks to leave first; the create dialog follows the
		// confirmation.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
		waitFor("left", () -> toasted("You have left the game room.") && myRoom() == null);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.droomname));
		waitLong("room gone", 25, () -> room("First") < 0);
	}
}

/** Sign-up as the way in, and the lobby as a user reaches it (PeerClients close with the stand-in). */
abstract class RoomHarness extends AppHarness {
	/** New Game from the lobby's top button, waiting until the app is in the room. */
	protected void createRoom(String name) {
		click(app.findViewById(R.id.top_button_new_game));
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.droomname, name);
		click(d.findViewById(R.id.droombutton));
		// getRoom gives null until the server confirms the room.
		waitFor("room created", () -> myRoom() != null);
	}

	protected <T> T get(Object o, String field) {
		// Reads a field by reflection, typed by the caller's assignment.
		return ReflectionHelpers.getField(o, field);
	}

	protected Manager manager() {
		return get(app, "manager_");
	}

	protected GameRoom myRoom() {
		return manager().getRoom();
	}

	protected ListView rooms() {
		return app.findViewById(R.id.groomlist);
	}

	protected GameRoom row(int pos) {
		return (GameRoom) rooms().getItemAtPosition(pos);
	}

	/** The room's position in the lobby's list, -1 when it is not listed. */
	protected int room(String name) {
		for (int i = 0; i < rooms().getCount(); i++)
			if (row(i).getName().equals(name))
				return i;
		return -1;
	}

	/** Waits for the room's row; its position. */
	protected int listed(String name) {
		waitFor("room " + name, () -> room(name) >= 0);
		return room(name);
	}

	protected void tap(int pos) {
		// Clicks by position with no row view.
		rooms().performItemClick(null, pos, pos);
	}

	protected boolean toasted(String s) {
		// Unlike waitForToast, this sees every toast since the start or the last
		// ShadowToast.reset, matched or not.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			if (this.<String>get(shadowOf(t), "text").contains(s))
				return true;
		return false;
	}

	protected static void click(android.view.View v) {
		// performClick runs the listener even on a disabled view, so the test only presses what a
		// user could press.
		assertTrue(v.isEnabled());
		v.performClick();
	}

	/** waitFor with a longer limit, for the app's own timers (room list, countdowns). */
	protected void waitLong(String what, int seconds, BooleanSupplier condition) {
		// For 25 seconds, 25 / 10 gives two ten-second waits whose timeouts are ignored, then a
		// final one that fails; about thirty seconds in all. The loop stops early once the
		// condition holds.
		for (int i = 0; i < seconds / 10 && !condition.getAsBoolean(); i++)
			try {
				waitFor(what, condition);
			} catch (AssertionError e) {
			}
		waitFor(what, condition);
	}
}
