package lorriRa.gphone.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import baseapp.gphone.manager.Manager;
import gameserver.StubServer;

/**
 * Runs MainActivity in Robolectric against the servers' stand-in on loopback (the surefire
 * settings point BaseConfig's hosts at 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static final String IMEI = "356938035643809";

	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity app;
	private int toastsSeen_;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		Application a = RuntimeEnvironment.getApplication();
		shadowOf(a).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// The game view's sounds load, as the res/raw files do on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Signs the app out first, so that no reconnect of this test's app reaches the next one. */
	@After
	public void stopServer() {
		if (controller != null) {
			ReflectionHelpers.<Manager>getField(app, "manager_").logout();
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** Starts MainActivity and waits for its version check. */
	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		app = controller.get();
		waitForToast("Game version verified.");
		return app;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a toast with the text, among those shown after the last one matched. */
	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> {
			List<Toast> ts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (int i = toastsSeen_; i < ts.size(); i++)
				if (ReflectionHelpers.<CharSequence>getField(Shadow.extract(ts.get(i)), "text").toString().contains(text))
					return (toastsSeen_ = i + 1) > 0;
			return false;
		});
	}

	/**
	 * The way in: login screen tap, sign-up options, the create account dialog, then the lobby.
	 * Returns the new user's uid.
	 */
	protected String signUp(String name) {
		if (app == null)
			launch();
		app.findViewById(R.id.login_button_view).performClick();
		dialog().findViewById(R.id.signup_next).performClick();
		Dialog d = dialog();
		type(d, R.id.create_acc_disp, name);
		type(d, R.id.create_acc_pw, "secret");
		type(d, R.id.create_acc_pw2, "secret");
		type(d, R.id.create_acc_email, name + "@mail.test");
		d.findViewById(R.id.create_acc_next).performClick();
		waitFor("the lobby", () -> shown(R.id.gameroomlistview));
		return server.uidOf(name);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected boolean shown(int id) {
		View v = app.findViewById(id);
		return v != null && v.isShown();
	}
}
