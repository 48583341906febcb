/*
 * Tests for the profile tab: refreshing it, changes the server pushes, the profile function rows
 * and the sign-out and sign-in that follow. The static helpers find views in the topmost showing
 * dialog and fall back to the activity; they are package-visible so other tests can use them. A
 * boss PeerClient, raised through the server, makes the pushed changes and grants coins or
 * popularity.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import baseapp.gphone.config.UserPower;
import ding.commons.MsgDict;

public class ProfileTest extends AppHarness {

	/** A view of the topmost showing dialog that has it, or null. */
	static View find(int id) {
		// Dialogs are scanned from the newest one back, skipping dismissed ones, and the first
		// that holds the id wins.
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--)
			if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null)
				return ds.get(i).findViewById(id);
		return null;
	}

	/** Clicks the view in the topmost dialog that has it, else the activity's. */
	static void tap(AppHarness h, int id) {
		// If no showing dialog has the view, the click goes to the activity's view.
		View v = find(id);
		(v != null ? v : h.app.findViewById(id)).performClick();
	}

	/**
	 * find() returns null when no dialog has the id, so the cast view is only used inside an open
	 * dialog.
	 */
	static void type(int id, String s) {
		((EditText) find(id)).setText(s);
	}

	/** Whether a message dialog shows this text. */
	static boolean alert(String s) {
		View v = find(R.id.alert_content);
		return v != null && text(v).contains(s);
	}

	/** Opens a row of the profile functions list. */
	static void fn(AppHarness h, int row) {
		// Row indexes follow the order the tests use: 0 name, 1 avatar, 2 password, 3 email, 4
		// referrer, 5 share, 6 market, 7 referred count.
		tap(h, R.id.tab_profile);
		tap(h, R.id.top_button_profile_function);
		ListView lv = h.app.findViewById(R.id.profile_bottom_function);
		// The click goes to the row view the adapter builds, not through the list's item-click
		// path.
		lv.getAdapter().getView(row, null, lv).performClick();
	}

	/** Submits the open change-password dialog with this old password and pw2 as the new one. */
	static void submitPassword(String old) {
		type(R.id.change_pw_old, old);
		type(R.id.change_pw_new, "pw2");
		type(R.id.change_pw_new2, "pw2");
		find(R.id.change_pw_submit).performClick();
	}

	void signOutWithTheExitButton() {
		tap(this, R.id.tab_lobby);
		tap(this, R.id.bar_exit);
		tap(this, R.id.confirm_yes);
		// This toast marks the return to the login screen.
		waitForToast("Game version verified.");
	}

	@Test
	public void refreshShowsProfileAndGameStats() {
		String uid = signUp("Prof");
		tap(this, R.id.tab_profile);
		tap(this, R.id.top_button_profile_refresh);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The refresh shows a loading dialog, and the profile is filled once that dialog closes.
		waitFor("2061", () -> !loading.isShowing());
		assertEquals("ID: " + uid, text(app.findViewById(R.id.profile_top_name)));
		assertEquals("Coin: 100", text(app.findViewById(R.id.profile_top_coin)));
		ListView stats = app.findViewById(R.id.profile_bottom_stats);
		View row = stats.getAdapter().getView(0, null, stats);
		// A new account starts with 100 coins at score level 1, with 100 needed for the next
		// level.
		assertEquals("Score Lvl: 1 (Next: 0/100)", text(row.findViewById(R.id.stats_score)));
	}

	@Test
	public void changesOfScoreCoinsAndPopShowToastsLevelNoticesAndAlerts() throws Exception {
		String uid = signUp("Prof");
		try (PeerClient boss = new PeerClient("Boss")) {
			server.setPower(boss.uid, UserPower.BOSS);
			boss.send(MsgDict.C_CHANGE_SCORE, uid, "150", "Bonus");
			waitForToast("Score: +150");
			// 150 points reach level 2, and taking away 120 leaves 30, which drops back to level
			// 1.
			waitFor("score level up", () -> alert("Your Gaming Score has upgraded to Level 2!"));
			boss.send(MsgDict.C_CHANGE_SCORE, uid, "-120", "");
			waitFor("score level down", () -> alert("Your Gaming Score has degraded to Level 1!"));
			boss.send(MsgDict.C_CHANGE_POPULARITY, uid, "100", "");
			waitForToast("Pop: +100");
			waitFor("pop level up", () -> alert("Your Popularity has upgraded to Level 2!"));
			boss.send(MsgDict.C_CHANGE_CASH, uid, "300", "");
			waitForToast("Coin: +300");
			// 100 coins at sign-up plus 300 gives 400.
			assertEquals("Coin: 400", text(app.findViewById(R.id.profile_top_coin)));
			boss.send(MsgDict.C_MUTE_PLAYER, uid, "30");
			waitFor("system alert", () -> alert("You are muted for 30 minute(s) by Boss."));
		}
	}

	@Test
	public void changeDisplayNameChecksTheNameAndNeedsCoinsAndPop() throws Exception {
		String uid = signUp("Prof");
		fn(this, 0);
		type(R.id.change_name_new, "Bob_2");
		tap(this, R.id.change_name_submit);
		// The underscore is refused because of the characters it uses; the space in the next try
		// is allowed.
		waitForToast("Only English chars, Numbers and Space are allowed in Display Name.");
		type(R.id.change_name_new, "Bob 2");
		tap(this, R.id.change_name_submit);
		waitForToast("Insufficient popularity or coins.");
		try (PeerClient boss = new PeerClient("Boss")) {
			server.setPower(boss.uid, UserPower.BOSS);
			boss.send(MsgDict.C_CHANGE_CASH, uid, "300", "");
			boss.send(MsgDict.C_CHANGE_POPULARITY, uid, "30", "");
			// The popularity toast is for the later of the two grants, so both have arrived before
			// the retry.
			waitForToast("Pop: +30");
		}
		fn(this, 0);
		type(R.id.change_name_new, "Bob 2");
		tap(this, R.id.change_name_submit);
		waitFor("new name", () -> text(app.findViewById(R.id.bar_dispname)).equals("Bob 2"));
	}

	@Test
	public void changePasswordThenSignInAgainWithTheStoredOne() {
		signUp("Prof");
		fn(this, 2);
		submitPassword("bad");
		waitForToast("Old password is incorrect.");
		tap(this, R.id.change_pw_cancel);
		fn(this, 2);
		// Cancelling empties all three fields, so the joined text must be "".
		assertEquals("", text(find(R.id.change_pw_old)) + text(find(R.id.change_pw_new)) + text(find(R.id.change_pw_new2)));
		// The sign-up password is accepted as the old one, and the new one is pw2.
		submitPassword("secret");
		waitForToast("Password changed successfully.");
		signOutWithTheExitButton();
		// Signing in again uses the stored credentials; this only reaches the lobby if the new
		// password was saved.
		tap(this, R.id.login_button_view);
		waitFor("lobby", () -> shown(R.id.mainview));
	}

	/** A refused password or name must not be stored by the next change (here the avatar's). */
	@Test
	public void refusedPasswordAndNameAreNotKept() throws Exception {
		signUp("Prof");
		try (PeerClient bob = new PeerClient("Bob")) {
			fn(this, 0);
			type(R.id.change_name_new, "Bob");
			tap(this, R.id.change_name_submit);
			// The name is taken because Bob is signed in under that display name.
			waitForToast("Display name is taken.");
		}
		fn(this, 2);
		submitPassword("bad");
		waitForToast("Old password is incorrect.");
		tap(this, R.id.change_pw_cancel);
		fn(this, 1);
		((Gallery) find(R.id.change_ava_gallery)).setSelection(7);
		// Saving avatar 7 writes the profile again, so the refused name and password must not come
		// back with it.
		tap(this, R.id.change_ava_submit);
		Dialog busy = ShadowDialog.getLatestDialog();
		waitFor("2084", () -> !busy.isShowing());
		signOutWithTheExitButton();
		// The login screen still shows the original name after the refusals.
		assertEquals("Prof", text(app.findViewById(R.id.login_user_name)));
		tap(this, R.id.login_button_view);
		waitFor("lobby", () -> shown(R.id.mainview));
	}

	@Test
	public void changeEmail() {
		signUp("Prof");
		fn(this, 3);
		// The dialog shows the current email on the line below its label.
		assertEquals("Old Email: \nProf@mail.test", text(find(R.id.change_email_old)));
		type(R.id.change_email_new, "new@mail.test");
		tap(this, R.id.change_email_submit);
		waitForToast("Your email is changed.");
		fn(this, 3);
		assertEquals("Old Email: \nnew@mail.test", text(find(R.id.change_email_old)));
	}

	@Test
	public void setReferrerAndCountReferredPlayers() throws Exception {
		String uid = signUp("Prof");
		try (PeerClient peer = new PeerClient("Ref")) {
			fn(this, 4);
			type(R.id.change_referrer_new, peer.uid);
			tap(this, R.id.change_referrer_submit);
			// Success closes the referrer dialog.
			waitFor("12305", () -> find(R.id.change_referrer_new) == null);
			peer.send(MsgDict.C_GET_USER_REFERRED_BY_ME);
			// The referrer now counts one referred player.
			assertEquals("1", peer.expect(MsgDict.S_GET_USER_REFERRED_BY_ME).GetMsgStringAt(0));
			peer.send(MsgDict.C_SET_REFERRER, uid);
			peer.expect(MsgDict.S_SET_REFERRER);
		}
		fn(this, 7);
		// Ann's own referred count shows 1, after Ref named her as referrer.
		waitFor("12309", () -> alert("You have referred 1 players"));
	}

	@Test
	public void shareAndMarketIntents() {
		String uid = signUp("Prof");
		fn(this, 5);
		// The share row starts an intent that wraps the share text, and that text contains Ann's
		// uid in quotes.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("'" + uid + "'"));
		fn(this, 6);
		// The market row first shows an alert, and closing it starts the market link.
		tap(this, R.id.alert_close);
		assertEquals("http://market.android.com/search?q=pub:Orbitplay", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
