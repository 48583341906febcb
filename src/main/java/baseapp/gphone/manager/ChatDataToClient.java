/*
 * Wraps a positional string array for a chat message received by the client, with constants naming
 * each slot. The static helpers apply the same bounds rule to a bare array, so callers can read or
 * write fields without a wrapper.
 */
package baseapp.gphone.manager;

public class ChatDataToClient {
	public static final int		FROM_UID = 0;
	public static final int		CONTENT = 1;
	public static final int		DISPLAY = 2;				// disp name
	public static final int		AVATAR = 3;					// ava url
	public static final int		GAME = 4;					// users wins loses
	public static final int		POP = 5;					// pop number
	public static final int		COIN = 6;					// coin
	public static final int		POWER = 7;					// power
	public static final int		TO_UID = 8;					// to uid
	
	/**
	 * Size used by the no-argument constructor; nine slots cover indexes 0 to 8.
	 */
	public static final int		LENGTH = 9;					// data length

	private String[]				data_;
	
	/**
	 * Keeps the caller's array reference, so writes through setField show up in that array too.
	 */
	public ChatDataToClient(String[] data) {
		data_ = data;
	}
	
	public ChatDataToClient() {
		data_ = new String[LENGTH];
	}
	
	/**
	 * A null array or an index past the end gives an empty string; a negative index is not checked
	 * and throws ArrayIndexOutOfBoundsException. A slot never written holds null.
	 */
	public String getField(int no) {
		String		ret = "";
		if(data_!=null && no <data_.length) {
			ret = data_[no];
		}
		return ret;
	}
	
	/**
	 * Returns 0 after storing and -1 when the array is null or the index is past the end.
	 */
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
