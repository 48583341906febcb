package baseapp.gphone.user;

/**
 * The signed-in user's values (2065).
 * Fields are held in a string array
 * and addressed by the constants below, in the order the server sends them.
 */
public class MyProfileValueData {
	public static final int		POP_LEVEL = 0;			// pop level
	public static final int		POP_TO_NEXT = 1;			// pop to next level
	public static final int		POP_TOTAL_NEXT = 2;		// pop total of next level
	public static final int		CASH = 3;					// coin
	public static final int		POWER = 4;				// power

	public static final int		LENGTH = 5;					// data length

	private String[]				data_;
	
	public MyProfileValueData(String[] data) {
		data_ = data;
	}
	
	public MyProfileValueData() {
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
