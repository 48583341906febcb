package baseapp.gphone.user;

/**
 * A user's stats in one game (2067, 2068). An empty UID marks a game the user never played.
 */
public class GameStatsData extends UserRecord {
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

	public GameStatsData(String[] data) {
		super(data);
	}

	public GameStatsData() {
		super(new String[LENGTH]);
	}
}
