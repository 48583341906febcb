/*
 * End-to-end tests of a two-phone match: the app's user Ann plays against Bob, a PeerClient
 * speaking the Msg protocol over its own socket, while the tests read and call GameView internals
 * by field and method name through reflection. Each test starts with match(), which fills gv and
 * bob and checks the opening handshake on both sides. The tests then alternate between driving
 * Ann's screen with synthetic touches and sending or expecting Bob's messages. Touch positions are
 * computed from the board's own cell width and the height of the progress bar.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.OnlineUserData;
import ding.commons.MsgDict;
import lorriRa.gphone.game.Board;
import lorriRa.gphone.game.DataPiece;
import lorriRa.gphone.game.GameView;

/** A match against the other phone, on a screen where the whole board fits. */
@Config(qualifiers = "w480dp-h854dp")
public class MatchTest extends RoomHarness {
	/**
	 * Set only by match(), so every test must call match() before using it.
	 */
	private GameView gv;
	private PeerClient bob;

	@Test
	public void matchRunsFromTheLobbyToTheResultAndTheNextGame() throws Exception {
		match();
		swap();
		// The swap is a real line-making move, so Ann's progress rises and Bob then receives an
		// S_MOVE with a positive value.
		waitFor("my progress", () -> progress("myProgress_") > 0);
		assertTrue(Integer.parseInt(bob.expect(MsgDict.S_MOVE).GetMsgStringAt(0)) > 0);
		bob.send(MsgDict.C_MOVE, "300");
		// Ann's view must show exactly the value Bob sent.
		waitFor("opponent's progress", () -> progress("oppoProgress_") == 300);
		// Jumping straight to 1000 ends the match as a win; the tests pair code "2" in field 1 of
		// S_END_MATCH with the "Victory!" title.
		addProgress(1000);
		assertEquals("2", bob.expect(MsgDict.S_END_MATCH).GetMsgStringAt(1));
		Dialog d = result("Victory!");
		waitFor("score", () -> text(d, R.id.result_score).endsWith("Score:(+20)") && text(d, R.id.result_cash).endsWith("Coins:(+10)"));
		// The pattern accepts any count from 10 to 14, so the check still passes after a few
		// seconds of the countdown have gone by.
		waitFor("countdown", () -> text(d, R.id.result_leave).matches("Leave Room \\(1[0-4]\\)"));
		// A new game needs both sides ready: Ann through the button and Bob through C_SET_READY.
		click(d.findViewById(R.id.result_new_game));
		bob.send(MsgDict.C_SET_READY);
		waitFor("next game", () -> !d.isShowing() && !gv.getIsGameOver() && !this.<Boolean>get(gv, "isLocked_"));
		bob.send(MsgDict.C_MOVE, "1000");
		// Bob ends the second game as the winner, so Ann's result dialog reads "Defeated!".
		bob.send(MsgDict.C_END_MATCH, "over", "65536");
		click(result("Defeated!").findViewById(R.id.result_leave));
		assertEquals(uid(), bob.expect(MsgDict.S_LEAVE_GAME_ROOM).GetMsgStringAt(0));
		waitFor("lobby", () -> myRoom() == null && shown(R.id.gameroomlistview));
	}

	@Test
	public void powerUpsGoToTheOpponentAndAreConfirmed() throws Exception {
		match();
		Object bar = get(gv, "powerUpManager_");
		// The power-up goes straight into the bar, and the touch below must land on its button.
		callInstanceMethod(bar, "addPowerUp", from(DataPiece.class, new DataPiece(0, 0, 0, 1)));
		int w = this.<Bitmap[]>get(gv, "powerupOnButtonBmps_")[0].getWidth();
		// The x is the middle of the second button-width slot (for a width of 40 it is 60), and
		// the y is 5 pixels below the bar's top.
		touch(w + w / 2, this.<Integer>get(bar, "top_") + 5);
		assertEquals("1", bob.expect(MsgDict.S_USE_ITEM).GetMsgStringAt(1));
		// Bob aims item 2 at 65537, the side match() asserts for Ann, which turns on her cloud
		// power-up.
		bob.send(MsgDict.C_USE_ITEM, "65537", "2");
		waitFor("cloud", () -> get(gv, "isOnCloudPowerUp_"));
		assertEquals("2", bob.expect(MsgDict.S_USE_ITEM_CONFIRM).GetMsgStringAt(1));
		// After these thirty board taps, Ann's client sends a second confirm carrying -1.
		for (int i = 0; i < 30; i++)
			touch(100, 200);
		assertEquals("-1", bob.expect(MsgDict.S_USE_ITEM_CONFIRM).GetMsgStringAt(1));
		bob.send(MsgDict.C_USE_ITEM_CONFIRM, "65536", "2");
		// Bob's confirm for item 2 is stored in confirmedPowerup_.
		waitFor("confirmed", () -> this.<Integer>get(gv, "confirmedPowerup_") == 2);
	}

	@Test
	public void bothAtTheWinningProgressIsADrawAndTheCountdownLeaves() throws Exception {
		match();
		bob.send(MsgDict.C_MOVE, "999");
		// Waiting for the server's reply makes sure Bob's 999 has been processed before Ann
		// reaches 1000; the test then expects draw code "3".
		bob.expect(MsgDict.S_LAST_CORRECT_SEND_ID);
		addProgress(1000);
		assertEquals("3", bob.expect(MsgDict.S_END_MATCH).GetMsgStringAt(1));
		result("Draw");
		// No one clicks here, so the result countdown alone must take Ann out of the room within
		// 30 seconds.
		waitLong("countdown leaves", 30, () -> myRoom() == null);
		assertEquals(uid(), bob.expect(MsgDict.S_LEAVE_GAME_ROOM).GetMsgStringAt(0));
	}

	@Test
	public void opponentLeavingDuringAGameGivesAQuitWin() throws Exception {
		match();
		bob.send(MsgDict.C_LEAVE_GAME_ROOM);
		assertTrue(text(result("Victory!"), R.id.result_desc).contains("Your opponent quitted"));
		waitFor("opponent gone", () -> toasted("Your opponent has left") && manager().getOpponentProfile() == null);
		// Ann keeps her room after the opponent quits.
		assertNotNull(myRoom());
	}

	@Test
	public void pokeIsAnsweredOrLeavesTheRoom() throws Exception {
		match();
		bob.send(MsgDict.C_POKE, uid(), "poke");
		Dialog d = get(app, "pokeDialog_");
		// The No button shows a running number of seconds in brackets.
		waitFor("poke countdown", () -> d.isShowing() && text(d, R.id.poke_no).matches("No, I quitted. \\(\\d+\\)"));
		click(d.findViewById(R.id.poke_yes));
		assertEquals("yes", bob.expect(MsgDict.S_POKE).GetMsgStringAt(1));
		bob.send(MsgDict.C_POKE, uid(), "poke");
		waitFor("poke again", () -> d.isShowing());
		// The second poke goes unanswered, so within 35 seconds Ann leaves the room and Bob
		// receives S_END_MATCH with code "1".
		waitLong("no answer leaves", 35, () -> myRoom() == null && !d.isShowing());
		assertEquals("1", bob.expect(MsgDict.S_END_MATCH).GetMsgStringAt(1));
	}

	/** Ann joins Bob's open room from the lobby (no password asked); the game starts on both phones. */
	private void match() throws Exception {
		signUp("Ann");
		bob = new PeerClient("Bob");
		// The room is created without a password, so Ann's tap on the list entry joins at once.
		bob.send(MsgDict.C_CREATE_GAME_ROOM, "Duel", "", "");
		bob.expect(MsgDict.S_CREATE_GAME_ROOM);
		tap(listed("Duel"));
		gv = app.findViewById(R.id.gameview);
		// The board stays locked until the game has started, so waiting for isLocked_ to turn
		// false marks the start.
		waitFor("game started", () -> shown(R.id.gameview) && !this.<Boolean>get(gv, "isLocked_"));
		assertEquals("Bob", manager().getOpponentProfile().getField(OnlineUserData.DISPLAY));
		assertEquals(uid(), bob.expect(MsgDict.S_GET_OPPONENT_INFO).GetMsgStringAt(OnlineUserData.UID));
		// Bob's start message carries 65536, while Ann's view takes side 65537.
		assertEquals("65536", bob.expect(MsgDict.S_START_GAME).GetMsgStringAt(0));
		assertEquals(65537, gv.getSide());
	}

	private String uid() {
		return manager().getMyProfile().getField(MyProfileData.UID);
	}

	private Dialog result(String title) {
		// The dialog field is read once, before the wait, so the dialog object must already exist
		// at that point.
		Dialog d = get(app, "gameResultDialog_");
		waitFor("result " + title, () -> d.isShowing() && text(d, R.id.result_title).equals(title));
		return d;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private int progress(String which) {
		return get(get(gv, "userProgressManager_"), which);
	}

	/** What the score animation does when it ends. */
	private void addProgress(int p) {
		callInstanceMethod(get(gv, "userProgressManager_"), "addToMyProgress", from(int.class, p));
	}

	/** Taps the two cells of a swap that makes a line, found by the game's own rule on a copy of the board. */
	private void swap() {
		// The copy keeps only each piece's value, so the game's rule is tried on t and not on the
		// board the view draws.
		Board b = get(gv, "board_"), t = new Board(8, 8);
		for (int i = 0; i < 64; i++)
			t.setPieceAt(i / 8, i % 8, new DataPiece(b.pieceAt(i / 8, i % 8).pieceValue(), 0, 0));
		for (int i = 0; i < 128; i++) {
			// Each cell is tried twice: an even i pairs it with its right neighbour and an odd i
			// with the cell below. For example, i=4 gives (0,2) with (0,3), and i=5 gives (0,2)
			// with (1,2).
			int r = i / 16, c = i / 2 % 8, r2 = r + i % 2, c2 = c + 1 - i % 2;
			// Pairs that fall off the right or bottom edge are skipped, and the first legal swap
			// is tapped.
			if (r2 < 8 && c2 < 8 && t.tryExchangePiece(r, c, r2, c2)) {
				tapCell(r, c);
				tapCell(r2, c2);
				return;
			}
		}
		fail("no move");
	}

	private void tapCell(int r, int c) {
		int cw = get(gv, "cellWidth_"), top = callInstanceMethod(get(gv, "userProgressManager_"), "height");
		// The y adds the progress bar's height plus a 2 and 4 pixel margin before the rows. With
		// cw=40 and top=50, cell (1,2) is touched at (102,116).
		touch(2 + c * cw + cw / 2, 2 + top + 4 + r * cw + cw / 2);
	}

	private void touch(int x, int y) {
		// Only ACTION_DOWN is sent, with both of its times set to 0.
		gv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
