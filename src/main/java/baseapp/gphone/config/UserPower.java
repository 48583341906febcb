/*
 * Maps an integer power level to role checks and to display text for chat. Levels rise as VIP 5,
 * OFFICER 10, POWER_OFFICER 15, BOSS 20; the name, color and bold helpers each pick the highest
 * threshold the power reaches.
 */
package baseapp.gphone.config;

public class UserPower {
	public static final int		VIP = 5;
	public static final int		OFFICER = 10;
	public static final int		POWER_OFFICER = 15;
	public static final int		BOSS = 20;
	
	/**
	 * True only when myRole falls in the band from role up to the next threshold: hasRole(12,
	 * OFFICER) is true, hasRole(16, OFFICER) is false, BOSS covers 20 and up, and a role that is
	 * not one of the four constants gives false.
	 */
	public static boolean hasRole(int myRole, int role) {
		boolean		ret = false;
		if(myRole >= role) {
			if(role == VIP) {
				if(myRole < OFFICER) {
					ret = true;
				}
			}
			else if(role == OFFICER) {
				if(myRole < POWER_OFFICER) {
					ret = true;
				}
			}
			else if(role == POWER_OFFICER) {
				if(myRole < BOSS) {
					ret = true;
				}
			}
			else if(role == BOSS) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Threshold test with no upper band, so for 16 and OFFICER this returns true where hasRole
	 * does not.
	 */
	public static boolean noLessThanRole(int myRole, int role) {
		boolean		ret = false;
		if(myRole >= role) {
			ret = true;
		}
		
		return ret;
	}
	
	public static String powerName(int power) {
		if(power >= BOSS) {
			return "Administrator";
		}
		else if(power >= POWER_OFFICER) {
			return "Power Officer";
		}
		else if(power >= OFFICER) {
			return "Officer";
		}
		else if(power >= VIP) {
			return "VIP User";
		}
		else {
			return "User";
		}
	}
	
	/**
	 * Returns a font color attribute fragment, empty below VIP; officer and power officer get the
	 * same color.
	 */
	public static String powerChatColor(int power) {
		if(power >= BOSS) {
			return "color=\"#660000\"";
		}
		else if(power >= POWER_OFFICER) {
			return "color=\"#990000\"";
		}
		else if(power >= OFFICER) {
			return "color=\"#990000\"";
		}
		else if(power >= VIP) {
			return "color=\"#000099\"";
		}
		else {
			return "";
		}
	}
	
	/**
	 * Only POWER_OFFICER and above get an opening bold tag; every lower level gets an empty
	 * string.
	 */
	public static String powerChatSize(int power) {
		if(power >= BOSS) {
			return "<b>";
		}
		else if(power >= POWER_OFFICER) {
			return "<b>";
		}
		else if(power >= OFFICER) {
			return "";
		}
		else if(power >= VIP) {
			return "";
		}
		else {
			return "";
		}
	}
}
