/*
 * Tests for the login screen's link buttons, the options menu outside and inside a game room, the
 * sound toggle, and the ad banner. Each menu is built fresh from onCreateOptionsMenu, then items
 * are chosen by id through onMenuItemSelected, and the main looper is idled so their posted work
 * runs. Started activities are read back in order through the shadow activity. Sound is checked on
 * the shadowed MediaPlayer that plays the click resource.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import ding.commons.MsgDict;

import lorriRa.gphone.game.GameView;

public class MenuTest extends AppHarness {

	@Test
	public void loginLinksTheOptionsMenuOutsideARoomAndTheHelpView() {
		launch();
		// Each link button starts one activity, and nextStarted() pulls them off in the same
		// order.
		app.findViewById(R.id.login_blog_btn).performClick();
		assertEquals("http://www.acme.example", nextStarted().getDataString());
		app.findViewById(R.id.login_news_btn).performClick();
		assertEquals("http://news.acme.example/", nextStarted().getDataString());
		app.findViewById(R.id.login_contact_btn).performClick();
		// The contact button starts an intent that wraps the mail intent in EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(IMEI));

		signUp("Alice");
		Menu menu = menu();
		assertEquals("[My Game, My Chats, My Mails, More Games, Contact Us, Donate]", titles(menu));
		// Outside a room, item 1 only brings up an alert.
		select(menu, 1);
		assertEquals("You are not in a Game Room. Go to Game Lobby and create or join one.",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)));
		select(menu, 2);
		assertTrue(shown(R.id.privatechatlistview));
		select(menu, 3);
		assertTrue(shown(R.id.mail_view));
		select(menu, 4);
		assertEquals("http://market.android.com/search?q=pub:ExampleGames", nextStarted().getDataString());
		select(menu, 5);
		assertTrue(shown(R.id.aboutview));
		assertTrue(text(app.findViewById(R.id.abouttext)).contains("jewels Online 1.0"));
		select(menu, 6);
		assertEquals("http://games.example/donate.html", nextStarted().getDataString());
	}

	@Test
	public void theOptionsMenuInARoomTogglesTheGameSound() throws Exception {
		// Every media source gets a 100 ms duration and no prepare delay, and each created
		// player's shadow is collected so the click player can be found later.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		signUp("Alice");
		app.findViewById(R.id.top_button_new_game).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.droomname)).setText("Room");
		// Creating a room puts Ann inside it, which changes the menu to three entries whose ids
		// are 18, 9 and 16.
		d.findViewById(R.id.droombutton).performClick();
		waitForToast("Game Room Created.");
		select(menu(), 1);
		assertTrue(shown(R.id.groomgameview));
		Menu menu = menu();
		assertEquals("[Toggle Sound, Game Lobby, Contact Us]", titles(menu));

		try (PeerClient bob = new PeerClient("Bob")) {
			bob.send(MsgDict.C_GET_GAME_ROOM_LIST);
			// Bob joins the room id given in field 1 of the room-list reply.
			bob.send(MsgDict.C_JOIN_GAME_ROOM, bob.expect(MsgDict.S_GET_GAME_ROOM_LIST).GetMsgStringAt(1), "");
			bob.expect(MsgDict.S_START_GAME);
			GameView game = app.findViewById(R.id.gameview);
			// get() throws if no player was ever created for the click sound.
			ShadowMediaPlayer click = players.stream().filter(p -> p.getSourceResId() == R.raw.click).findFirst().get();
			waitFor("the board", () -> !(Boolean) field(game, "isLocked_"));
			select(menu, 18);
			waitForToast("Sound Off");
			tap(game);
			// A tap on the top-left jewel selects row 0, so the click sound would have played if
			// sound were on.
			waitFor("a selected jewel", () -> (Integer) field(game, "firstClickRow_") == 0);
			assertNotEquals(ShadowMediaPlayer.State.STARTED, click.getState());
			select(menu, 18);
			waitForToast("Sound On");
			tap(game);
			waitFor("the click sound", () -> click.getState() == ShadowMediaPlayer.State.STARTED);
		}
		// Bob's socket is closed by now; item 9 opens the leaderboard and item 16 the about view.
		select(menu, 9);
		assertTrue(shown(R.id.game_lobby_leaderboard_view));
		select(menu, 16);
		assertTrue(shown(R.id.aboutview));
	}

	@Test
	public void theAdBannerShowsOnALoadAndHidesOnAFailure() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// There is no active network at launch, so the banner's first load fails and it stays
		// GONE.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		View ad = app.findViewById(R.id.mobclix_adview);
		assertTrue(ad instanceof MobclixMMABannerXLAdView);
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The banner reloads every 30 seconds, so idling that long runs a load that now succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	private Menu menu() {
		// A new menu on each call makes the titles follow the app's current state.
		Menu m = new RoboMenu(app);
		app.onCreateOptionsMenu(m);
		return m;
	}

	private void select(Menu m, int id) {
		assertTrue(app.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id)));
		// Idling lets the screen changes posted by the selection finish before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String titles(Menu m) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < m.size(); i++)
			t.add(m.getItem(i).getTitle().toString());
		return t.toString();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps the jewel in the board's top left corner (the board's geometry from GameView). */
	private static void tap(GameView game) {
		// The board is laid out in 360 units scaled to the view's width. At a width of 720, s=2
		// and the tap lands at (46,130).
		float s = game.getWidth() / 360f;
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2 + 22 * s, 2 + 40 * s + 4 + 22 * s, 0));
	}

	private static Object field(Object o, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
