/*
 * Tests public, room and private chat through the app's views, with PeerClient connections acting
 * as the other users. Each test types and taps in MainActivity, then checks what the peer
 * receives. Messages the peers send are then checked as rows in the app's ListViews. Emoticons go
 * into the input field as brace-wrapped codes, and the rendered line must turn them into images.
 * The static helpers at the end take any AppHarness and read or tap views by id, so they depend on
 * that harness's app having been launched.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.UserPower;
import baseapp.gphone.user.FriendData;
import baseapp.gphone.user.OnlineUserData;
import ding.commons.MsgDict;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppHarness {

	@Test
	public void publicChatWithEmoticons() throws Exception {
		String me = signUp("Me");
		PeerClient bob = new PeerClient("Bob");	// every signed-in user gets the line
		click(this, R.id.tab_chat);
		type(this, R.id.globbychatinput, "hi ");
		click(this, R.id.globbychatemo);
		// The smile emoticon is open to every user and is inserted into the input as {emo_smile}.
		dialogClick(R.id.btn_emo_smile);
		click(this, R.id.globbychatemo);
		dialogClick(R.id.btn_s1);
		waitForToast("Only VIP users can use special emos");
		// The refused special emo leaves the input exactly as it was.
		assertEquals("hi {emo_smile}", text(this, R.id.globbychatinput));
		click(this, R.id.globbysendbutton);
		assertEquals("hi {emo_smile}", bob.expect(MsgDict.S_PUBLIC_CHAT).GetMsgStrings()[1]);
		waitFor("own line", () -> count(this, R.id.globbychatlist) == 1);
		CharSequence line = ((TextView) row(this, R.id.globbychatlist, 0).findViewById(R.id.chat_content)).getText();
		// One code in the text must become exactly one ImageSpan in the shown row.
		assertEquals(1, ((Spanned) line).getSpans(0, line.length(), ImageSpan.class).length);

		setPower(this, me, UserPower.VIP);
		// setPower leaves the profile tab open, so the chat tab is reopened.
		click(this, R.id.tab_chat);
		click(this, R.id.globbychatemo);
		dialogClick(R.id.btn_s1);
		// Only "{s1}" is left, because sending cleared the input.
		assertEquals("{s1}", text(this, R.id.globbychatinput));
	}

	@Test
	public void roomChatAndConsoleLines() throws Exception {
		signUp("Me");
		PeerClient bob = new PeerClient("Bob");
		click(this, R.id.top_button_new_game);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.droomname)).setText("Room");
		dialogClick(R.id.droombutton);
		waitForToast("Game Room Created.");
		bob.send(MsgDict.C_GET_GAME_ROOM_LIST);
		// Index 1 of the room list reply is taken as the room's id and sent back with an empty
		// password.
		bob.send(MsgDict.C_JOIN_GAME_ROOM, bob.expect(MsgDict.S_GET_GAME_ROOM_LIST).GetMsgStrings()[1], "");
		waitFor("console line", () -> count(this, R.id.globbychatlist) == 1);
		// Bob joining is reported as a console row in the public chat list, not as a room chat
		// row.
		assertEquals("Bob has joined the game room", rowText(this, R.id.globbychatlist, 0, R.id.console_text));

		assertFalse(shown(R.id.groomchatview));
		// bar_room switches between the game view and the room chat. The second press at 362 goes
		// back to the game.
		click(this, R.id.bar_room);
		assertTrue(shown(R.id.groomchatview));
		type(this, R.id.groomchatinput, "hi room ");
		click(this, R.id.groomchatemo);
		dialogClick(R.id.btn_emo_smile);
		click(this, R.id.groomsendbutton);
		assertEquals("hi room {emo_smile}", bob.expect(MsgDict.S_INGAME_CHAT).GetMsgStrings()[1]);
		bob.send(MsgDict.C_INGAME_CHAT, "gl hf");
		waitFor("room chat", () -> count(this, R.id.groomchatlist) == 2);
		// Position 0 holds the newest line, so Bob's reply comes before the app's own line.
		assertEquals("gl hf", rowText(this, R.id.groomchatlist, 0, R.id.chat_content));
		click(this, R.id.bar_room);
		assertTrue(shown(R.id.gameview));
		assertFalse(shown(R.id.groomchatview));
	}

	@Test
	public void privateChatWithUnreadCounts() throws Exception {
		String me = signUp("Me");
		PeerClient bob = new PeerClient("Bob");
		click(this, R.id.top_button_random);
		clickRow(this, R.id.onlinelist, me);
		dialogClick(R.id.player_private_chat);
		// The app's own row is refused locally with a toast and no chat view opens.
		waitForToast("You cannot chat with yourself.");
		clickRow(this, R.id.onlinelist, bob.uid);
		dialogClick(R.id.player_private_chat);
		assertTrue(shown(R.id.privatechatcontentview));
		type(this, R.id.privatechatinput, "hello bob");
		click(this, R.id.privatechatsendbutton);
		assertEquals("hello bob", bob.expect(MsgDict.S_WHISPER_CHAT).GetMsgStrings()[1]);
		bob.send(MsgDict.C_WHISPER_CHAT, "hi", me);
		waitFor("conversation", () -> count(this, R.id.privatechatcontentlist) == 2);
		assertEquals("hi", rowText(this, R.id.privatechatcontentlist, 0, R.id.chat_content));

		click(this, R.id.top_button_private_chat);
		// Bob's conversation has been read, so its counter is zero.
		assertEquals("(0)", unread(0));
		new PeerClient("Carol").send(MsgDict.C_WHISPER_CHAT, "hey", me);
		// A whisper from a new sender adds a second conversation with one unread message; opening
		// it resets the counter.
		waitFor("new conversation", () -> count(this, R.id.privatechatlist) == 2 && unread(1).equals("(1)"));
		assertEquals("Carol", rowText(this, R.id.privatechatlist, 1, R.id.private_name));
		((ListView) app.findViewById(R.id.privatechatlist)).performItemClick(null, 1, 1);
		assertTrue(shown(R.id.privatechatcontentview));
		assertEquals("hey", rowText(this, R.id.privatechatcontentlist, 0, R.id.chat_content));
		assertEquals("(0)", unread(1));
	}

	private String unread(int pos) {
		return rowText(this, R.id.privatechatlist, pos, R.id.private_new_count);
	}

	// ---- the way in and small helpers, shared with PlayersTest ----
	/** The app learns the new power by refreshing the profile. */
	static void setPower(AppHarness t, String uid, int power) {
		// Only the server's record changes here. The app shows the new power after the refresh, so
		// the wait ends when the profile line ends with the power's name.
		t.server.setPower(uid, power);
		click(t, R.id.tab_profile);
		click(t, R.id.top_button_profile_refresh);
		String name = UserPower.powerName(power);
		t.waitFor("power " + name, () -> text(t, R.id.profile_top_power).endsWith(name));
	}

	static void click(AppHarness t, int id) {
		t.app.findViewById(id).performClick();
	}

	static void type(AppHarness t, int id, String s) {
		((EditText) t.app.findViewById(id)).setText(s);
	}

	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static String text(AppHarness t, int id) {
		return text(t.app.findViewById(id));
	}

	static String rowText(AppHarness t, int listId, int pos, int id) {
		return text(row(t, listId, pos).findViewById(id));
	}

	static int count(AppHarness t, int listId) {
		// Counts adapter items, not the rows laid out on screen.
		return ((ListView) t.app.findViewById(listId)).getAdapter().getCount();
	}

	static View row(AppHarness t, int listId, int pos) {
		ListView lv = (ListView) t.app.findViewById(listId);
		// Builds a fresh row view from the adapter, so it works for rows scrolled out of view.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** The user's row in a list of users or friends, or -1. */
	static int rowOf(AppHarness t, int listId, String uid) {
		ListView lv = (ListView) t.app.findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are not FriendData are cast to OnlineUserData, so any other item type
			// throws. Field 0 is compared with the uid.
			if (uid.equals(o instanceof FriendData ? ((FriendData) o).getField(0) : ((OnlineUserData) o).getField(0)))
				return i;
		}
		return -1;
	}

	/** Clicks the user's row once it is there (rows change only on this thread). */
	static void clickRow(AppHarness t, int listId, String uid) {
		ListView lv = (ListView) t.app.findViewById(listId);
		// The trailing "|| true" makes the condition hold once the click is made, whatever
		// performItemClick returns, so the row is clicked exactly once.
		t.waitFor("row " + uid, () -> rowOf(t, listId, uid) >= 0 && (lv.performItemClick(null, rowOf(t, listId, uid), 0) || true));
	}
}
