/*
 * Holds the app's fixed settings as static constants: the server host and ports, file-server URLs
 * built from a host read once when the class loads, chat and avatar limits, screen stage codes,
 * game result codes, handler and gameplay message codes, menu codes and emoticon button ids. Every
 * value is final and set during class initialization, so changing the system properties later has
 * no effect.
 */
package baseapp.gphone.config;

public class BaseConfig {
	/**
	 * The host setting: the system properties server.host and server.files point the game
	 * servers and the file server at another machine (tests use loopback).
	 */
	public static final String		SERVER_URL = System.getProperty("server.host", "game.example");
	/**
	 * The info and game servers share SERVER_URL and differ only in port.
	 */
	public static final int			INFO_SERVER_PORT = 13345;
	public static final int			GAME_SERVER_PORT = 13346;
	
	public static final String		FILE_URL = System.getProperty("server.files", "files.example/app");
	/**
	 * The scheme is fixed to plain http and FILE_URL is inserted as is, so server.files must not
	 * carry its own scheme.
	 */
	public static final String		AVATAR_SERVER_UPLOAD = "http://" + FILE_URL + "/upload.php";
	/**
	 * Ends in a slash so a file name can be appended directly.
	 */
	public static final String		USER_AVATAR_URL = "http://" + FILE_URL + "/user_avatar/";
	public static final String		USER_AVATAR_POSTFIX = ".png";
	public static final int			USER_AVATAR_WIDTH = 60;
	public static final int			MAX_AVA_COUNT = 1000;
	
	/**
	 * ChatList.addChat uses this cap: once 50 records are held, the oldest is dropped before each
	 * new one is added.
	 */
	public static final int			MAX_CHAT_RECORDS = 50;
	

	/**
	 * Stage codes are not declared in numeric order and skip 2, 13, 14, 21 and 22, so they should
	 * be compared by constant rather than by range.
	 */
	public static final int			STAGE_LOGIN = 1;
	public static final int			STAGE_REGISTER = 4;
	public static final int			STAGE_FRIEND_LIST = 5;
	public static final int			STAGE_GAME = 3;
	public static final int			STAGE_GAME_CHAT = 6;
	public static final int			STAGE_RESULT = 7;
	public static final int			STAGE_PROFILE_GAME_STATS = 8;
	public static final int			STAGE_PROFILE_FUNCTION = 9;
	public static final int			STAGE_ABOUT = 10;
	public static final int			STAGE_ONLINE_PLAYER_LIST = 11;
	public static final int			STAGE_GAME_LOBBY = 12;
	public static final int			STAGE_LEADERBOARD = 15;
	public static final int			STAGE_PUBLIC_CHAT = 16;
	public static final int			STAGE_AVATAR_PICKER = 23;
	public static final int			STAGE_BLACKLIST = 24;
	
	// for private chat
	public static final int			STAGE_PRIVATE_CHAT_CONTENT = 17;
	public static final int			STAGE_PRIVATE_CHAT_LIST = 18;						
	public static final int			STAGE_MAIL_LIST = 19;						
	public static final int			STAGE_NEW_MAIL = 20;
	
	/**
	 * Game result codes 0 to 4; GameRoom has its own QUIT with a different value, so the two are
	 * not interchangeable.
	 */
	public static final int			QUIT = 0;
	public static final int			WIN = 1;
	public static final int			LOSE = 2;
	public static final int			TIE = 3;
	public static final int			QUICK_WIN = 4;
	
	
	/** Handler */
	public static final int			CLEAN_FRIEND_LIST = 39298;
	public static final int			CLEAR_ONLINE_USER_LIST = 39299;
	public static final int			CLEAN_ROOM_LIST = 39317;
	public static final int			CLEAN_ROOM_MEMBER_LIST = 39316;
	public static final int			CLEAN_BLACK_LIST = 65792;
	public static final int			UPDATE_GAME_RESTART_TIMER = 39281;
	public static final int			UPDATE_REBIND = 39280;
	
	public static final int			SHOW_MY_MENU = 65808;
	public static final int			SHOW_OPPO_MENU = 65813;
	
	/* Communication to gamePlay */
	public static final int			GAMEPLAY_CHECK = 39248;
	public static final int			DOING_AI_MOVE = 39253;
	public static final int			DONE_AI_MOVE = 39264;
	public static final int			POKE_TIMER_UPDATE = 39232;
	
	
	/** Menu */
	public static final int			MENU_ROOM = 1;
	public static final int			MENU_PRIVATE_CHAT = 2;
	public static final int			MENU_MAIL = 3;
	public static final int			MENU_MORE_GAME = 4;
	public static final int			MENU_HELP = 5;
	public static final int			MENU_DONATE = 6;
	public static final int			MENU_GAME_OPP = 7;
	public static final int			MENU_GAME_ADD_FRIEND = 8;
	public static final int			MENU_GAME_LOBBY = 9;
	public static final int			MENU_GAME_HELP = 16;
	
	public static final int			MENU_BLOCK_PUBLIC_CHAT = 17;
	public static final int			MENU_GAME_SOUND = 18;
	
	
	/**
	 * Both id arrays hold twenty entries, indexes 0 to 19, so an index valid in one is valid in
	 * the other.
	 */
	public static final String[]		EMO_BUTTON_IDS = {"btn_emo_smile", "btn_emo_big_smile", "btn_emo_xd", "btn_emo_eye", "btn_emo_crying", "btn_emo_sweat", "btn_emo_no", "btn_emo_shock", "btn_emo_suspicious", "btn_emo_sleepy", "btn_emo_teeth", "btn_emo_dead", "btn_emo_dontcare", "btn_emo_want", "btn_emo_love", "btn_emo_dizzy", "btn_emo_meow", "btn_emo_wut", "btn_emo_angry", "btn_emo_omg" };
	public static final String[]		S_EMO_BUTTON_IDS = {"btn_s1", "btn_s2", "btn_s3", "btn_s4", "btn_s5", "btn_s6", "btn_s7", "btn_s8", "btn_s9", "btn_s10", "btn_s11", "btn_s12", "btn_s13", "btn_s14", "btn_s15", "btn_s16", "btn_s17", "btn_s18", "btn_s19", "btn_s20" };
}
