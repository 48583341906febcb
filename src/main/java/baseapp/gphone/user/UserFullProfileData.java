package baseapp.gphone.user;

/**
 * Another user's profile (2059).
 */
public class UserFullProfileData extends UserRecord {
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

	public UserFullProfileData(String[] data) {
		super(data);
	}

	public UserFullProfileData() {
		super(new String[LENGTH]);
	}
}
