/*
 * Same positional-array wrapper as the client chat record, here with two slots for an outgoing
 * message: content and target user id.
 */
package baseapp.gphone.manager;

public class ChatDataToServer {
	public static final int		CONTENT = 0;
	public static final int		TO_UID = 1;

	public static final int		LENGTH = 2;					// data length

	private String[]				data_;

	public ChatDataToServer(String[] data) {
		data_ = data;
	}
	
	public ChatDataToServer() {
		data_ = new String[LENGTH];
	}
	
	/**
	 * Null data or an index past the end yields an empty string; unset slots yield null.
	 */
	public String getField(int no) {
		String		ret = "";
		if(data_!=null && no <data_.length) {
			ret = data_[no];
		}
		return ret;
	}
	
	/**
	 * 0 means stored, -1 means rejected.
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
