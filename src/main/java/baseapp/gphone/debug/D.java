package baseapp.gphone.debug;

import android.util.Log;

/**
 * Debug log calls of the app, written onto android.util.Log.
 */
public class D {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
