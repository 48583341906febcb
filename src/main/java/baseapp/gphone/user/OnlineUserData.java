package baseapp.gphone.user;

/**
 * A user row of the online list, the blacklist (4431) and the opponent (4369).
 */
public class OnlineUserData extends UserRecord {
	public static final int		UID = 0;					// user id
	public static final int		DISPLAY = 1;				// disp name
	public static final int		AVATAR = 2;				// ava id
	public static final int		GID = 3;					// game id, "" when offline
	public static final int		GAME = 4;					// game name
	public static final int		POP_LEVEL = 5;			// pop level
	public static final int		CASH = 6;					// coin
	public static final int		POWER = 7;				// power

	public static final int		LENGTH = 8;					// data length

	public OnlineUserData(String[] data) {
		super(data);
	}

	public OnlineUserData() {
		super(new String[LENGTH]);
	}
}
