package baseapp.gphone.user;

/**
 * A user row of the friends list (4429, 4436); same fields as OnlineUserData.
 * Fields are held in a string array
 * and addressed by the constants below, in the order the server sends them.
 */
public class FriendData {
	public static final int		UID = 0;					// user id
	public static final int		DISPLAY = 1;				// disp name
	public static final int		AVATAR = 2;				// ava id
	public static final int		GID = 3;					// game id, "" when offline
	public static final int		GAME = 4;					// game name
	public static final int		POP_LEVEL = 5;			// pop level
	public static final int		CASH = 6;					// coin
	public static final int		POWER = 7;				// power

	public static final int		LENGTH = 8;					// data length

	private String[]				data_;
	
	public FriendData(String[] data) {
		data_ = data;
	}
	
	public FriendData() {
		data_ = new String[LENGTH];
	}
	
	public String getField(int no) {
		String		ret = "";
		if(data_!=null && no <data_.length) {
			ret = data_[no];
		}
		return ret;
	}
	
	public int setField(int no, String val) {
		int 		ret = -1;
		if(data_!=null && no <data_.length) {
			data_[no] = val;
			ret = 0;
		}
		return ret;
	}
	
	public static String getField(String[] mData, int no) {
		String		ret = "";
		if(mData!=null && no <mData.length) {
			ret = mData[no];
		}
		return ret;
	}
	
	public static int setField(String[] mData, int no, String val) {
		int 		ret = -1;
		if(mData!=null && no <mData.length) {
			mData[no] = val;
			ret = 0;
		}
		return ret;
	}
	
	public String[] getStrings() {
		return data_;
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
