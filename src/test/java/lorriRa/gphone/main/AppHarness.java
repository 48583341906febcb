package lorriRa.gphone.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		Application a = RuntimeEnvironment.getApplication();
		shadowOf(a).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void stopServer() {
		if (controller != null)
			controller.pause().stop().destroy();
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

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.getLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().toString().contains(text));
	}

	protected boolean shown(int id) {
		View v = app.findViewById(id);
		return v != null && v.isShown();
	}
}
