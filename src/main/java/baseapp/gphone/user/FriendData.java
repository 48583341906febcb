package baseapp.gphone.user;

/**
 * A user row of the friends list (4429, 4436); same fields as OnlineUserData.
 */
public class FriendData extends UserRecord {
	public static final int		UID = 0;					// user id
	public static final int		DISPLAY = 1;				// disp name
	public static final int		AVATAR = 2;				// ava id
	public static final int		GID = 3;					// game id, "" when offline
	public static final int		GAME = 4;					// game name
	public static final int		POP_LEVEL = 5;			// pop level
	public static final int		CASH = 6;					// coin
	public static final int		POWER = 7;				// power

	public static final int		LENGTH = 8;					// data length

	public FriendData(String[] data) {
		super(data);
	}

	public FriendData() {
		super(new String[LENGTH]);
	}

	/**
	 * The same fields as an OnlineUserData, in a copy of the array.
	 */
	public OnlineUserData toOnlineUserData() {
		String[]		s = new String[OnlineUserData.LENGTH];
		for (int i = 0; i < s.length; i++) {
			s[i] = getField(i);
		}
		return new OnlineUserData(s);
	}
}
