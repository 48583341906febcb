package baseapp.gphone.user;

/**
 * The signed-in user's profile (1792, 2063).
 */
public class MyProfileData extends UserRecord {
	public static final int		UID = 0;					// user id
	public static final int		DISPLAY = 1;				// disp name
	public static final int		AVATAR = 2;				// ava id
	public static final int		EMAIL = 3;				// email
	public static final int		LAST_LOGIN = 4;			// last login time
	public static final int		CREATE_TIME = 5;			// account created time

	public static final int		LENGTH = 6;					// data length

	public MyProfileData(String[] data) {
		super(data);
	}

	public MyProfileData() {
		super(new String[LENGTH]);
	}
}
