/*
 * Tests the account flows end to end through the activity's own views and dialogs, with the
 * harness's test server and PeerClient users on the other side. Helpers tap views, walk the
 * sign-up options, press the back key and read or write the single login row DatabaseAdapter
 * keeps, so a test can set what a later start finds.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import baseapp.gphone.main.DatabaseAdapter;
import baseapp.gphone.user.OnlineUserData;
import ding.commons.MsgDict;

/** Jobs 1 to 4 and 19 of SCOPE.md: version check, sign-up, sign-in, link and recover, sign-out and the back key. */
public class AccountTest extends AppHarness {

	static String title(Dialog d) {
		// Works for both styled dialogs: an alert has alert_title, a confirm dialog confirm_title.
		TextView t = d.findViewById(R.id.alert_title) != null ? d.findViewById(R.id.alert_title) : d.findViewById(R.id.confirm_title);
		return t.getText().toString();
	}

	void tap(int id) {
		app.findViewById(id).performClick();
	}

	/** Login screen tap, then the sign-up option's dialog. */
	Dialog option(int radio) {
		tap(R.id.login_button_view);
		Dialog d = dialog();
		((RadioGroup) d.findViewById(R.id.signup_rg)).check(radio);
		d.findViewById(R.id.signup_next).performClick();
		// The sign-up dialog opens the chosen option's own dialog, which is what is returned.
		return dialog();
	}

	Dialog fillSignUp(String name) {
		Dialog d = option(R.id.signup_rg_1);
		type(d, R.id.create_acc_disp, name);
		type(d, R.id.create_acc_pw, "secret");
		type(d, R.id.create_acc_pw2, "secret");
		type(d, R.id.create_acc_email, name + "@mail.test");
		d.findViewById(R.id.create_acc_next).performClick();
		// The dialog is returned so a test can retype a field and press next again after a
		// refusal.
		return d;
	}
	String[] storedLogin() {
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		Cursor c = db.getAll();
		// Columns 1, 2 and 4: login, password and display name, skipping the avatar; null when
		// nothing is stored.
		String[] row = c.moveToFirst() ? new String[] { c.getString(1), c.getString(2), c.getString(4) } : null;
		c.close();
		db.close();
		return row;
	}

	/** Signs out from the lobby (back key, Yes); the login screen checks the version again. */
	void signOut() {
		tap(R.id.tab_lobby);
		back();
		dialog().findViewById(R.id.confirm_yes).performClick();
		waitForToast("Game version verified.");
	}

	/** A later start: the app closes and starts again. */
	void restart() {
		controller.pause().stop().destroy();
		launch();
	}

	static void store(String login, String password, String name) {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// A null login empties the table; any other stores one row with avatar id 0.
		if (login == null)
			db.deleteAll();
		else
			db.update(login, password, "0", name);
		db.close();
	}

	void back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("back", () -> true);
	}

	int count(int listId) {
		return ((ListView) app.findViewById(listId)).getAdapter().getCount();
	}

	/** Opens the player dialog of this row of the online list. */
	Dialog player(String name) {
		ListView lv = app.findViewById(R.id.onlinelist);
		waitFor("online " + name, () -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (((OnlineUserData) lv.getAdapter().getItem(i)).getField(OnlineUserData.DISPLAY).equals(name))
					return lv.performItemClick(null, i, i);
			return false;
		});
		return dialog();
	}

	@Test
	public void anOutdatedVersionGetsTheUpdateDialog() {
		server.setVersions("2.0", "2.0");
		launch();
		Dialog first = dialog();
		assertEquals("Update Required", title(first));
		tap(R.id.login_button_view);
		// Each tap checks the version again and shows a new dialog, hence waiting for one other
		// than the first.
		waitFor("check again", () -> dialog() != first);
		assertEquals("Update Required", title(dialog()));
		// Changing the second version to 1.0 turns the required update into an optional one.
		server.setVersions("2.0", "1.0");
		server.setServerNews("", false);
		Dialog second = dialog();
		tap(R.id.login_button_view);
		waitFor("check again", () -> dialog() != second);
		assertEquals("Update Available", title(dialog()));
		waitForToast("Server in maintenance.");
		dialog().findViewById(R.id.confirm_no).performClick();
		tap(R.id.login_button_view);
		assertNotNull(dialog().findViewById(R.id.signup_rg));
	}

	@Test
	public void createsAnAccountFromTheSignUpOptions() throws Exception {
		launch();
		try (PeerClient ann = new PeerClient("Ann")) {
			Dialog taken = fillSignUp("Ann");
			waitForToast("Display name is taken.");
			taken.findViewById(R.id.create_acc_cancel).performClick();
		}
		Dialog d = fillSignUp("sysop");
		// The refused name leaves the dialog open, so only the name is retyped.
		waitForToast("cannot contain 'sys'");
		assertTrue(d.isShowing());
		type(d, R.id.create_acc_disp, "Maya");
		d.findViewById(R.id.create_acc_next).performClick();
		waitFor("lobby", () -> shown(R.id.mainview));
		assertFalse(d.isShowing());
		assertEquals("What's New", title(dialog()));
		// The stored login is the device's IMEI, with the sign-up's password and display name.
		assertArrayEquals(new String[] { IMEI, "secret", "Maya" }, storedLogin());
		assertNotNull(server.uidOf("Maya"));
		assertNull(server.uidOf("sysop"));
	}

	@Test
	public void signsInWithTheStoredLoginOnALaterStart() throws Exception {
		try (PeerClient ann = new PeerClient("Ann"); PeerClient bob = new PeerClient("Bob")) {
			launch();
			signUp("Maya");
			tap(R.id.tab_more);
			player("Ann").findViewById(R.id.player_add_friend).performClick();
			waitForToast("Friend Added.");
			player("Bob").findViewById(R.id.player_blacklist).performClick();
			dialog().findViewById(R.id.confirm_yes).performClick();
			waitForToast("User Blacklisted.");
			signOut();
			restart();
			assertEquals("Maya", ((TextView) app.findViewById(R.id.login_user_name)).getText().toString());
			tap(R.id.login_button_view);
			waitFor("lobby", () -> shown(R.id.mainview));
			// Friend list, blacklist and stats each hold the one row made before sign-out.
			waitFor("lists", () -> count(R.id.friendlist) == 1 && count(R.id.blacklist) == 1 && count(R.id.profile_bottom_stats) == 1);
			assertEquals("ID: " + server.uidOf("Maya"), ((TextView) app.findViewById(R.id.profile_top_name)).getText().toString());
			assertEquals("Maya", ((TextView) app.findViewById(R.id.bar_dispname)).getText().toString());
		}
	}

	@Test
	public void aWrongPasswordClearsTheStoredLogin() {
		store(IMEI, "wrong", "Maya");
		launch();
		tap(R.id.login_button_view);
		waitForToast("Wrong LoginName and Password combination.");
		// The refusal deletes the stored row, so the login screen goes back to Get Started.
		assertNull(storedLogin());
		assertEquals("Get Started", ((TextView) app.findViewById(R.id.login_user_name)).getText().toString());
		assertTrue(shown(R.id.loginview));
	}

	@Test
	public void linksAnOldAccountAndRecoversOneByEmail() {
		launch();
		signUp("Maya");
		signOut();
		controller.pause().stop().destroy();
		// A new device id and an empty login table act as another phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("990000862471854");
		store(null, null, null);
		launch();
		Dialog d = option(R.id.signup_rg_3);
		type(d, R.id.forget_acc_email, "Maya@mail.test");
		d.findViewById(R.id.forget_acc_next).performClick();
		waitForToast("An email has been sent");
		d.findViewById(R.id.forget_acc_cancel).performClick();
		dialog().findViewById(R.id.signup_cancel).performClick();
		d = option(R.id.signup_rg_2);
		type(d, R.id.link_acc_login, IMEI);
		type(d, R.id.link_acc_pw, "secret");
		d.findViewById(R.id.link_acc_next).performClick();
		waitFor("lobby", () -> shown(R.id.mainview));
		assertFalse(d.isShowing());
		// Linking with the old login and password stores the new device id as the login, keeping
		// password and name.
		assertArrayEquals(new String[] { "990000862471854", "secret", "Maya" }, storedLogin());
	}

	@Test
	public void signsOutFromTheLobbyAndTheBackKeyStepsBack() throws Exception {
		try (PeerClient pal = new PeerClient("Pal")) {
			launch();
			signUp("Maya");
			// Being Maya's friend makes Pal receive her friend-list update at sign-out.
			pal.send(MsgDict.C_ADD_FRIEND, server.uidOf("Maya"));
			pal.expect(MsgDict.S_ADD_FRIEND);
			tap(R.id.tab_more);
			player("Pal").findViewById(R.id.player_private_chat).performClick();
			assertTrue(shown(R.id.privatechatcontentview));
			back();
			assertTrue(shown(R.id.privatechatlistview));
			back();
			assertTrue(shown(R.id.game_lobby_leaderboard_view));
			tap(R.id.groomemptycreate);
			type(dialog(), R.id.droomname, "Room");
			dialog().findViewById(R.id.droombutton).performClick();
			waitForToast("Game Room Created.");
			tap(R.id.bar_room);
			assertTrue(shown(R.id.groomgameview));
			back();
			assertTrue(shown(R.id.game_lobby_leaderboard_view));
			// Back on the leaderboard asks to sign out; No stays, Yes returns to the login screen.
			back();
			assertEquals("Sign out", title(dialog()));
			dialog().findViewById(R.id.confirm_no).performClick();
			back();
			dialog().findViewById(R.id.confirm_yes).performClick();
			waitFor("login screen", () -> shown(R.id.loginview));
			assertEquals("Offline", new OnlineUserData(pal.expect(MsgDict.S_UPDATE_FRIEND_LIST).GetMsgStrings()).getField(OnlineUserData.GAME));
			// Back on the login screen ends the activity.
			back();
			assertTrue(app.isFinishing());
		}
	}

	@Test
	public void reconnectsAndSendsAgainWhatWasNotConfirmed() {
		launch();
		signUp("Maya");
		String uid = server.uidOf("Maya");
		// With messages held the online list stays empty; after the dropped connection comes back,
		// the unconfirmed request is sent again and the list fills.
		server.holdMessages(uid, true);
		tap(R.id.tab_more);
		assertEquals(0, count(R.id.onlinelist));
		server.dropConnection(uid, false);
		waitForToast("Reconnected.");
		waitFor("online list", () -> count(R.id.onlinelist) == 1);
		// With true the client does not come back and ends on the login screen.
		server.dropConnection(uid, true);
		waitFor("login screen", () -> shown(R.id.loginview));
		assertFalse(shown(R.id.mainview));
	}
}
