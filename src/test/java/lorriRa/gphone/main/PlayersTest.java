/*
 * Tests for the online players list and the dialogs opened from its rows, along with the friends
 * and blacklist views. Row, count and click helpers come from ChatTest, and the server's limits
 * and power levels are set directly. Most steps open a row's player dialog, tap one button, and
 * then wait for a toast or for the lists to change. Moderation is checked twice: first that the
 * buttons shown match the user's power, then that the server refuses them once that power is taken
 * away.
 */
package lorriRa.gphone.main;

import static lorriRa.gphone.main.ChatTest.*;
import static org.junit.Assert.*;

import android.view.View;

import baseapp.gphone.config.UserPower;
import ding.commons.MsgDict;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlayersTest extends AppHarness {

	@Test
	public void onlinePlayersAndThePlayerDialog() throws Exception {
		signUp("Me");
		PeerClient bob = new PeerClient("Bob");
		// This button asks for the online list, which the player dialogs below are opened from.
		click(this, R.id.top_button_random);
		playerAction(bob.uid, R.id.player_profile, false);
		closeProfileOf("Bob");
		playerAction(bob.uid, R.id.player_send_mail, false);
		assertTrue(shown(R.id.newmailview));
		assertEquals("Bob", text(app.findViewById(R.id.newmail_to_name)));

		// After Bob drops and Carol joins, refreshing must clear the old rows: exactly two remain,
		// and one of them is Carol's.
		server.dropConnection(bob.uid, true);
		PeerClient carol = new PeerClient("Carol");
		click(this, R.id.top_button_random);	// cleared and asked again
		waitFor("new list", () -> count(this, R.id.onlinelist) == 2 && rowOf(this, R.id.onlinelist, carol.uid) >= 0);
		assertEquals("Carol", rowText(this, R.id.onlinelist, rowOf(this, R.id.onlinelist, carol.uid), R.id.gusername));
	}

	@Test
	public void addFriendAndBlacklistWithRefusals() throws Exception {
		signUp("Me");
		PeerClient bob = new PeerClient("Bob"), carol = new PeerClient("Carol");
		// A limit of one friend makes the third step's refusal happen.
		server.setMaxFriends(1);
		click(this, R.id.top_button_random);
		// The steps run in order and each one depends on the earlier ones: Bob is added, then Bob
		// again, then Carol with the list full, then Carol is blacklisted, and finally adding her
		// is refused.
		String[][] steps = { { bob.uid, "Friend Added." }, { bob.uid, "Friend already Exists." },
				{ carol.uid, "Your friend list is full." }, { carol.uid, "User Blacklisted." },
				{ carol.uid, "The user is in your Blacklist." } };
		for (String[] step : steps) {
			// Only the blacklist step uses its own button and needs a Yes.
			boolean blacklist = step[1].equals("User Blacklisted.");
			playerAction(step[0], blacklist ? R.id.player_blacklist : R.id.player_add_friend, blacklist);
			waitForToast(step[1]);
		}
		assertEquals(1, count(this, R.id.friendlist));
		assertEquals(1, count(this, R.id.blacklist));
	}

	@Test
	public void moderationByPowerLevel() throws Exception {
		String me = signUp("Me");
		PeerClient bob = new PeerClient("Bob"), carol = new PeerClient("Carol");
		int[] tools = { R.id.player_pop, R.id.player_coin, R.id.player_mute, R.id.player_mute_24, R.id.player_suspend,
				R.id.player_suspend_24, R.id.player_mute_perm, R.id.player_suspend_perm };
		// Character i of each string says whether tools[i] shows at that power. "00100000" means
		// an officer sees only mute, and a boss sees the first six but not the permanent ones.
		String[] shownAt = { "00000000", "00100000", "11111100" };
		int[] powers = { 0, UserPower.OFFICER, UserPower.BOSS };
		for (int p = 0; p < powers.length; p++) {
			// The first pass runs at the power the account has from sign-up.
			if (powers[p] > 0)
				setPower(this, me, powers[p]);
			click(this, R.id.top_button_random);
			clickRow(this, R.id.onlinelist, bob.uid);
			for (int i = 0; i < tools.length; i++)
				assertEquals(shownAt[p].charAt(i) == '1', ShadowDialog.getLatestDialog().findViewById(tools[i]).getVisibility() == View.VISIBLE);
			// The dialog is closed so the next pass opens a fresh one.
			dialogClick(R.id.player_cancel);
		}
		playerAction(bob.uid, R.id.player_pop, true);
		// The pop tool gives Bob 50 and the coin tool 100, read from the first field.
		assertEquals("50", bob.expect(MsgDict.S_CHANGE_POPULARITY).GetMsgStrings()[0]);
		playerAction(bob.uid, R.id.player_coin, true);
		assertEquals("100", bob.expect(MsgDict.S_CHANGE_CASH).GetMsgStrings()[0]);
		playerAction(bob.uid, R.id.player_mute, true);
		waitForToast("User Muted!");
		playerAction(bob.uid, R.id.player_suspend, true);
		waitForToast("User Suspended!");

		// The client still shows the buttons, so only the server's check produces the refusal, for
		// both mute and pop.
		server.setPower(me, 0);	// taken away while the buttons still show
		for (int tool : new int[] { R.id.player_mute, R.id.player_pop }) {
			playerAction(carol.uid, tool, true);
			waitForToast("You don't have the privilege to do that.");
		}
	}

	@Test
	public void friendsListAndFriendDialog() throws Exception {
		signUp("Me");
		PeerClient bob = new PeerClient("Bob");
		click(this, R.id.top_button_random);
		playerAction(bob.uid, R.id.player_add_friend, false);
		waitFor("friend", () -> count(this, R.id.friendlist) == 1);
		try (PeerClient boss = new PeerClient("Boss")) {
			server.setPower(boss.uid, UserPower.BOSS);
			// The grants give Bob the coins and popularity that a rename needs; waiting for the
			// popularity message lets them land before he renames.
			boss.send(MsgDict.C_CHANGE_CASH, bob.uid, "300", "");
			boss.send(MsgDict.C_CHANGE_POPULARITY, bob.uid, "30", "");
			bob.expect(MsgDict.S_CHANGE_POPULARITY);
			bob.send(MsgDict.C_CHANGE_NAME, "Bobby");
		}
		// The friend row takes on the new display name without a manual refresh.
		waitFor("renamed friend", () -> rowText(this, R.id.friendlist, 0, R.id.gusername).equals("Bobby"));
		assertEquals("Online: 1 | Total: 1", text(app.findViewById(R.id.friendlist_title)));
		friendAction(bob.uid, R.id.friend_private_chat);
		assertTrue(shown(R.id.privatechatcontentview));
		friendAction(bob.uid, R.id.friend_match_history);
		closeProfileOf("Bobby");
		friendAction(bob.uid, R.id.friend_send_mail);
		assertTrue(shown(R.id.newmailview));
		assertEquals("Bobby", text(app.findViewById(R.id.newmail_to_name)));
		// Removing a friend asks for confirmation first.
		friendAction(bob.uid, R.id.friend_remove_friend);
		dialogClick(R.id.confirm_yes);
		waitForToast("Friend Removed.");
		assertEquals(0, count(this, R.id.friendlist));
	}

	@Test
	public void blacklistViewAndDialog() throws Exception {
		signUp("Me");
		PeerClient bob = new PeerClient("Bob");
		click(this, R.id.top_button_random);
		playerAction(bob.uid, R.id.player_blacklist, true);
		waitForToast("User Blacklisted.");
		click(this, R.id.top_button_blacklist);
		assertTrue(shown(R.id.blacklist));
		// A blacklist row opens its own dialog, with profile and un-blacklist buttons.
		clickRow(this, R.id.blacklist, bob.uid);
		dialogClick(R.id.black_list_player_profile);
		closeProfileOf("Bob");
		clickRow(this, R.id.blacklist, bob.uid);
		dialogClick(R.id.black_list_player_unignore);
		waitForToast("User Un-blacklisted.");
		assertEquals(0, count(this, R.id.blacklist));
	}

	/** Taps the button in the user's player dialog (and Yes in the question that follows). */
	private void playerAction(String uid, int button, boolean confirm) {
		// The row is found by uid, so rows may be in any order.
		clickRow(this, R.id.onlinelist, uid);
		dialogClick(button);
		// Blacklisting, moderation tools and similar actions show a Yes/No question; the simpler
		// ones do not.
		if (confirm)
			dialogClick(R.id.confirm_yes);
	}

	private void friendAction(String uid, int button) {
		// The friends view is opened again on each call, because the earlier action may have left
		// it.
		click(this, R.id.top_button_friends);
		assertTrue(shown(R.id.friendlist));
		clickRow(this, R.id.friendlist, uid);
		dialogClick(button);
	}

	private void closeProfileOf(String name) {
		// The profile is ready only when the newest dialog shows the name and its stats list holds
		// one row.
		waitFor("profile of " + name, () -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			View v = d.findViewById(R.id.profile_dialog_top_name);
			return v != null && v.isShown() && name.equals(text(v))
					&& ((android.widget.ListView) d.findViewById(R.id.profile_dialog_bottom_stats)).getAdapter().getCount() == 1;
		});
		dialogClick(R.id.profile_ok_button);
	}
}
