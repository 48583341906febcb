package baseapp.gphone.user;

/**
 * Another user's profile (2059).
 * Fields are held in a string array
 * and addressed by the constants below, in the order the server sends them.
 */
public class UserFullProfileData {
	public static final int		DISPLAY = 0;				// disp name
	public static final int		AVATAR = 1;				// ava id
	public static final int		POWER = 2;				// power
	public static final int		POP_LEVEL = 3;			// pop level
	public static final int		POP_TO_NEXT = 4;			// pop to next level
	public static final int		POP_TOTAL_NEXT = 5;		// pop total of next level
	public static final int		CASH = 6;					// coin
	public static final int		LAST_LOGIN = 7;			// last login time
	public static final int		CREATE_TIME = 8;			// account created time

	public static final int		LENGTH = 9;					// data length

	private String[]				data_;
	
	public UserFullProfileData(String[] data) {
		data_ = data;
	}
	
	public UserFullProfileData() {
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
}
