/*
 * Sits between the UI's Android Handler and the game server connection, holding the session state
 * both sides read. UI actions call its request methods, which wrap arguments in a Msg and queue it
 * on the current CoreSocketThread through sendInOrder; server replies and connection events go
 * back to the UI as android.os.Message objects through notifyHandler. Login, signup, account
 * linking and recovery each open a fresh connection on a worker thread and set isRunning_ before
 * queuing their first request, while logout clears the session and closes the socket.
 * ReconnectThread builds a replacement connection, carries over the queued messages and message
 * ids, and binds it by user id before starting it.
 */
package baseapp.gphone.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.debug.D;
import baseapp.gphone.game.GameRoom;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.DatabaseAdapter;
import baseapp.gphone.net.CoreSocketThread;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;

import ding.commons.Msg;
import ding.commons.MsgDict;
import ding.commons.MsgInputStream;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Manager {

	/**
	 * Receives every notifyHandler message; taken from BaseApp in the constructor and never
	 * replaced, so notifyHandler relies on it being non-null.
	 */
	private Handler	handler_;
	/**
	 * Current server connection: null before any login thread succeeds and after logout, and
	 * swapped by ReconnectThread while holding the Manager lock, which the senders also take
	 * before touching it.
	 */
	private CoreSocketThread					coreSocket_;
	private DatabaseAdapter						dbAdapter_;
	private boolean								isAuthenticated_;
	/**
	 * Gates all sending and the reconnect loop; set by the login, signup, link and recover threads
	 * once they have a connection, cleared only by logout.
	 */
	private boolean								isRunning_;
	private boolean								canPoke_;
	private boolean								canDraw_;
	private boolean								hasSound_;
	private MyProfileData						myProfile_;
	private MyProfileValueData					myStats_;
	private OnlineUserData						opponentProfile_;
	private GameRoom							myRoom_;
	private boolean								canConnectToServer_;
	/**
	 * Stays null when the package lookup in the constructor fails; getServerInfo and versionName
	 * read versionName from it.
	 */
	private PackageInfo							packageInfo_;

	/**
	 * Keeps getServerInfo to one info request in flight; the worker thread clears it on both the
	 * success and the failure path.
	 */
	private boolean								isConnectingInfoServer_;

	// ================================================================================
	// Basic functions
	// ================================================================================

	public Manager(BaseApp a) {		
		handler_ = a.getHandler();
		dbAdapter_ = new DatabaseAdapter(a);
		try {
			// On NameNotFoundException only the stack trace is printed and construction goes on
			// with packageInfo_ unset.
			packageInfo_ = a.getPackageManager().getPackageInfo("lorriRa.gphone.main", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		isAuthenticated_ = false;
		isRunning_ = false;
		coreSocket_ = null;
		canPoke_ = true;
		canDraw_ = true;
		hasSound_ = true;
		myProfile_ = new MyProfileData();
		myStats_ = new MyProfileValueData();
		// Starts as an empty object, but logout sets it to null, so getOpponentProfile can return
		// null after a logout.
		opponentProfile_ = new OnlineUserData();
		canConnectToServer_ = false;
		isConnectingInfoServer_ = false;
	}

	/**
	 * Only queues the message; the socket's own thread sends it later in queue order. When not
	 * running or without a socket the message is dropped with no error, and the Manager lock keeps
	 * this from racing logout or the reconnect swap.
	 */
	private void sendInOrder(Msg m) {
		synchronized (this) {
			if (isRunning_ && coreSocket_ != null) {
				coreSocket_.add(m);
			}
		}
	}

	/**
	 * Writes straight to the socket, skipping the queue, and returns the failure instead of
	 * throwing it. A null result means either a successful send or that nothing was sent because
	 * the session was not running or had no socket.
	 */
	private Exception sendNoOrder(Msg m) {
		synchronized (this) {
			if (isRunning_ && coreSocket_ != null) {
				try {
					coreSocket_.doSend(m);
				} catch (Exception e) {
					return e;
				}

			}
		}
		return null;
	}

	/**
	 * Passes acknowledged write and read ids to the current socket; this needs coreSocket_ to be
	 * non-null.
	 */
	public void confirmLastCorrectSendId(int writeMsgId, int readMsgId) {
		coreSocket_.confirmLastCorrectSendId(writeMsgId, readMsgId);
	}

	// ================================================================================
	// M for client
	// ================================================================================

	public void logout() {

		// The whole teardown runs under the Manager lock so senders never see a half-cleared
		// session; because it only acts while running, a second call does nothing.
		synchronized (this) {
			if (isRunning_) {
				isRunning_ = false;

				// A disconnect notice reaches the UI only when the session had been authenticated,
				// so a connection that never logged in closes silently.
				if (isAuthenticated_) {
					isAuthenticated_ = false;
					notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER,
							new String[] { "{info}Disconnected from Server." });
				}

				// Profile and stats are reset to empty objects while opponent and room become
				// null, so callers must handle null for those two.
				myProfile_ = new MyProfileData();
				myStats_ = new MyProfileValueData();
				opponentProfile_ = null;
				myRoom_ = null;

				if (coreSocket_ != null) {
					coreSocket_.disconnect();
					coreSocket_ = null;

				}

			}
		}
	}

	// ================================================================================
	// C to Server
	// ================================================================================

	public class ReconnectThread extends Thread {

		/**
		 * Counts attempts from 1; each failure increments it, and when it passes 5 the thread logs
		 * out, so at most five connection attempts are made (fail on 5 gives 6 > 5).
		 */
		private int retry = 1;

		public void run() {
			D.e("ReconnectThread", "STARTED============");
			if (isRunning_) {
				// This locks the ReconnectThread instance, not the Manager, so request senders are
				// not blocked during the retry loop.
				synchronized (this) {
					while (isRunning_) {
						notifyHandler(MsgDict.S_TOAST_S,
								new String[] { "Reconnecting...(" + retry + ")" });
						boolean isFailed = true;
						// The new socket is not started here; its read/write threads start only
						// after the bind succeeds, which is why the bind reply is read directly
						// from it below.
						CoreSocketThread cst = connectToServer();
						if (cst != null) {
							try {
								isFailed = false;
								// the copy and the switch of coreSocket_ are one step for logout() and the senders
								synchronized (Manager.this) {
									// Moving the unsent queue and the read/send ids onto the new
									// socket lets pending requests go out on it with continuous
									// message numbering.
									cst.msgList(coreSocket_.copyMsgList(), 0);
									cst.msgId(coreSocket_.getReadMsgId(), coreSocket_.getSendMsgId());

									// If logout ran while connecting, the new socket is not
									// installed.
									if (isRunning_) {
										// two classes share streams will cause
										// problems
										if (coreSocket_ != null) {
											// Detaching the old socket from the Manager before
											// closing it stops it from delivering server messages
											// once the new one owns the session.
											coreSocket_.core(null);// not let coreSocket get msg
											// from server from now
											coreSocket_.disconnect();
										}

										coreSocket_ = cst;
										coreSocket_.core(Manager.this);// now coreSocket
										// get the message
									}
								}

								// The bind request goes out directly rather than through the queue
								// because the new socket's writer is not started yet; it carries
								// the user id, the fixed "6" and the read id so the server can
								// resume the session.
								if (sendNoOrder(new Msg(MsgDict.C_BIND_COMMON_SOCKET, new String[] {
										myProfile_.getField(MyProfileData.UID), "6",
										String.valueOf(coreSocket_.getReadMsgId()) }))							 != null) {
									D.e("ReconnectThread", "Cant send C_BIND_SOCKET during reconnecting!");
									isFailed = true;
								} else {
									// wait for BIND_DONE or BIND_FAIL
									Msg msg = coreSocket_.readSpecificMsgOrTimeout(
											MsgDict.S_BIND_COMMON_SOCKET, 5000);
									if (msg != null) {
										if (msg.GetMsgStringAt(0).equals("done")) {
											D.e("ReconnectThread", "BIND_DONE received");
											coreSocket_.cleanMsgList(Integer.parseInt(msg
													.GetMsgStringAt(1)));
										} else if (msg.GetMsgStringAt(0).equals("fail")) {
											D.e("ReconnectThread", "BIND_FAIL received");
											isFailed = true;
										}
									} else {
										D.e("ReconnectThread", "Read timeout");
										isFailed = true;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isFailed = true;
								// A connection that never became coreSocket_ is closed here so it
								// does not stay open.
								if (cst != coreSocket_)
									cst.disconnect();// a connection left out of use is closed
							}
						}

						// A failed attempt loops again with a new connection until the limit;
						// success starts the new socket's read/write threads and ends the loop.
						if (isFailed) {
							D.e("ReconnectThread", "FAILED on (" + retry + ")");
							retry++;
							if (retry > 5) {
								notifyHandler(MsgDict.S_TOAST_S,
										new String[] { "Failed to reconnect..." });
								logout();
								break;
							}
						} else {
							D.e("ReconnectThread", "SUCEEDED on (" + retry + ")");
							notifyHandler(MsgDict.S_TOAST_S, new String[] { "Reconnected." });
							coreSocket_.startup();// start read/write thread
							break;
						}
					}
				}
				D.e("ReconnectThread", "FINISHED============");
			}

		}
	}

	/**
	 * Each call starts a new ReconnectThread, which does nothing unless the session is running.
	 */
	public void reconnectSocket() {
		new ReconnectThread().start();
	}

	/**
	 * Currently does nothing about coreSocket_
	 */
	private CoreSocketThread connectToServer() {
		// Returns an unstarted connection, or null when initializeSocket fails, so the caller
		// decides when to start it.
		CoreSocketThread cst = new CoreSocketThread(this);

		if (!cst.initializeSocket()) {
			cst = null;
		}

		return cst;
	}

	/**
	 * Builds a new connection and starts it; returns null on failure.
	 */
	private CoreSocketThread connectToServerAndStartup() {
		// Same as connectToServer but starts the read/write threads right away; used by the
		// login-style threads that queue a request at once.
		CoreSocketThread cst = new CoreSocketThread(this);

		if (cst.initializeSocket()) {
			cst.startup();
		} else {
			cst = null;
		}

		return cst;
	}

	private class LoginThread extends Thread {
		private String	name;
		private String	pw;

		public LoginThread(String n, String p) {
			name = n;
			pw = p;
		}

		/**
		 * Both fields must be set before sendInOrder, which drops messages while isRunning_ is
		 * false; on failure the UI gets a connection error whose text carries the "{close}"
		 * prefix.
		 */
		public void run() {

			CoreSocketThread cst = connectToServerAndStartup();
			if (cst != null) {
				coreSocket_ = cst;
				isRunning_ = true;
				sendInOrder(new Msg(MsgDict.C_AUTHENTICATION_USER_INFO, new String[] { name, pw, "6" }));

			} else {
				notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}Failed to connect. Please check your Internet connection. Click 'Server News' for maintenance schedule." });
			}

		}
	}

	private class SignupThread extends Thread {
		private String[]	info;

		public SignupThread(String[] i) {
			info = i;

		}

		/**
		 * Same connect-then-queue pattern as LoginThread, sending the caller's signup fields as
		 * the payload.
		 */
		public void run() {
			CoreSocketThread cst = connectToServerAndStartup();
			if (cst != null) {
				coreSocket_ = cst;
				isRunning_ = true;
				sendInOrder(new Msg(MsgDict.C_SIGN_UP, info));
			} else {
				notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}Failed to connect. Please check your Internet connection. Click 'Server News' for maintenance schedule." });
			}

		}
	}

	private class LinkAccountThread extends Thread {
		private String[]	info;

		public LinkAccountThread(String[] i) {
			info = i;
		}

		/**
		 * Same connect-then-queue pattern as LoginThread, sending the caller's link fields as the
		 * payload.
		 */
		public void run() {
			CoreSocketThread cst = connectToServerAndStartup();
			if (cst != null) {
				isRunning_ = true;
				coreSocket_ = cst;
				sendInOrder(new Msg(MsgDict.C_LINK_ACCOUNT, info));
			} else {
				notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}Failed to connect. Please check your Internet connection. Click 'Server News' for maintenance schedule." });
			}

		}
	}

	private class RecoverAccountThread extends Thread {
		private String[]	info;

		public RecoverAccountThread(String[] i) {
			info = i;
		}

		/**
		 * Same connect-then-queue pattern as LoginThread, sending the caller's recovery fields as
		 * the payload.
		 */
		public void run() {
			CoreSocketThread cst = connectToServerAndStartup();
			if (cst != null) {
				isRunning_ = true;
				coreSocket_ = cst;
				sendInOrder(new Msg(MsgDict.C_RECOVER_ACCOUNT, info));
			} else {
				notifyHandler(MsgDict.C_CONNECTION_ERROR_GAME_SERVER, new String[] { "{close}Failed to connect. Please check your Internet connection. Click 'Server News' for maintenance schedule." });
			}

		}
	}

	public void Login(String name, String pw) {

		new LoginThread(name, pw).start();
	}

	public void Login() {
		// Passes the fixed strings "0" and "0" through the same LoginThread path.
		Login("0", "0");
	}

	public void Signup(String[] info) {
		new SignupThread(info).start();
	}

	public void linkAccount(String[] info) {
		new LinkAccountThread(info).start();
	}

	public void recoverAccount(String[] info) {
		new RecoverAccountThread(info).start();
	}

	public void getServerInfo() {
		// The flag check and set are not done under a lock; a second call while a request is
		// running returns at once without notifying anything.
		if (!isConnectingInfoServer_) {
			isConnectingInfoServer_ = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Socket s = new Socket();
					try {
						// Uses its own short-lived socket to the info server port, separate from
						// coreSocket_, with a 5000 ms limit for both the connect and each read.
						s.connect(new InetSocketAddress(BaseConfig.SERVER_URL, BaseConfig.INFO_SERVER_PORT),
								5000);
						s.setSoTimeout(5000);
						ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
						ObjectInputStream i = new MsgInputStream(s.getInputStream());

						// Exactly one request goes out and exactly two replies are forwarded to
						// the UI unchanged, in order, before a closing Msg of type 0 is sent.
						o.writeObject(new Msg(MsgDict.C_CONNECT_TO_SERVER, new String[] { "jewels",
								String.valueOf(packageInfo_.versionName) }));

						notifyHandler((Msg) i.readObject());

						notifyHandler((Msg) i.readObject());

						o.writeObject(new Msg(0, null));
						i.close();
						o.close();
						s.close();
					} catch (Exception e) {
						e.printStackTrace();
						try {
							s.close();
						} catch (Exception ce) {
						}
						notifyHandler(MsgDict.C_CONNECTION_ERROR_INFO_SERVER, null);
					}
					isConnectingInfoServer_ = false;
				}
			}).start();

		}
	}

	/**
	 * Set from outside this class; logout reads it to decide on the disconnect notice, and
	 * searchMatch and stopSearchMatch send only while it is true.
	 */
	public void setIsAuthenticated(boolean b) {
		isAuthenticated_ = b;
	}

	public boolean getIsAuthenticated() {
		return isAuthenticated_;
	}

	public boolean getIsRunning() {
		return isRunning_;
	}

	public void joinGameRoom(String id, String type) {
		sendInOrder(new Msg(MsgDict.C_JOIN_GAME_ROOM, new String[] { id, type }));
	}

	public void createGameRoom(String name, String maxPlayerNum, String type) {
		sendInOrder(new Msg(MsgDict.C_CREATE_GAME_ROOM, new String[] { name, maxPlayerNum, type }));
	}

	public void leaveGameRoom() {
		// Sends nothing unless a room was recorded through setRoom; logout clears the room.
		if (myRoom_ != null) {
			sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
		}
	}

	public void sendPublicChat(String content) {
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT, new String[] { content }));
	}

	public void changeScore(String uid, int newScore, String info) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { uid, String.valueOf(newScore), info }));
	}

	public void changeScore(int newScore) {		
		// Uses the user id from myProfile_ and a fixed reason string; after logout the profile is
		// empty, but sendInOrder drops the message anyway.
		sendInOrder(new Msg(MsgDict.C_CHANGE_SCORE, new String[] { myProfile_.getField(MyProfileData.UID),
				String.valueOf(newScore), "Gaming Reward" }));
	}

	public void changeCash(String uid, int newScore, String info) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_CASH, new String[] { uid, String.valueOf(newScore), info }));
	}

	public void changePop(String uid, int newScore, String info) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_POPULARITY, new String[] { uid, String.valueOf(newScore), info }));
	}

	public void changePassword(String oldPass, String newPass) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_PASSWORD, new String[] { oldPass, newPass }));

	}

	public void changeName(String displayName) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_NAME, new String[] { displayName }));

	}

	public void getMails() {
		sendInOrder(new Msg(MsgDict.C_GET_MAILS, null));
	}

	public void getAllMailHead() {
		sendInOrder(new Msg(MsgDict.C_GET_ALL_MAIL_HEAD, null));
	}

	public void getMailContent(String mid) {
		sendInOrder(new Msg(MsgDict.C_GET_MAIL_CONTENT, new String[] { mid }));
	}

	public void addMail(String receiverDisplayName, String title, String content) {
		sendInOrder(new Msg(MsgDict.C_ADD_MAIL, new String[] { receiverDisplayName, title, content }));
	}

	public void removeMail(String id) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_MAIL, new String[] { id }));
	}

	public void removeAllMail() {
		sendInOrder(new Msg(MsgDict.C_REMOVE_ALL_MAIL, null));
	}

	public void SendInGameChat(String[] content) {
		sendInOrder(new Msg(MsgDict.C_INGAME_CHAT, content));
	}

	public void sendPrivateChat(String[] p) {
		sendInOrder(new Msg(MsgDict.C_WHISPER_CHAT, p));

	}

	public void removeFriend(String displayName) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_FRIEND, new String[] { displayName }));
	}

	public void addFriend(String displayName) {
		sendInOrder(new Msg(MsgDict.C_ADD_FRIEND, new String[] { displayName }));
	}

	public void addBlackList(String displayName) {
		sendInOrder(new Msg(MsgDict.C_ADD_BLACKLIST, new String[] { displayName }));
	}

	public void removeBlackList(String displayName) {
		sendInOrder(new Msg(MsgDict.C_REMOVE_BLACKLIST, new String[] { displayName }));
	}

	public void goReady() {
		sendInOrder(new Msg(MsgDict.C_SET_READY, null));

	}

	public void responseActive() {
		sendInOrder(new Msg(MsgDict.C_ACTIVE, null));
	}

	public void updateGameList() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_LIST, null));

	}

	public void updateGameRoomList() {
		sendInOrder(new Msg(MsgDict.C_GET_GAME_ROOM_LIST, null));
	}

	public void searchMatch() {
		if (this.getIsAuthenticated()) {
			// Sends only when authenticated; stopSearchMatch reuses C_LEAVE_GAME_ROOM to cancel.
			sendInOrder(new Msg(MsgDict.C_REQUEST_QUICK_GAME, new String[] { "6" }));
		}
	}

	public void poke(String uid) {
		// Poke and pokeResponse share C_POKE, and the second field ("poke" or "response") tells
		// the server which one it is.
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { uid, "poke" }));
	}

	public void pokeResponse(String uid, String value) {
		sendInOrder(new Msg(MsgDict.C_POKE, new String[] { uid, "response", value }));
	}

	public void stopSearchMatch() {
		if (this.getIsAuthenticated()) {
			sendInOrder(new Msg(MsgDict.C_LEAVE_GAME_ROOM, null));
		}
	}

	public void sendRoomInvitation(String uid) {
		sendInOrder(new Msg(MsgDict.C_ROOM_INVITATION, new String[] { uid }));
	}

	public void quitGame() {
		// C_END_MATCH serves several endings, told apart by the first field: "quit", "surrender"
		// or "over", with the room or game id as the second field where given.
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit" }));
	}

	public void confirmPowerUp(int gridId, int powerup) {		
		sendInOrder(new Msg(MsgDict.C_USE_ITEM_CONFIRM, new String[] { String.valueOf(gridId),
				String.valueOf(powerup) }));
	}

	public void useItem(int itemId, int gridId) {
		sendInOrder(new Msg(MsgDict.C_USE_ITEM, new String[] { String.valueOf(itemId),
				String.valueOf(gridId) }));
	}

	public void UpdateOnlineUserList() {
		sendInOrder(new Msg(MsgDict.C_GET_ONLINE_USER_LIST, null));

	}

	public void getUserProfile(String displayName) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_FULL_PROFILE, new String[] { displayName }));
	}

	public void updateMyFullProfile() {
		sendInOrder(new Msg(MsgDict.C_UPDATE_MY_FULL_PROFILE, null));
	}

	public void getLeaderboard(String range, String type) {
		sendInOrder(new Msg(MsgDict.C_GET_USER_RANK, new String[] { range, type }));
	}

	public void updateUserAvatar(String filePath) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_USER_AVATAR, new String[] { filePath }));
	}

	public void disconnect() {
		sendInOrder(new Msg(MsgDict.C_DISCONNECT_FROM_SERVER, null));
	}

	public void surrender(int id) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "surrender", String.valueOf(id) }));

	}

	public void requestDraw() {
		// Request, accept and refuse all use C_REQUEST_DRAW, distinguished only by the single
		// string field.
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "request" }));

	}

	public void acceptDraw() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "accept" }));
	}

	public void refuseDraw() {
		sendInOrder(new Msg(MsgDict.C_REQUEST_DRAW, new String[] { "refuse" }));
	}

	public void endGame(int roomId) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "over", String.valueOf(roomId) }));
	}

	public void quitGame(int id) {
		sendInOrder(new Msg(MsgDict.C_END_MATCH, new String[] { "quit", String.valueOf(id) }));

	}

	public void waitForEnd() {
		// Sends an empty array instead of a null payload, unlike the other field-less requests
		// here.
		sendInOrder(new Msg(MsgDict.C_WAIT_FOR_END, new String[0]));
	}

	public void clientPut(String[] move) {
		sendInOrder(new Msg(MsgDict.C_MOVE, move));
	}

	public void notifyNext(int id) {
		sendInOrder(new Msg(MsgDict.C_NEXT, new String[] { String.valueOf(id) }));
	}

	public void sendPublicChat(String[] content) {
		sendInOrder(new Msg(MsgDict.C_PUBLIC_CHAT, content));
	}

	public void mute(String[] d) {
		sendInOrder(new Msg(MsgDict.C_MUTE_PLAYER, d));
	}

	public void suspend(String[] d) {
		sendInOrder(new Msg(MsgDict.C_SUSPEND_PLAYER, d));
	}

	public void getReferredUserCount() {
		sendInOrder(new Msg(MsgDict.C_GET_USER_REFERRED_BY_ME, null));
	}

	public void setReferrer(String referrerId) {
		sendInOrder(new Msg(MsgDict.C_SET_REFERRER, new String[] { referrerId }));
	}

	public void changeEmail(String email) {
		sendInOrder(new Msg(MsgDict.C_CHANGE_EMAIL, new String[] { email }));
	}

	public void updateGameBoard(String[] d) {
		sendInOrder(new Msg(MsgDict.C_UPDATE_GAME_BOARD, d));
	}

	public boolean toggleSound() {
		// Flips the flag and returns the new value; sound starts enabled, so the first call
		// returns false.
		hasSound_ = !hasSound_;
		return hasSound_;
	}

	public boolean hasSound() {
		return hasSound_;
	}

	public void canConnectToServer(boolean b) {
		canConnectToServer_ = b;
	}

	public boolean canConnectToServer() {
		return canConnectToServer_;
	}

	// //////////////////////////////////////////////
	// / for dbadapter
	// /////////////////////////////////////////////

	public void dbOpen() {
		// The database methods are direct pass-throughs to the DatabaseAdapter built in the
		// constructor.
		dbAdapter_.open();
	}

	public void dbUpdate(String login, String password, String avatarId, String displayName) {
		dbAdapter_.update(login, password, avatarId, displayName);
	}

	public Cursor dbGetAll() {
		return dbAdapter_.getAll();
	}

	public void dbDeleteAll() {
		dbAdapter_.deleteAll();
	}

	public void dbInsert(String login, String password, String avatarId, String displayName) {
		dbAdapter_.update(login, password, avatarId, displayName);
	}

	public void dbClose() {
		dbAdapter_.close();
	}

	// //////////////////////////////////////////////
	// / for customProfile
	// /////////////////////////////////////////////

	public MyProfileData getMyProfile() {
		return myProfile_;
	}

	public void setMyProfile(MyProfileData d) {
		myProfile_ = d;
	}

	public MyProfileValueData getMyStats() {
		return myStats_;
	}

	public void setMyStats(MyProfileValueData d) {
		myStats_ = d;
	}

	public OnlineUserData getOpponentProfile() {
		return opponentProfile_;
	}

	public void setOpponentProfile(OnlineUserData d) {
		opponentProfile_ = d;
	}

	// //////////////////////////////////////////
	// / M to V
	// /////////////////////////////////////////
	public void notifyHandler(int what,
			Object obj) {
		// A fresh Message is built per call; Handler.sendMessage posts it to the handler's own
		// thread, so the worker threads here can reach the UI safely.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;

		handler_.sendMessage(msg);
	}

	/**
	 * Forwards a server message to the activity handler.
	 * 
	 * @param c
	 */
	public void notifyHandler(Msg c) {
		// Server messages reach the UI in the same shape as local notifications: what holds the
		// message type and obj holds its string array.
		handler_.sendMessage(convert(c));
	}

	private Message convert(Msg c) {
		Message msg = new Message();

		msg.what = c.GetType();
		msg.obj = c.GetMsgStrings();

		return msg;
	}

	public void setRoom(GameRoom r) {
		myRoom_ = r;
	}

	public GameRoom getRoom() {
		return myRoom_;
	}

	public void setCanDraw(boolean b) {
		canDraw_ = b;
	}

	public boolean canDraw() {
		return canDraw_;
	}

	public void setCanPoke(boolean b) {
		canPoke_ = b;
	}

	public boolean canPoke() {
		return canPoke_;
	}

	/**
	 * Reads packageInfo_ from the constructor's lookup.
	 */
	public String versionName() {
		return this.packageInfo_.versionName;

	}

	/**
	 * Formats a message as "[id.type.first]"; for id 12, type 3 and first string "hi" the result
	 * is "[12.3.hi]". With no strings, or when reading the first one throws, that part is left
	 * empty, giving "[12.3.]".
	 */
	public static String getMsgContent(Msg msg) {
		String result = "[" + msg.GetId() + "." + msg.GetType() + ".";

		if (msg.GetMsgStrings() != null) {
			try {
				result += msg.GetMsgStringAt(0);
			} catch (Exception e) {
			}
		}
		return result + "]";
	}
}
