/*
 * Stand-in of the game's servers (the real servers can't be had): one user account, kept in
 * memory by StubServer. Not part of the app.
 */
package gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class Account {
	String		uid;
	String		login;
	String		password;
	String		display;
	String		email;
	String		avatar = "0";
	String		referrer = "";
	String		createTime;
	String		lastLogin;
	int			power;
	int			cash = 100;
	int			pop;
	int			score;
	int			win, lose, tie, quit, dc;
	int			lastRank;
	long		mutedUntil;
	long		suspendedUntil;
	ArrayList<String>				friends = new ArrayList<String>();
	ArrayList<String>				blacklist = new ArrayList<String>();
	LinkedHashMap<String, String[]>	mails = new LinkedHashMap<String, String[]>();	// id -> MailToClient fields
	ArrayList<long[]>				results = new ArrayList<long[]>();				// {time, score change, result code}
	Session		session;			// null when signed out

	boolean online() {
		return session != null;
	}
}
