package baseapp.gphone.main;

import android.os.Message;

/**
 * The game's own message handling. BaseApp's handler passes every message on to it after its own
 * switch; the game's activity subclasses it (BaseApp.customHandler_).
 */
public class CustomMsgHandler {

	public void handleMessage(Message msg) {
	}
}
