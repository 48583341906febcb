package baseapp.gphone.user;

/**
 * A user's stats in one game (2067, 2068). An empty UID marks a game the user never played.
 * Fields are held in a string array
 * and addressed by the constants below, in the order the server sends them.
 */
public class GameStatsData {
	public static final int		UID = 0;					// user id
	public static final int		GID = 1;					// game id
	public static final int		GAME = 2;					// game name
	public static final int		LEVEL = 3;				// score level
	public static final int		SCORE_TO_NEXT = 4;		// score to next level
	public static final int		SCORE_TOTAL_NEXT = 5;		// score total of next level
	public static final int		RANK = 6;					// rank
	public static final int		LAST_RANK = 7;			// last rank
	public static final int		WIN = 8;					// wins
	public static final int		LOSE = 9;					// loses
	public static final int		TIE = 10;					// ties
	public static final int		QUIT = 11;				// quits
	public static final int		DC = 12;					// disconnects
	public static final int		COUNT = 13;				// games total

	public static final int		LENGTH = 14;					// data length

	private String[]				data_;
	
	public GameStatsData(String[] data) {
		data_ = data;
	}
	
	public GameStatsData() {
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
