/*
 * Holds the program's integer message codes as public static final int constants, with no methods
 * or instance state. Names starting with C_ and names starting with S_ mostly come in pairs for
 * the same action, and no two constants here share a value. A pair's S_ value is often the C_
 * value plus one, but not always, so one should never be computed from the other; look up both
 * names.
 */
package ding.commons;

public class MsgDict {
	/**
	 * Codes from 0x100 to 0x700 are split across both prefixes: 0x100, 0x500 and 0x600 are C_
	 * codes, while 0x200, 0x300, 0x400 and 0x700 belong to S_ constants further down.
	 */
	public static final int C_CONNECT_TO_SERVER = 0x500;
	public static final int C_DISCONNECT_FROM_SERVER = 0x100;

	public static final int C_SIGN_UP = 0x2010;
	
	/**
	 * Each of these sits at a multiple of 0x100, and only the quick-game request has an S_
	 * counterpart, at 0xc03, three above it rather than one.
	 */
	public static final int C_REQUEST_QUICK_GAME = 0xc00;
	public static final int C_REQUEST_ADV_GAME = 0xd00;
	public static final int C_REQUEST_REMATCH = 0xe00;
	
	/**
	 * The 0x1000 block mixes both prefixes in one sequence: S_START_GAME takes 0x1000,
	 * C_LEAVE_GAME_ROOM 0x1001, C_END_MATCH 0x1002 and S_END_MATCH 0x1003, so a new code here must
	 * be checked against both lists.
	 */
	public static final int C_END_MATCH = 0x1002;
	public static final int C_WAIT_FOR_END = 0x1005;
	public static final int C_LEAVE_GAME_ROOM = 0x1001;
	public static final int C_CREATE_GAME_ROOM = 0x1020;
	public static final int C_JOIN_GAME_ROOM = 0x1025;
	public static final int C_AUTO_JOIN_GAME_ROOM = 0x1029;
	/**
	 * Several S_ partners in this group sit below their C_ code, for example C_CHANGE_SCORE 0x1166
	 * against S_CHANGE_SCORE 0x1165, and C_ACTIVE 0x1171 against S_ACTIVE 0x1170.
	 */
	public static final int C_CHANGE_SCORE = 0x1166;
	public static final int C_CHANGE_CASH = 0x1168;
	public static final int C_ACTIVE = 0x1171;
	public static final int C_CHANGE_PASSWORD = 0x1169;
	public static final int C_CHANGE_POPULARITY = 0x11c0;
	public static final int C_CHANGE_NAME = 0x11c5;

	/**
	 * In the 0x3010 range each C_ code pairs with the S_ code one above it: 0x3010/0x3011,
	 * 0x3014/0x3015 and 0x3018/0x3019.
	 */
	public static final int C_SET_REFERRER = 0x3010;
	public static final int C_GET_USER_REFERRED_BY_ME = 0x3014;
	public static final int C_CHANGE_EMAIL = 0x3018;
	
	public static final int C_GET_USER_RANK = 0x1130;
	/**
	 * Its S_ partner S_ROOM_INVITATION is 0x1123, three above this value.
	 */
	public static final int C_ROOM_INVITATION = 0x1120;
	public static final int C_USE_ITEM_CONFIRM = 0x11bc;
	
	public static final int C_SET_READY = 0x1030;
	public static final int C_SET_AWAY = 0x1032;
	public static final int C_SET_BACK = 0x1034;
	
	/**
	 * C_MOVE 0x2002 pairs with S_MOVE 0x2004, and C_NEXT 0x2009 with S_NEXT 0x2005, so the move
	 * codes do not follow the plus-one spacing.
	 */
	public static final int C_MOVE = 0x2002;
	public static final int C_NEXT = 0x2009;
	
	public static final int C_REQUEST_DRAW = 0x1145;
	public static final int C_UPDATE_GAME_LIST = 0xf00;
	public static final int C_POKE = 0x116e;
	public static final int C_USE_ITEM = 0x1185;
	public static final int C_USE_EMO = 0x1188;
	public static final int C_ADD_FRIEND  = 0x1153;
	public static final int C_REMOVE_FRIEND  = 0x1150;
	public static final int C_UPDATE_FRIEND_LIST = 0x114c;
	public static final int C_UPDATE_BLACK_LIST  = 0x114e;
	public static final int C_ADD_BLACKLIST  = 0x1157;
	public static final int C_REMOVE_BLACKLIST  = 0x1155;
	
	/**
	 * Codes from 0x11a0 to 0x11b7 alternate C_ and S_ values, mostly with the S_ value one above,
	 * e.g. C_SUSPEND_PLAYER 0x11a8 and S_SUSPEND_PLAYER 0x11a9.
	 */
	public static final int C_SUSPEND_PLAYER=0x11a8;
	public static final int C_MUTE_PLAYER=0x11a6;
	
	public static final int C_LINK_ACCOUNT = 0x11a0;
	public static final int C_RECOVER_ACCOUNT = 0x11a3;
	
	public static final int C_GET_MAILS = 0x1159;
	public static final int C_GET_MAIL_CONTENT = 0x115b;
	public static final int C_ADD_MAIL = 0x115d;
	public static final int C_REMOVE_MAIL = 0x115f;


	public static final int C_GET_ONLINE_USER_LIST = 0x910;
	public static final int C_GET_GAME_ROOM_LIST = 0x920;
	public static final int C_INGAME_CHAT = 0xa04;
	public static final int C_PUBLIC_CHAT = 0xa00;
	public static final int C_WHISPER_CHAT = 0xb00;
		
	public static final int C_AUTHENTICATION_USER_INFO =0x600;
	
	public static final int C_UPDATE_MY_FULL_PROFILE=0x80c;
	public static final int C_UPDATE_USER_AVATAR = 0x823;
	public static final int C_UPDATE_USER_FULL_PROFILE=0x808;
	
	public static final int C_SERVER_INFO=0x1101;
	
	/**
	 * These three have no S_ counterparts in this table and sit just below the 0x3010 group.
	 */
	public static final int C_UPDATE_GAME_VIEW1 = 0x3001;
	public static final int C_UPDATE_GAME_VIEW2 = 0x3003;
	public static final int C_UPDATE_GAME_VIEW3 = 0x3004;
	
	public static final int C_GET_USER_MATCH_INFO = 0x1192;
	
	/**
	 * The smallest codes in the table, below every code in the 0x100-step range.
	 */
	public static final int C_CONNECTION_ERROR_INFO_SERVER = 0x50;
	public static final int C_CONNECTION_ERROR_GAME_SERVER = 0x51;
	
	/**
	 * C_COMMON_SOCKET_FAILED at 0x1199 has no S_ partner, while the board update codes pair as
	 * 0x119A and 0x119B.
	 */
	public static final int C_BIND_COMMON_SOCKET = 0x1195;
	public static final int C_COMMON_SOCKET_FAILED = 0x1199;
	public static final int C_UPDATE_GAME_BOARD = 0x119A;
	
	public static final int C_GET_ALL_MAIL_HEAD=0x11b6;
	public static final int C_GET_UNREAD_MAIL_HEAD=0x11b4;
	
	public static final int C_REMOVE_ALL_MAIL=0x11b2;
	public static final int C_INCORRECT_SEND_ID=0x11b0;
	public static final int C_LAST_CORRECT_SEND_ID=0x11ae;
	
	/**
	 * Both toast codes are S_ only and fill 0x11aa and 0x11ab, between the suspend pair and the
	 * last-correct-send-id pair.
	 */
	public static final int S_TOAST_S = 0x11aa;
	public static final int S_TOAST_L = 0x11ab;
	
	public static final int S_SUSPEND_PLAYER = 0x11a9;
	public static final int S_MUTE_PLAYER = 0x11a7;
	
	public static final int S_LINK_ACCOUNT = 0x11a1;
	public static final int S_RECOVER_ACCOUNT = 0x11a4;
	
	public static final int S_SIGN_UP = 0x2012;


	public static final int S_END_MATCH = 0x1003;
	public static final int S_WAIT_FOR_END = 0x1006;
	public static final int S_START_GAME = 0x1000;
	public static final int S_LEAVE_GAME_ROOM = 0x1004;
	public static final int S_CREATE_GAME_ROOM = 0x1021;
	public static final int S_JOIN_GAME_ROOM = 0x1026;
	public static final int S_AUTO_JOIN_GAME_ROOM = 0x102a;
	/**
	 * S_ only, like S_START_GAME and S_GET_OPPONENT_INFO, with no C_ code of the same name.
	 */
	public static final int S_DATA_CHANGE_ON_END_MATCH = 0x1011;
	public static final int S_GET_OPPONENT_INFO = 0x1111;
	public static final int S_ROOM_INVITATION = 0x1123;
	public static final int S_SET_READY = 0x1031;
	public static final int S_SET_AWAY = 0x1033;
	public static final int S_SET_BACK = 0x1035;
	public static final int S_ACTIVE = 0x1170;
	public static final int S_CHANGE_PASSWORD = 0x116a;
	public static final int S_REQUEST_DRAW = 0x1146;
	public static final int S_REQUEST_QUICK_GAME = 0xc03;
	public static final int S_UPDATE_GAME_LIST = 0xf03;
	public static final int S_POKE = 0x116d;
	public static final int S_USE_ITEM = 0x1186;
	public static final int S_USE_EMO = 0x1189;

	public static final int S_CHANGE_SCORE = 0x1165;
	public static final int S_CHANGE_CASH = 0x1167;
	public static final int S_GET_USER_RANK = 0x1131;
	/**
	 * Sits next to S_GET_USER_RANK 0x1131; the table has only one C_GET_USER_RANK, at 0x1130.
	 */
	public static final int S_GET_ONE_USER_RANK = 0x1132;
	public static final int S_CONSOLE_INFO = 0x1140;
	public static final int S_SYSTEM_ALERT = 0x1180;
	public static final int S_USE_ITEM_CONFIRM = 0x11bd;

	public static final int S_CHANGE_NAME = 0x11c6;
	
	public static final int S_SET_REFERRER = 0x3011;
	public static final int S_GET_USER_REFERRED_BY_ME = 0x3015;
	public static final int S_CHANGE_EMAIL = 0x3019;

	/**
	 * Its C_ code is 0x11c0, three below, unlike the plus-one spacing of most pairs in this group.
	 */
	public static final int S_CHANGE_POPULARITY = 0x11c3;
	public static final int S_ADD_FRIEND = 0x1154;
	public static final int S_REMOVE_FRIEND = 0x1151;
	public static final int S_UPDATE_FRIEND_LIST = 0x114d;
	public static final int S_UPDATE_BLACK_LIST = 0x114f;
	public static final int S_ADD_BLACKLIST = 0x1158;
	public static final int S_REMOVE_BLACKLIST = 0x1156;
	
	public static final int S_ADD_MAIL = 0x115e;
	public static final int S_REMOVE_MAIL = 0x1160;
	
	public static final int S_GET_MAILS = 0x115a;
	public static final int S_GET_MAIL_CONTENT = 0x115c;
	public static final int S_PUSH_MAIL = 0x1162;


	/**
	 * This block and S_AI use values at or above 0x10000, beyond every C_ code in the table.
	 */
	public static final int S_A = 0x10000;
	public static final int S_B = 0x10001;
	public static final int S_C = 0x10002;
	public static final int S_D = 0x10003;
	public static final int S_E = 0x10004;
	public static final int S_R = 0x10005;
	public static final int S_G = 0x10006;
	public static final int S_H = 0x10007;
	public static final int S_AI= 0x11000;
	public static final int S_GET_ONLINE_USER_LIST = 0x911;
	public static final int S_GET_GAME_ROOM_LIST  = 0x921; 
	public static final int S_PUBLIC_CHAT = 0xa01;
	public static final int S_INGAME_CHAT = 0xa05;
	/**
	 * S_BROADCAST_MESSAGE 0xa02 and S_WHISPER_CHAT_INFO 0xb03 share the chat ranges but have no C_
	 * partner.
	 */
	public static final int S_BROADCAST_MESSAGE = 0xa02;
	public static final int S_WHISPER_CHAT = 0xb01;
	public static final int S_WHISPER_CHAT_INFO = 0xb03;

	public static final int S_CONNECT_TO_CLIENT = 0x200;
	public static final int S_DISCONNECT_FROM_CLIENT = 0x300;

	/**
	 * Neither of these two S_ codes has a C_ name of its own; they sit beside
	 * C_AUTHENTICATION_USER_INFO 0x600 in the 0x100-step range.
	 */
	public static final int S_AUTHENTICATION_PASSED = 0x700;
	public static final int S_AUTHENTICATION_FAILED = 0x400;
	public static final int S_UPDATE_MY_PROFILE=0x80f;	
	public static final int S_UPDATE_MY_PROFILE_VALUES=0x811;	
	public static final int S_UPDATE_MY_GAME_STATS=0x813;
	public static final int S_UPDATE_MY_FULL_PROFILE=0x80d;
	
	public static final int S_UPDATE_USER_PROFILE=0x80b;
	public static final int S_UPDATE_USER_FULL_PROFILE=0x809;
	public static final int S_UPDATE_USER_AVATAR = 0x824;	
	public static final int S_UPDATE_USER_GAME_STATS = 0x814;	
	public static final int S_VIEW_OTHER_USER_INFO = 0x930;
	/**
	 * The level codes run in reverse of their declaration order: POP is 0x940 and SCORE is 0x941.
	 */
	public static final int S_CHANGE_SCORE_LEVEL = 0x941;
	public static final int S_CHANGE_POP_LEVEL = 0x940;
	
	public static final int S_SERVER_INFO=0x1103;
	
	public static final int S_GET_USER_MATCH_INFO = 0x1193;
	
	public static final int S_BIND_COMMON_SOCKET = 0x1196;
	
	public static final int S_GET_ALL_MAIL_HEAD=0x11b7;
	public static final int S_GET_UNREAD_MAIL_HEAD=0x11b5;
	
	public static final int S_REMOVE_ALL_MAIL=0x11b3;
	
	public static final int S_INCORRECT_SEND_ID=0x11b1;
	
	public static final int S_LAST_CORRECT_SEND_ID=0x11af;
	
	public static final int S_MOVE = 0x2004;
	public static final int S_NEXT = 0x2005;

	
	/**
	 * The only values in the 0x20000 range, with S_STAY lowest at 0x20000.
	 */
	public static final int S_NONE = 0x20001;
	public static final int S_STAY = 0x20000;
	public static final int S_TIE = 0x20002;
	
	
	/**
	 * Written with uppercase hex digits; it equals 0x119b and pairs with C_UPDATE_GAME_BOARD
	 * 0x119A.
	 */
	public static final int S_UPDATE_GAME_BOARD = 0x119B;

	

}
