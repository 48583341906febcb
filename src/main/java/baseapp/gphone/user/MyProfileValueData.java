package baseapp.gphone.user;

/**
 * The signed-in user's values (2065).
 */
public class MyProfileValueData extends UserRecord {
	public static final int		POP_LEVEL = 0;			// pop level
	public static final int		POP_TO_NEXT = 1;			// pop to next level
	public static final int		POP_TOTAL_NEXT = 2;		// pop total of next level
	public static final int		CASH = 3;					// coin
	public static final int		POWER = 4;				// power

	public static final int		LENGTH = 5;					// data length

	public MyProfileValueData(String[] data) {
		super(data);
	}

	public MyProfileValueData() {
		super(new String[LENGTH]);
	}
}
