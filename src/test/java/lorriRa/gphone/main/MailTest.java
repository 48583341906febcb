/*
 * Tests the mail screen end to end against PeerClient users. A mail sent while the user is signed
 * out appears after signing in again and is opened and marked read. Composing to a user who
 * ignores you is refused, and a draft can be discarded. One mail or all mails can be removed. Rows
 * are read through the ListView's laid-out children. The helpers therefore wait until a row is on
 * screen before clicking or reading it.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import baseapp.gphone.manager.MailToClient;
import baseapp.gphone.user.OnlineUserData;
import ding.commons.MsgDict;

public class MailTest extends AppHarness {

	@Test
	public void aMailSentWhileSignedOutIsShownAndOpened() throws Exception {
		signUp("Alice");
		String alice = server.uidOf("Alice");
		// Exiting returns to the login screen, which checks the version again.
		app.findViewById(R.id.bar_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
		waitForToast("Game version verified.");
		try (PeerClient bob = new PeerClient("Bob")) {
			bob.send(MsgDict.C_ADD_MAIL, alice, "Hello", "How are you?");
			assertEquals("sent", bob.expect(MsgDict.S_ADD_MAIL).GetMsgStringAt(0));
		}
		// Signs back in from the login screen, without signing up again.
		app.findViewById(R.id.login_button_view).performClick();
		waitFor("the lobby", () -> shown(R.id.mainview));
		app.findViewById(R.id.bar_mail).performClick();
		// The list stays hidden until mail_show fetches the mail heads.
		assertTrue(shown(R.id.mail_list_empty));
		app.findViewById(R.id.mail_show).performClick();
		ListView list = app.findViewById(R.id.mail_list);
		waitFor("the mail heads", () -> list.isShown());
		assertEquals(1, list.getCount());
		MailToClient mail = (MailToClient) list.getItemAtPosition(0);
		assertEquals("Hello", mail.getField(MailToClient.TITLE));
		// Only the head is loaded so far: the title is there and the mail is still unread.
		assertEquals(MailToClient.UNREAD, mail.getField(MailToClient.STATE));
		clickRow(list, 0);
		// Opening the row fetches the content and marks the mail read.
		waitFor("the content", () -> "How are you?".equals(mail.getField(MailToClient.CONTENT)));
		assertEquals(MailToClient.READ, mail.getField(MailToClient.STATE));
		waitFor("the open row", () -> row(list, 0).findViewById(R.id.mail_detail).isShown());
		assertEquals("How are you?", text(row(list, 0).findViewById(R.id.mail_content)));
	}

	@Test
	public void anEmptyTitleAsksFirstAnIgnoringReceiverRefusesAndADraftCanBeDiscarded() throws Exception {
		signUp("Alice");
		String alice = server.uidOf("Alice");
		try (PeerClient bob = new PeerClient("Bob")) {
			bob.send(MsgDict.C_ADD_BLACKLIST, alice);
			bob.expect(MsgDict.S_ADD_BLACKLIST);
			composeTo(bob.uid);
			assertTrue(shown(R.id.newmailview));
			assertEquals("Bob", text(app.findViewById(R.id.newmail_to_name)));
			((EditText) app.findViewById(R.id.newmail_content)).setText("Hi");
			app.findViewById(R.id.newmail_send).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			// An empty title asks for confirmation before sending.
			assertEquals("Send without Title?", text(ask.findViewById(R.id.confirm_content)));
			ask.findViewById(R.id.confirm_yes).performClick();
			waitForToast("The recipient is ignoring you.");
			// The refusal keeps the compose view, and so the draft, open.
			assertTrue(shown(R.id.newmailview));

			app.findViewById(R.id.newmail_discard).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
			assertTrue(shown(R.id.mail_view));
			// Discarding clears the draft's fields.
			assertEquals("", text(app.findViewById(R.id.newmail_content)));

			bob.send(MsgDict.C_REMOVE_BLACKLIST, alice);
			bob.expect(MsgDict.S_REMOVE_BLACKLIST);
			composeTo(bob.uid);
			((EditText) app.findViewById(R.id.newmail_title)).setText("Hello");
			app.findViewById(R.id.newmail_send).performClick();
			waitForToast("Mail Sent");
			assertTrue(shown(R.id.mail_view));
			// The pushed head's fields sit at the same indexes as in MailToClient.
			String[] head = bob.expect(MsgDict.S_PUSH_MAIL).GetMsgStrings();
			assertEquals(alice, head[MailToClient.FROM_ID]);
			assertEquals("Hello", head[MailToClient.TITLE]);
		}
	}

	@Test
	public void removesOneMailThenAll() throws Exception {
		signUp("Alice");
		try (PeerClient bob = new PeerClient("Bob")) {
			bob.send(MsgDict.C_ADD_MAIL, server.uidOf("Alice"), "One", "1");
			bob.send(MsgDict.C_ADD_MAIL, server.uidOf("Alice"), "Two", "2");
			bob.expect(MsgDict.S_ADD_MAIL);
			bob.expect(MsgDict.S_ADD_MAIL);
		}
		// The toast shows that the pushed mail reached the app while it was signed in.
		waitForToast("You received a new mail.");
		ListView list = app.findViewById(R.id.mail_list);
		waitFor("both mails", () -> list.getCount() == 2);
		app.findViewById(R.id.bar_mail).performClick();
		clickRow(list, 0);
		waitFor("the open row", () -> row(list, 0).findViewById(R.id.mail_detail).isShown());
		row(list, 0).findViewById(R.id.mail_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
		waitForToast("Mail Removed");
		assertEquals(1, list.getCount());
		// Removing row 0 removed "One".
		assertEquals("Two", ((MailToClient) list.getItemAtPosition(0)).getField(MailToClient.TITLE));

		app.findViewById(R.id.mail_remove_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
		// Remove all empties the local list at once.
		assertEquals(0, list.getCount());
		app.findViewById(R.id.mail_show).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Fetching again confirms that the server's list is empty too.
		waitFor("the mail heads", () -> !progress.isShowing());
		assertEquals(0, list.getCount());
	}

	private void composeTo(String uid) {
		// The online list sits under the tab_more tab; its player dialog offers mail.
		app.findViewById(R.id.tab_more).performClick();
		ListView list = app.findViewById(R.id.onlinelist);
		waitFor("the player", () -> position(list, uid) >= 0);
		int p = position(list, uid);
		list.performItemClick(row(list, p), p, p);
		ShadowDialog.getLatestDialog().findViewById(R.id.player_send_mail).performClick();
	}

	private static int position(ListView list, String uid) {
		for (int i = 0; i < list.getCount(); i++)
			if (uid.equals(((OnlineUserData) list.getItemAtPosition(i)).getField(OnlineUserData.UID)))
				return i;
		return -1;
	}

	private void clickRow(ListView list, int pos) {
		// A row exists only once it is laid out, so the wait comes before the click.
		waitFor("the row", () -> row(list, pos) != null);
		list.performItemClick(row(list, pos), pos, pos);
	}

	private View row(ListView list, int pos) {
		// getChildAt gives null when the row is not among the visible children.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}}
