package baseapp.gphone.user;

/**
 * The signed-in user's profile (1792, 2063).
 * Fields are held in a string array
 * and addressed by the constants below, in the order the server sends them.
 */
public class MyProfileData {
	public static final int		UID = 0;					// user id
	public static final int		DISPLAY = 1;				// disp name
	public static final int		AVATAR = 2;				// ava id
	public static final int		EMAIL = 3;				// email
	public static final int		LAST_LOGIN = 4;			// last login time
	public static final int		CREATE_TIME = 5;			// account created time

	public static final int		LENGTH = 6;					// data length

	private String[]				data_;
	
	public MyProfileData(String[] data) {
		data_ = data;
	}
	
	public MyProfileData() {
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
