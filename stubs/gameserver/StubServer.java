/*
 * Stand-in of the game's servers (the real servers can't be had; this is not a rebuild of them).
 * Plain Java, in memory, on loopback only: the info server (version check), the game server
 * (accounts, sessions, rooms, matches, chats, friends, blacklists, mails, profiles, leaderboard)
 * speaking ding.commons.Msg over object streams with a thread per connection, and a small HTTP
 * file server for uploaded avatars. Every answer is made from what the clients sent. Used by the
 * tests and the start command; not part of the app.
 */
package gameserver;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.ChatDataToClient;
import baseapp.gphone.manager.MailToClient;
import baseapp.gphone.user.GameStatsData;
import baseapp.gphone.user.MyProfileData;
import baseapp.gphone.user.MyProfileValueData;
import baseapp.gphone.user.OnlineUserData;
import baseapp.gphone.user.UserFullProfileData;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ding.commons.Msg;
import ding.commons.MsgDict;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs three loopback listeners: a version-check socket, a game socket and an HTTP avatar store,
 * and `start` must run before the port getters. Each info connection reads one message, answers
 * with the version flags and the news line, reads one more object and closes. Each game connection
 * gets its own thread, which reads messages and hands every one to `receive` while holding the
 * server's monitor; that monitor guards all accounts, rooms and sessions. `receive` re-attaches a
 * broken session on a bind, drops message ids it has already seen, and dispatches through
 * `handle`. A signed-in session whose connection breaks ends after `RECONNECT_GRACE` unless a bind
 * re-attaches it first. `stop` closes every listener and open socket, then waits for the accept
 * threads so that their ports are freed.
 */
public class StubServer {
	public static final int		HTTP_PORT = 13347;
	static final String			GID = "6";
	static final String			GAME = "Jewels Online";
	static final int			WINNING_PROGRESS = 999;
	static final int			SIDE_BASE = MsgDict.S_A;
	static final int			MAX_FRIENDS = 50;
	static final int			NAME_COST = 300;		// a name change costs coins and popularity, as the client's function list says
	static final int			NAME_POP = 30;
	static final long			RECONNECT_GRACE = 30000;

	private final int						infoPort_, gamePort_, httpPort_;
	private ServerSocket					infoSS_, gameSS_;
	private HttpServer						http_;
	private ExecutorService					httpPool_;
	private Timer							timer_;
	private volatile boolean				stopped_;
	private final Set<Socket>				sockets_ = Collections.synchronizedSet(new HashSet<Socket>());
	private final ArrayList<Thread>			acceptThreads_ = new ArrayList<Thread>();

	private final LinkedHashMap<String, Account>	accounts_ = new LinkedHashMap<String, Account>();
	private final LinkedHashMap<String, Room>		rooms_ = new LinkedHashMap<String, Room>();
	private final Map<String, byte[]>				avatars_ = new ConcurrentHashMap<String, byte[]>();
	private int		nextUid_ = 1, nextRoom_ = 1, nextMail_ = 1;
	private String	latestVersion_, minVersion_, news_ = "";
	private boolean	open_ = true;
	private int		maxFriends_ = MAX_FRIENDS;

	public StubServer() {
		this(BaseConfig.INFO_SERVER_PORT, BaseConfig.GAME_SERVER_PORT, HTTP_PORT);
	}

	/** Port 0 takes a free port; see the getters. */
	public StubServer(int infoPort, int gamePort, int httpPort) {
		infoPort_ = infoPort;
		gamePort_ = gamePort;
		httpPort_ = httpPort;
	}

	public static void main(String[] args) throws Exception {
		final StubServer s = new StubServer();
		s.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				s.stop();
			}
		});
		System.out.println("StubServer on 127.0.0.1: info " + s.getInfoPort() + ", game " + s.getGamePort() + ", http " + s.getHttpPort());
		new CountDownLatch(1).await();
	}

	// ================================================================================
	// start, stop, test hooks
	// ================================================================================

	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		timer_ = new Timer("stub-timer", true);
		infoSS_ = listen(lo, infoPort_);
		gameSS_ = listen(lo, gamePort_);
		http_ = HttpServer.create(new InetSocketAddress(lo, httpPort_), 0);
		http_.createContext("/app/upload.php", this::upload);
		http_.createContext("/app/user_avatar/", this::avatar);
		httpPool_ = Executors.newCachedThreadPool();
		http_.setExecutor(httpPool_);
		http_.start();
		acceptLoop(infoSS_, true);
		acceptLoop(gameSS_, false);
	}

	public void stop() {
		stopped_ = true;
		try {
			if (infoSS_ != null)
				infoSS_.close();
			if (gameSS_ != null)
				gameSS_.close();
		} catch (IOException e) {
		}
		if (http_ != null) {
			http_.stop(0);
			httpPool_.shutdownNow();
		}
		if (timer_ != null)
			timer_.cancel();
		synchronized (sockets_) {
			for (Socket s : sockets_) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			sockets_.clear();
		}
		// a closed listener frees its port only once the accept blocked on it has returned
		for (Thread t : acceptThreads_) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	public int getInfoPort() {
		return infoSS_.getLocalPort();
	}

	public int getGamePort() {
		return gameSS_.getLocalPort();
	}

	public int getHttpPort() {
		return http_.getAddress().getPort();
	}

	/** Versions for the version check; null means any version passes. */
	public synchronized void setVersions(String latest, String minimum) {
		latestVersion_ = latest;
		minVersion_ = minimum;
	}

	/** The news line and the open/maintenance flag of the info server. */
	public synchronized void setServerNews(String news, boolean open) {
		news_ = news;
		open_ = open;
	}

	/** The size of a full friend list. */
	public synchronized void setMaxFriends(int max) {
		maxFriends_ = max;
	}

	public synchronized void setPower(String uid, int power) {
		accounts_.get(uid).power = power;
	}

	public synchronized String uidOf(String displayName) {
		Account a = byDisplay(displayName);
		return a == null ? null : a.uid;
	}

	/** Breaks the user's connection; with endSession the session is gone, so a bind fails. */
	public synchronized void dropConnection(String uid, boolean endSession) {
		Account a = accounts_.get(uid);
		if (a != null && a.session != null) {
			if (endSession)
				endSession(a.session, true);
			else
				a.session.close();
		}
	}

	/** While held, what the user's client sends is lost on the way (not handled, not confirmed). */
	public synchronized void holdMessages(String uid, boolean hold) {
		Account a = accounts_.get(uid);
		if (a != null && a.session != null)
			a.session.hold = hold;
	}

	// ================================================================================
	// connections
	// ================================================================================

	private static ServerSocket listen(InetAddress lo, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(lo, port));
		return ss;
	}

	private void acceptLoop(final ServerSocket ss, final boolean info) {
		Thread t = new Thread() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						sockets_.add(s);
						new Thread() {
							public void run() {
								if (info)
									serveInfo(s);
								else
									serveGame(s);
								sockets_.remove(s);
							}
						}.start();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		acceptThreads_.add(t);
	}

	private void serveInfo(Socket s) {
		try {
			ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
			o.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			Msg m = (Msg) in.readObject();
			String version = arg(m.GetMsgStrings(), 1);
			synchronized (this) {
				boolean latest = latestVersion_ == null || compareVersions(version, latestVersion_) >= 0;
				boolean supported = minVersion_ == null || compareVersions(version, minVersion_) >= 0;
				o.writeObject(new Msg(MsgDict.S_CONNECT_TO_CLIENT, new String[] { latest ? "1" : "0", supported ? "1" : "0" }));
				o.writeObject(new Msg(MsgDict.S_SERVER_INFO, new String[] { arg(m.GetMsgStrings(), 0), news_, open_ ? "on" : "off" }));
			}
			o.flush();
			in.readObject();
		} catch (Exception e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void serveGame(Socket s) {
		Session se = new Session();
		try {
			ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
			o.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			se.socket = s;
			se.out = o;
			while (se != null) {
				Msg m = (Msg) in.readObject();
				synchronized (this) {
					se = receive(se, s, o, m);
				}
			}
		} catch (Exception e) {
		} finally {
			synchronized (this) {
				if (se != null)
					lost(se, s);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The connection broke: a signed-in session waits for a bind, then ends. */
	private void lost(final Session se, Socket s) {
		if (se.socket != s || stopped_)
			return;
		se.close();
		if (se.account != null && !se.ended) {
			timer_.schedule(new TimerTask() {
				public void run() {
					synchronized (StubServer.this) {
						if (!se.ended && se.socket == null)
							endSession(se, true);
					}
				}
			}, RECONNECT_GRACE);
		}
	}

	/** Returns the session that reads on, or null when the client said goodbye. */
	private Session receive(Session se, Socket s, ObjectOutputStream o, Msg m) {
		String[] a = m.GetMsgStrings();
		if (m.GetType() == MsgDict.C_BIND_COMMON_SOCKET) {
			Account acc = accounts_.get(arg(a, 0));
			Session old = acc == null ? null : acc.session;
			if (old == null || old.ended || old == se) {
				se.sendControl(MsgDict.S_BIND_COMMON_SOCKET, new String[] { "fail" });
				return se;
			}
			old.attach(s, o, toInt(arg(a, 2), 0), MsgDict.S_BIND_COMMON_SOCKET,
					new String[] { "done", String.valueOf(old.lastReceived) });
			return old;
		}
		if (se.hold)
			return se;
		int id = m.GetId();
		if (id > 0 && id <= se.lastReceived)
			return se;				// sent again after a reconnect, already handled
		if (id > se.lastReceived)
			se.lastReceived = id;
		if (!handle(se, m.GetType(), a)) {
			return null;
		}
		if (id > 0 && !se.ended)
			se.sendControl(MsgDict.S_LAST_CORRECT_SEND_ID,
					new String[] { String.valueOf(se.lastReceived), String.valueOf(se.sentId) });
		return se;
	}

	// ================================================================================
	// requests
	// ================================================================================

	private boolean handle(Session se, int type, String[] a) {
		Account me = se.account;
		switch (type) {
		case MsgDict.C_SIGN_UP:
			signUp(se, a);
			return true;
		case MsgDict.C_AUTHENTICATION_USER_INFO:
			login(se, a);
			return true;
		case MsgDict.C_LINK_ACCOUNT:
			linkAccount(se, a);
			return true;
		case MsgDict.C_RECOVER_ACCOUNT:
			se.send(MsgDict.S_RECOVER_ACCOUNT, new String[] { byEmail(arg(a, 0)) != null ? "done" : "not found" });
			return true;
		case MsgDict.C_DISCONNECT_FROM_SERVER:
			endSession(se, false);
			return false;
		}
		if (me == null)
			return true;			// the rest needs a signed-in user
		Account t;
		Room r = se.room;
		switch (type) {
		case MsgDict.C_GET_GAME_ROOM_LIST:
			for (Room room : rooms_.values())
				se.send(MsgDict.S_GET_GAME_ROOM_LIST, roomRow(room));
			break;
		case MsgDict.C_CREATE_GAME_ROOM:
			if (r != null || arg(a, 0).trim().equals("")) {
				se.send(MsgDict.S_CREATE_GAME_ROOM, new String[] { "", "fail" });
				break;
			}
			r = new Room();
			r.id = String.valueOf(nextRoom_++);
			r.name = arg(a, 0);
			r.password = arg(a, 2);
			r.players[0] = me;
			rooms_.put(r.id, r);
			se.room = r;
			se.send(MsgDict.S_CREATE_GAME_ROOM, roomRow(r));
			break;
		case MsgDict.C_JOIN_GAME_ROOM:
			joinRoom(se, a);
			break;
		case MsgDict.C_LEAVE_GAME_ROOM:
			if (r != null)
				leaveRoom(se, false);
			else
				se.send(MsgDict.S_LEAVE_GAME_ROOM, new String[] { me.uid });
			break;
		case MsgDict.C_MOVE:
			if (r != null && r.state == Room.STARTED) {
				r.progress[r.sideOf(me)] = toInt(arg(a, 0), 0);
				toOpponent(r, me, MsgDict.S_MOVE, a);
			}
			break;
		case MsgDict.C_USE_ITEM:
			if (r != null && r.state == Room.STARTED)
				toOpponent(r, me, MsgDict.S_USE_ITEM, a);
			break;
		case MsgDict.C_USE_ITEM_CONFIRM:
			if (r != null)
				toOpponent(r, me, MsgDict.S_USE_ITEM_CONFIRM, a);
			break;
		case MsgDict.C_END_MATCH:
			endMatchRequest(se, arg(a, 0));
			break;
		case MsgDict.C_SET_READY:
			if (r != null && r.state == Room.WAITING) {
				r.ready[r.sideOf(me)] = true;
				if (r.count() == 2 && r.ready[0] && r.ready[1])
					startMatch(r);
			}
			break;
		case MsgDict.C_POKE:
			t = accounts_.get(arg(a, 0));
			if (t != null && t.online()) {
				if (arg(a, 1).equals("poke"))
					t.session.send(MsgDict.S_POKE, new String[] { "poke", me.uid });
				else if (arg(a, 1).equals("response"))
					t.session.send(MsgDict.S_POKE, new String[] { "response", arg(a, 2) });
			}
			break;
		case MsgDict.C_PUBLIC_CHAT:
			if (muted(se))
				break;
			for (Account b : accounts_.values())
				if (b.online() && !b.blacklist.contains(me.uid))
					b.session.send(MsgDict.S_PUBLIC_CHAT, chatRow(me, arg(a, 0), ""));
			break;
		case MsgDict.C_INGAME_CHAT:
			if (r == null || muted(se))
				break;
			for (Account b : r.players)
				if (b != null && b.online())
					b.session.send(MsgDict.S_INGAME_CHAT, chatRow(me, arg(a, 0), ""));
			break;
		case MsgDict.C_WHISPER_CHAT:
			t = accounts_.get(arg(a, 1));
			if (t == null || !t.online()) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}The user is offline." });
			} else if (t.blacklist.contains(me.uid)) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}The user is ignoring you." });
			} else {
				t.session.send(MsgDict.S_WHISPER_CHAT, chatRow(me, arg(a, 0), t.uid));
				if (t != me)
					se.send(MsgDict.S_WHISPER_CHAT, chatRow(me, arg(a, 0), t.uid));
			}
			break;
		case MsgDict.C_GET_ONLINE_USER_LIST:
			for (Account b : accounts_.values())
				if (b.online())
					se.send(MsgDict.S_GET_ONLINE_USER_LIST, userRow(b));
			break;
		case MsgDict.C_ADD_FRIEND:
			t = accounts_.get(arg(a, 0));
			String refusal = t == null || t == me ? "error" : me.blacklist.contains(t.uid) ? "comflict"
					: me.friends.contains(t.uid) ? "existed" : me.friends.size() >= maxFriends_ ? "max" : null;
			if (refusal == null)
				me.friends.add(t.uid);
			se.send(MsgDict.S_ADD_FRIEND, refusal == null ? userRow(t) : new String[] { refusal });
			break;
		case MsgDict.C_ADD_BLACKLIST:
			t = accounts_.get(arg(a, 0));
			refusal = t == null || t == me ? "error" : t.power > me.power ? "low"
					: me.friends.contains(t.uid) ? "comflict" : me.blacklist.contains(t.uid) ? "existed" : null;
			if (refusal == null)
				me.blacklist.add(t.uid);
			se.send(MsgDict.S_ADD_BLACKLIST, refusal == null ? userRow(t) : new String[] { refusal });
			break;
		case MsgDict.C_REMOVE_FRIEND:
			se.send(MsgDict.S_REMOVE_FRIEND, new String[] { me.friends.remove(arg(a, 0)) ? "removed" : "no" });
			break;
		case MsgDict.C_REMOVE_BLACKLIST:
			se.send(MsgDict.S_REMOVE_BLACKLIST, new String[] { me.blacklist.remove(arg(a, 0)) ? "removed" : "no" });
			break;
		case MsgDict.C_UPDATE_USER_FULL_PROFILE:
			t = accounts_.get(arg(a, 0));
			if (t == null) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}User not found." });
				se.send(MsgDict.S_UPDATE_MY_FULL_PROFILE, new String[0]);
				break;
			}
			se.send(MsgDict.S_UPDATE_USER_PROFILE, fullProfile(t));
			se.send(MsgDict.S_UPDATE_USER_GAME_STATS, stats(t));
			se.send(MsgDict.S_UPDATE_USER_FULL_PROFILE, new String[0]);
			break;
		case MsgDict.C_UPDATE_MY_FULL_PROFILE:
			sendMyProfile(se);
			se.send(MsgDict.S_UPDATE_MY_FULL_PROFILE, new String[0]);
			break;
		case MsgDict.C_MUTE_PLAYER:
		case MsgDict.C_SUSPEND_PLAYER:
			moderate(se, type == MsgDict.C_MUTE_PLAYER, a);
			break;
		case MsgDict.C_CHANGE_POPULARITY:
		case MsgDict.C_CHANGE_CASH:
		case MsgDict.C_CHANGE_SCORE:
			t = accounts_.get(arg(a, 0));
			if (t == null || !UserPower.noLessThanRole(me.power, UserPower.BOSS)) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}You don't have the privilege to do that." });
				break;
			}
			int n = toInt(arg(a, 1), 0);
			if (type == MsgDict.C_CHANGE_POPULARITY)
				addPop(t, n, arg(a, 2));
			else if (type == MsgDict.C_CHANGE_CASH)
				addCash(t, n, arg(a, 2));
			else
				addScore(t, n, arg(a, 2));
			se.send(MsgDict.S_TOAST_S, new String[] { "{check}Done." });
			break;
		case MsgDict.C_GET_ALL_MAIL_HEAD:
			for (String[] mail : me.mails.values())
				se.send(MsgDict.S_GET_ALL_MAIL_HEAD, mailHead(mail));
			se.send(MsgDict.S_GET_ALL_MAIL_HEAD, null);
			break;
		case MsgDict.C_GET_MAIL_CONTENT:
			String[] mail = me.mails.get(arg(a, 0));
			if (mail == null) {
				se.send(MsgDict.S_GET_MAIL_CONTENT, new String[] { "error" });
			} else {
				mail[MailToClient.STATE] = MailToClient.READ;
				se.send(MsgDict.S_GET_MAIL_CONTENT, new String[] { mail[MailToClient.ID], mail[MailToClient.CONTENT] });
			}
			break;
		case MsgDict.C_ADD_MAIL:
			t = accounts_.get(arg(a, 0));
			if (t == null) {
				se.send(MsgDict.S_ADD_MAIL, new String[] { "error" });
			} else if (t.blacklist.contains(me.uid)) {
				se.send(MsgDict.S_ADD_MAIL, new String[] { "ignore" });
			} else {
				mail = new String[MailToClient.LENGTH];
				mail[MailToClient.ID] = String.valueOf(nextMail_++);
				mail[MailToClient.FROM_ID] = me.uid;
				mail[MailToClient.FROM_DISPLAY_NAME] = me.display;
				mail[MailToClient.FROM_AVATAR] = me.avatar;
				mail[MailToClient.TITLE] = arg(a, 1);
				mail[MailToClient.CREATE_TIME] = now();
				mail[MailToClient.STATE] = MailToClient.UNREAD;
				mail[MailToClient.CONTENT] = arg(a, 2);
				t.mails.put(mail[MailToClient.ID], mail);
				se.send(MsgDict.S_ADD_MAIL, new String[] { "sent" });
				if (t.online())
					t.session.send(MsgDict.S_PUSH_MAIL, mailHead(mail));
			}
			break;
		case MsgDict.C_REMOVE_MAIL:
			se.send(MsgDict.S_REMOVE_MAIL, new String[] { me.mails.remove(arg(a, 0)) != null ? "removed" : "error" });
			break;
		case MsgDict.C_REMOVE_ALL_MAIL:
			me.mails.clear();
			break;
		case MsgDict.C_CHANGE_NAME:
			String name = arg(a, 0).trim();
			Account holder = byDisplay(name);
			if (name.equals("") || (holder != null && holder != me)) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}Display name is taken." });
				se.send(MsgDict.S_CHANGE_NAME, new String[] { "taken" });
			} else if (me.cash < NAME_COST || me.pop < NAME_POP) {
				se.send(MsgDict.S_CHANGE_NAME, new String[] { "low" });
			} else {
				me.display = name;
				se.send(MsgDict.S_CHANGE_NAME, new String[] { "done" });
				addCash(me, -NAME_COST, "Name change");
				addPop(me, -NAME_POP, "Name change");
				notifyFriendsOf(me);
			}
			break;
		case MsgDict.C_UPDATE_USER_AVATAR:
			if (arg(a, 0).equals("")) {
				se.send(MsgDict.S_UPDATE_USER_AVATAR, new String[] { "low" });
			} else {
				me.avatar = arg(a, 0);
				se.send(MsgDict.S_UPDATE_USER_AVATAR, new String[] { "done" });
			}
			break;
		case MsgDict.C_CHANGE_PASSWORD:
			if (arg(a, 0).equals(me.password)) {
				me.password = arg(a, 1);
				se.send(MsgDict.S_CHANGE_PASSWORD, new String[] { "pass" });
			} else {
				se.send(MsgDict.S_CHANGE_PASSWORD, new String[] { "fail", "Old password is incorrect." });
			}
			break;
		case MsgDict.C_CHANGE_EMAIL:
			me.email = arg(a, 0);
			se.send(MsgDict.S_CHANGE_EMAIL, new String[] { "done" });
			break;
		case MsgDict.C_SET_REFERRER:
			t = accounts_.get(arg(a, 0));
			if (t == null || t == me) {
				se.send(MsgDict.S_TOAST_S, new String[] { "{close}Referrer not found." });
				se.send(MsgDict.S_SET_REFERRER, new String[] { "fail" });
			} else {
				me.referrer = t.uid;
				se.send(MsgDict.S_SET_REFERRER, new String[] { "done" });
			}
			break;
		case MsgDict.C_GET_USER_REFERRED_BY_ME:
			int count = 0;
			for (Account b : accounts_.values())
				if (b.referrer.equals(me.uid))
					count++;
			se.send(MsgDict.S_GET_USER_REFERRED_BY_ME, new String[] { String.valueOf(count) });
			break;
		case MsgDict.C_GET_USER_RANK:
			leaderboard(se, arg(a, 0));
			break;
		}
		return true;
	}

	private void signUp(Session se, String[] a) {
		String display = arg(a, 2).trim();
		if (byLogin(arg(a, 0)) != null) {
			se.send(MsgDict.S_SIGN_UP, new String[] { "user exists" });
		} else if (display.equals("") || byDisplay(display) != null) {
			se.send(MsgDict.S_SIGN_UP, new String[] { "Error", "Display name is taken." });
		} else {
			Account acc = new Account();
			acc.uid = String.valueOf(nextUid_++);
			acc.login = arg(a, 0);
			acc.password = arg(a, 1);
			acc.display = display;
			acc.email = arg(a, 3);
			if (accounts_.containsKey(arg(a, 5)))
				acc.referrer = arg(a, 5);
			acc.createTime = now();
			accounts_.put(acc.uid, acc);
			se.send(MsgDict.S_SIGN_UP, new String[] { "user created" });
			signIn(se, acc);
		}
	}

	private void login(Session se, String[] a) {
		Account acc = byLogin(arg(a, 0));
		if (acc == null || !acc.password.equals(arg(a, 1))) {
			se.send(MsgDict.S_AUTHENTICATION_FAILED, new String[] { "wrong" });
		} else if (acc.suspendedUntil > System.currentTimeMillis()) {
			se.send(MsgDict.S_AUTHENTICATION_FAILED, new String[] { "ban",
					String.valueOf((acc.suspendedUntil - System.currentTimeMillis()) / 60000 + 1) });
		} else {
			signIn(se, acc);
		}
	}

	private void linkAccount(Session se, String[] a) {
		String login = arg(a, 0), imei = arg(a, 3);
		Account acc = byLogin(login);
		Account bound = byLogin(imei);
		String result;
		if (acc == null)
			result = login.equals(imei) ? "new" : "wrong";
		else if (!acc.password.equals(arg(a, 1)))
			result = login.equals(imei) ? "exist wrong" : "wrong";
		else if (bound != null && bound != acc)
			result = "error";
		else
			result = "done";
		se.send(MsgDict.S_LINK_ACCOUNT, new String[] { result });
		if (result.equals("done")) {
			acc.login = imei;
			if (acc.email.equals(""))
				acc.email = arg(a, 2);
			signIn(se, acc);
		}
	}

	private void signIn(Session se, Account acc) {
		if (acc.session != null && acc.session != se) {
			Session old = acc.session;
			if (old.room != null)
				leaveRoom(old, true);
			old.ended = true;
			old.send(MsgDict.S_DISCONNECT_FROM_CLIENT, new String[0]);
			old.close();
		}
		se.account = acc;
		acc.session = se;
		acc.lastLogin = now();
		acc.lastRank = rank(acc);
		se.send(MsgDict.S_AUTHENTICATION_PASSED, myProfile(acc));
		sendMyProfile(se);
		for (String uid : acc.friends)
			se.send(MsgDict.S_UPDATE_FRIEND_LIST, userRow(accounts_.get(uid)));
		for (String uid : acc.blacklist)
			se.send(MsgDict.S_UPDATE_BLACK_LIST, userRow(accounts_.get(uid)));
		notifyFriendsOf(acc);
	}

	private void endSession(Session se, boolean dropped) {
		if (se.ended)
			return;
		se.ended = true;
		Account acc = se.account;
		if (acc != null) {
			if (se.room != null)
				leaveRoom(se, dropped);
			if (acc.session == se) {
				acc.session = null;
				notifyFriendsOf(acc);
			}
		}
		se.close();
	}

	private boolean muted(Session se) {
		if (se.account.mutedUntil > System.currentTimeMillis()) {
			se.send(MsgDict.S_TOAST_S, new String[] { "{close}You are muted." });
			return true;
		}
		return false;
	}

	/** Mute 30 min needs an officer, 24 h a power officer, longer an administrator; suspend 60 min a power officer, longer an administrator. */
	private void moderate(Session se, boolean mute, String[] a) {
		Account me = se.account;
		Account t = accounts_.get(arg(a, 0));
		String span = arg(a, 1);
		int need = mute ? (span.equals("30") ? UserPower.OFFICER : span.equals("1440") ? UserPower.POWER_OFFICER : UserPower.BOSS)
				: (span.equals("60") ? UserPower.POWER_OFFICER : UserPower.BOSS);
		int reply = mute ? MsgDict.S_MUTE_PLAYER : MsgDict.S_SUSPEND_PLAYER;
		if (t == null || me.power < need || t.power >= me.power) {
			se.send(reply, new String[] { "failed" });
			return;
		}
		long minutes = span.equals("permanent") ? 5256000L : toInt(span, 0);
		long until = System.currentTimeMillis() + minutes * 60000L;
		if (mute)
			t.mutedUntil = until;
		else
			t.suspendedUntil = until;
		se.send(reply, new String[] { "done" });
		if (t.online()) {
			t.session.send(MsgDict.S_SYSTEM_ALERT, new String[] { mute ? "Muted" : "Suspended",
					"You are " + (mute ? "muted" : "suspended") + " for " + minutes + " minute(s) by " + me.display + "." });
			if (!mute) {
				t.session.send(MsgDict.S_DISCONNECT_FROM_CLIENT, new String[0]);
				endSession(t.session, false);
			}
		}
	}

	// ================================================================================
	// rooms and matches
	// ================================================================================

	private void joinRoom(Session se, String[] a) {
		Account me = se.account;
		Room r = rooms_.get(arg(a, 0));
		String refusal = r == null ? "The Room does not exist."
				: se.room == r ? "You are already in a room."
				: r.count() >= 2 ? "The Room is full."
				: !r.password.equals(arg(a, 1)) ? "Wrong password." : null;
		if (refusal != null) {
			se.send(MsgDict.S_JOIN_GAME_ROOM, new String[] { refusal });
			return;
		}
		if (se.room != null)
			leaveRoom(se, false);		// the lobby's "Exit your current room" sends only the join
		r.players[r.players[0] == null ? 0 : 1] = me;
		se.room = r;
		String[] row = roomRow(r);
		String[] reply = new String[row.length + 1];
		reply[0] = "success";
		System.arraycopy(row, 0, reply, 1, row.length);
		se.send(MsgDict.S_JOIN_GAME_ROOM, reply);
		Account other = r.other(me);
		if (other.online())
			other.session.send(MsgDict.S_CONSOLE_INFO, new String[] { "console", me.display + " has joined the game room" });
		send(other, MsgDict.S_GET_OPPONENT_INFO, userRow(me));
		send(me, MsgDict.S_GET_OPPONENT_INFO, userRow(other));
		startMatch(r);
	}

	private void startMatch(Room r) {
		r.state = Room.STARTED;
		for (int side = 0; side < 2; side++) {
			r.progress[side] = 0;
			r.ready[side] = false;
			send(r.players[side], MsgDict.S_START_GAME, new String[] { String.valueOf(SIDE_BASE + side) });
		}
	}

	/** 4098 "over" from the first to the winning progress (a draw when the other got there too), "quit" or "surrender". */
	private void endMatchRequest(Session se, String kind) {
		Room r = se.room;
		if (r == null || r.state != Room.STARTED || r.count() < 2)
			return;
		int s = r.sideOf(se.account);
		int[] codes = new int[2];
		if (kind.equals("over")) {
			boolean draw = r.progress[1 - s] >= WINNING_PROGRESS;
			codes[s] = draw ? BaseConfig.TIE : BaseConfig.WIN;
			codes[1 - s] = draw ? BaseConfig.TIE : BaseConfig.LOSE;
		} else if (kind.equals("quit")) {
			codes[s] = BaseConfig.QUIT;
			codes[1 - s] = BaseConfig.WIN;
		} else if (kind.equals("surrender")) {
			codes[s] = BaseConfig.LOSE;
			codes[1 - s] = BaseConfig.WIN;
		} else {
			return;
		}
		endMatch(r, codes, kind, null);
	}

	/** Results to each player (but the one named in skip), then the room waits for both to be ready. */
	private void endMatch(Room r, int[] codes, String kind, Account skip) {
		r.state = Room.WAITING;
		for (int side = 0; side < 2; side++) {
			Account p = r.players[side];
			if (p == null)
				continue;
			int[] change = applyResult(p, codes[side], skip == p);
			if (p == skip)
				continue;
			send(p, MsgDict.S_END_MATCH, new String[] { kind, String.valueOf(codes[side]) });
			send(p, MsgDict.S_DATA_CHANGE_ON_END_MATCH, new String[] { String.valueOf(change[0]), String.valueOf(change[1]) });
			if (p.online()) {
				p.session.send(MsgDict.S_UPDATE_MY_PROFILE_VALUES, values(p));
				p.session.send(MsgDict.S_UPDATE_MY_GAME_STATS, stats(p));
			}
		}
	}

	/** Returns {score change, coin change}. */
	private int[] applyResult(Account p, int code, boolean dropped) {
		int score, cash;
		switch (code) {
		case BaseConfig.WIN:
			p.win++;
			score = 20;
			cash = 10;
			break;
		case BaseConfig.LOSE:
			p.lose++;
			score = -10;
			cash = 2;
			break;
		case BaseConfig.TIE:
			p.tie++;
			score = 5;
			cash = 5;
			break;
		default:
			if (dropped)
				p.dc++;
			else
				p.quit++;
			score = -20;
			cash = 0;
		}
		int before = p.score;
		p.score = Math.max(0, p.score + score);
		p.cash += cash;
		p.results.add(new long[] { System.currentTimeMillis(), p.score - before, code });
		levelNotice(p, MsgDict.S_CHANGE_SCORE_LEVEL, before, p.score);
		return new int[] { p.score - before, cash };
	}

	/** Leaving during a match gives the other player a "quit" win; both get 4100. */
	private void leaveRoom(Session se, boolean dropped) {
		Room r = se.room;
		Account me = se.account;
		Account other = r.other(me);
		if (r.state == Room.STARTED && other != null) {
			int[] codes = new int[2];
			codes[r.sideOf(me)] = BaseConfig.QUIT;
			codes[r.sideOf(other)] = BaseConfig.WIN;
			endMatch(r, codes, "quit", me);
		}
		String[] gone = new String[] { me.uid };
		se.send(MsgDict.S_LEAVE_GAME_ROOM, gone);
		send(other, MsgDict.S_LEAVE_GAME_ROOM, gone);
		r.players[r.sideOf(me)] = null;
		r.state = Room.WAITING;
		r.ready[0] = r.ready[1] = false;
		se.room = null;
		if (r.count() == 0)
			rooms_.remove(r.id);
	}

	private void toOpponent(Room r, Account me, int type, String[] a) {
		send(r.other(me), type, a);
	}

	// ================================================================================
	// values
	// ================================================================================

	private void addPop(Account t, int n, String info) {
		int before = t.pop;
		t.pop = Math.max(0, t.pop + n);
		send(t, MsgDict.S_CHANGE_POPULARITY, new String[] { String.valueOf(t.pop - before), info,
				String.valueOf(level(t.pop)), String.valueOf(t.pop % 100), "100" });
		levelNotice(t, MsgDict.S_CHANGE_POP_LEVEL, before, t.pop);
	}

	private void addCash(Account t, int n, String info) {
		int before = t.cash;
		t.cash = Math.max(0, t.cash + n);
		send(t, MsgDict.S_CHANGE_CASH, new String[] { String.valueOf(t.cash - before), info, String.valueOf(t.cash) });
	}

	private void addScore(Account t, int n, String info) {
		int before = t.score;
		t.score = Math.max(0, t.score + n);
		t.results.add(new long[] { System.currentTimeMillis(), t.score - before, -1 });
		send(t, MsgDict.S_CHANGE_SCORE, new String[] { String.valueOf(t.score - before), info,
				String.valueOf(level(t.score)), String.valueOf(t.score % 100), "100" });
		levelNotice(t, MsgDict.S_CHANGE_SCORE_LEVEL, before, t.score);
	}

	private void levelNotice(Account t, int type, int before, int after) {
		if (level(after) != level(before))
			send(t, type, new String[] { level(after) > level(before) ? "up" : "dn", String.valueOf(level(after)) });
	}

	private static int level(int points) {
		return points / 100 + 1;
	}

	private int rank(Account t) {
		int r = 1;
		for (Account b : accounts_.values())
			if (b.score > t.score)
				r++;
		return r;
	}

	/** 4402 rows ranked by the score won in the range, the asker's row first, then 4401. */
	private void leaderboard(Session se, String range) {
		long span = range.equals("daily") ? 1L : range.equals("weekly") ? 7L : range.equals("monthly") ? 30L
				: range.equals("yearly") ? 365L : 36500L;
		long since = System.currentTimeMillis() - span * 24L * 3600000L;
		final Map<Account, int[]> sums = new LinkedHashMap<Account, int[]>();	// score, win, lose, tie, quit
		for (Account b : accounts_.values()) {
			int[] s = new int[5];
			for (long[] e : b.results) {
				if (e[0] < since)
					continue;
				s[0] += e[1];
				if (e[2] == BaseConfig.WIN)
					s[1]++;
				else if (e[2] == BaseConfig.LOSE)
					s[2]++;
				else if (e[2] == BaseConfig.TIE)
					s[3]++;
				else if (e[2] == BaseConfig.QUIT)
					s[4]++;
			}
			sums.put(b, s);
		}
		ArrayList<Account> order = new ArrayList<Account>(sums.keySet());
		Collections.sort(order, (x, y) -> sums.get(y)[0] - sums.get(x)[0]);
		ArrayList<Account> rows = new ArrayList<Account>();
		rows.add(se.account);
		rows.addAll(order.subList(0, Math.min(20, order.size())));
		for (Account b : rows) {
			int[] s = sums.get(b);
			se.send(MsgDict.S_GET_ONE_USER_RANK, new String[] { range, String.valueOf(order.indexOf(b) + 1), b.uid, b.display,
					b.avatar, String.valueOf(level(b.pop)), String.valueOf(s[0]), String.valueOf(b.cash), String.valueOf(s[1]),
					String.valueOf(s[2]), String.valueOf(s[3]), String.valueOf(s[4]) });
		}
		se.send(MsgDict.S_GET_USER_RANK, new String[0]);
	}

	// ================================================================================
	// records (field orders from the client's record classes)
	// ================================================================================

	private void sendMyProfile(Session se) {
		se.send(MsgDict.S_UPDATE_MY_PROFILE, myProfile(se.account));
		se.send(MsgDict.S_UPDATE_MY_PROFILE_VALUES, values(se.account));
		se.send(MsgDict.S_UPDATE_MY_GAME_STATS, stats(se.account));
	}

	private static String[] myProfile(Account t) {
		MyProfileData d = new MyProfileData();
		d.setField(MyProfileData.UID, t.uid);
		d.setField(MyProfileData.DISPLAY, t.display);
		d.setField(MyProfileData.AVATAR, t.avatar);
		d.setField(MyProfileData.EMAIL, t.email);
		d.setField(MyProfileData.LAST_LOGIN, t.lastLogin);
		d.setField(MyProfileData.CREATE_TIME, t.createTime);
		return d.getStrings();
	}

	private static String[] values(Account t) {
		MyProfileValueData d = new MyProfileValueData();
		d.setField(MyProfileValueData.POP_LEVEL, String.valueOf(level(t.pop)));
		d.setField(MyProfileValueData.POP_TO_NEXT, String.valueOf(t.pop % 100));
		d.setField(MyProfileValueData.POP_TOTAL_NEXT, "100");
		d.setField(MyProfileValueData.CASH, String.valueOf(t.cash));
		d.setField(MyProfileValueData.POWER, String.valueOf(t.power));
		return d.getStrings();
	}

	private String[] stats(Account t) {
		GameStatsData d = new GameStatsData();
		d.setField(GameStatsData.UID, t.uid);
		d.setField(GameStatsData.GID, GID);
		d.setField(GameStatsData.GAME, GAME);
		d.setField(GameStatsData.LEVEL, String.valueOf(level(t.score)));
		d.setField(GameStatsData.SCORE_TO_NEXT, String.valueOf(t.score % 100));
		d.setField(GameStatsData.SCORE_TOTAL_NEXT, "100");
		d.setField(GameStatsData.RANK, String.valueOf(rank(t)));
		d.setField(GameStatsData.LAST_RANK, String.valueOf(t.lastRank == 0 ? rank(t) : t.lastRank));
		d.setField(GameStatsData.WIN, String.valueOf(t.win));
		d.setField(GameStatsData.LOSE, String.valueOf(t.lose));
		d.setField(GameStatsData.TIE, String.valueOf(t.tie));
		d.setField(GameStatsData.QUIT, String.valueOf(t.quit));
		d.setField(GameStatsData.DC, String.valueOf(t.dc));
		d.setField(GameStatsData.COUNT, String.valueOf(t.win + t.lose + t.tie + t.quit + t.dc));
		return d.getStrings();
	}

	private static String[] fullProfile(Account t) {
		UserFullProfileData d = new UserFullProfileData();
		d.setField(UserFullProfileData.DISPLAY, t.display);
		d.setField(UserFullProfileData.AVATAR, t.avatar);
		d.setField(UserFullProfileData.POWER, String.valueOf(t.power));
		d.setField(UserFullProfileData.POP_LEVEL, String.valueOf(level(t.pop)));
		d.setField(UserFullProfileData.POP_TO_NEXT, String.valueOf(t.pop % 100));
		d.setField(UserFullProfileData.POP_TOTAL_NEXT, "100");
		d.setField(UserFullProfileData.CASH, String.valueOf(t.cash));
		d.setField(UserFullProfileData.LAST_LOGIN, t.lastLogin);
		d.setField(UserFullProfileData.CREATE_TIME, t.createTime);
		return d.getStrings();
	}

	/** A row of the online list, the friends list (FriendData has the same order), the blacklist and the opponent. */
	private static String[] userRow(Account t) {
		OnlineUserData d = new OnlineUserData();
		d.setField(OnlineUserData.UID, t.uid);
		d.setField(OnlineUserData.DISPLAY, t.display);
		d.setField(OnlineUserData.AVATAR, t.avatar);
		d.setField(OnlineUserData.GID, t.online() ? GID : "");
		d.setField(OnlineUserData.GAME, t.online() ? GAME : "Offline");
		d.setField(OnlineUserData.POP_LEVEL, String.valueOf(level(t.pop)));
		d.setField(OnlineUserData.CASH, String.valueOf(t.cash));
		d.setField(OnlineUserData.POWER, String.valueOf(t.power));
		return d.getStrings();
	}

	private static String[] chatRow(Account t, String content, String toUid) {
		ChatDataToClient d = new ChatDataToClient();
		d.setField(ChatDataToClient.FROM_UID, t.uid);
		d.setField(ChatDataToClient.CONTENT, content);
		d.setField(ChatDataToClient.DISPLAY, t.display);
		d.setField(ChatDataToClient.AVATAR, t.avatar);
		d.setField(ChatDataToClient.GAME, GAME);
		d.setField(ChatDataToClient.POP, String.valueOf(level(t.pop)));
		d.setField(ChatDataToClient.COIN, String.valueOf(t.cash));
		d.setField(ChatDataToClient.POWER, String.valueOf(t.power));
		d.setField(ChatDataToClient.TO_UID, toUid);
		return d.getStrings();
	}

	/** GameRoom's order: 0 name, 1 id, 2 type, 3 unused, 4 max players, 5 players, 6 host, 7 password flag, 8 state. */
	private static String[] roomRow(Room r) {
		Account host = r.players[0] != null ? r.players[0] : r.players[1];
		return new String[] { r.name, r.id, "", "", "2", String.valueOf(r.count()), host == null ? "" : host.display,
				r.password.equals("") ? "n" : "y", String.valueOf(r.state) };
	}

	private static String[] mailHead(String[] mail) {
		String[] head = mail.clone();
		head[MailToClient.CONTENT] = null;
		return head;
	}

	private void notifyFriendsOf(Account t) {
		for (Account b : accounts_.values())
			if (b != t && b.online() && b.friends.contains(t.uid))
				b.session.send(MsgDict.S_UPDATE_FRIEND_LIST, userRow(t));
	}

	private static void send(Account t, int type, String[] a) {
		if (t != null && t.session != null)
			t.session.send(type, a);
	}

	private Account byLogin(String login) {
		for (Account a : accounts_.values())
			if (a.login.equals(login))
				return a;
		return null;
	}

	private Account byDisplay(String display) {
		for (Account a : accounts_.values())
			if (a.display.equalsIgnoreCase(display))
				return a;
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts_.values())
			if (!email.equals("") && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	static String arg(String[] a, int i) {
		return a != null && i < a.length && a[i] != null ? a[i] : "";
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	// ================================================================================
	// HTTP file server: avatar upload and download
	// ================================================================================

	private static final Pattern	PART_NAME = Pattern.compile("name=\"uploadedfile\"; filename=\"([A-Za-z0-9_-]+)\\.[A-Za-z]+\"");

	/** Multipart POST with the field "uploadedfile"; the file name (the avatar id, e.g. "1001.png") names the stored avatar. */
	private void upload(HttpExchange ex) throws IOException {
		int status = 400;
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if ("POST".equals(ex.getRequestMethod()) && contentType != null && contentType.contains("boundary=")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote(boundary))) {
				Matcher m = PART_NAME.matcher(part);
				int start = part.indexOf("\r\n\r\n");
				if (m.find() && start >= 0) {
					String data = part.substring(start + 4);
					if (data.endsWith("\r\n"))
						data = data.substring(0, data.length() - 2);
					avatars_.put(m.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
					status = 200;
				}
			}
		}
		reply(ex, status, (status == 200 ? "done" : "error").getBytes(StandardCharsets.ISO_8859_1), "text/plain");
	}

	private void avatar(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.png$", "");
		byte[] img = avatars_.get(id);
		if (img == null)
			reply(ex, 404, "not found".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
		else
			reply(ex, 200, img, "image/png");
	}

	private static void reply(HttpExchange ex, int status, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}
}
