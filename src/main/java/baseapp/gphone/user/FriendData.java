package baseapp.gphone.user;

/**
 * A user row of the friends list (4429, 4436); same fields as OnlineUserData.
 */
public class FriendData extends OnlineUserData {
	public FriendData(String[] data) {
		super(data);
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
