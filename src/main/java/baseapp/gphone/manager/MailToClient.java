/*
 * Positional string array for a received mail with eight slots from id to content, read and
 * written by index under the same bounds rule as the chat records.
 */
package baseapp.gphone.manager;

public class MailToClient {
	public static final int ID = 0;
	public static final int FROM_ID = 1;
	public static final int FROM_DISPLAY_NAME = 2;
	public static final int FROM_AVATAR = 3;
	public static final int TITLE = 4;
	public static final int CREATE_TIME = 5;
	public static final int STATE = 6;
	public static final int CONTENT = 7;

	/**
	 * The STATE slot holds these strings, so compare them with equals rather than ==.
	 */
	public static final String READ = "2";
	public static final String UNREAD = "1";
	
	public static final int LENGTH = 8;
	
	
	private String[] data_;

	public MailToClient(String[] data) {
		data_ = data;
	}

	public MailToClient() {
		data_ = new String[LENGTH];
	}

	/**
	 * A null array or an index past the end gives an empty string.
	 */
	public String getField(int no) {
		String ret = "";
		if (data_ != null && no < data_.length) {
			ret = data_[no];
		}
		return ret;
	}

	public int setField(int no, String val) {
		int ret = -1;
		if (data_ != null && no < data_.length) {
			data_[no] = val;
			ret = 0;
		}
		return ret;
	}

	public String[] getStrings() {
		return data_;
	}
}
