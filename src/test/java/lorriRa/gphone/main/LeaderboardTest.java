/*
 * Sets scores through a peer with boss power, then checks that each range of the leaderboard ranks
 * the gained score the same way. A row then opens the player dialog.
 */
package lorriRa.gphone.main;

import static lorriRa.gphone.main.ProfileTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import baseapp.gphone.config.UserPower;
import ding.commons.MsgDict;

public class LeaderboardTest extends AppHarness {

	private static String cell(ListView lv, int row, int id) {
		return text(lv.getAdapter().getView(row, null, lv).findViewById(id));
	}

	@Test
	public void rangesRankTheScoreGainedAndARowOpensThePlayerDialog() throws Exception {
		signUp("Lea");
		try (PeerClient ann = new PeerClient("Ann"); PeerClient bob = new PeerClient("Bob")) {
			// The boss power lets Ann change scores. Waiting for both toasts makes sure the two
			// changes are stored before the list loads.
			server.setPower(ann.uid, UserPower.BOSS);
			ann.send(MsgDict.C_CHANGE_SCORE, ann.uid, "50", "");
			ann.send(MsgDict.C_CHANGE_SCORE, bob.uid, "80", "");
			ann.expect(MsgDict.S_TOAST_S);
			ann.expect(MsgDict.S_TOAST_S);
			tap(this, R.id.top_button_leaderboard);
			ListView lv = app.findViewById(R.id.userranklist);
			String[] ranges = { "Daily", "Weekly", "Monthly", "Yearly" };
			int[] buttons = { R.id.userrankdaily, R.id.userrankweekly, R.id.userrankmonthly, R.id.userrankyearly };
			// The pass with i = -1 checks the list as first opened, which shows the Daily title
			// through Math.max.
			for (int i = -1; i < 4; i++) {
				if (i >= 0)
					tap(this, buttons[i]);
				Dialog loading = ShadowDialog.getLatestDialog();
				waitFor("4401", () -> !loading.isShowing());
				assertEquals("Ranked by " + ranges[Math.max(i, 0)] + " Score Gained", text(app.findViewById(R.id.userrank_title)));
				// One own-rank row plus three users. Lea gained 0, below Bob's 80 and Ann's 50, so
				// she ranks 3.
				assertEquals(4, lv.getCount());
				assertEquals("Your Global Ranking: 3", cell(lv, 0, R.id.granknumber));
				assertEquals("Bob", cell(lv, 1, R.id.grankusername));
				assertEquals("Score: +80", cell(lv, 1, R.id.grankuserscore));
			}
			lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
			assertEquals("Bob (" + bob.uid + ")", text(find(R.id.player_dispname)));
		}
	}
}
