package baseapp.gphone.user;

/**
 * A user record as the server sends it: fields held in a string array and addressed by the
 * constants of the subclass. The array constructor keeps the caller's array, so changes are shared.
 */
public abstract class UserRecord {
	private String[]				data_;

	protected UserRecord(String[] data) {
		data_ = data;
	}

	/**
	 * Only the upper bound is checked; an index beyond the array gives "".
	 */
	public String getField(int no) {
		String		ret = "";
		if(data_!=null && no <data_.length) {
			ret = data_[no];
		}
		return ret;
	}

	/**
	 * Returns 0 when stored, or -1 when there is no array or the index is too high.
	 */
	public int setField(int no, String val) {
		int 		ret = -1;
		if(data_!=null && no <data_.length) {
			data_[no] = val;
			ret = 0;
		}
		return ret;
	}

	public String[] getStrings() {
		return data_;
	}
}
