/*
 * Positional string array for an outgoing mail holding recipient id, title and content; getField
 * returns an empty string and setField returns -1 when the array is null or the index is past its
 * end.
 */
package baseapp.gphone.manager;

public class MailToServer {
	public static final int TO_UID = 0;
	public static final int TITLE = 1;
	public static final int CONTENT = 2;
	public static final int LENGTH = 3;
	
	private String[] data_;

	public MailToServer(String[] data) {
		data_ = data;
	}

	public MailToServer() {
		data_ = new String[LENGTH];
	}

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
