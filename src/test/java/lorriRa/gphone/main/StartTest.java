/*
 * Launching the app leaves it on the login screen, not the main view, with the user name field
 * showing its default text.
 */
package lorriRa.gphone.main;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void startsOnTheLoginScreenAfterTheVersionCheck() {
		launch();
		assertTrue(shown(R.id.loginview));
		assertFalse(shown(R.id.mainview));
		assertEquals("Get Started", ((TextView) app.findViewById(R.id.login_user_name)).getText().toString());
	}
}
