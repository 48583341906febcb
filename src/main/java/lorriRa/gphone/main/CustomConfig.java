/*
 * Compile-time settings that tailor the shared base app to this game: identity and news strings,
 * drawable resource IDs for console, list, chat and dialog rows, refresh intervals, the top avatar
 * ID and game timeouts. MainActivity reads RESTART_TIME_OUT and converts it to milliseconds for
 * its restart timer.
 */
package lorriRa.gphone.main;

public class CustomConfig {
	// Package name
	public static final String PACKAGE_NAME = "lorriRa.gphone.main";
	
	// App and Game Info
	public static final String GAME_NAME = "jewels";
	public static final String GAME_ID = "6";
	public static final String BUILD_DATE = "2010-10-31";

	// What's New!
	public static final String NEWS_TITLE = "What's New";
	/**
	 * Items are separated by \n, so each numbered entry starts a new line wherever the text is
	 * shown as-is.
	 */
	public static final String NEWS_TEXT = "1. Halloween Theme Emos. Happy Halloween!\n2. Game Sound Control.\n3. Networking Optimization";

	// Backgrounds
  public static final int BG_SINGLE_CONSOLE                   = R.drawable.console_bar_blue;
  /**
   * Many roles map to the same drawable, so pointing one constant at a new resource changes only
   * that role, while editing a shared drawable changes every role mapped to it.
   */
  public static final int BG_SINGLE_FUNCTION                  = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_ROOM_AVAILABLE            = R.drawable.dialog_bar_blue;
  /**
   * Full rooms differ from available ones only by the grey bar.
   */
  public static final int BG_SINGLE_ROOM_FULL                 = R.drawable.dialog_bar_grey;
  public static final int BG_SINGLE_CHAT_USER                 = R.drawable.chat_bar_user;
  public static final int BG_SINGLE_CHAT_VIP                  = R.drawable.chat_bar_vip;
  public static final int BG_SINGLE_CHAT_OFFICER              = R.drawable.chat_bar_officer;
  /**
   * Power officers and bosses reuse the officer chat bar.
   */
  public static final int BG_SINGLE_CHAT_POWER_OFFICER        = R.drawable.chat_bar_officer;
  public static final int BG_SINGLE_CHAT_BOSS                 = R.drawable.chat_bar_officer;  
  public static final int BG_SINGLE_USER_ONLINE_USER          = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_USER_ONLINE_VIP           = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_USER_ONLINE_OFFICER       = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_USER_ONLINE_POWER_OFFICER = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_USER_ONLINE_BOSS          = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_USER_OFFLINE              = R.drawable.dialog_bar_grey;
  public static final int BG_SINGLE_RANK_ME                   = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_RANK_OTHER                = R.drawable.dialog_bar_yellow;
  public static final int BG_SINGLE_GAME_STATS_ME             = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_GAME_STATS_OTHER          = R.drawable.dialog_bar_blue;
  public static final int BG_SINGLE_EMAIL_READ                = R.drawable.dialog_bar_grey;
  public static final int BG_SINGLE_EMAIL_UNREAD              = R.drawable.dialog_bar_blue;
  public static final int BG_DIALOG                           = R.drawable.dialog_bar_blue;

  // Update Interval
  public static final int UPDATE_ROOM_LIST_TIMER              = 5000;
  public static final int UPDATE_ONLINE_PLAYER_TIMER          = 30000;
  public static final int UPDATE_FRIENDS_STATUS_TIMER         = 30000;
  public static final int UPDATE_BLACKLIST_TIMER              = 30000;
  
  // Max available Avatar ID
  public static final int MAX_AVA_ID = 101;
  
  // Game-specific Environment variables
  public static final int[] GAMEPLAY_TIMER = {29000, 59000, 99000};
  /**
   * Given in seconds.
   */
  public static final int POKE_TIME_OUT       = 20; // 20sec
  /**
   * MainActivity schedules GameRestartTask after RESTART_TIME_OUT * 1000, so 15 becomes a 15000 ms
   * delay.
   */
  public static final int RESTART_TIME_OUT    = 15; // 15sec
}
